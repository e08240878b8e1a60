/*
 * Checks the user's current login password before allowing a change. The commit button validates
 * the input locally, shows a progress bar and calls checkLoginPswd, which encrypts the password
 * and the stored user's token and posts them. The HTTP callbacks forward the raw reply to mHandler
 * as message 101, or a failure as 102. The handler hides the progress bar and parses the reply; on
 * status 1 it opens ChangeLoginPswd2Activity with the returned "auth_code" as its "code" extra.
 */
package com.dradario.hzd.activity;

import android.content.Intent;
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
 * 验证登录密码
 * 
 */
public class ChangeLoginPswd1Activity extends BaseFragmentActivity {

	private Button commit_bt;
	private EditText old_loginpswd_et;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changeloginpswd1);

		initView();
		initData();
	}

	private void initView() {
		initTopBarForLeft("核实登录密码");
		commit_bt = (Button) findViewById(R.id.commit_bt);
		old_loginpswd_et = (EditText) findViewById(R.id.old_loginpswd_et);
	}

	private void initData() {
		commit_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PublicUtils.hideSoftInput(ChangeLoginPswd1Activity.this);
				// The input is trimmed before the checks, so "  12345 " counts as 5 characters and
				// is rejected as too short.
				String pswd_str = old_loginpswd_et.getText().toString().trim();
				if (pswd_str == null || pswd_str.equals("")) {
					showToast("密码不能为空");
				} else if (pswd_str.length() < 6) {
					showToast("密码长度不能少于6位");
				} else {
					showProgressBar(true, "核实中...");
					checkLoginPswd(pswd_str);

				}
			}
		});
	}

	/**
	 * The Handler is created with the activity on the main thread, so handleMessage runs there and
	 * can touch views whatever thread the HTTP callbacks use.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			showProgressBar(false);
			switch (msg.what) {
			case 101:
				String result = (String) msg.obj;
				try {
					JSONObject jsonObject = new JSONObject(result);
					int status = jsonObject.getInt("status");
					if(PublicUtils.shakeHandCheck(status)){
						showToast("请求数据中...");
					}else if (status == 1) {
						// auth_code is read before the toast. A reply without it throws
						// JSONException and shows the parse-error toast instead of moving on.
						final String code = jsonObject.getJSONObject("data").getString("auth_code");
						showToast("密码核实正确");
						// After 1 000 ms this starts the next screen and finishes this activity,
						// so Back from the next screen does not return here.
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								startActivity(new Intent(ChangeLoginPswd1Activity.this, ChangeLoginPswd2Activity.class).putExtra("code", code));
								finish();
							}
						}, 1000);
					}else if (status == -1) {
						// Status -1 opens the application's relogin dialog.
						HzdApplication.showReloginDialog(ChangeLoginPswd1Activity.this, true);
					} else {
						// Any other status clears the password field and shows the server "text",
						// or an empty string when it is missing.
						String text = jsonObject.getJSONObject("data").optString("text","");
						old_loginpswd_et.setText("");
						showToast(text);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showToast("数据解析异常");
				}
				break;
			case 102:
				showToast("网络异常");
				break;
			}
		};
	};

	public void checkLoginPswd(String password) {
		HashMap<String, String> params = new HashMap<String, String>();
		JSONObject json = new JSONObject();
		try {
			json.put("target_api", "http://203.0.113.10:8084/e/v/personal/validateLoginPassword");
			json.put("password", password);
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
		HttpUtil.PostRequest("http://203.0.113.10:8084/e/v/personal/validateLoginPassword", params, null, new HttpReturn() {
			@Override
			public void SuccessReturn(String result) {
				// 响应中含有授权码，不写入日志
				LogUtil.e("ME", "核实密码");
				// obtainMessage takes a pooled Message already targeted at mHandler, and what 101
				// marks a reply to be parsed.
				Message msg = mHandler.obtainMessage();
				msg.what = 101;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}

			@Override
			public void FailReturn(String result) {
				LogUtil.e("ME", result + "核实密码");
				Message msg = mHandler.obtainMessage();
				msg.what = 102;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		});
	}
}
