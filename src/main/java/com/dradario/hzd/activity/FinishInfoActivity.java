/*
 * Shows a confirmation screen and closes it one second later through a Handler posted from
 * initData.
 */
package com.dradario.hzd.activity;

import android.os.Bundle;
import android.os.Handler;

import com.dradario.hzd.BaseFragmentActivity;
import com.dradario.hzd.R;

public class FinishInfoActivity extends BaseFragmentActivity {

	/**
	 * A Handler built with no looper binds to the thread that creates the activity, so the delayed
	 * finish runs on the UI thread.
	 */
	private Handler mHandler = new Handler();
	private String shop_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_finishinfo);
		shop_id = getIntent().getStringExtra("shop_id");
		initView();
		initData();
	}

	private void initView() {
	}

	private void initData() {
		initTopBarForLeft("认证通过");
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				finish();
			}
		}, 1000);
	}

}
