/*
 * Collects a bank card number, bank, account holder name and ID number, checks them, and submits
 * them to the wallet card-edit endpoint. The submit button validates in order and, when a user
 * exists, either submits at once or first opens SetPayPswdActivity for a result. onActivityResult
 * resubmits the values saved in fields when that screen returns 1002. addBankCard's callbacks
 * forward the response to mHandler as message 109 or 110, where the progress bar is hidden and the
 * status decides the next step.
 */
package com.dradario.hzd.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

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

public class AddBankCard1Activity extends BaseFragmentActivity {

	private Button addbankcardcommit_bt;
	private CheckBox is_agree_ck;
	private TextView see_agreement_tv, bank_type_tv;
	private ImageView show_dialog1_iv;
	private EditText bank_no_et, card_username_et, card_userno_et;
	/**
	 * bankCode stays null until a bank is picked in the dialog; the other three hold the last
	 * submitted text so that onActivityResult can reuse it.
	 */
	private String bank_no, bankCode, card_username, card_userno;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addbankcard1);
		initView();
		initData();
	}

	private void initView() {
		bank_no_et = (EditText) findViewById(R.id.bank_no_et);
		card_username_et = (EditText) findViewById(R.id.card_username_et);
		card_userno_et = (EditText) findViewById(R.id.card_userno_et);

		show_dialog1_iv = (ImageView) findViewById(R.id.show_dialog1_iv);
		bank_type_tv = (TextView) findViewById(R.id.bank_type_tv);
		see_agreement_tv = (TextView) findViewById(R.id.see_agreement_tv);
		addbankcardcommit_bt = (Button) findViewById(R.id.addbankcardcommit_bt);

		is_agree_ck = (CheckBox) findViewById(R.id.is_agree_ck);

	}

	private void initData() {
		initTopBarForLeft("添加银行卡");
		show_dialog1_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new NotifyDialog1(AddBankCard1Activity.this).show();
			}
		});

		bank_type_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// banklist and bankcodelist are parallel arrays: the tapped index picks both the
				// shown name and the code sent to the server, so both arrays must keep the same
				// order and length.
				final String[] banks = getResources().getStringArray(
						R.array.banklist);
				final String[] bankcodes = getResources().getStringArray(
						R.array.bankcodelist);
				new android.app.AlertDialog.Builder(AddBankCard1Activity.this)
						.setTitle("选择列表")
						.setItems(R.array.banklist,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										bank_type_tv.setText(banks[which]);
										bankCode = bankcodes[which];
									}
								}).show();
			}
		});

		addbankcardcommit_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Values are trimmed and stored before validation, so a later resend from
				// onActivityResult uses these same values.
				bank_no = bank_no_et.getText().toString().trim();
				card_username = card_username_et.getText().toString().trim();
				card_userno = card_userno_et.getText().toString().trim();
				// Checks run in this order and only the first failure is shown; the ID number
				// needs at least 16 characters and gets no other format check, so a 15-character
				// entry is rejected.
				if (!is_agree_ck.isChecked()) {
					LogUtil.e("ME", "1");
					showToast("请先同意我们的条款哟");
				} else if (bankCode == null) {
					LogUtil.e("ME", "2");
					showToast("尚未选择银行卡");
				} else if (bank_no == null || bank_no.equals("")) {
					LogUtil.e("ME", "3");
					showToast("银行卡号不能为空");
				} else if (card_username == null || card_username.equals("")) {
					LogUtil.e("ME", "4");
					showToast("用户名不能为空");
				} else if (card_userno == null || card_userno.length() < 16) {
					LogUtil.e("ME", "5");
					showToast("身份证号格式不正确");
				} else {
					LogUtil.e("ME", "6");
					// With no stored user the screen closes and login opens; without a payment
					// password, the set-password screen is started with request code 1000 instead
					// of submitting.
					if (HzdApplication.getInstance().getUsers() == null) {
						HzdApplication.showReloginDialog(AddBankCard1Activity.this, true);
					} else if (!HzdApplication.getInstance().getUsers()
							.isHad_pay_pwd()) {
						Intent intent = new Intent(AddBankCard1Activity.this,
								SetPayPswdActivity.class);
						startActivityForResult(intent, 1000);
					} else {
						showProgressBar(true, "上传数据中...");
						addBankCard(bank_no, bankCode, card_username, card_userno);
					}
				}
			}
		});

		see_agreement_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				startActivity(new Intent(AddBankCard1Activity.this,
						ShowAgreementActivity.class));
			}
		});
	}

	/**
	 * Centered notice popup that closes through close_iv and ignores touches outside it.
	 */
	public class NotifyDialog1 extends Dialog {
		Context context;

		public NotifyDialog1(Context context) {
			super(context, R.style.loadingDialogStyle);
			this.context = context;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			View layout = LayoutInflater.from(context).inflate(
					R.layout.dialog_addbankcard_notifyname, null);
			this.setContentView(layout);
			ImageView close_iv = (ImageView) layout
					.findViewById(R.id.close_iv);
			close_iv.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View view) {
					NotifyDialog1.this.dismiss();
				}
			});
			Window dialogWindow = this.getWindow();
			WindowManager m = dialogWindow.getWindowManager();
			Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用
			WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值
			dialogWindow.setGravity(Gravity.CENTER);
			// Integer division happens before multiplying: on a 1920 x 1080 display this gives
			// 1920 / 32 * 9 = 540 pixels high and 1080 / 9 * 8 = 960 pixels wide.
			p.height = (int) (d.getHeight() / 32 * 9);
			p.width = (int) (d.getWidth() / 9 * 8);
			dialogWindow.setAttributes(p);
			this.setCanceledOnTouchOutside(false);
		}
	}

	/**
	 * Bound to the thread that creates the activity; every message first hides the progress bar
	 * shown before addBankCard.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			showProgressBar(false);
			switch (msg.what) {
			case 109: {
				try {
					String add_resutl = (String) msg.obj;
					JSONObject json = new JSONObject(add_resutl);
					// A missing status becomes -1 and is handled like an expired session: the
					// screen closes and login opens. shakeHandCheck is tested before any other
					// status.
					int status = json.optInt("status", -1);
					if (PublicUtils.shakeHandCheck(status)) {
						showToast("请求数据中...");
					} else if (status == 1) {
						// Reads the user again; without a payment password the set-password screen
						// opens and this one closes. Otherwise a success toast shows and the
						// screen closes after 1000 ms.
						if (!HzdApplication.getInstance().getUsers()
								.isHad_pay_pwd()) {
							Intent intent = new Intent(AddBankCard1Activity.this, SetPayPswdActivity.class);
							startActivity(intent);
							AddBankCard1Activity.this.finish();
						} else {
							showToast("添加银行卡成功");
							mHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									AddBankCard1Activity.this.finish();
								}
								
							}, 1000);
						}
					} else if (status == -1) {
						HzdApplication.showReloginDialog(AddBankCard1Activity.this, true);
					} else {
						// Other statuses show data.text, or 网络异常 when text is absent; a missing
						// data object throws and is caught below.
						JSONObject data_json = json.getJSONObject("data");
						String text = data_json.optString("text", "网络异常");
						showToast(text);
					}
				} catch (JSONException e) {
					// a malformed response is reported as a network error
					showToast("网络异常");
				}
			}
				break;
			// The failure callback's string is shown as it is.
			case 110: {
				String add_false_result = (String) msg.obj;
				showToast(add_false_result);
			}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Builds a JSON body with the target API, the card fields and the user's token, passes it
	 * through ClientEncryptionPolicy's encrypt and URL-encodes the result as UTF-8. It posts that
	 * with the session id and the policy's IV. If building fails the exception is printed and the
	 * request still goes out with whatever map entries were added.
	 */
	public void addBankCard(String card_no1, String bank_code1,
			String account_name1, String id_card1) {
		HashMap<String, String> map = new HashMap<String, String>();
		JSONObject json = new JSONObject();
		try {
			json.put("target_api",
					"http://203.0.113.10:8084/e/v/personal/wallet/card_edit");
			json.put("card_no", card_no1);
			json.put("bank_code", bank_code1);
			json.put("account_name", account_name1);
			json.put("id_card", id_card1);
			// getUsers must be non-null here; the submit click checks this before calling.
			json.put("token", HzdApplication.getInstance().getUsers().getToken());
			String edata1 = URLEncoder.encode(ClientEncryptionPolicy
					.getInstance().encrypt(json), "utf-8");
			map.put("security_session_id", HzdApplication.getSession_id());
			map.put("data", edata1);
			map.put("iv", ClientEncryptionPolicy.getInstance().getIV());
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpUtil.PostRequest("http://203.0.113.10:8084/e/v/personal/wallet/card_edit", map,
				null, new HttpReturn() {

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
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request 1000 with result code 1002 triggers the resend, reusing the values stored
		// at the last submit click; any other outcome leaves the form as it is.
		if (requestCode == 1000 && resultCode == 1002) {
			showProgressBar(true, "请稍等...");
			addBankCard(bank_no, bankCode, card_username, card_userno);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
