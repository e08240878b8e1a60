/*
 * Second step of changing the payment password. It takes the old password from the launching
 * Intent's "pswd" extra and requires both new-password entries to be at least six characters and
 * equal. The click handler then calls setNewPayPassword, which posts an encrypted payload. The
 * HTTP callbacks pass the raw response to mHandler as message 105 from the success callback or 106
 * from the failure callback, so the JSON is parsed and toasts are shown on the handler's thread. A
 * status of 1 closes the screen and -1 opens the relogin dialog.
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
import com.dradario.hzd.utils.HttpReturn;
import com.dradario.hzd.utils.HttpUtil;
import com.dradario.hzd.utils.PublicUtils;
import com.dradario.hzd.utils.http.ClientEncryptionPolicy;
import com.dradario.hzd.views.widgets.PayPswdEditText;

import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePayPswd2Activity extends BaseFragmentActivity {

	/**
	 * Old password handed over by the previous screen and sent unchanged as old_pwd; it is null if
	 * the Intent has no "pswd" extra.
	 */
	private String old_pswd;
	private PayPswdEditText new_paypswd_pet;
	private PayPswdEditText new2_paypswd_pet;
	private Button commit_bt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changepaypswd2);
		old_pswd = getIntent().getStringExtra("pswd");
		initView();
		initData();
	}

	private void initView() {
		new_paypswd_pet = (PayPswdEditText) findViewById(R.id.new_paypswd_pet);
		new2_paypswd_pet = (PayPswdEditText) findViewById(R.id.new2_paypswd_pet);
		commit_bt = (Button) findViewById(R.id.commit_bt);
		commit_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String new1_pswd = new_paypswd_pet.getEditNumber();
				String new2_pswd = new2_paypswd_pet.getEditNumber();
				// Checks run in a fixed order: first entry length, then confirmation length, then
				// equality. For example, "12345" with "123456" reports the first entry as short
				// before any mismatch is considered.
				if (new1_pswd != null && new1_pswd.length() >= 6) {
					if (new2_pswd != null && new2_pswd.length() >= 6) {
						if (!new1_pswd.equals(new2_pswd)) {
							showToast("新密码与确认密码不相同");
						} else {
							setNewPayPassword(old_pswd, new1_pswd);
						}
					} else {
						showToast("确认密码不足6位");
					}
				} else {
					showToast("新密码不足6位");
				}
			}
		});
	}

	private void initData() {
		initTopBarForLeft("设置密码");
	}

	/**
	 * Built with the no-argument constructor, so it is tied to the looper of the thread that
	 * creates the activity, and callback results are handled there.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 105:
				try {
					JSONObject json = new JSONObject((String) msg.obj);
					int status = json.getInt("status");
					// shakeHandCheck is consulted before the status values, so a status it accepts
					// never reaches the 1 or -1 branches.
					if (PublicUtils.shakeHandCheck(status)) {
						showToast("请求数据中...");
					} else if (status == 1) {
						showToast("支付密码修改成功，请记住新密码");
						finish();
					} else if (status == -1) {
						HzdApplication.showReloginDialog(ChangePayPswd2Activity.this, true);
					} else {
						// Any other status shows data.text, or an empty string if text is absent;
						// a missing data object throws JSONException and ends in the network-error
						// toast.
						showToast(json.getJSONObject("data").optString("text", ""));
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
	 * The JSON holds target_api, both passwords and the user's token. It is encrypted, URL-encoded
	 * as UTF-8, and sent together with the session id and the IV from the same
	 * ClientEncryptionPolicy instance.
	 */
	public void setNewPayPassword(String oldpswd, String newpswd) {
		HashMap<String, String> map = new HashMap<String, String>();
		JSONObject json = new JSONObject();
		try {
			json.put("target_api", "http://203.0.113.10:8084/e/v/personal/wallet/pay_pwd_edit");
			json.put("old_pwd", oldpswd);
			json.put("new_pwd", newpswd);
			json.put("token", HzdApplication.getInstance().getUsers()
					.getToken());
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
						// obtainMessage takes a pooled Message already targeted at mHandler, so
						// sendMessage delivers it to handleMessage above.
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
