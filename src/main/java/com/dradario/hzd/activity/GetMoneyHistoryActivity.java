/*
 * Shows the user's cash-withdrawal history grouped by month. onCreate creates one list, shares it
 * with the adapter, shows a progress bar and posts an encrypted request. The HTTP callbacks pass
 * the raw reply to mHandler as message 101 for success or 102 for failure. The handler parses each
 * month and its cash items into that same list and refreshes the adapter, so the list is only
 * appended to and never replaced.
 */
package com.dradario.hzd.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;

import com.dradario.hzd.BaseFragmentActivity;
import com.dradario.hzd.HzdApplication;
import com.dradario.hzd.R;
import com.dradario.hzd.models.GetMoneyEntity;
import com.dradario.hzd.utils.HttpReturn;
import com.dradario.hzd.utils.HttpUtil;
import com.dradario.hzd.utils.PublicUtils;
import com.dradario.hzd.utils.http.ClientEncryptionPolicy;
import com.dradario.hzd.views.adapter.GetMoneyHistoryAdapter;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetMoneyHistoryActivity extends BaseFragmentActivity {

	private ArrayList<GetMoneyEntity> entitys;
	private ListView getmoney_history_ls;
	private GetMoneyHistoryAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_getmoneyhistory);
		entitys = new ArrayList<GetMoneyEntity>();
		// The adapter keeps this exact list, so anything added later appears after
		// notifyDataSetChanged.
		adapter = new GetMoneyHistoryAdapter(this, entitys);
		initView();
		initData();
		showProgressBar(true, "加载中...");
		getAllGetmoneyRecord();
	}

	private void initView() {
		getmoney_history_ls = (ListView) findViewById(R.id.getmoney_history_ls);
	}

	private void initData() {
		initTopBarForLeft("提现记录");
		getmoney_history_ls.setAdapter(adapter);
	}

	/**
	 * A Handler built without a looper binds to the thread that constructs the activity, so
	 * parsing and view updates run there whichever thread the HTTP callbacks use.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// The progress bar is hidden for every message, including unknown codes.
			showProgressBar(false, "加载中...");
			switch (msg.what) {
			case 101:
				try {
					String load_result = (String) msg.obj;
					JSONObject json = new JSONObject(load_result);
					int status = json.getInt("status");
					// A handshake status only shows a toast; the break leaves the switch without
					// parsing anything.
					if (PublicUtils.shakeHandCheck(status)) {
						showToast("请求数据中...");
						break;
					}
					// Status 1 fills the list, -1 asks the user to log in again, and any other
					// status shows the server's data.text as a toast.
					if (status == 1) {
						JSONObject data = json.getJSONObject("data");
						JSONArray month_list = data.getJSONArray("month_list");
						for (int i = 0; i < month_list.length(); i++) {
							JSONObject monthjson = (JSONObject) month_list
									.get(i);
							GetMoneyEntity entity = new GetMoneyEntity();
							// Missing month fields become empty strings and a missing cash status
							// becomes 0. A missing cash_list throws; months added before it stay
							// in the list and the catch shows them.
							entity.setMonth(monthjson.optString("month", ""));
							entity.setTotal(monthjson.optString("total", ""));
							ArrayList<GetMoneyEntity.SmallEntity> smallEntitys = new ArrayList<GetMoneyEntity.SmallEntity>();
							JSONArray cash_list = monthjson
									.getJSONArray("cash_list");
							for (int j = 0; j < cash_list.length(); j++) {
								JSONObject cash = (JSONObject) cash_list.get(j);
								GetMoneyEntity.SmallEntity smallEntity = entity.new SmallEntity();
								smallEntity.setStatus(cash.optInt("status", 0));
								smallEntity.setTime(cash.optString("time", ""));
								smallEntity.setMoney(cash
										.optString("money", ""));
								smallEntitys.add(smallEntity);
							}
							entity.setCash_list(smallEntitys);
							entitys.add(entity);
						}
						adapter.notifyDataSetChanged();
					} else if (status == -1) {
						HzdApplication
								.showReloginDialog(GetMoneyHistoryActivity.this,
										true);
					} else {
						JSONObject data = json.getJSONObject("data");
						String text = data.getString("text");
						showToast(text);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// This refresh still runs on a parse error, so months added before the failure
					// are displayed.
					adapter.notifyDataSetChanged();
				}
				break;
			case 102:
				String fail_result = (String) msg.obj;
				showToast(fail_result);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 获取所有提现记录的接口
	 */
	public void getAllGetmoneyRecord() {
		HashMap<String, String> map = new HashMap<String, String>();
		JSONObject json = new JSONObject();
		// A failure while building the payload is only logged; the POST below still goes out with
		// whatever the map holds so far.
		try {
			json.put("target_api",
					"http://203.0.113.10:8084/e/v/personal/wallet/cash/record");
			json.put("token", HzdApplication.getInstance().getUsers()
					.getToken());
			// The target and token JSON is encrypted and then URL-encoded. The IV from the same
			// policy instance and the session id travel alongside it.
			String edata = URLEncoder.encode(ClientEncryptionPolicy
					.getInstance().encrypt(json), "utf-8");
			map.put("security_session_id", HzdApplication.getSession_id());
			map.put("data", edata);
			map.put("iv", ClientEncryptionPolicy.getInstance().getIV());
		} catch (Exception e) {
			e.printStackTrace();
		}

		HttpUtil.PostRequest(
				"http://203.0.113.10:8084/e/v/personal/wallet/cash/record",
				map, null, new HttpReturn() {

					@Override
					public void SuccessReturn(String result) {
						// obtainMessage returns a pooled Message already targeted at mHandler.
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
