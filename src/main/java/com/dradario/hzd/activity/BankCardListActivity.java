/*
 * Lists the user's bound bank cards and leads either to a card's detail screen or to the add-card
 * flow. Each onResume clears the list and refetches it, so changes made on other screens, such as
 * an unbind, show up on return. The fetch reply reaches mHandler as 101/102 and refills banks, the
 * list shared in place with the adapter. An empty result swaps the list for a placeholder. Adding
 * a card first checks the pay password through a dialog and a 105/106 reply when the user has one;
 * otherwise it goes straight to AddBankCard1Activity.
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

public class BankCardListActivity extends BaseFragmentActivity {

	private Button add_bandcard_bt; /// 添加银行卡
	private ListView bankcards_lv; ///银行卡列表

	private LinearLayout load_no_result_ll; ///无数据提示
	private BankcardAdapter adapter;
	/**
	 * Same list instance the adapter was built with; it is only cleared and refilled, never
	 * reassigned, so notifyDataSetChanged reflects its contents.
	 */
	private ArrayList<BankCardEntity> banks;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bankcardlist);
		banks = new ArrayList<BankCardEntity>();
		adapter = new BankcardAdapter(BankCardListActivity.this, banks);
		initView();
		initData();
	}

	@Override
	public void onResume(){
		super.onResume();
		// Clears rows before refetching, so stale cards are not shown while the request is in
		// flight.
		banks.clear();
		adapter.notifyDataSetChanged();
		getBankCardsInfos(); ///获取数据
	}

	/**
	 * 初始化View
	 */
	private void initView(){
		load_no_result_ll = (LinearLayout) findViewById(R.id.load_no_result_ll);
		bankcards_lv = (ListView) findViewById(R.id.bankcards_lv);
		add_bandcard_bt = (Button) findViewById(R.id.add_bandcard_bt);
	}

	/**
	 * 初始化数据事件
	 */
	private void initData(){
		/** 顶部部状态栏事件*/
		initTopBarForLeft("我的银行卡");
		bankcards_lv.setAdapter(adapter);
		bankcards_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// The position indexes banks directly, so it relies on the list having no header
				// rows.
				BankCardEntity entity = banks.get(position);
				/** 跳转到详情界面*/
				Intent intent = new Intent(BankCardListActivity.this, BankCardInfoActivity.class);
				intent.putExtra("bank_name",entity.getBank());
				intent.putExtra("card_no",entity.getCard_no());
				intent.putExtra("card_type",entity.getBank_code());
				// card_id is an int; appending "" turns it into the string that the detail screen
				// reads with getStringExtra.
				intent.putExtra("card_id",entity.getCard_id()+"");
				startActivity(intent);
			}
		});

		/** 添加银行卡*/
		add_bandcard_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no logged-in user the button does nothing.
				Users users = HzdApplication.getInstance().getUsers();
				if (users != null) {
					if (users.isHad_pay_pwd()) {  /** 有密码时候，验证密码*/
						pay_PswdCheckDialog();
					} else { /** 无密码*/
						// 跳转到添加银行卡填写信息
						Intent intent = new Intent(BankCardListActivity.this, AddBankCard1Activity.class);
						startActivity(intent);
					}
				}
			}
		});
	}

	/**
	 * 查看绑定的银行卡信息
	 */
	public void getBankCardsInfos(){
		// Hidden again by the first line of handleMessage, for both success and failure.
		showProgressBar(true,"加载中...");
		HashMap<String, String> map = new HashMap<>();
		JSONObject json = new JSONObject();
		try {
			json.put("target_api", "http://203.0.113.10:8084/e/v/personal/wallet/card");
			json.put("token", HzdApplication.getInstance().getUsers().getToken());
			String edata1 = URLEncoder.encode(
					ClientEncryptionPolicy.getInstance().encrypt(json), "utf-8");
			map.put("security_session_id", HzdApplication.getSession_id());
			map.put("data", edata1);
			map.put("iv", ClientEncryptionPolicy.getInstance()
					.getIV());
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpUtil.PostRequest("http://203.0.113.10:8084/e/v/personal/wallet/card", map,
				null, new HttpReturn() {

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

	/**
	 * Dispatches the card-list reply (101/102) and the password-check reply (105/106); every
	 * message first hides the progress bar.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			showProgressBar(false);
			switch (msg.what) {
				case 101:
					try {
						String resutl = (String) msg.obj;
						JSONObject json = new JSONObject(resutl);
						// A missing status defaults to -1 and leads to the relogin dialog.
						int status = json.optInt("status", -1);
						if (PublicUtils.shakeHandCheck(status)) {
							showToast("请求数据中...");
						}else if (status == 1) {
							// Throws when data or card_list is absent, which lands in the catch
							// below.
							JSONArray card_list = json.getJSONObject("data").getJSONArray("card_list");
							// Clearing again here means two overlapping fetches each replace the
							// list rather than appending duplicates.
							banks.clear();
							for (int i = 0; i < card_list.length(); i++) {
								JSONObject cardjson = (JSONObject) card_list.get(i);
								BankCardEntity entity = new BankCardEntity();
								// Missing fields become 0 for card_id and an empty string for the
								// text fields.
								entity.setCard_id(cardjson.optInt("card_id"));
								entity.setCard_no(cardjson.optString("card_no"));
								entity.setAccount_name(cardjson.optString("account_name"));
								entity.setBank(cardjson.optString("bank"));
								entity.setBank_code(cardjson.optString("bank_code"));
								banks.add(entity);
							}
							adapter.notifyDataSetChanged();
							// Exactly one of the placeholder and the list is visible: the
							// placeholder when zero cards came back, the list otherwise.
							if(banks.size() == 0){ ///数据没有任何显示界面
								load_no_result_ll.setVisibility(View.VISIBLE);
								bankcards_lv.setVisibility(View.GONE);
							}else{
								load_no_result_ll.setVisibility(View.GONE);
								bankcards_lv.setVisibility(View.VISIBLE);
							}
						} else if(status == -1){
							HzdApplication.showReloginDialog(BankCardListActivity.this, true);
						} else {
							String text = json.getJSONObject("data").optString("text",
									"网络异常");
							showToast(text);
						}
					} catch (JSONException e) {
						// On a parse failure the placeholder appears only if nothing is loaded;
						// previously shown cards stay visible.
						if(banks.size() == 0){
							load_no_result_ll.setVisibility(View.VISIBLE);
							bankcards_lv.setVisibility(View.GONE);
						}
						showToast("网络异常");
						break;
					}
					break;
				case 102://失败
				{
					String add_false_result = (String) msg.obj;
					showToast(add_false_result);
					break;
				}
				case 105: //密码验证
					//关闭dialog
					dialog_password.dismiss();
					try {
						String result = (String) msg.obj;
						JSONObject json = new JSONObject(result);
						int status = json.getInt("status");
						if (PublicUtils.shakeHandCheck(status)) {
							showToast("请求数据中...");
						} else if (status == 1) {
							/**  跳转到 添加银行卡界面*/
							if(json.getJSONObject("data").optInt("is_true",0) == 1){ /** 密码验证正确*/
								/** 跳转到添加银行卡填写信息*/
								Intent intent = new Intent(BankCardListActivity.this, AddBankCard1Activity.class);
								startActivity(intent);
							}else{
								showToast("输入密码不正确，请重新输入");
							}

						} else if (status == -1) {
							HzdApplication.showReloginDialog(BankCardListActivity.this, true);///重新登陆
						} else {
							JSONObject data = json.getJSONObject("data");
							showToast(data.optString("text", ""));
						}
					} catch (JSONException e) {
						showToast("网络异常");
						break;
					}
					break;
				case 106:///失败
				{
					String result = (String) msg.obj;
					showToast(result);
					break;
				}
			}
		}
	};

	/**
	 * Set by pay_PswdCheckDialog; case 105 dismisses it without a null check, which holds because
	 * only that dialog's confirm button starts the request.
	 */
	Dialog dialog_password;///密码Dialog
	/**
	 * 支付密码确认Dialog
	 */
	public void pay_PswdCheckDialog(){
		dialog_password = new Dialog(this,
				R.style.DefaultDialog);
		dialog_password.setCancelable(true);
		dialog_password.setCanceledOnTouchOutside(true);

		LinearLayout layout = (LinearLayout) LayoutInflater.from(
				this).inflate(R.layout.dialog_pay_password, null);

		final PayPswdEditText paypswd_pet = (PayPswdEditText) layout.findViewById(R.id.paypswd_pet);
		Button btn_confirm = (Button) layout.findViewById(R.id.btn_confirm);
		dialog_password.setContentView(layout);
		btn_confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Exactly six digits are required before checkPassword is called; otherwise a
				// toast asks for the full password.
				if(paypswd_pet.getEditNumber().length()!=6){
					showToast("请输入完整的密码!");
				}else{
					checkPassword(paypswd_pet.getEditNumber());
				}

			}
		});
		dialog_password.show();
		//强制设置 dialog的宽度为 全屏
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = dialog_password.getWindow().getAttributes();
		lp.width = display.getWidth(); //设置宽度
		dialog_password.getWindow().setAttributes(lp);
	}

	/**
	 * 密码验证
	 */
	public void checkPassword(String pswd_str){
		// Encrypts target_api, pwd and token into the data field, together with the session id and
		// iv; replies are routed to mHandler as 105 or 106.
		HashMap<String, String> map = new HashMap<>();
		JSONObject json = new JSONObject();
		try {
			json.put("target_api", "http://203.0.113.10:8084/e/v/personal/wallet/pay_pwd_verify");
			json.put("pwd", pswd_str);
			json.put("token", HzdApplication.getInstance().getUsers().getToken());
			String edata1 = URLEncoder.encode(
					ClientEncryptionPolicy.getInstance().encrypt(json), "utf-8");
			map.put("security_session_id", HzdApplication.getSession_id());
			map.put("data", edata1);
			map.put("iv", ClientEncryptionPolicy.getInstance()
					.getIV());
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpUtil.PostRequest("http://203.0.113.10:8084/e/v/personal/wallet/pay_pwd_verify", map,
				null, new HttpReturn() {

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
}
