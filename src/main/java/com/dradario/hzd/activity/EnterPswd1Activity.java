/*
 * Collects a six-digit payment password and submits a withdrawal. onCreate reads the "type" extra,
 * and only type "0" loads the amount and card id. A complete six-digit entry triggers setPayPswd,
 * which encrypts the request and posts it. Its callbacks forward the reply to mHandler as message
 * 109 (success) or 110 (failure), and the handler updates the UI.
 */
package com.dradario.hzd.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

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

/**
 * 输入支付密码提现
 */
public class EnterPswd1Activity extends BaseFragmentActivity {

	private PayPswdEditText paypswd_pet;

	/**
	 * Must be present in the intent, because equals is called on it in onCreate and in the input
	 * listener.
	 */
	private String type; // 0提现

	private String bank_id;

	private String getmoney_count;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_enterpswd1);
		type = getIntent().getStringExtra("type");
		// Any other type leaves bank_id and getmoney_count null, and the input listener sends
		// nothing.
		if (type.equals("0")) {
			getmoney_count = getIntent().getStringExtra("money");
			bank_id = getIntent().getStringExtra("card_id"); // 银行卡，
															 // 但是接口要的是card_id
		}
		initView();
		initData();
	}

	private void initView() {
		paypswd_pet = (PayPswdEditText) findViewById(R.id.paypswd_pet);
	}

	private void initData() {
		initTopBarForLeft("提现");

		paypswd_pet.setOnEditTextListener(new PayPswdEditText.OnEditTextListener() {
			@Override
			public void inputComplete(int state, String password) {
				if (type.equals("0")) {
					// The state argument is ignored; only a full six-character password starts a
					// request.
					if (password.length() == 6) {
						showProgressBar(true, "加载中...");
						setPayPswd(password, bank_id, getmoney_count);
					}
				}
			}
		});
	}

	/**
	 * Puts the password, card, amount and token into the encrypted payload; the session id and IV
	 * go as plain fields.
	 */
	public void setPayPswd(String password, String card_id, String money) {
		final HashMap<String, String> map = new HashMap<String, String>();
		String encryptedData;
		JSONObject params = new JSONObject();
		try {
			params.put("target_api", "http://203.0.113.10:8084/e/v/personal/wallet/cash/submit");
			params.put("pwd", password);
			params.put("card_id", card_id);
			params.put("money", money);
			params.put("token", HzdApplication.getInstance().getUsers().getToken());
			encryptedData = ClientEncryptionPolicy.getInstance().encrypt(params);
			encryptedData = URLEncoder.encode(encryptedData, "utf-8");
			map.put("security_session_id", HzdApplication.getSession_id());
			map.put("data", encryptedData);
			map.put("iv",ClientEncryptionPolicy.getInstance().getIV());
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The callbacks only build messages, and all UI work happens in mHandler.
		HttpUtil.PostRequest("http://203.0.113.10:8084/e/v/personal/wallet/cash/submit", map, null, new HttpReturn() {
			@Override
			public void SuccessReturn(String result) {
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
	 * Built while the activity is constructed, so it is bound to the main looper and handleMessage
	 * can touch views.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The progress bar shown before the request is hidden for every message.
			showProgressBar(false);
			switch (msg.what) {
			case 109:
				try {
					String add_resutl = (String) msg.obj;
					JSONObject json = new JSONObject(add_resutl);
					// A missing status becomes -1; unless shakeHandCheck accepts it, no branch
					// below shows a toast.
					int status = json.optInt("status", -1);
					if (PublicUtils.shakeHandCheck(status)) {
						showToast("请求数据中...");
					} else if (status == 1) {
						showToast("提现成功，请注意银行卡信息");
						finish();
					} else if (status != -1) {
						// For other statuses the message comes from data.text, or is empty if that
						// key is absent.
						String text = json.getJSONObject("data").optString("text", "");
						showToast(text);
					}

				} catch (JSONException e) {
					e.printStackTrace();
					showToast("提现结果解析失败，请稍后查看");
				}
				break;
			case 110:
				// On failure, the text from FailReturn is shown as it is.
				String add_false_result = (String) msg.obj;
				showToast(add_false_result);
				break;
			default:
				break;
			}
		}
	};
}
