/*
 * Payment management screen that sets its title and sends taps on its two text entries to
 * ChangePayPswdActivity or ForgetPayPswdActivity.
 */
package com.dradario.hzd.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dradario.hzd.BaseFragmentActivity;
import com.dradario.hzd.R;

/**
 * @Function 支付管理页面
 * 
 */
public class PayManagerActivity extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_paymanager);
		initView();
		initData();
	}

	/**
	 * @Function 初始化控件
	 */
	private void initView() {
	}

	/**
	 * @Function 初始化数据
	 */
	private void initData() {
		initTopBarForLeft("支付管理");

		// Each click starts a new activity without finishing this one, so pressing back returns
		// here.
		findViewById(R.id.change_paypswd_tv).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(PayManagerActivity.this,
								ChangePayPswdActivity.class);
						startActivity(intent);
					}
				});
		findViewById(R.id.forget_paypswd_tv).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(PayManagerActivity.this,
								ForgetPayPswdActivity.class);
						startActivity(intent);
					}
				});
	}
}
