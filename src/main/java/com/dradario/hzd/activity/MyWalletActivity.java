/*
 * Shows the wallet balance and the number of bank cards, and links to the detail, withdrawal, card
 * list and pay management screens. Each onResume shows a progress bar and calls getwalletInfo,
 * which posts the encrypted token request. Its callbacks hand the raw result to mHandler as
 * message 101 on success or 102 on failure. The handler hides the progress bar, parses the JSON on
 * the main thread and updates the views and the Users stored in HzdApplication. A guide dialog
 * appears on create whenever the "isMyWalletGuide" preference is false or unset.
 */
package com.dradario.hzd.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageButton;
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

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的钱包Activity
 * 
 */
public class MyWalletActivity extends BaseFragmentActivity {

	private TextView allmoney_tv;
	private TextView bankcard_no_tv;
	private ImageButton money_detail_ib;
	private LinearLayout getmoney_ll;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mywallet);
		initView();
		initData();
		// A missing preference counts as false, so the three-image guide shows; the key is handed
		// to DialogUtil along with the images.
		boolean isMyWalletGuide = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("isMyWalletGuide", false);
		if(!isMyWalletGuide){
			DialogUtil.showGuideDialog(this,"isMyWalletGuide",new int[]{R.mipmap.gpic31,R.mipmap.gpic32,R.mipmap.gpic33});
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// Fetching in onResume refreshes the balance each time the screen returns to the front,
		// e.g. after the withdrawal screen closes.
		showProgressBar(true,"加载中...");
		getwalletInfo();
	}
	
	public void initView() {
		allmoney_tv=(TextView) findViewById(R.id.allmoney_tv);
		bankcard_no_tv=(TextView) findViewById(R.id.bankcard_no_tv);
		money_detail_ib=(ImageButton) findViewById(R.id.money_detail_ib);
		getmoney_ll = (LinearLayout) findViewById(R.id.getmoney_ll);
	}

	public void initData() {
		money_detail_ib.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 Intent intent=new Intent(MyWalletActivity.this,MoneyDetailActivity.class);
				 startActivity(intent);
				
			}
		});
		getmoney_ll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(MyWalletActivity.this,GetMoney1Activity.class);
				startActivity(intent);
				
			}
		});
		bankcard_no_tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(MyWalletActivity.this,BankCardListActivity.class);
				startActivity(intent);
				
			}
		});
	}

	public void back(View view) {
		finish();
	}

	public void paymanager(View view) {
		Intent intent=new Intent(this,PayManagerActivity.class);
		startActivity(intent);
	}
	
	/**目标接口 	/personal/wallet
	 *  参数名    token
	 */
	public void getwalletInfo(){
		// The token and target_api are encrypted into "data" and sent with the session id and IV;
		// no file map is passed. If encryption throws, the request is still sent with the fields
		// put so far.
		HashMap<String, String> myencrypt = new HashMap<String, String>();
		JSONObject json = new JSONObject();
		try {
			json.put("target_api", "http://203.0.113.10:8084/e/v/personal/wallet");
			json.put("token", HzdApplication.getInstance().getUsers().getToken());
			String edata = ClientEncryptionPolicy.getInstance().encrypt(json);
			String edata1 = URLEncoder.encode(edata, "utf-8");

			myencrypt.put("security_session_id", HzdApplication.getSession_id());
			myencrypt.put("data", edata1);
			myencrypt.put("iv", ClientEncryptionPolicy.getInstance().getIV());

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		HttpUtil.PostRequest("http://203.0.113.10:8084/e/v/personal/wallet",myencrypt,null,new HttpReturn() {
			
			@Override
			public void SuccessReturn(String result) {
				// The raw response text is passed unparsed; parsing happens in mHandler.
				Message message=mHandler.obtainMessage();
				message.what=101;
				message.obj=result;
				mHandler.sendMessage(message);
			}
			
			@Override
			public void FailReturn(String result) {
				Message message=mHandler.obtainMessage();
				message.what=102;
				message.obj=result;
				mHandler.sendMessage(message);
				
			}
		});
	}
	private Handler mHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			showProgressBar(false);
			switch (msg.what) {
			case 101:
				try {
					String loading_result=(String) msg.obj;
					JSONObject json=new JSONObject(loading_result);
					// A missing status defaults to -1, which leads to the relogin dialog unless
					// shakeHandCheck accepts it first.
					int status=json.optInt("status", -1);
					// When PublicUtils.shakeHandCheck accepts the status, only a toast is shown
					// and no view changes.
					if (PublicUtils.shakeHandCheck(status)) {
						showToast("请求数据中...");
						return;
					}
					if (status==1) {
						JSONObject object=json.getJSONObject("data");
						Users users=HzdApplication.getInstance().getUsers();
						// A missing money field counts as 0.
						Double money=object.optDouble("money", 0);
						users.setMoney(money);
						String card_count=object.optString("card_count","0");
						bankcard_no_tv.setText(card_count+"张银行卡");
						// Going through Double.toString and BigDecimal gives text such as 12.5 ->
						// "12.5"; a zero balance is shown as "0" rather than "0.0".
						BigDecimal moneyBig=new BigDecimal( Double.toString(users.getMoney()));
						allmoney_tv.setText(users.getMoney()==0?"0":moneyBig+"");
						HzdApplication.getInstance().setUsers(users);
					}else if (status==-1) {
						
						HzdApplication.showReloginDialog(MyWalletActivity.this,true); 
					}else {
						
						// Other statuses show data.text, or an empty string if it is absent; a
						// missing data object throws and is reported as a parse failure.
						String text=json.getJSONObject("data").optString("text", "");
						showToast(text);
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showToast("数据解析失败");
				}
				break;
			case 102:
				// The failure text from HttpUtil is shown as is.
				String loading_false_result=(String) msg.obj;
				showToast(loading_false_result);
				
				break;
			default:
				break;
			}
		}
	};
}
