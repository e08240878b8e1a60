/*
 * Resets a forgotten login password in two steps: sendverify asks the server to send a
 * verification code, and findbackpswd submits the phone, new password and code. Both take a View
 * so they can serve as click handlers, and both check the network and fields locally before
 * building a JSON payload. Each payload is encrypted with the ClientEncryptionPolicy singleton,
 * URL-encoded and posted with the session id and IV, and each reply is decrypted with the iv it
 * returns. TimeCount, built in initData and started by sendverify, locks the send button for a
 * 60-second countdown, and onDestroy cancels it.
 */
package com.dradario.hzd.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.dradario.hzd.BaseFragmentActivity;
import com.dradario.hzd.HzdApplication;
import com.dradario.hzd.R;
import com.dradario.hzd.utils.HttpRequest;
import com.dradario.hzd.utils.LogUtil;
import com.dradario.hzd.utils.NetworkUtils;
import com.dradario.hzd.utils.PublicUtils;
import com.dradario.hzd.utils.http.ClientEncryptionPolicy;
import com.dradario.hzd.views.widgets.ClearEditText;

import in.srain.cube.request.FailData;
import in.srain.cube.request.JsonData;
import in.srain.cube.request.RequestJsonHandler;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FindBackPswdActivity extends BaseFragmentActivity {

	private ClearEditText et_phone;
	private ClearEditText et_vetify;
	private ClearEditText et_password;
	private TextView send_verify_tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_findbackpswd);
		initView();
		initData();
	}

	@Override
	protected void onDestroy() {
		// time is always built in initData during onCreate, so it is set here; cancelling stops
		// ticks from writing to send_verify_tv after the activity is gone.
		time.cancel();
		super.onDestroy();
	}

	public void initView() {

		et_phone = (ClearEditText) findViewById(R.id.et_phone);
		et_vetify = (ClearEditText) findViewById(R.id.et_vetify);
		et_password = (ClearEditText) findViewById(R.id.et_password);
		send_verify_tv = (TextView) findViewById(R.id.send_verify_tv);
	}

	public void initData() {
		initTopBarForLeft("找回密码");
		// 60000 ms total with a tick each 1000 ms; onTick divides by 1000, so 59500 ms left shows
		// as 59.
		time = new TimeCount(60000, 1000);
	}

	public void sendverify(View v) {
		PublicUtils.hideSoftInput(this);
		if (!NetworkUtils.isNetOpen(this)) {// 没有网络连接
			showToast(getResources().getString(R.string.no_network));
			return;
		}
		// Each failed check focuses the field, sets an error, shakes it and returns before
		// anything is sent.
		if (TextUtils.isEmpty(et_phone.getText())) {
			et_phone.requestFocus();
			et_phone.setError("手机号码不能为空!");
			et_phone.setShakeAnimation();
			return;
		} else if (!PublicUtils.checkPhone(et_phone.getText().toString()) || et_phone.getText().toString().length() < 11) {
			et_phone.requestFocus();
			et_phone.setError("手机号码格式不正确!");
			et_phone.setShakeAnimation();
			return;
		}
		// The countdown starts before the request is sent, so the button stays locked for the full
		// minute even if the request fails.
		time.start();
		String phone = et_phone.getText().toString();
		if (!TextUtils.isEmpty(phone)) {
			Map<String, Object> map = new HashMap<String, Object>();
			String url = "http://203.0.113.10:8084/e/nv/phone/getVerifyCode";
			JSONObject json = new JSONObject();
			try {
				json.put("target_api", url);
				json.put("phone", phone);
				json.put("type", 3);// 找回密码
				String rs = ClientEncryptionPolicy.getInstance().encrypt(json);
				String edata = URLEncoder.encode(rs, "utf-8");
				map.put("security_session_id", HzdApplication.getSession_id());
				map.put("iv", ClientEncryptionPolicy.getInstance().getIV());
				map.put("data", edata);

			} catch (Exception e) {
				e.printStackTrace();
			}
			HttpRequest.post(map, url, new RequestJsonHandler() {
				@Override
				public void onRequestFinish(JsonData jsonData) {
					try {
						String rsp = jsonData.optString("data");
						String iv = jsonData.optString("iv");
						String data = ClientEncryptionPolicy.getInstance().decrypt(rsp, iv);
						JSONObject jSONObject = new JSONObject(data);
						JSONObject jSONObjectdata = jSONObject.getJSONObject("data");
						LogUtil.e("ME", jSONObject.toString() + "发送验证码1");
						LogUtil.e("ME", jSONObjectdata.toString() + "发送验证码");
						// getInt throws if status is missing, which goes to the catch with no
						// toast shown.
						if (PublicUtils.shakeHandCheck(jSONObject.getInt("status"))) {
							showToast("请求数据中...");
						} else if (jSONObject.getInt("status") == 1) {
							showToast("发送验证码成功,请注意查收");
						} else {
							showToast(jSONObjectdata.getString("text"));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onRequestFail(FailData failData) {
					super.onRequestFail(failData);
					showToast(getResources().getString(R.string.server_error_please_aggin_later));
				}
			});
		}
	}

	/**
	 * Fields are checked in order phone, code, then password, so only the first bad field is
	 * flagged per tap.
	 */
	public void findbackpswd(View v) {
		if (!NetworkUtils.isNetOpen(this)) {// 没有网络连接
			showToast(getResources().getString(R.string.no_network));
			return;
		}
		if (TextUtils.isEmpty(et_phone.getText())) {
			et_phone.requestFocus();
			et_phone.setError("手机号码不能为空!");
			et_phone.setShakeAnimation();
			return;
		} else if (!PublicUtils.checkPhone(et_phone.getText().toString()) || et_phone.getText().toString().length() < 11) {
			et_phone.requestFocus();
			et_phone.setError("手机号码格式不正确!");
			et_phone.setShakeAnimation();
			return;
		}
		if (TextUtils.isEmpty(et_vetify.getText())) {
			et_vetify.requestFocus();
			et_vetify.setError("验证码不能为空!");
			et_vetify.setShakeAnimation();
			return;
		}

		if (TextUtils.isEmpty(et_password.getText())) {
			et_password.requestFocus();
			et_password.setError("密码不能为空!");
			et_password.setShakeAnimation();
			return;

		} else if (et_password.getText().length() < 6) {
			et_password.setError("密码不能低于6位!");
			et_password.requestFocus();
			et_password.setShakeAnimation();
			return;

		}
		String phone = et_phone.getText().toString().trim();
		String password = et_password.getText().toString().trim();
		String verify = et_vetify.getText().toString().trim();
		// A password made only of spaces passes the checks above but trims to empty here, so
		// nothing is posted and no message appears.
		if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(password)) {
			Map<String, Object> map = new HashMap<String, Object>();
			String url = "http://203.0.113.10:8084/e/nv/reset_pwd";
			JSONObject json = new JSONObject();
			try {
				json.put("target_api", url);
				json.put("phone", phone);
				json.put("pwd", password);
				json.put("code", verify);
				String rs = ClientEncryptionPolicy.getInstance().encrypt(json);
				String edata = URLEncoder.encode(rs, "utf-8");
				map.put("security_session_id", HzdApplication.getSession_id());
				map.put("iv", ClientEncryptionPolicy.getInstance().getIV());
				map.put("data", edata);

			} catch (Exception e) {
				e.printStackTrace();
			}
			// The progress bar goes up only after the payload is built, and both callbacks below
			// take it down.
			showProgressBar(true, "正在找回密码...");
			PublicUtils.hideSoftInput(this);
			HttpRequest.post(map, url, new RequestJsonHandler() {
				@Override
				public void onRequestFinish(JsonData jsonData) {
					showProgressBar(false);
					try {
						String rsp = jsonData.optString("data");
						String iv = jsonData.optString("iv");
						String data = ClientEncryptionPolicy.getInstance().decrypt(rsp, iv);
						LogUtil.e("result", "data=" + data);
						JSONObject jSONObject = new JSONObject(data);
						JSONObject jSONObjectdata = jSONObject.getJSONObject("data");
						if (PublicUtils.shakeHandCheck(jSONObject.getInt("status"))) {
							showToast("请求数据中...");
						} else if (jSONObject.getInt("status") == 1) {
							showToast("请记住密码!");
							// Only status 1 closes the screen, returning the user to the previous
							// one.
							FindBackPswdActivity.this.finish();
						} else {
							showToast(jSONObjectdata.getString("text"));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

				@Override
				public void onRequestFail(FailData failData) {
					super.onRequestFail(failData);
					showProgressBar(false);
					showToast(getResources().getString(R.string.server_error_please_aggin_later));
					Log.i("result", failData.getErrorType() + "失败");
				}
			});
		}
	}

	/**
	 * An inner class rather than a static one, so its callbacks can reach send_verify_tv of the
	 * enclosing activity.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 结束计时时触发
			send_verify_tv.setText("重新验证");
			send_verify_tv.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Each tick disables the button again and shows whole seconds left; onFinish is the
			// only place it is re-enabled.
			send_verify_tv.setClickable(false);
			send_verify_tv.setText(millisUntilFinished / 1000 + "秒");
		}
	}

	public TimeCount time;

}
