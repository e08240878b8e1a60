/*
 * Registers a new account from a phone number, an SMS verification code and a password. sendverify
 * checks the phone, starts a 60-second countdown on the resend label and posts a request for a
 * code. register checks all three fields and posts the registration. Both requests encrypt a JSON
 * payload with ClientEncryptionPolicy, send it with the session id and IV, then decrypt the reply
 * and branch on its "status". On success register stores the parsed Users, marks the app as logged
 * in and finishes with LoginActivity.RESPONSE_CODE.
 */
package com.dradario.hzd.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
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

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @Description: 注册页面
 */
public class RegisterActivity extends BaseFragmentActivity {

	private ClearEditText et_phone, et_vetify, et_password;
	private TextView register_agreement_tv, send_verify_tv;
	/**
	 * Countdown for the resend label. It is created in initData, and onDestroy cancels it, so
	 * initData must have run before the activity is destroyed.
	 */
	public TimeCount time;
	private CheckBox is_agree_ck;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		initView();
		initData();
	}

	@Override
	protected void onDestroy() {
		// Stops further onTick and onFinish calls, so the timer no longer updates send_verify_tv
		// after the activity is gone.
		time.cancel();
		super.onDestroy();
	}

	public void initView() {
		et_phone = (ClearEditText) findViewById(R.id.et_phone);
		et_vetify = (ClearEditText) findViewById(R.id.et_vetify);
		et_password = (ClearEditText) findViewById(R.id.et_password);
		send_verify_tv = (TextView) findViewById(R.id.send_verify_tv);
		register_agreement_tv = (TextView) findViewById(R.id.register_agreement_tv);
		is_agree_ck = (CheckBox) findViewById(R.id.is_agree_ck);
	}

	public void initData() {
		initTopBarForLeft("注册");
		register_agreement_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RegisterActivity.this,
						ShowAgreementActivity.class);
				startActivity(intent);
			}
		});
		// 60000 ms in total with a 1000 ms interval, so onTick runs about once a second and shows
		// whole seconds left; for example, 59500 ms left displays as 59秒.
		time = new TimeCount(60 * 1000, 1000);// 构造CountDownTimer对象
	}

	/**
	 * The checks run in order: network, then an empty phone, then the phone format. Each failure
	 * focuses the field, sets an error, shakes it and returns before any request is sent.
	 */
	public void sendverify(View view) {
		PublicUtils.hideSoftInput(RegisterActivity.this);
		if(!NetworkUtils.isNetOpen(this)){
			showToast(getResources().getString(R.string.no_network));
		} else if(TextUtils.isEmpty(et_phone.getText())){
			et_phone.requestFocus();
			et_phone.setError("手机号码不能为空!");
			et_phone.setShakeAnimation();
		} else if(!PublicUtils.checkPhone(et_phone.getText().toString())||et_phone.getText().toString().length()<11){
			et_phone.requestFocus();
			et_phone.setError("手机号码格式不正确!");
			et_phone.setShakeAnimation();
		} else {
			// The countdown starts before the request is posted, so onTick disables the label
			// while the code is being requested.
			time.start();
			final String phone = et_phone.getText().toString();
			if (!TextUtils.isEmpty(phone)) {
				Map<String, Object> map = new HashMap<String, Object>();
				// The plain JSON (target API, phone and type 2) is encrypted, then URL-encoded as
				// UTF-8, and sent as "data" next to the session id and the IV from the same
				// ClientEncryptionPolicy instance.
				JSONObject json = new JSONObject();

				try {
					json.put("target_api",
							"http://203.0.113.10:8084/e/nv/phone/getVerifyCode");
					json.put("phone", phone);
					json.put("type", 2);
					String edata1 = URLEncoder.encode(ClientEncryptionPolicy
							.getInstance().encrypt(json), "utf-8");
					map.put("security_session_id", HzdApplication.getSession_id());
					map.put("iv", ClientEncryptionPolicy.getInstance().getIV());
					map.put("data", edata1);
				} catch (Exception e) {
					e.printStackTrace();
				}
				HttpRequest.post(map,
						"http://203.0.113.10:8084/e/nv/phone/getVerifyCode",
						new RequestJsonHandler() {
							@Override
							public void onRequestFinish(JsonData jsonData) {
								try {
									// The reply carries its own "data" and "iv", which are
									// decrypted back into JSON. Its "status" decides the outcome,
									// and its inner "data" object holds any message text.
									String data = ClientEncryptionPolicy.getInstance()
											.decrypt(jsonData.optString("data"),jsonData.optString("iv"));
									JSONObject jSONObject = new JSONObject(data);
									JSONObject jsonObjectData = jSONObject.getJSONObject("data");
									LogUtil.e("ME", jSONObject.toString()+"发送验证码1");
									LogUtil.e("ME", jsonObjectData.toString()+"发送验证码");
									// Statuses are checked in this order. A status that
									// PublicUtils.shakeHandCheck accepts only shows a waiting
									// toast. A status of 1 means the code was sent. Any other
									// status shows the server text and resets the label by hand,
									// because CountDownTimer.cancel does not call onFinish.
									if(PublicUtils.shakeHandCheck(jSONObject.getInt("status"))){
										showToast("请求数据中...");
									} else if(jSONObject.getInt("status")==1){
										showToast("发送验证码成功,请注意查收");
									} else {
										showToast(jsonObjectData.getString("text"));
										time.cancel();
										send_verify_tv.setText("重新验证");
										send_verify_tv.setClickable(true);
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
	}

	/**
	 * Uses the same network and phone checks as sendverify, then requires a verification code and
	 * a password of at least 6 characters. Only after all checks pass is a request built.
	 */
	public void register(View view) {
		if(!NetworkUtils.isNetOpen(RegisterActivity.this)){
			showToast(getResources().getString(R.string.no_network));
		} else if(TextUtils.isEmpty(et_phone.getText())){
			et_phone.requestFocus();
			et_phone.setError("手机号码不能为空!");
			et_phone.setShakeAnimation();
		} else if(!PublicUtils.checkPhone(et_phone.getText().toString())||et_phone.getText().toString().length()<11){
			et_phone.requestFocus();
			et_phone.setError("手机号码格式不正确!");
			et_phone.setShakeAnimation();
		} else if(TextUtils.isEmpty(et_vetify.getText())){
			et_vetify.requestFocus();
			et_vetify.setError("验证码不能为空!");
			et_vetify.setShakeAnimation();
		}else if(TextUtils.isEmpty(et_password.getText())){
			et_password.requestFocus();
			et_password.setError("密码不能为空!");
			et_password.setShakeAnimation();
		}else if(et_password.getText().length()<6){
			et_password.setError("密码不能低于6位!");
			et_password.requestFocus();
			et_password.setShakeAnimation();
		}else {
			final String phone = et_phone.getText().toString();
			String password = et_password.getText().toString();
			String verify = et_vetify.getText().toString();
			if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(password)) {
				Map<String, Object> map = new HashMap<String, Object>();
				JSONObject json = new JSONObject();
				// The payload adds the password and the code to the phone, and is encrypted and
				// wrapped the same way as the verification request.
				try {
					json.put("target_api", "http://203.0.113.10:8084/e/nv/register");
					json.put("phone", phone);
					json.put("password", password);
					json.put("code", verify);
					String edata1 = URLEncoder.encode(ClientEncryptionPolicy.getInstance().encrypt(json), "utf-8");
					map.put("security_session_id", HzdApplication.getSession_id());
					map.put("iv", ClientEncryptionPolicy.getInstance().getIV());
					map.put("data", edata1);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The progress bar is shown before posting and hidden at the start of both
				// callbacks, so every reply path, including a failed parse, clears it.
				showProgressBar(true, "正在注册中...");
				PublicUtils.hideSoftInput(this);
				HttpRequest.post(map, "http://203.0.113.10:8084/e/nv/register",
						new RequestJsonHandler() {
							@Override
							public void onRequestFinish(JsonData jsonData) {
								showProgressBar(false);
								try {
									String data = ClientEncryptionPolicy.getInstance()
											.decrypt(jsonData.optString("data"),jsonData.optString("iv"));
									JSONObject jSONObject = new JSONObject(data);
									JSONObject jsonObjectData = jSONObject.getJSONObject("data");
									LogUtil.e("ME", jSONObject.toString()+"注册");
									if(PublicUtils.shakeHandCheck(jSONObject.getInt("status"))){
										showToast("请求数据中...");
									} else if(jSONObject.getInt("status")==1){
										// On status 1 the inner "data" object is mapped to Users
										// with the app's shared Jackson mapper. The user and the
										// login flag are set before setResult and finish, so the
										// caller already sees the logged-in state when it receives
										// RESPONSE_CODE.
										Users users = HzdApplication.getInstance().mObjectMapper
												.readValue(jsonObjectData.toString(), Users.class);
										HzdApplication.getInstance().setUsers(users);
										showToast("注册成功!");
										HzdApplication.setIsLogin(true);
										setResult(LoginActivity.RESPONSE_CODE);
										RegisterActivity.this.finish();
									} else {
										showToast(jsonObjectData.getString("text"));
									}
								} catch (JsonParseException e) {
									e.printStackTrace();
									showToast(getResources().getString(R.string.server_error_please_aggin_later));
								} catch (JsonMappingException e) {
									e.printStackTrace();
									showToast(getResources().getString(R.string.server_error_please_aggin_later));
								} catch (JSONException e) {
									e.printStackTrace();
									showToast(getResources().getString(R.string.server_error_please_aggin_later));
								} catch (IOException e) {
									e.printStackTrace();
									showToast(getResources().getString(R.string.server_error_please_aggin_later));
								} catch (Exception e) {
									e.printStackTrace();
									showToast(getResources().getString(R.string.server_error_please_aggin_later));
								}
							}
							@Override
							public void onRequestFail(FailData failData) {
								// Network or server failures also hide the progress bar and show
								// the server-error toast, and the error type is logged.
								super.onRequestFail(failData);
								showProgressBar(false);
								showToast(getResources().getString(R.string.server_error_please_aggin_later));
								Log.i("result", failData.getErrorType()+"失败");
							}
						});
			}
		}
	}

	/**
	 * Drives the resend label. Each tick makes it unclickable and shows the seconds left, and
	 * onFinish restores the re-verify text and makes it clickable again.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {
			send_verify_tv.setText("重新验证");
			send_verify_tv.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			send_verify_tv.setClickable(false);
			send_verify_tv.setText(millisUntilFinished / 1000 + "秒");
		}
	}

}
