/*
 * Binds a phone number to the account named by the "token" extra of the launching Intent, and on
 * success makes the returned user the application's logged-in user. sendverify requests an SMS
 * code and starts the 60-second TimeCount lock on the button, and bind submits phone and code.
 * Both take a View, the signature Android uses for layout onClick attributes. Payloads go through
 * ClientEncryptionPolicy, are posted with the session id and IV, and decrypted replies are
 * branched on status. A -78 reply reveals a link to CancelBindPhoneActivity; if it returns
 * RESPOSE_CODE, this screen closes as well.
 */
package com.dradario.hzd.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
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
 * 用户绑定手机号
 */
public class BindPhoneActivity extends BaseFragmentActivity {
	private Button bind_askverify_bt;
	private com.dradario.hzd.views.widgets.ClearEditText et_phone;
	private com.dradario.hzd.views.widgets.ClearEditText et_vetify;
	public TimeCount time;
	private LinearLayout show_to_bind_ll;
	private TextView gotocancelbind_tv;
	/**
	 * Tags the CancelBindPhoneActivity launch so onActivityResult can tell its result apart.
	 */
	public static final int REQUEST_CODE = 1001;
	/**
	 * The result code the started screen must set for this one to report login and finish.
	 */
	public static final int RESPOSE_CODE = 1002;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bindphone);
		initView();
		initData();
	}

	public void initView() {
		bind_askverify_bt = (Button) findViewById(R.id.bind_askverify_bt);
		et_phone = (com.dradario.hzd.views.widgets.ClearEditText) findViewById(R.id.et_phone);
		et_vetify = (com.dradario.hzd.views.widgets.ClearEditText) findViewById(R.id.et_vetify);
		show_to_bind_ll = (LinearLayout) findViewById(R.id.show_to_bind_ll);
		gotocancelbind_tv = (TextView) findViewById(R.id.gotocancelbind_tv);
	}

	public void initData() {
		initTopBarForLeft("绑定手机号");
		// Created before any click handler can call time.start().
		time = new TimeCount(60000, 1000);
		gotocancelbind_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The typed number is forwarded as the "phone" extra, even when it is empty.
				String phoneno = et_phone.getText().toString().trim();
				Intent intent = new Intent(BindPhoneActivity.this, CancelBindPhoneActivity.class);
				intent.putExtra("phone", phoneno);
				BindPhoneActivity.this.startActivityForResult(intent, REQUEST_CODE);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every return to the screen, including after CancelBindPhoneActivity, so the link
		// shows only between a -78 reply and the next resume.
		show_to_bind_ll.setVisibility(View.GONE);
	}

	@Override
	protected void onDestroy() {
		time.cancel();
		super.onDestroy();
	}

	/**
	 * 发送短信验证码
	 */
	public void sendverify(View view) {
		// The keyboard is hidden first, so it is gone whichever branch below runs.
		PublicUtils.hideSoftInput(this);
		if (!NetworkUtils.isNetOpen(this)) {
			showToast(getResources().getString(R.string.no_network));
		} else if (TextUtils.isEmpty(et_phone.getText())) {
			et_phone.requestFocus();
			et_phone.setError("手机号码不能为空!");
			et_phone.setShakeAnimation();
		} else if (!PublicUtils.checkPhone(et_phone.getText().toString()) || et_phone.getText().toString().length() < 11) {
			et_phone.requestFocus();
			et_phone.setError("手机号码格式不正确!");
			et_phone.setShakeAnimation();

		} else {
			// The button locks before the request goes out; only a status other than 1 or one
			// accepted by shakeHandCheck, or onFinish, unlocks it early.
			time.start();
			String phone = et_phone.getText().toString();
			if (!TextUtils.isEmpty(phone)) {
				Map<String, Object> map = new HashMap<String, Object>();
				JSONObject json = new JSONObject();
				try {
					json.put("target_api", "http://203.0.113.10:8084/e/v/phone/getVerifyCode");
					// The token comes from the Intent extra here, not from the cached Users as in
					// BindNewPhoneActivity.
					json.put("token", getIntent().getStringExtra("token"));
					json.put("phone", phone);
					json.put("type",1);
					String encryptedData = URLEncoder.encode(ClientEncryptionPolicy.getInstance().encrypt(json), "utf-8");
					map.put("security_session_id", HzdApplication.getSession_id());
					map.put("iv", ClientEncryptionPolicy.getInstance().getIV());
					map.put("data", encryptedData);
				} catch (Exception e) {
					e.printStackTrace();
				}

				HttpRequest.post(map, "http://203.0.113.10:8084/e/v/phone/getVerifyCode", new RequestJsonHandler() {
					@Override
					public void onRequestFinish(JsonData jsonData) {
						try {
							String data = ClientEncryptionPolicy.getInstance().decrypt(jsonData.optString("data"),
									jsonData.optString("iv"));
							JSONObject jSONObject = new JSONObject(data);
							JSONObject jsonObjectData = jSONObject.getJSONObject("data");
							LogUtil.e("ME", jSONObject.toString() + "发送验证码1");
							LogUtil.e("ME", jsonObjectData.toString() + "发送验证码");
							// getInt throws if status is absent, and so does the getJSONObject
							// above if "data" is absent; either way no branch runs.
							int status = jSONObject.getInt("status");
							if (PublicUtils.shakeHandCheck(status)) {
								showToast("请求数据中...");
							} else if(status == 1){
								show_to_bind_ll.setVisibility(View.GONE);
								showToast("发送验证码成功,请注意查收");
							}else if (status == -78) {
								show_to_bind_ll.setVisibility(View.VISIBLE);
								time.cancel();
								bind_askverify_bt.setText("重新验证");
								bind_askverify_bt.setClickable(true);
							} else {
								showToast(jsonObjectData.getString("text"));
								show_to_bind_ll.setVisibility(View.GONE);
								time.cancel();
								bind_askverify_bt.setText("重新验证");
								bind_askverify_bt.setClickable(true);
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
	 * 绑定
	 */
	public void bind(View view) {
		if (!NetworkUtils.isNetOpen(this)) {
			showToast(getResources().getString(R.string.no_network));
		} else if (TextUtils.isEmpty(et_phone.getText())) {
			et_phone.requestFocus();
			et_phone.setError("手机号码不能为空!");
			et_phone.setShakeAnimation();
		} else if (!PublicUtils.checkPhone(et_phone.getText().toString()) || et_phone.getText().toString().length() < 11) {
			et_phone.requestFocus();
			et_phone.setError("手机号码格式不正确!");
			et_phone.setShakeAnimation();
		} else if (TextUtils.isEmpty(et_vetify.getText())) {
			et_vetify.requestFocus();
			et_vetify.setError("验证码不能为空!");
			et_vetify.setShakeAnimation();
		} else {
			String phone = et_phone.getText().toString();
			String verify = et_vetify.getText().toString();
			if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(verify)) {
				Map<String, Object> map = new HashMap<String, Object>();
				JSONObject json = new JSONObject();
				try {
					json.put("target_api", "http://203.0.113.10:8084/e/v/phone/bind");
					json.put("token", getIntent().getStringExtra("token"));
					json.put("phone", phone);
					json.put("code", verify);
					String encryptedData = URLEncoder.encode(ClientEncryptionPolicy.getInstance().encrypt(json), "utf-8");
					map.put("data", encryptedData);
					map.put("security_session_id", HzdApplication.getSession_id());
					map.put("iv", ClientEncryptionPolicy.getInstance().getIV());
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The progress bar appears only once the payload is built; onRequestFinish and
				// onRequestFail each hide it.
				showProgressBar(true, "正在绑定中...");
				PublicUtils.hideSoftInput(this);
				HttpRequest.post(map, "http://203.0.113.10:8084/e/v/phone/bind", new RequestJsonHandler() {
					@Override
					public void onRequestFinish(JsonData jsonData) {
						showProgressBar(false);
						try {
							String data = ClientEncryptionPolicy.getInstance().decrypt(jsonData.optString("data"),
									jsonData.optString("iv"));
							JSONObject jSONObject = new JSONObject(data);
							JSONObject jsonObjectData = jSONObject.getJSONObject("data");	
							LogUtil.e("ME", jSONObject.toString() + "绑定手机");
							if (PublicUtils.shakeHandCheck(jSONObject.optInt("status"))) {
								showToast("请求数据中...");
							}else if(jSONObject.getInt("status") == 1){
								// The reply's data object is mapped onto Users with the
								// application's mObjectMapper, stored, and the login flag set
								// before the screen closes; a mapping error skips all three.
								Users users = HzdApplication.getInstance().mObjectMapper.readValue(jsonObjectData.toString(),Users.class);
								HzdApplication.getInstance().setUsers(users);
								HzdApplication.getInstance().setIsLogin(true);
								showToast("绑定成功!");
								BindPhoneActivity.this.finish();
							} else{
								showToast(jsonObjectData.getString("text"));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onRequestFail(FailData failData) {
						super.onRequestFail(failData);
						BindPhoneActivity.this.showProgressBar(false);
						showToast(getResources().getString(R.string.server_error_please_aggin_later));
						// Logs the failure type for debugging after the toast.
						Log.i("result", failData.getErrorType() + "失败");
					}
				});
			}
		}
	}
	/**
	 * 获取验证码时间倒计时显示
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		@Override
		public void onFinish() {
			bind_askverify_bt.setText("重新验证");
			bind_askverify_bt.setClickable(true);// 重新获取
		}
		@Override
		public void onTick(long millisUntilFinished) {
			bind_askverify_bt.setClickable(false);
			// Whole seconds by integer division: 59999 ms left shows "59秒".
			bind_askverify_bt.setText(millisUntilFinished / 1000 + "秒");
		}
	}
	 /** 
	  * activityResult 
	  */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESPOSE_CODE result from the cancel-bind launch closes this screen; any other
		// result, including a back press, leaves it open.
		if (requestCode == REQUEST_CODE && resultCode == RESPOSE_CODE) {
			showToast("登录成功!");
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
