/*
 * Shows the phone number bound to the current user and opens ChooseVerifyWayActivity when the
 * change row is tapped. The number is read from the cached Users record on every resume rather
 * than once in onCreate, so any change made to that record while another screen was on top shows
 * when the user returns.
 */
package com.dradario.hzd.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradario.hzd.BaseFragmentActivity;
import com.dradario.hzd.HzdApplication;
import com.dradario.hzd.R;
import com.dradario.hzd.models.Users;
import com.dradario.hzd.utils.LogUtil;

/**
 * 绑定手机号的显示界面
 * 
 * 
 */
public class ShowBindPhoneActivity extends BaseFragmentActivity {
	private TextView bind_phone_tv;
	private LinearLayout change_bindphone_ll;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_showbindphone);
		initView();
		initData();
	}

	@Override
	public void onResume() {
		super.onResume();
		Users users = HzdApplication.getInstance().getUsers();
		LogUtil.e("ME", "手机号=" + users.getPhone());
		bind_phone_tv.setText(users.getPhone());
	}

	private void initView() {
		bind_phone_tv = (TextView) findViewById(R.id.bind_phone_tv);
		change_bindphone_ll = (LinearLayout) findViewById(R.id.change_bindphone_ll);
	}

	private void initData() {
		initTopBarForLeft("绑定手机");
		// The change row only starts the verification choice screen; the number itself is never
		// edited here.
		change_bindphone_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ShowBindPhoneActivity.this,
						ChooseVerifyWayActivity.class);
				startActivity(intent);
			}
		});
	}
}
