/*
 * Lets the user unbind the phone number passed in the launching intent. One button asks the server
 * for a verification code, and a second action sends that code to the unbind endpoint. Both
 * requests build a JSON body, encrypt it with ClientEncryptionPolicy, URL-encode it and post it
 * with the session id and IV; replies are decrypted the same way, and their "status" picks the
 * branch. The time field, created in intiData, drives the 60-second resend countdown on the code
 * button and is cancelled on error replies and in onDestroy. A successful unbind stores the
 * returned user, sets a result code and closes the screen.
 */
package com.dradario.hzd.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dradario.hzd.BaseFragmentActivity;
import com.dradario.hzd.HzdApplication;
import com.dradario.hzd.R;
import com.dradario.hzd.models.Users;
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

/**
 * 解绑界面
 * 
 */
public class CancelBindPhoneActivity extends BaseFragmentActivity {

	private TextView phone_tv;// 需要发送验证码的手机号
	private Button bind_askverify_bt;// 获取验证码

	private TimeCount time;
	private String phone;
	private ClearEditText et_vetify;// 验证码

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cancelbindphone);
		// Without a non-empty "phone" extra the activity finishes before initView and intiData
		// run, so the other methods rely on phone, the views and time having been set.
		phone = getIntent().getStringExtra("phone");
		if (phone == null || phone.equals("")) {
			finish();
		} else {
			initView();
			intiData();
		}

	}

	private void initView() {
		phone_tv = (TextView) findViewById(R.id.phone_tv);
		bind_askverify_bt = (Button) findViewById(R.id.bind_askverify_bt);
		et_vetify = (ClearEditText) findViewById(R.id.et_vetify);
	}

	private void intiData() {
		initTopBarForLeft("解绑手机");
		phone_tv.setText(phone);
		// The countdown lasts 60 000 ms with a tick every 1 000 ms, and it only starts once
		// sendverify calls start.
		time = new TimeCount(1000 * 60, 1000);

	}

	// 发送验证码点击事件
	public void sendverify(View v) {
		// Validates the phone locally, starts the countdown, then posts the encrypted phone and
		// type to the code endpoint.
		PublicUtils.hideSoftInput(CancelBindPhoneActivity.this);
		if (!NetworkUtils.isNetOpen(this)) {
			showToast(getResources().getString(R.string.no_network));
			return;

		}

		if (phone.equals("")) {
			showToast("手机号码不能为空!");
			return;

		}
		// Only a length under 11 is rejected; longer numbers go on to the request.
		if (phone.length() < 11) {
			showToast("手机号码格式不对!");
			return;

		}
		// The countdown starts before the request is sent. The error branches below reset the
		// button themselves because CountDownTimer.cancel does not call onFinish.
		time.start();
		if (!TextUtils.isEmpty(phone)) {
			Map<String, Object> params = new HashMap<String, Object>();
			JSONObject json = new JSONObject();
			try {
				json.put("target_api",
						"http://203.0.113.10:8084/e/nv/phone/getVerifyCode");
				json.put("phone", phone);
				json.put("type", 6);
				String edata = ClientEncryptionPolicy.getInstance().encrypt(
						json);
				String edata1 = URLEncoder.encode(edata, "utf-8");

				params.put("security_session_id", HzdApplication.getSession_id());
				params.put("iv", ClientEncryptionPolicy.getInstance().getIV());
				params.put("data", edata1);
			} catch (Exception e) {
				e.printStackTrace();
			}
			HttpRequest.post(params,
					"http://203.0.113.10:8084/e/nv/phone/getVerifyCode", new RequestJsonHandler() {
						@Override
						public void onRequestFinish(JsonData jsonData) {
							try {
								// The reply carries encrypted "data" plus its own "iv". Decrypting
								// gives a JSON object whose "status" decides the outcome and whose
								// nested "data" holds the "text" shown to the user.
								String rdata = jsonData.optString("data");
								String iv = jsonData.optString("iv");
								String orignal = ClientEncryptionPolicy
										.getInstance().decrypt(rdata, iv);
								JSONObject dataObj = new JSONObject(orignal);
								// getJSONObject throws when "data" is absent, so such a reply goes
								// to the catch block before status is even read.
								JSONObject data = dataObj
										.getJSONObject("data");
								LogUtil.e("ME",
										dataObj.toString() + "发送验证码1");

								int status = dataObj.getInt("status");
								// shakeHandCheck is tested first, so any status it accepts only
								// shows a waiting toast and never reaches the later branches.
								if(PublicUtils.shakeHandCheck(status)){
									showToast("请求数据中...");
								}else if (status == 1) {
									showToast("发送验证码成功,请注意查收");
								} else if (status == -78) {
									time.cancel();
									bind_askverify_bt.setText("重新验证");
									bind_askverify_bt.setClickable(true);
								} else {
									showToast(data.getString("text"));
									time.cancel();
									bind_askverify_bt.setText("重新验证");
									bind_askverify_bt.setClickable(true);
								}
							} catch (Exception e) {
								e.printStackTrace();
								// Any decrypt or parse failure cancels the countdown and
								// re-enables the button so the user can ask again.
								time.cancel();
								bind_askverify_bt.setText("重新验证");
								bind_askverify_bt.setClickable(true);
								showToast(getResources().getString(R.string.server_error_please_aggin_later));
							}
						}

						@Override
						public void onRequestFail(FailData failData) {
							// A transport failure leaves the countdown running, so the button only
							// comes back at onFinish.
							super.onRequestFail(failData);
							showToast(getResources().getString(R.string.server_error_please_aggin_later));
						}
					});

		}
	}

	/**
	 * 解绑手机号接口
	 */
	public void unbind(View v) {
		// Repeats the network and phone checks of sendverify and also requires a non-empty code
		// before posting phone, code and, when a user is stored, its user_id.
		if (!NetworkUtils.isNetOpen(this)) {
			showToast(getResources().getString(R.string.no_network));
			return;

		}

		if (phone.equals("")) {
			showToast("手机号码不能为空!");
			return;

		}
		if (phone.length() < 11) {
			showToast("手机号码格式不对!");
			return;

		}
		if (TextUtils.isEmpty(et_vetify.getText())) {
			et_vetify.requestFocus();
			et_vetify.setError("验证码不能为空!");
			et_vetify.setShakeAnimation();
			return;

		}
		String verify = et_vetify.getText().toString();
		if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(verify)) {
			Map<String, Object> params = new HashMap<String, Object>();
			JSONObject json = new JSONObject();
			try {
				json.put("target_api",
						"http://203.0.113.10:8084/e/nv/phone/unbind");
				json.put("phone", phone);
				json.put("code", verify);
				Users user = HzdApplication.getInstance().getUsers();
				// With no stored user the request is sent without user_id.
				if (user != null) {
					json.put("user_id", user.getUser_id());
				}
				String edata = ClientEncryptionPolicy.getInstance().encrypt(
						json);
				String edata1 = URLEncoder.encode(edata, "utf-8");
				params.put("data", edata1);
				params.put("security_session_id", HzdApplication.getSession_id());
				params.put("iv", ClientEncryptionPolicy.getInstance().getIV());
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The progress bar shown here is hidden first thing in both callbacks.
			showProgressBar(true, "请稍等...");
			PublicUtils.hideSoftInput(CancelBindPhoneActivity.this);
			HttpRequest.post(params,
					"http://203.0.113.10:8084/e/nv/phone/unbind",
					new RequestJsonHandler() {
						@Override
						public void onRequestFinish(JsonData jsonData) {
							showProgressBar(false);
							try {
								String rdata = jsonData.optString("data");
								String iv = jsonData.optString("iv");
								String orignal = ClientEncryptionPolicy
										.getInstance().decrypt(rdata, iv);
								JSONObject dataObj = new JSONObject(orignal);
								JSONObject data = dataObj
										.getJSONObject("data");
								LogUtil.e("ME",
										dataObj.toString() + "绑定手机");
								int status = dataObj.getInt("status");
								if(PublicUtils.shakeHandCheck(status)){
									showToast("请求数据中...");
								}else if (dataObj.getInt("status") == 1) {
									// On status 1, the nested "data" is mapped to Users with the
									// application's mObjectMapper and replaces the stored user.
									// Because the login flag is also set, other screens see the
									// updated account.
									Users mUsers = HzdApplication
											.getInstance().mObjectMapper
											.readValue(
													data.toString(),
													Users.class);
									HzdApplication.getInstance().setUsers(
											mUsers);
									HzdApplication.getInstance().setIsLogin(
											true);
									showToast("解绑成功!");
									// The caller receives BindPhoneActivity.RESPOSE_CODE as its
									// result code.
									setResult(BindPhoneActivity.RESPOSE_CODE);
									finish();
								} else {
									showToast(data.getString("text"));
								}
							} catch (Exception e) {
								e.printStackTrace();
								showToast(getResources().getString(R.string.server_error_please_aggin_later));
							}
						}

						@Override
						public void onRequestFail(FailData failData) {
							super.onRequestFail(failData);
							showProgressBar(false);
							showToast(getResources().getString(R.string.server_error_please_aggin_later));

							 Log.i("ME", failData.getErrorType()+"失败");
						}
					});

		}
	}

	@Override
	protected void onDestroy() {
		// time stays null when onCreate finished early for a missing phone, so it is checked
		// first.
		if (time != null) {
			time.cancel();
		}
		super.onDestroy();
	}

	// 倒时器，发送验证码
	class TimeCount extends CountDownTimer {

		/**
		 * As an inner class, the timer updates the enclosing activity's bind_askverify_bt
		 * directly.
		 */
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// When the full minute runs out, the button label and clickability come back.
			bind_askverify_bt.setText("重新验证");
			bind_askverify_bt.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Each tick keeps the button disabled and shows whole seconds by integer division. For
			// example, 42 750 ms left shows "42秒".
			bind_askverify_bt.setClickable(false);
			bind_askverify_bt.setText(millisUntilFinished / 1000 + "秒");
		}
	}
}
