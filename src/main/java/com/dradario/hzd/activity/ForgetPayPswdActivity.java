/*
 * Shows a forgotten payment password help screen whose image, when tapped, opens the phone dialer
 * with a fixed number filled in. ACTION_DIAL only fills in the number, so the user still has to
 * press call.
 */
package com.dradario.hzd.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.dradario.hzd.BaseFragmentActivity;
import com.dradario.hzd.R;

public class ForgetPayPswdActivity extends BaseFragmentActivity {
	private ImageView call_findpswdback_iv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgetpaypswd);
		initView();
		initData();
	}

	private void initView() {
		call_findpswdback_iv = (ImageView) findViewById(R.id.call_findpswdback_iv);
	}

	private void initData() {
		initTopBarForLeft("忘记密码");
		call_findpswdback_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + "4000000000"));
				// NEW_TASK starts the dialer in its own task rather than on top of this activity's
				// stack.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);

			}
		});
	}
}
