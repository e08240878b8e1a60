/*
 * First step of changing the payment password. The user types the current password, which must be
 * at least six characters, and checkPassword posts it in an encrypted payload for verification.
 * The response returns through the HTTP callbacks to mHandler as message 105 or 106. When status
 * is 1 and data.is_true is 1, the entered password is passed as the "pswd" extra to
 * ChangePayPswd2Activity and this screen finishes; otherwise the field is cleared or an error
 * toast appears. pswd_str is shared state: the click handler sets it, and both checkPassword and
 * the handler read it.
 */
package com.dradario.hzd.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.dradario.hzd.BaseFragmentActivity;
import com.dradario.hzd.HzdApplication;
import com.dradario.hzd.R;
import com.dradario.hzd.utils.HttpReturn;
import com.dradario.hzd.utils.HttpUtil;
import com.dradario.hzd.utils.LogUtil;
import com.dradario.hzd.utils.PublicUtils;
import com.dradario.hzd.utils.http.ClientEncryptionPolicy;
import com.dradario.hzd.views.widgets.PayPswdEditText;

import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePayPswdActivity extends BaseFragmentActivity {

	private PayPswdEditText old_paypswd_pet;
	private Button commit_bt;
	/**
	 * Last submitted entry. It must be assigned before checkPassword runs, because the payload
	 * reads this field rather than a parameter.
	 */
	private String pswd_str;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changepaypswd);
		initView();
		initData();
	}

	private void initView() {
		old_paypswd_pet = (PayPswdEditText) findViewById(R.id.old_paypswd_pet);
		commit_bt = (Button) findViewById(R.id.commit_bt);
	}

	private void initData() {
		initTopBarForLeft("修改密码");
		// The completion listener only writes a log line; verification starts from the button, not
		// from finishing the input.
		old_paypswd_pet.setOnEditTextListener(new PayPswdEditText.OnEditTextListener() {

			@Override
			public void inputComplete(int state, String password) {
				LogUtil.e("ME", "input complete");
			}
		});

		commit_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pswd_str = old_paypswd_pet.getEditNumber();
				if (pswd_str != null && pswd_str.length() >= 6) {
					// This progress bar is hidden at the top of handleMessage for every message,
					// so it also disappears on a failure (106).
					showProgressBar(true, "核对密码中...");
					checkPassword();

				} else {
					showToast("支付密码不足六位");
				}
			}
		});
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			showProgressBar(false);
			switch (msg.what) {
			case 105:
				String result = (String) msg.obj;
				try {
					JSONObject json = new JSONObject(result);
					final int status = json.getInt("status");
					if (PublicUtils.shakeHandCheck(status)) {
						showToast("请求数据中...");
					} else {
						if (status == 1) {
							JSONObject data = json.getJSONObject("data");
							int is_true = data.getInt("is_true");
							// A verified password moves to the next step. Any other is_true value
							// empties the field so the user retypes the password.
							if (is_true == 1) {
								Intent intent = new Intent(
										ChangePayPswdActivity.this,
										ChangePayPswd2Activity.class);
								// The verified old password travels to ChangePayPswd2Activity,
								// which sends it as old_pwd.
								intent.putExtra("pswd", pswd_str);
								startActivity(intent);
								// Finishing here removes this step from the back stack, so
								// pressing back on the second screen does not return to it.
								finish();
							} else {
								old_paypswd_pet.clearEdit();
								showToast("输入密码不正确，请重新输入");
							}
						} else if (status == -1) {
							HzdApplication.showReloginDialog(
									ChangePayPswdActivity.this, true);
						} else {
							// A response without a data object throws JSONException, which is
							// caught below and shown as a network error.
							JSONObject data = json.getJSONObject("data");
							final String text = data.optString("text", "");
							showToast(text);

						}
					}

				} catch (JSONException e) {
					showToast("网络异常");
				}
				break;

			case 106:
				showToast("网络异常");
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Reads pswd_str instead of taking an argument. The payload carries target_api, pwd and token,
	 * is encrypted and URL-encoded, and is sent with the session id and the IV.
	 */
	public void checkPassword() {
		HashMap<String, String> map = new HashMap<String, String>();
		JSONObject json = new JSONObject();
		try {
			json.put("target_api", "http://203.0.113.10:8084/e/v/personal/wallet/pay_pwd_verify");
			json.put("pwd", pswd_str);
			json.put("token", HzdApplication.getInstance().getUsers()
					.getToken());
			String edata1 = URLEncoder.encode(ClientEncryptionPolicy
					.getInstance().encrypt(json), "utf-8");
			map.put("security_session_id", HzdApplication.getSession_id());
			map.put("data", edata1);
			map.put("iv", ClientEncryptionPolicy.getInstance().getIV());
		} catch (Exception e) {
			// A failure while building the payload is only logged, and the POST still goes out
			// with the partially filled map.
			e.printStackTrace();
		}
		HttpUtil.PostRequest("http://203.0.113.10:8084/e/v/personal/wallet/pay_pwd_verify", map, null,
				new HttpReturn() {

					@Override
					public void SuccessReturn(String result) {
						// The result is passed to mHandler so that parsing and UI updates run on
						// the handler's thread rather than inside the callback.
						Message message = mHandler.obtainMessage();
						message.what = 105;
						message.obj = result;
						mHandler.sendMessage(message);

					}

					@Override
					public void FailReturn(String result) {
						Message message = mHandler.obtainMessage();
						message.what = 106;
						message.obj = result;
						mHandler.sendMessage(message);
					}
				});
	}
}
