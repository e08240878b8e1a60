/*
 * Lets the user type a payment password twice, checks both entries on the device, then posts the
 * new password to the server and acts on the reply. The click listener checks length and equality
 * before calling setPayPswd. setPayPswd puts the password and the current user's token into a JSON
 * object, encrypts it with ClientEncryptionPolicy, and sends it with the session id and IV. The
 * HTTP callbacks do not touch the UI; they post the result to mHandler, which parses the status
 * and then updates the cached Users object and finishes, shows the relogin dialog, or shows the
 * server's text.
 */
package com.dradario.hzd.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.dradario.hzd.BaseFragmentActivity;
import com.dradario.hzd.HzdApplication;
import com.dradario.hzd.R;
import com.dradario.hzd.models.Users;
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

public class SetPayPswdActivity extends BaseFragmentActivity {
	private PayPswdEditText paypswd1_pet;
	private PayPswdEditText paypswd2_pet;
	private Button commit_bt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setpaypswd);

		initView();
		initData();
	}

	private void initView() {
		paypswd1_pet = (PayPswdEditText) findViewById(R.id.paypswd1_pet);
		paypswd2_pet = (PayPswdEditText) findViewById(R.id.paypswd2_pet);
		commit_bt = (Button) findViewById(R.id.commit_bt);
	}

	private void initData() {
		initTopBarForLeft("设置手机支付密码");
		commit_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String paypswd1 = paypswd1_pet.getEditNumber().trim();
				String paypswd2 = paypswd2_pet.getEditNumber().trim();
				// Both entries need at least six characters. The first entry is checked first, so
				// if both are short only the first-entry message appears.
				if (paypswd1 != null && paypswd1.length() >= 6) {
					if (paypswd2 != null && paypswd2.length() >= 6) {
						if (!paypswd1.equals(paypswd2)) {
							showToast("两次密码不一致");
						} else {
							// Only the first entry is sent, because at this point both entries are
							// equal.
							setPayPswd(paypswd1);
						}
					} else {
						showToast("确认密码不足六位");
					}

				} else {
					showToast("密码不足六位");
				}
			}

		});

	}

	public void setPayPswd(String password) {
		HashMap<String, String> map = new HashMap<String, String>();
		JSONObject json = new JSONObject();
		try {
			// The endpoint is also written inside the encrypted payload, alongside the request URL
			// used below.
			json.put("target_api", "http://203.0.113.10:8084/e/v/personal/wallet/pay_pwd_edit");
			json.put("new_pwd", password);
			json.put("token", HzdApplication.getInstance().getUsers()
					.getToken());
			// The encrypted JSON is URL-encoded as UTF-8 before it goes into the form map, and the
			// IV from the same policy instance is sent with it.
			String edata1 = URLEncoder.encode(ClientEncryptionPolicy
					.getInstance().encrypt(json), "utf-8");
			map.put("security_session_id", HzdApplication.getSession_id());
			map.put("data", edata1);
			map.put("iv", ClientEncryptionPolicy.getInstance().getIV());
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpUtil.PostRequest("http://203.0.113.10:8084/e/v/personal/wallet/pay_pwd_edit", map, null,
				new HttpReturn() {
					@Override
					public void SuccessReturn(String result) {
						LogUtil.i("result", result + "位~");
						// obtainMessage returns a pooled Message that already targets mHandler;
						// what 109 marks a response body to be parsed.
						Message message = mHandler.obtainMessage();
						message.what = 109;
						message.obj = result;
						mHandler.sendMessage(message);
					}

					@Override
					public void FailReturn(String result) {
						Message message = mHandler.obtainMessage();
						message.what = 110;
						message.obj = result;
						mHandler.sendMessage(message);
					}
				});
	}

	/**
	 * The handler is created while the activity is constructed, so it runs on that thread; toasts,
	 * setResult and finish happen there rather than in the HTTP callbacks.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 109:
				try {
					String add_resutl = (String) msg.obj;
					JSONObject json = new JSONObject(add_resutl);
					// A missing status becomes -1, which takes the relogin branch below unless
					// shakeHandCheck handles it first.
					int status = json.optInt("status", -1);
					if (PublicUtils.shakeHandCheck(status)) {
						showToast("请求数据中...");
						return;
					}
					// Status 1 marks the cached user as having a pay password and stores it back
					// before returning result code 1002 to the caller.
					if (status == 1) {
						showToast("设置支付密码成功");
						Users users = HzdApplication.getInstance().getUsers();
						users.setHad_pay_pwd(true);
						HzdApplication.getInstance().setUsers(users);
						setResult(1002);
						finish();
					} else if (status == -1) {
						HzdApplication.showReloginDialog(SetPayPswdActivity.this, true);
					} else {
						// Any other status expects a data object with a text field. If data is
						// absent, getJSONObject throws and the generic failure toast is shown.
						JSONObject optjson = json.getJSONObject("data");
						String text = optjson.optString("text", "");
						showToast(text);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showToast("设置支付密码失败");

				}
				break;
			// The failure path shows whatever string the HTTP layer passed to FailReturn.
			case 110:
				String add_false_result = (String) msg.obj;
				showToast(add_false_result);
				break;
			default:
				break;
			}
		}
	};
}
