/*
 * Withdrawal form for one bank card. It reads the holder name, bank, card number and card id from
 * intent extras and shows the cached wallet balance on each resume. Tapping getmoney_ll checks
 * that the amount is non-empty and not above the balance, then either sends the user to set a pay
 * password or opens a six-digit password dialog. Confirming posts an encrypted submit request
 * through setPayPswd, and mHandler handles the reply as 109 or 110. On success the local balance
 * is reduced and the screen closes after one second.
 */
package com.dradario.hzd.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradario.hzd.BaseFragmentActivity;
import com.dradario.hzd.HzdApplication;
import com.dradario.hzd.R;
import com.dradario.hzd.models.Users;
import com.dradario.hzd.utils.DialogUtil;
import com.dradario.hzd.utils.HttpReturn;
import com.dradario.hzd.utils.HttpUtil;
import com.dradario.hzd.utils.PublicUtils;
import com.dradario.hzd.utils.http.ClientEncryptionPolicy;
import com.dradario.hzd.views.widgets.PayPswdEditText;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提现
 */
public class GetMoney2Activity extends BaseFragmentActivity {
	
	private TextView username_tv; // 用户名
	private TextView bankcard_no_tv; // 银行卡卡号
	private TextView bankname_tv; // 银行名称
	private TextView all_money_no_tv; // 钱包余额
	private TextView getmoney_notify_tv; // 提现明细
	private EditText getmoney_no_et; // 提现金额

	private Dialog dialog_password; // 支付密码
	private PayPswdEditText paypswd_pet; // 支付密码

	private LinearLayout getmoney_ll; // 提现
	/**
	 * Kept from the intent extras and sent unchanged as card_id in the submit request.
	 */
	private String bank_id; // 银行卡id
	private Button btn_confirm; // 确定按钮

	/**
	 * Like the list screen, it hides the progress bar before handling either outcome.
	 */
	private Handler mHandler = new Handler() {
		
		public void handleMessage(android.os.Message msg) {
			
			showProgressBar(false);
			
			int what = msg.what;
			switch (what) {
			
			case 109:

				String add_resutl;

				try {

					add_resutl = (String) msg.obj;
					JSONObject json = new JSONObject(add_resutl);

					// A missing status becomes -1. Status -1 matches no branch, so nothing is
					// shown unless PublicUtils.shakeHandCheck accepts it.
					int status = json.optInt("status", -1);

					
					if (PublicUtils.shakeHandCheck(status)) {
						showToast("请求数据中...");

					} else if (status == 1) {
						
						if (dialog_password != null) {
							dialog_password.dismiss();
						}
						
						showToast("提现成功，请注意银行卡信息");
						Users users = HzdApplication.getInstance().getUsers();
						// The cached balance becomes PublicUtils.sub of the old balance and the
						// amount still in the input field, so the next screen sees it without a
						// reload.
						users.setMoney(PublicUtils.sub(users.getMoney(), Double.valueOf(getmoney_no_et.getText().toString().trim())));
						HzdApplication.getInstance().setUsers(users);

						// Closing is delayed by 1000 ms after the success toast is shown.
						mHandler.postDelayed(new Runnable() {

							@Override
							public void run() {
								finish();
							}

						}, 1000);

					} else if (status != -1) {

						JSONObject data = json.getJSONObject("data");
						String text = data.optString("text", "");

						showToast(text);
					}

				} catch (JSONException e) {
					// Any reply that is not valid JSON, or a failure reply without data, ends
					// here.
					showToast("提现失败");
				}
				break;

			case 110:

				// The failure text from HttpUtil is shown unchanged.
				String add_false_result = (String) msg.obj;
				showToast(add_false_result);

				break;

			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_getmoney2);

		initView(); // 初始化界面
		initData(); // 初始化数据
	}

	@Override
	public void onResume() {
		
		super.onResume();
		
		Users users = HzdApplication.getInstance().getUsers();
		// 设置钱包余额的内容
		BigDecimal money = new BigDecimal(Double.toString(users.getMoney()));
		all_money_no_tv.setText(users.getMoney() == 0.0 ? "0" : money + "");
	}

	private void initView() {
		
		username_tv = (TextView) findViewById(R.id.username_tv);
		bankcard_no_tv = (TextView) findViewById(R.id.bankcard_no_tv);
		bankname_tv = (TextView) findViewById(R.id.bankname_tv);
		all_money_no_tv = (TextView) findViewById(R.id.all_money_no_tv);
		getmoney_notify_tv = (TextView) findViewById(R.id.getmoney_notify_tv);
		getmoney_no_et = (EditText) findViewById(R.id.getmoney_no_et);
		getmoney_ll = (LinearLayout) findViewById(R.id.getmoney_ll);

		Intent intent = getIntent();

		String username = intent.getStringExtra("username");
		String bank_name = intent.getStringExtra("bank_name");
		String bank_cardno = intent.getStringExtra("bank_cardno");
		// Stored as a field because the click listener in initData needs it later.
		bank_id = intent.getStringExtra("bank_id");

		username_tv.setText(username);
		bankname_tv.setText(bank_name);
		bankcard_no_tv.setText(bank_cardno);
	}

	private void initData() {
		
		initTopBarForLeft("提现");

		getmoney_ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				String getmoney_count = getmoney_no_et.getText().toString().trim();

				if (getmoney_count == null || getmoney_count.length() == 0) {

					// Only an empty or blank input is rejected here.
					showToast("输入金额不正确");

				} else {

					// 判断余额是否足够
					if (HzdApplication.getInstance().getUsers() != null && Double.valueOf(getmoney_count) > HzdApplication.getInstance()
							.getUsers().getMoney()) {

						// Only amounts strictly above the balance are refused: with a balance of
						// 50, "80" stops here but "50" goes on.
						showToast("钱包余额不足");

					} else {

						// If getUsers() returned null, the balance check above was skipped, and
						// this branch shows the relogin dialog instead.
						Users users = HzdApplication.getInstance().getUsers();
						if (users == null) {

							HzdApplication.showReloginDialog(GetMoney2Activity.this, true);

						} else if (users.isHad_pay_pwd()) {

							dialog_details(bank_id, getmoney_count);

						} else {

							// Without a pay password nothing is submitted; the user is sent to set
							// one first.
							Intent intent = new Intent(GetMoney2Activity.this,
									SetPayPswdActivity.class);
							startActivity(intent);
						}
					}
				}
			}
		});

		

		getmoney_notify_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				
				Users users = HzdApplication.getInstance().getUsers();
				// 设置钱包余额的内容
				BigDecimal money = new BigDecimal(Double.toString(users.getMoney()));
				
				// The text is the balance followed by 元。, with "0" for an empty wallet.
				String message = (users.getMoney() == 0.0 ? "0" : money) + "" + "元。";

				DialogUtil.showPublicNoButtonDialog(GetMoney2Activity.this, message,
						true);

			}
		});
	}

	/**
	 * 点击提现后弹出支付密码对话框
	 * 
	 * @param card_id
	 * @param money
	 */
	public void dialog_details(final String card_id, final String money) {
		
		// The dialog and its views are built once and reused on later taps.
		if (dialog_password == null) {
			
			dialog_password = new Dialog(this, R.style.DefaultDialog);
			dialog_password.setCancelable(true);
			dialog_password.setCanceledOnTouchOutside(true);
			
			LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.dialog_pay_password, null);
			paypswd_pet = (PayPswdEditText) layout.findViewById(R.id.paypswd_pet);
			
			btn_confirm = (Button) layout.findViewById(R.id.btn_confirm);
			dialog_password.setContentView(layout);
		}

		/**
		 * 确定按钮的监听
		 */
		btn_confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				
				// Exactly six digits are required before anything is sent.
				if (paypswd_pet.getEditNumber().length() != 6) {
					showToast("请输入完整的密码!");
					return;
				}

				// The dialog stays open during the request and is dismissed only when the handler
				// gets status 1.
				setPayPswd(paypswd_pet.getEditNumber(), card_id, money);

			}
		});

		dialog_password.show();

		// 调整dialog背景大小
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = dialog_password.getWindow().getAttributes();
		lp.width = (int) (display.getWidth());
		dialog_password.getWindow().setAttributes(lp);
	}

	/**
	 * 提交提现申请
	 * 
	 * @param password
	 */
	public void setPayPswd(String password, String card_id, String money) {
		
		HashMap<String, String> map = new HashMap<String, String>();
		JSONObject json = new JSONObject();
		try {

			json.put("target_api", "http://203.0.113.10:8084/e/v/personal/wallet/cash/submit");
			json.put("pwd", password);
			json.put("card_id", card_id);
			json.put("money", money);
			json.put("token", HzdApplication.getInstance().getUsers().getToken());

			String e = ClientEncryptionPolicy.getInstance().encrypt(json);
			String edata1 = URLEncoder.encode(e, "utf-8");

			map.put("security_session_id", HzdApplication.getSession_id());
			map.put("data", edata1);
			map.put("iv", ClientEncryptionPolicy.getInstance().getIV());

		} catch (Exception e) {
			e.printStackTrace();
		}

		// The amount is sent exactly as typed, for example "30", with no number formatting.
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

}
