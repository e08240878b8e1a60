/*
 * Shows the service agreement: it reads the bundled asset agreement1.txt into a text view under a
 * top bar titled with the screen name.
 */
package com.dradario.hzd.activity;

import android.content.res.AssetManager;
import android.os.Bundle;
import android.widget.TextView;

import com.dradario.hzd.BaseFragmentActivity;
import com.dradario.hzd.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ShowAgreementActivity extends BaseFragmentActivity {
	private TextView shownote_tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_showagreenment);
		initView();
		initData();
	}

	private void initData() {
		initTopBarForLeft("服务协议");
		AssetManager assets = getAssets();
		InputStream is = null;
		try {
			is = assets.open("agreement1.txt");
			ByteArrayOutputStream bao  = new ByteArrayOutputStream();
			byte[] b = new byte[1024];
			int len = -1;
			while((len=is.read(b))!=-1){
				bao.write(b,0,len);
			}
			shownote_tv.setText(bao.toString("gbk"));
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The stream is closed whether reading succeeded or failed.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void initView() {
		shownote_tv = (TextView) findViewById(R.id.shownote_tv);
	}
}
