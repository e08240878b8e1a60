/*
 * Lets the user change their nickname. The field is prefilled, the submit button rejects an empty
 * trimmed value, and changeUserName posts the name in an encrypted payload. The callbacks forward
 * the response to mHandler as message 105 or 106. On status 1, the cached Users object gets the
 * new name and is stored back through HzdApplication.setUsers, and the activity finishes one
 * second later. The name field is shared by the click handler, the request and the success branch,
 * so the name saved locally is the same one that was sent.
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
import com.dradario.hzd.models.Users;
import com.dradario.hzd.utils.HttpReturn;
import com.dradario.hzd.utils.HttpUtil;
import com.dradario.hzd.utils.PublicUtils;
import com.dradario.hzd.utils.http.ClientEncryptionPolicy;

import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeUserNameActivity extends BaseFragmentActivity{
	
	private EditText username_et;
	private Button commit_bt;
	/**
	 * Value of the Intent's "userName" extra; it replaces the cached username in the input field.
	 */
	private String userName;
	private String name;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changeusername);
		initView();
		initData();
	}
	
	private void initView() {
		username_et = (EditText) findViewById(R.id.username_et);
		commit_bt = (Button) findViewById(R.id.commit_bt);
		
	}
	
	private void initData() {
		
		initTopBarForLeft("修改昵称");
		userName = this.getIntent().getStringExtra("userName");
		
		// The field is first filled with the cached username and then set again at the end of
		// initData from the extra, so the extra takes precedence because it is set last.
		username_et.setText(HzdApplication.getInstance().getUsers().getUsername());
		commit_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				name = username_et.getText().toString().trim();
				// trim turns whitespace-only input into "", so input made only of spaces is
				// rejected with the empty-nickname toast.
				if(name != null && !name.equals("")){
					changeUserName();
				}else {
					showToast("昵称不能为空");
				}
			}
		});
		username_et.setText(userName);
	}
	
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			showProgressBar(false);
			switch(msg.what){
				case 105:{
					try {
						String change_result = (String)msg.obj;
						JSONObject json = new JSONObject(change_result);
						int status = json.getInt("status");
						if(PublicUtils.shakeHandCheck(status)){
							showToast("请求数据中...");
						}else{
							if (status == 1) {
								// The data object is fetched only so that a response lacking it
								// throws JSONException into the change-failed toast, without
								// updating the cached name.
								json.getJSONObject("data");
								Users users = HzdApplication.getInstance().getUsers();
								// name still holds the value sent in the request, because it is
								// assigned only by the click handler.
								users.setUsername(name);
								HzdApplication.getInstance().setUsers(users);
								showToast("更改成功");
								// finish runs 1000 ms later on mHandler's thread, so the screen
								// stays up while the success toast shows.
								mHandler.postDelayed(new Runnable() {
									@Override
									public void run() {
										finish();
									}
								}, 1000);
							}else if (status == -1) {
								// Passes false here, while both payment-password screens pass
								// true.
								HzdApplication.showReloginDialog(ChangeUserNameActivity.this, false);
							}else {
								JSONObject data = json.getJSONObject("data");
								// getString throws if text is absent, which lands in the catch and
								// shows the change-failed toast.
								String text = data.getString("text");
								showToast(text);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						showToast("更改失败");
					}
				}break;
				// The failure callback's result string is shown as the toast. As the last case, it
				// needs no break.
				case 106:{
					String result = (String)msg.obj;
					showToast(result);
				}
			}
		};
	};
	
	/**
	 * Builds a JSON body with target_api, name and token, encrypts and URL-encodes it, and sends
	 * it with the session id and the IV. If building the body fails, only the stack trace is
	 * printed and the POST is still made.
	 */
	public void changeUserName(){
		HashMap<String, String> map = new HashMap<String, String>();
		JSONObject json = new JSONObject();
		try {
			json.put("target_api", "http://203.0.113.10:8084/e/v/personal/rename");
			json.put("name", name);
			json.put("token", HzdApplication.getInstance().getUsers().getToken());
			String edata1 = URLEncoder.encode(ClientEncryptionPolicy.getInstance().encrypt(json),"utf-8");
			map.put("security_session_id", HzdApplication.getSession_id());
			map.put("data", edata1);
			map.put("iv", ClientEncryptionPolicy.getInstance().getIV());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		HttpUtil.PostRequest("http://203.0.113.10:8084/e/v/personal/rename", map,null, new HttpReturn() {
			@Override
			public void SuccessReturn(String result)throws JSONException {
				Message message = mHandler.obtainMessage();
				message.obj = result;
				message.what = 105;
				mHandler.sendMessage(message);
			}
			@Override
			public void FailReturn(String result) {
				Message message = mHandler.obtainMessage();
				message.obj = result;
				message.what = 106;
				mHandler.sendMessage(message);
			}
		});
	}

}
