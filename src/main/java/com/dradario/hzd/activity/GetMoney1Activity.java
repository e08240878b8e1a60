/*
 * Lists the user's bank cards for a withdrawal and lets them pick one or add a new one. Each
 * onResume clears the shared card list and posts an encrypted card request. The HTTP callbacks
 * pass the raw reply to mHandler as message 101 or 102, and the handler refills banks and switches
 * between the list and the empty placeholder. Tapping a card opens GetMoney2Activity with that
 * card's details as string extras. The add-card button opens AddBankCard1Activity directly, or,
 * for users with a pay password, only after a six-digit password dialog has been checked by
 * checkPassword (messages 105 and 106).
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dradario.hzd.BaseFragmentActivity;
import com.dradario.hzd.HzdApplication;
import com.dradario.hzd.R;
import com.dradario.hzd.models.BankCardEntity;
import com.dradario.hzd.models.Users;
import com.dradario.hzd.utils.HttpReturn;
import com.dradario.hzd.utils.HttpUtil;
import com.dradario.hzd.utils.LogUtil;
import com.dradario.hzd.utils.PublicUtils;
import com.dradario.hzd.utils.http.ClientEncryptionPolicy;
import com.dradario.hzd.views.adapter.BankcardAdapter;
import com.dradario.hzd.views.widgets.PayPswdEditText;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetMoney1Activity extends BaseFragmentActivity {
	
	private TextView getmoney_history_tv; // 提现历史记录

	private Button add_bandcard_bt; // 添加银行卡
	private ListView bankcard_lv; // 银行卡信息列表
	private LinearLayout load_no_result_ll; // 无结果提示

	private Dialog dialog_password; // 支付密码对话框
	private PayPswdEditText paypswd_pet; // 支付密码

	/**
	 * The same list instance is handed to the adapter in onCreate and is only cleared and refilled
	 * in place, so notifyDataSetChanged is enough for the list view to see changes.
	 */
	private ArrayList<BankCardEntity> banks;
	private BankcardAdapter adapter;

	/**
	 * Created on the thread that builds the activity, so the UI updates in handleMessage run there
	 * whatever thread HttpUtil calls back on.
	 */
	private Handler mHandler = new Handler() {
		
		public void handleMessage(android.os.Message msg) {
			
			// Runs for every message, success or failure, so it ends the progress bar started in
			// onResume or by the password confirm button.
			showProgressBar(false);
			
			int what = msg.what;
			
			switch (what) {
			case 101:

				try {

					String resutl = (String) msg.obj;
					JSONObject json = new JSONObject(resutl);

					// A missing status becomes -1 and reaches the relogin dialog, unless
					// PublicUtils.shakeHandCheck accepts it first.
					int status = json.optInt("status", -1);
					if (PublicUtils.shakeHandCheck(status)) {

						showToast("请求数据中...");

					} else if (status == 1) {

						JSONObject data = json.getJSONObject("data");

						JSONArray card_list = data.getJSONArray("card_list");

						// Cards are appended, not replaced; the list only holds the latest reply
						// because onResume clears banks before each request.
						for (int i = 0; i < card_list.length(); i++) {

							JSONObject cardjson = (JSONObject) card_list.get(i);

							BankCardEntity entity = new BankCardEntity();
							// optInt and optString turn a missing field into 0 or an empty string
							// instead of throwing.
							entity.setCard_id(cardjson.optInt("card_id"));
							entity.setCard_no(cardjson.optString("card_no"));
							entity.setAccount_name(cardjson.optString("account_name"));
							entity.setBank_code(cardjson.optString("bank_code"));
							entity.setBank(cardjson.optString("bank"));

							banks.add(entity);
						}

						LogUtil.e("ME", "个数=" + banks.size());
						adapter.notifyDataSetChanged();

						// With zero cards the placeholder layout replaces the list view; otherwise
						// the list is shown and the placeholder hidden.
						if (banks.size() == 0) {

							load_no_result_ll.setVisibility(View.VISIBLE);
							bankcard_lv.setVisibility(View.GONE);

						} else {

							load_no_result_ll.setVisibility(View.GONE);
							bankcard_lv.setVisibility(View.VISIBLE);
						}


					} else if (status == -1) {
						
						HzdApplication.showReloginDialog(GetMoney1Activity.this, true);

					} else {

						// If the reply has no data object this throws, and the catch below shows
						// nothing.
						JSONObject data = json.getJSONObject("data");
						String text = data.optString("text", "网络异常");

						showToast(text);
					}

				} catch (JSONException e) {
				}

				break;

			// The failure text from HttpUtil is shown unchanged.
			case 102:

				String add_false_result = (String) msg.obj;
				showToast(add_false_result);

				break;
			case 105:

				try {

					// 验证支付密码是否正确
					String result = (String) msg.obj;
					JSONObject json = new JSONObject(result);

					// Unlike case 101, getInt throws when status is missing, which skips every
					// branch.
					int status = json.getInt("status");
					if (PublicUtils.shakeHandCheck(status)) {

						showToast("请求数据中...");

					} else if (status == 1) {

						JSONObject data = json.getJSONObject("data");
						int is_true = data.getInt("is_true");

						LogUtil.e("ME", "密码是否正确=" + is_true);

						// is_true of 1 means the password was accepted; any other value clears the
						// entered digits and asks the user to try again.
						if (is_true == 1) {

							Intent intent = new Intent(GetMoney1Activity.this,
									AddBankCard1Activity.class);
							startActivity(intent);

						} else {

							paypswd_pet.clearEdit();
							showToast("输入密码不正确，请重新输入");
						}

					} else if (status == -1) {

						HzdApplication.getInstance().showReloginDialog(
								GetMoney1Activity.this, true);

					} else {

						JSONObject data = json.getJSONObject("data");
						showToast(data.optString("text", ""));
					}

				} catch (JSONException e) {

				}
				break;

			case 106:

				// The failure text in msg.obj is ignored here and a fixed message is shown.
				showToast("网络异常");

				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_getmoney1);

		banks = new ArrayList<BankCardEntity>();
		
		adapter = new BankcardAdapter(this, banks);

		initView();
		initData();
	}

	/**
	 * Runs on every return to this screen, for example after adding a card, so the list is
	 * reloaded. Clearing first keeps the handler's appends from duplicating cards.
	 */
	public void onResume() {
		
		super.onResume();
		
		showProgressBar(true, "加载中...");
		banks.clear();
		adapter.notifyDataSetChanged();
		// 请求银行卡信息
		getBankCardsInfos();

	};

	/**
	 * Must run before initData, which uses the views found here.
	 */
	private void initView() {

		getmoney_history_tv = (TextView) findViewById(R.id.getmoney_history_tv);
		add_bandcard_bt = (Button) findViewById(R.id.add_bandcard_bt);
		bankcard_lv = (ListView) findViewById(R.id.bankcard_lv);
		load_no_result_ll = (LinearLayout) findViewById(R.id.load_no_result_ll);
	}

	private void initData() {

		bankcard_lv.setAdapter(adapter);

		bankcard_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// position indexes banks directly, which matches the adapter rows because both use
				// the same list.
				BankCardEntity entity = banks.get(position);

				Intent intent = new Intent(GetMoney1Activity.this, GetMoney2Activity.class);
				intent.putExtra("username", entity.getAccount_name());
				intent.putExtra("bank_name", entity.getBank());
				intent.putExtra("bank_cardno", entity.getCard_no());
				// The int id is sent as a String because GetMoney2Activity reads it with
				// getStringExtra.
				intent.putExtra("bank_id", "" + entity.getCard_id());
				startActivity(intent);

			}
		});

		getmoney_history_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				Intent intent = new Intent(GetMoney1Activity.this, GetMoneyHistoryActivity.class);
				startActivity(intent);
			}
		});

		add_bandcard_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// A password check is needed only when the user already has a pay password.
				// Otherwise the add-card screen opens at once.
				Users users = HzdApplication.getInstance()
						.getUsers();
				
				// 判断是否设置过支付密码
				if (users.isHad_pay_pwd()) {
					
					checkDialog();
					
				}

				else {
					
					Intent intent = new Intent(GetMoney1Activity.this,
							AddBankCard1Activity.class);
					startActivity(intent);
				}
			}
		});
	}

	public void back(View view) {
		finish();
	}

	/**
	 * Builds a new dialog on each call and replaces dialog_password and paypswd_pet, so case 105
	 * clears the field of the most recent dialog.
	 */
	public void checkDialog() {
		
		dialog_password = new Dialog(this, R.style.DefaultDialog);
		dialog_password.setCancelable(true);
		// The back key can still cancel the dialog, but touching outside it cannot.
		dialog_password.setCanceledOnTouchOutside(false);
		
		LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.dialog_pay_password, null);
		paypswd_pet = (PayPswdEditText) layout.findViewById(R.id.paypswd_pet);
		
		Button btn_confirm = (Button) layout.findViewById(R.id.btn_confirm);
		dialog_password.setContentView(layout);

		btn_confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Exactly six digits are required; for example "12345" shows a toast and keeps the
				// dialog open.
				if (paypswd_pet.getEditNumber().length() != 6) {
					showToast("请输入完整的密码!");
					return;
				}

				// The dialog closes before the request, and the progress bar shown here is hidden
				// again in handleMessage.
				dialog_password.dismiss();

				showProgressBar(true, "加载中...");
				checkPassword(paypswd_pet.getEditNumber());
			}
		});
		
		dialog_password.show();

		// 调整dialog背景大小
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = dialog_password.getWindow().getAttributes();
		// After show(), the dialog window's width is set to the full display width.
		lp.width = (int) (display.getWidth());
		dialog_password.getWindow().setAttributes(lp);
	}

	/**
	 * Puts the target API, password and token into JSON, encrypts it with ClientEncryptionPolicy,
	 * URL-encodes it and posts it with the session id and IV. The reply reaches mHandler as 105 on
	 * success or 106 on failure. If building the payload throws, the stack trace is printed and
	 * the request is still posted with whatever fields were already in the map.
	 */
	public void checkPassword(String pswd_str) {

		HashMap<String, String> map = new HashMap<String, String>();
		JSONObject json = new JSONObject();
		try {

			json.put("target_api", "http://203.0.113.10:8084/e/v/personal/wallet/pay_pwd_verify");
			json.put("pwd", pswd_str);
			json.put("token", HzdApplication.getInstance().getUsers().getToken());

			String e = ClientEncryptionPolicy.getInstance().encrypt(json);
			String edata1 = URLEncoder.encode(e, "utf-8");

			map.put("security_session_id", HzdApplication.getSession_id());
			map.put("data", edata1);
			map.put("iv", ClientEncryptionPolicy.getInstance().getIV());

		} catch (Exception e) {
			e.printStackTrace();
		}

		HttpUtil.PostRequest("http://203.0.113.10:8084/e/v/personal/wallet/pay_pwd_verify", map, null, new HttpReturn() {

			@Override
			public void SuccessReturn(String result) {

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

	/**
	 * Uses the same encrypted envelope as checkPassword but without a password. It routes the
	 * reply to mHandler as 101 or 102.
	 */
	public void getBankCardsInfos() {

		HashMap<String, String> map = new HashMap<String, String>();
		JSONObject json = new JSONObject();
		try {

			json.put("target_api", "http://203.0.113.10:8084/e/v/personal/wallet/card");
			json.put("token", HzdApplication.getInstance().getUsers().getToken());

			String e = ClientEncryptionPolicy.getInstance().encrypt(json);
			String edata1 = URLEncoder.encode(e, "utf-8");

			map.put("security_session_id", HzdApplication.getSession_id());
			map.put("data", edata1);
			map.put("iv", ClientEncryptionPolicy.getInstance().getIV());

		} catch (Exception e) {
			e.printStackTrace();
		}

		HttpUtil.PostRequest("http://203.0.113.10:8084/e/v/personal/wallet/card", map, null, new HttpReturn() {

			@Override
			public void SuccessReturn(String result) {
				
				LogUtil.e("ME", "银行卡列表信息=" + result);

				Message message = mHandler.obtainMessage();
				message.what = 101;
				message.obj = result;
				mHandler.sendMessage(message);
			}

			@Override
			public void FailReturn(String result) {

				Message message = mHandler.obtainMessage();
				message.what = 102;
				message.obj = result;
				mHandler.sendMessage(message);
			}
		});
	}
}
