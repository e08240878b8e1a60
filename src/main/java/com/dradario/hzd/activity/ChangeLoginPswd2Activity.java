/*
 * Sets a new login password using the auth code that ChangeLoginPswd1Activity passes as the "code"
 * extra. The commit button checks both password fields and calls changePswd, which encrypts the
 * password, auth code and user token and posts them. The HTTP callbacks relay the reply to
 * mHandler as message 101, or a failure as 102. On status 1 the handler shows success and closes
 * after one second, while other statuses clear both fields.
 */
package com.dradario.hzd.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dradario.hzd.BaseFragmentActivity;
import com.dradario.hzd.HzdApplication;
import com.dradario.hzd.R;
import com.dradario.hzd.utils.HttpReturn;
import com.dradario.hzd.utils.HttpUtil;
import com.dradario.hzd.utils.LogUtil;
import com.dradario.hzd.utils.PublicUtils;
import com.dradario.hzd.utils.http.ClientEncryptionPolicy;

import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更改登录密码
 * 
 */
public class ChangeLoginPswd2Activity extends BaseFragmentActivity {

	private Button commit_bt;
	private EditText new_loginpswd1_et;
	private EditText new_loginpswd2_et;
	private String code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_changeloginpswd2);

		// When the extra is absent, code is null, and JSONObject.put with a null value leaves
		// "auth_code" out of the request body.
		code = getIntent().getStringExtra("code");

		initView();
		initData();
	}

	private void initView() {
		new_loginpswd1_et = (EditText) findViewById(R.id.new_loginpswd1_et);
		new_loginpswd2_et = (EditText) findViewById(R.id.new_loginpswd2_et);
		commit_bt = (Button) findViewById(R.id.commit_bt);

	}

	private void initData() {
		initTopBarForLeft("更改登录密码");
		commit_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String new_loginpswd1 = new_loginpswd1_et.getText().toString().trim();
				String new_loginpswd2 = new_loginpswd2_et.getText().toString().trim();
				// The checks stop at the first failure, in this order: new password empty, then
				// too short, then confirmation empty, then too short, then mismatch. For example,
				// "abcdef" and "abcdeg" pass every length check but fail on mismatch, which clears
				// both fields.
				if (new_loginpswd1 == null || new_loginpswd1.equals("")) {
					showToast("新密码不能为空");
				} else if (new_loginpswd1.length() < 6) {
					showToast("新密码长度不能少于6位");
				} else if (new_loginpswd2 == null || new_loginpswd2.equals("")) {
					showToast("确认密码不能为空");
				} else if (new_loginpswd2.length() < 6) {
					showToast("确认密码长度不能少于6位");
				} else if (!new_loginpswd2.equals(new_loginpswd1)) {
					showToast("密码不一致");
					new_loginpswd1_et.setText("");
					new_loginpswd2_et.setText("");
				} else {
					changePswd(new_loginpswd1);
				}
			}
		});
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// The progress bar is hidden on every message, whether it is a reply or a failure.
			showProgressBar(false);
			switch (msg.what) {
			case 101:
				String result = (String) msg.obj;
				try {
					JSONObject jsonObject = new JSONObject(result);
					int status = jsonObject.getInt("status");
					// shakeHandCheck is tested before the status values, so a status it accepts
					// only shows a waiting toast.
					if(PublicUtils.shakeHandCheck(status)){
						showToast("请求数据中...");
					}else if (status == 1) {
						showToast("更改密码成功");
						// The activity finishes 1 000 ms after the success toast.
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								finish();
							}
						}, 1000);
					} else if (status == -1) {
						// Status -1 opens the application's relogin dialog instead of clearing the
						// fields.
						HzdApplication.showReloginDialog(ChangeLoginPswd2Activity.this, true);
					} else {
						new_loginpswd1_et.setText("");
						new_loginpswd2_et.setText("");
						// The server "text" is shown as the message, or an empty string when it is
						// missing.
						String text = jsonObject.getJSONObject("data").optString("text", "");
						showToast(text);

					}
				} catch (JSONException e) {
					// On a parse failure only the stack trace is printed, and the user sees no
					// toast.
					e.printStackTrace();
				}
				break;
			case 102:
				showToast("更改密码失败");
				break;
			}
		};
	};

	public void changePswd(String password) {
		HashMap<String, String> params = new HashMap<String, String>();
		JSONObject json = new JSONObject();
		try {
			json.put("target_api", "http://203.0.113.10:8084/e/v/personal/updateLoginPassword");
			json.put("password", password);
			json.put("auth_code", code);
			// Reading the token assumes a user is stored in HzdApplication.
			json.put("token", HzdApplication.getInstance().getUsers().getToken());
			String edata = ClientEncryptionPolicy.getInstance().encrypt(json);
			String edata1 = URLEncoder.encode(edata, "utf-8");
			params.put("security_session_id", HzdApplication.getSession_id());
			params.put("data", edata1);
			params.put("iv", ClientEncryptionPolicy.getInstance().getIV());
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpUtil.PostRequest("http://203.0.113.10:8084/e/v/personal/updateLoginPassword", params, null, new HttpReturn() {
			@Override
			public void SuccessReturn(String result) {
				LogUtil.e("ME", result + "更改密码");
				// The Message carries the raw reply string, and what 101 sends it to the parsing
				// branch of handleMessage.
				Message msg = mHandler.obtainMessage();
				msg.what = 101;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}

			@Override
			public void FailReturn(String result) {
				LogUtil.e("ME", result + "更改密码");
				Message msg = mHandler.obtainMessage();
				msg.what = 102;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		});
	}
}
