/*
 * Collects a bank card number, holder name and ID number, plus a bank picked from a resource list,
 * and submits them as an encrypted request to a wallet card endpoint. The commit listener
 * validates the fields and then calls addBankCard. That method builds a JSON payload, encrypts it
 * through ClientEncryptionPolicy and posts it with HttpUtil. The HttpUtil callbacks pass the reply
 * to mHandler as message 109 (success) or 110 (failure), and the handler then finishes the screen,
 * asks the user to log in again or shows a toast. bankCode is state shared between the bank picker
 * and the commit check.
 */
package com.dradario.hzd.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.ImageView;
import android.widget.TextView;

import com.dradario.hzd.BaseFragmentActivity;
import com.dradario.hzd.HzdApplication;
import com.dradario.hzd.R;
import com.dradario.hzd.utils.HttpReturn;
import com.dradario.hzd.utils.HttpUtil;
import com.dradario.hzd.utils.PublicUtils;
import com.dradario.hzd.utils.http.ClientEncryptionPolicy;

import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 银行卡管理
 *
 */
public class AddBankCard2Activity extends BaseFragmentActivity {

	private TextView card_username_tv, card_userno_et, id_card_et;
	private ImageView show_dialog1_iv;
	private TextView choose_cards_tv, see_allbinkcards_tv;
	private Button commit_bt;
	/**
	 * Null until the user picks a bank in the list dialog; the commit listener refuses to submit
	 * while it is null.
	 */
	private String bankCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addbankcard2);
		initView();
		initData();
	}

	private void initView() {
		card_username_tv = (TextView) findViewById(R.id.card_username_tv);
		card_userno_et = (TextView) findViewById(R.id.card_userno_et);
		id_card_et = (TextView) findViewById(R.id.id_card_et);
		show_dialog1_iv = (ImageView) findViewById(R.id.show_dialog1_iv);
		choose_cards_tv = (TextView) findViewById(R.id.choose_cards_tv);
		see_allbinkcards_tv = (TextView) findViewById(R.id.see_allbinkcards_tv);
		commit_bt = (Button) findViewById(R.id.commit_bt);

	}

	private void initData() {
		initTopBarForLeft("添加银行卡");
		choose_cards_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// banks and bankcodes are parallel arrays indexed by the dialog's which, so both
				// resources must keep the same order and length or a name gets the wrong code or
				// the index runs out of bounds.
				final String[] banks = getResources().getStringArray(
						R.array.banklist);
				final String[] bankcodes = getResources().getStringArray(
						R.array.bankcodelist);
				new AlertDialog.Builder(AddBankCard2Activity.this)
						.setTitle("选择列表")
						.setItems(R.array.banklist,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										choose_cards_tv.setText(banks[which]);
										bankCode = bankcodes[which];
									}
								}).show();
			}
		});
		see_allbinkcards_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showToast("跳到查看所有支持的银行卡页面");
			}
		});

		commit_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String bank_no = card_userno_et.getText().toString().trim();
				String card_username = card_username_tv.getText().toString()
						.trim();
				String card_userno = id_card_et.getText().toString().trim();
				// Checks run in a fixed order: bank chosen, card number non-empty, name non-empty,
				// ID length. The first failure shows its toast and stops the submit.
				if (bankCode == null) {
					showToast("尚未选择银行卡");
					return;
				}
				if (!bank_no.equals("")) {

				} else {
					showToast("银行卡号不能为空");
					return;
				}

				if (!card_username.equals("")) {

				} else {
					showToast("用户名不能为空");
					return;
				}

				// Only the length is checked: an 18-character ID passes, while a 15-character one
				// gets the format toast.
				if (card_userno != null && card_userno.length() >= 16) {

				} else {
					showToast("身份证号格式不正确");
					return;
				}
				addBankCard(bank_no, bankCode, card_username, card_userno);

			}
		});

		show_dialog1_iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new NotifyDialog1(AddBankCard2Activity.this).show();
			}
		});
	}

	/**
	 * Created as a field on the activity's thread, so HttpUtil results are handled here, where UI
	 * calls such as showToast and finish are made.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String add_resutl;
			int status;
			switch (msg.what) {
			case 109:
				try {
					add_resutl = (String) msg.obj;
					JSONObject json = new JSONObject(add_resutl);
					// A missing status defaults to -1. The branches are tested in order: handshake
					// check first, then 1 closes the screen, -1 opens the relogin dialog, and any
					// other value shows data.text, falling back to a generic text.
					status = json.optInt("status", -1);
					if (PublicUtils.shakeHandCheck(status))
						showToast("请求数据中...");
					else if (status == 1)
						finish();
					else if (status == -1)
						HzdApplication.showReloginDialog(
								AddBankCard2Activity.this, true);
					else {
						// getJSONObject throws when "data" is absent, and the catch below then
						// shows a generic toast.
						JSONObject json_data = json.getJSONObject("data");
						String text = json_data.optString("text", "网络异常");
						showToast(text);
					}
				} catch (JSONException e) {
					// malformed response shows a generic message
					showToast("网络异常");
				}
				break;

			case 110:
				// The failure callback's string is shown to the user as it arrives, with no
				// parsing.
				String add_false_result = (String) msg.obj;
				showToast(add_false_result);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Puts the target API, the card fields and the user's token into one JSON object, encrypts it
	 * and URL-encodes it as UTF-8. It is sent as data, together with the session id and the IV
	 * from the same policy instance.
	 */
	public void addBankCard(String card_no, String bank_code,
			String account_name, String id_card) {
		HashMap<String, String> map = new HashMap<String, String>();

		JSONObject json = new JSONObject();
		String edata1;
		try {

			json.put("target_api", "http://203.0.113.10:8084/e/v/personal/wallet/card_edit");
			json.put("card_no", card_no);
			json.put("bank_code", bank_code);
			json.put("account_name", account_name);
			json.put("id_card", id_card);
			json.put("token", HzdApplication.getInstance().getUsers().getToken());

			edata1 = URLEncoder.encode(ClientEncryptionPolicy.getInstance()
					.encrypt(json), "utf-8");
			map.put("security_session_id", HzdApplication.getSession_id());
			map.put("data", edata1);
			map.put("iv", ClientEncryptionPolicy.getInstance().getIV());
		} catch (Exception e1) {
			// If building or encrypting throws, the request below is still sent with whatever map
			// entries were added before the exception.
			e1.printStackTrace();
		}

		HttpUtil.PostRequest("http://203.0.113.10:8084/e/v/personal/wallet/card_edit", map, null,
				new HttpReturn() {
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
	 * Centred popup with a single close icon, sized to a fraction of the display and not closed by
	 * touches outside it.
	 */
	public class NotifyDialog1 extends Dialog {

		Context context;

		@SuppressWarnings("deprecation")
		public NotifyDialog1(Context context) {
			super(context, R.style.loadingDialogStyle);
			this.context = context;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			View layout = LayoutInflater.from(context).inflate(
					R.layout.dialog_addbankcard_notifyname, null);
			setContentView(layout);

			ImageView close_iv = (ImageView) layout.findViewById(R.id.close_iv);
			close_iv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					NotifyDialog1.this.dismiss();
				}
			});

			// 设置对话框的位置和大小
			Window dialogWindow = this.getWindow();
			WindowManager m = dialogWindow.getWindowManager();
			Display d = m.getDefaultDisplay(); // 获取屏幕宽、高度
			WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值
			dialogWindow.setGravity(Gravity.CENTER);

			// Integer division runs before multiplication. A 1920 by 1080 display gives a height
			// of 1920/32*9 = 540 and a width of 1080/9*8 = 960. A width of 1081 also gives 960,
			// because 1081/9 truncates to 120.
			p.height = (int) (d.getHeight() / 32 * 9);
			p.width = (int) (d.getWidth() / 9 * 8);
			dialogWindow.setAttributes(p);
			setCanceledOnTouchOutside(false);

		}
	}
}
