/*
 * Lets a signed-in user replace the phone number on the account. The user enters the new number
 * and asks for an SMS code, then submits the number, the code and the auth_code extra from the
 * launching Intent. Both requests put a JSON payload (target API plus the cached user token)
 * through ClientEncryptionPolicy, URL-encode it and post it with the session id and IV. Replies
 * are decrypted the same way and branched on their status. TimeCount locks the send-code text for
 * 60 seconds after each send, and on success the cached Users gets the new phone before the screen
 * closes.
 */
package com.dradario.hzd.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

import in.srain.cube.request.FailData;
import in.srain.cube.request.JsonData;
import in.srain.cube.request.RequestJsonHandler;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

//  更改手机号
public class BindNewPhoneActivity extends BaseFragmentActivity {
	private EditText new_bindphone_et;
	private TextView send_verify_tv;
	private EditText veriryno_et;
	private Button commit_bt;
	public TimeCount time;
	private String auth_code;
	Handler mHandler = new Handler();
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bindnewphone);
        // Read once and reused by every commit; it is null if the launching Intent carries no such
        // extra.
        auth_code = getIntent().getStringExtra("auth_code");//得到授权码
        initView();
        initData();
    }

	@Override
	protected void onDestroy() {
		// time is created in initData during onCreate, so it exists here; cancelling keeps onTick
		// from writing to a view of a destroyed screen.
		time.cancel();
		super.onDestroy();
	}
	
	private void initView(){
		new_bindphone_et = (EditText) findViewById(R.id.new_bindphone_et);
		veriryno_et = (EditText) findViewById(R.id.veriryno_et);
		send_verify_tv = (TextView) findViewById(R.id.send_verify_tv);
		commit_bt = (Button) findViewById(R.id.commit_bt);
	}
	
	private void initData(){
		initTopBarForLeft("绑定新手机号");
		
		send_verify_tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Only emptiness and a length under 11 are rejected, so "12345678901234" passes
				// and the server judges the rest.
				String new_bindphone = new_bindphone_et.getText().toString().trim();
				if(new_bindphone == null || new_bindphone.equals("")){
					showToast("手机号码不能为空");
				}else if(new_bindphone.length()<11){
					showToast("手机号码格式不正确");
				}else{
					sendchangePhoneverify(new_bindphone);
				}
			}
		});//发送验证码
		
		commit_bt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String new_bindphone = new_bindphone_et.getText().toString().trim();
				if(new_bindphone == null || new_bindphone.equals("")){
					showToast("手机号码不能为空");
				}else if(new_bindphone.length()<11){
					showToast("手机号码格式不正确");
				}else{
					String veriryno = veriryno_et.getText().toString().trim();
					if(veriryno == null || veriryno.equals("")){
						showToast("短信验证码不能为空");
					}else{
						changePhoneRequest(new_bindphone,veriryno,auth_code);
					}
				}
			}
		});
		
		// 60000 ms with 1000 ms ticks: the label counts down from about 60 seconds, and onFinish
		// restores the retry text after one minute.
		time =  new TimeCount(60000, 1000);
	}
	//发送更换手机号短信验证
	public void sendchangePhoneverify(String new_bindphone) {
		if (!NetworkUtils.isNetOpen(this)) {
			showToast(getResources().getString(R.string.no_network));
		} else {
			// The timer starts before the payload is built, so the text stays locked even if the
			// reply never arrives; only a non-success reply or onFinish unlocks it.
			time.start();
			Map<String, Object> map = new HashMap<String, Object>();
			JSONObject json = new JSONObject();
			try {
				json.put("target_api","http://203.0.113.10:8084/e/v/phone/getVerifyCode");
				json.put("phone",new_bindphone);
				json.put("type",5);
				json.put("token", HzdApplication.getInstance().getUsers().getToken());
				String encryptedData = URLEncoder.encode(ClientEncryptionPolicy.getInstance().encrypt(json),"utf-8");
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
						String data = ClientEncryptionPolicy.getInstance().decrypt(jsonData.optString("data"),jsonData.optString("iv"));
						LogUtil.e("ME", data);
						JSONObject jSONObject = new JSONObject(data);
						// getJSONObject throws if the reply lacks a "data" object, which skips
						// every branch below and lands in the catch.
						JSONObject	 jsonObjectData = jSONObject.getJSONObject("data");
						// shakeHandCheck is asked first, so a status it accepts only shows the
						// waiting toast even if it is also 1.
						if (PublicUtils.shakeHandCheck(jSONObject.optInt("status"))) {
							showToast("请求数据中...");
						}else if(jSONObject.getInt("status") == 1){
							showToast("发送验证码成功,请注意查收");
						}else{
							   // Any other status shows the server's text and stops the countdown
							   // early so the user can ask again at once.
							   showToast(jsonObjectData.getString("text"));
							   time.cancel();
							   send_verify_tv.setText("重新验证");
							   send_verify_tv.setClickable(true);// 重新获取 
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				@Override
				public void onRequestFail(FailData failData) {
					// A transport failure only toasts; the countdown started above keeps running.
					super.onRequestFail(failData);
					showToast(getResources().getString(R.string.server_error_please_aggin_later));
				}
			});
		}
	}
	
	// 更换绑定手机号-新手机号
	public void changePhoneRequest(final String phone,String verify_no,String authCode) {
		// Unlike sendchangePhoneverify, there is no network check here; an offline device goes
		// straight to onRequestFail.
		HashMap<String, Object> map = new HashMap<String, Object>();
		JSONObject json = new JSONObject();
		try {
			json.put("target_api", "http://203.0.113.10:8084/e/v/phone/bind_new");
			json.put("phone", phone);
			json.put("code",verify_no);
			json.put("auth_code",authCode);
			json.put("token", HzdApplication.getInstance().getUsers().getToken());
			String encryptedData = URLEncoder.encode(ClientEncryptionPolicy.getInstance().encrypt(json), "utf-8");
			map.put("security_session_id", HzdApplication.getSession_id());
			map.put("iv", ClientEncryptionPolicy.getInstance().getIV());
			map.put("data", encryptedData);
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpRequest.post(map, "http://203.0.113.10:8084/e/v/phone/bind_new", new RequestJsonHandler() {
			@Override
			public void onRequestFinish(JsonData jsonData) {
				try {
					String data = ClientEncryptionPolicy.getInstance().decrypt(jsonData.optString("data"),
							jsonData.optString("iv"));
					LogUtil.e("ME", data);
					JSONObject jSONObject = new JSONObject(data);
					JSONObject jsonObjectData = jSONObject.getJSONObject("data");
					if (PublicUtils.shakeHandCheck(jSONObject.optInt("status"))) {
						showToast("请求数据中...");
					} else if(jSONObject.getInt("status") == 1){
						showToast("更改手机号成功");
						// The shared Users object is updated and stored back, so other screens
						// reading HzdApplication see the new number.
						Users users = HzdApplication.getInstance().getUsers();
						users.setPhone(phone);
						HzdApplication.getInstance().setUsers(users);
				        // The one-second delay lets the success toast show before the screen
				        // closes.
				        mHandler.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								BindNewPhoneActivity.this.finish();
							}
						}, 1000);
				        
					}else{
						showToast(jsonObjectData.getString("text"));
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
		/**
		 * 获取验证码时间倒计时显示
		 */
		class TimeCount extends CountDownTimer {
			public TimeCount(long millisInFuture, long countDownInterval) {
				super(millisInFuture, countDownInterval);
			}
			@Override
			public void onFinish() {
				send_verify_tv.setText("重新验证");
				send_verify_tv.setClickable(true);// 重新获取
			}
			@Override
			public void onTick(long millisUntilFinished) {
				// Re-disabled on every tick; integer division means 58500 ms left shows as "  58秒
				// ".
				send_verify_tv.setClickable(false);
				send_verify_tv.setText("  " + millisUntilFinished / 1000 + "秒  ");
			}
		}	
}
