/*
 * Shows one activity's detail page: it reads activity_id from the launching intent, fetches the
 * activity from the server, and fills the views with the first product's image, name, summary,
 * HTML detail, sold count, rule text, status, remaining time and group-buy price tiers. Network
 * callbacks do not touch views; they post numbered messages to mHandler, which parses the JSON and
 * updates the page, with 101/102 answering the detail fetch and 115/116 answering a join. The
 * collect label toggles a favorite through encrypted collect and un_collect requests, and
 * collect_id is the shared flag for that state. The join button sends an encrypted join request
 * whose success opens the order commit screen. While the activity is running a TimeCount refreshes
 * the remaining time each second, and onDestroy cancels it.
 */
package com.dradario.hzd.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradario.hzd.BaseFragmentActivity;
import com.dradario.hzd.HzdApplication;
import com.dradario.hzd.R;
import com.dradario.hzd.models.TuanGouPoint;
import com.dradario.hzd.models.Users;
import com.dradario.hzd.utils.HttpRequest;
import com.dradario.hzd.utils.HttpReturn;
import com.dradario.hzd.utils.HttpUtil;
import com.dradario.hzd.utils.LogUtil;
import com.dradario.hzd.utils.PublicUtils;
import com.dradario.hzd.utils.http.ClientEncryptionPolicy;
import com.dradario.hzd.views.widgets.ListViewForScrollView;
import com.dradario.hzd.views.widgets.TuanGouLineLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import in.srain.cube.request.FailData;
import in.srain.cube.request.JsonData;
import in.srain.cube.request.RequestJsonHandler;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动详情
 */
public class HuoDongDetailsActivity extends BaseFragmentActivity {

	/**
	 * Id taken from the launching intent; 0 is the extra's default and means none was passed, so
	 * the screen closes at once.
	 */
	private int						activity_id;
	private LinearLayout			hd_show_ll;
	private ImageView				hd_head_img_iv;
	/**
	 * Set from the first product in the detail response, then sent by the collect and join
	 * requests.
	 */
	private int						product_id;
	/**
	 * Favorite id of the product; -1 means not collected, any other value is what unCollection
	 * sends. It comes from favorite_id, then from a successful collect reply, and goes back to -1
	 * after a successful uncollect.
	 */
	private int						collect_id			= -1;
	private String					product_name;
	/**
	 * Group-buy price tiers parsed from the first product's groups array and handed to
	 * TuanGouLineLayout.
	 */
	private ArrayList<TuanGouPoint>	points;
	/**
	 * Started only when activity_status is 1 and null otherwise, which is why onDestroy checks it.
	 */
	public TimeCount				time;
	private LinearLayout			add_tuangou_ll;
	private Button					hd_join_buy_bt;
	private TextView				hd_joincount_tv;
	private TextView				hd_rule_tv;
	private TextView				hd_status_tv;
	private TextView				hd_name_tv;
	private TextView				hd_small_summary_tv;
	private TextView				hd_lefttime_tv;
	protected ListViewForScrollView	huodong_comments_lv;
	private WebView					hd_details_summary_wv;
	private TextView				hd_iscollected_tv;
	private TextView				hd_lefttime_type_tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_huodong_details);
		activity_id = getIntent().getIntExtra("activity_id", 0);
		// A missing id ends the activity without looking up views or sending any request.
		if (activity_id == 0) {
			finish();
		} else {
			// Created before the request goes out, because the handler appends tiers to it when
			// the reply arrives.
			points = new ArrayList<TuanGouPoint>();
			initView();
			initData();
		}
	}

	/**
	 * Must run before getData, since the handler writes into all of these views.
	 */
	private void initView() {
		hd_head_img_iv = (ImageView) findViewById(R.id.hd_head_img_iv);
		hd_name_tv = (TextView) findViewById(R.id.hd_name_tv);
		hd_small_summary_tv = (TextView) findViewById(R.id.hd_small_summary_tv);
		hd_details_summary_wv = (WebView) findViewById(R.id.hd_details_summary_wv);
		hd_joincount_tv = (TextView) findViewById(R.id.hd_joincount_tv);
		hd_status_tv = (TextView) findViewById(R.id.hd_status_tv);
		hd_rule_tv = (TextView) findViewById(R.id.hd_rule_tv);
		hd_lefttime_tv = (TextView) findViewById(R.id.hd_lefttime_tv);
		hd_lefttime_type_tv = (TextView) findViewById(R.id.hd_lefttime_type_tv);
		hd_iscollected_tv = (TextView) findViewById(R.id.hd_iscollected_tv);
		hd_join_buy_bt = (Button) findViewById(R.id.hd_join_buy_bt);
		add_tuangou_ll = (LinearLayout) findViewById(R.id.add_tuangou_ll);
		huodong_comments_lv = (ListViewForScrollView) findViewById(R.id.huodong_comments_lv);
		hd_show_ll = (LinearLayout) findViewById(R.id.hd_show_ll);
	}

	private void initData() {
		initTopBarForLeft(getResources().getString(R.string.huodong_details_title));
		getData();
	}

	/**
	 * Sends activity_id, and adds target_user_id only when a user is logged in and a user object
	 * exists. Results are not handled here: success posts what=101 with the raw body, failure
	 * posts 102 with the failure text, and mHandler does the parsing.
	 */
	public void getData() {
		showProgressBar(true, "加载中...");
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("activity_id", String.valueOf(activity_id));
		if (HzdApplication.isLogin && HzdApplication.getInstance().getUsers() != null) map.put("target_user_id", "" + HzdApplication.getInstance().getUsers().getUser_id());
		HttpUtil.PostNORequest("http://203.0.113.10:8084/nv/activity/cur_detail", map, null, new HttpReturn() {

			@Override
			public void SuccessReturn(String result) {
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
	 * The payload is a JSON object with the target endpoint, the user's token and the three ids;
	 * it is encrypted, URL-encoded as UTF-8 and sent as data together with the session id and the
	 * IV. A user object must exist because the token is read from it; the only caller checks login
	 * and a non-null user first. Replies reach mHandler as 115 or 116.
	 */
	public void joinToBuy(String activity_id, String product_id, String target_user_id) {
		HashMap<String, String> map = new HashMap<String, String>();
		JSONObject json = new JSONObject();
		try {
			json.put("target_api", "http://203.0.113.10:8084/e/v/activity/join_in");
			json.put("token", HzdApplication.getInstance().getUsers().getToken());
			json.put("activity_id", activity_id);
			json.put("product_id", product_id);
			json.put("target_user_id", target_user_id);
			String edata1 = URLEncoder.encode(ClientEncryptionPolicy.getInstance().encrypt(json), "utf-8");
			map.put("security_session_id", HzdApplication.getSession_id());
			map.put("data", edata1);
			map.put("iv", ClientEncryptionPolicy.getInstance().getIV());
		} catch (Exception e) {
			e.printStackTrace();
		}
		showProgressBar(true, "加载中...");
		HttpUtil.PostRequest("http://203.0.113.10:8084/e/v/activity/join_in", map, null, new HttpReturn() {

			@Override
			public void SuccessReturn(String result) {
				Message message = mHandler.obtainMessage();
				message.what = 115;
				message.obj = result;
				mHandler.sendMessage(message);
			}

			@Override
			public void FailReturn(String result) {
				Message message = mHandler.obtainMessage();
				message.what = 116;
				message.obj = result;
				mHandler.sendMessage(message);
			}
		});
	}

	/**
	 * Built with the no-argument Handler constructor while the activity is constructed, so it runs
	 * on the main thread's looper; that is what lets network callbacks hand results over for view
	 * updates. Each message first hides the progress bar.
	 */
	private Handler	mHandler	= new Handler() {

									@Override
									public void handleMessage(Message msg) {
										showProgressBar(false);
										switch (msg.what) {
											case 101:
												try {
													String json_result = (String) msg.obj;
													LogUtil.e("ME", "数据来了=" + ((String) msg.obj));
													JSONObject json = new JSONObject(json_result);
													int status = json.getInt("status");
													// A handshake status only shows a toast; the page
													// stays unfilled.
													if (PublicUtils.shakeHandCheck(status)) {// 表示握手不成功，再握手一次
														showToast("请求数据中...");
													} else if (status == 1) {
														JSONObject data = json.getJSONObject("data");
														int activity_status = data.optInt("activity_status", 0);
														String left_time = data.optString("left_time");
														String description = data.optString("description");
														// Only the first product is used; an empty products
														// array makes get(0) throw a JSONException, which
														// the catch below absorbs, leaving the page blank.
														JSONArray products_jsonArray = data.getJSONArray("products");
														JSONObject products_json = (JSONObject) products_jsonArray.get(0);
														product_name = products_json.optString("product_name", "");
														double market_price = products_json.optDouble("market_price", 0);
														String product_path = products_json.optString("product_path", "");
														String product_summary = products_json.optString("product_summary", "");
														String product_detail = products_json.optString("product_detail", "");
														boolean isJoin = products_json.optBoolean("is_join", false);// 是否参与过
														product_id = products_json.optInt("product_id", -1);
														int join_count = products_json.optInt("join_count", 0);
														collect_id = products_json.optInt("favorite_id", -1);
														JSONArray groups_array = products_json.getJSONArray("groups");
														// Each group entry becomes one TuanGouPoint with num
														// and price, each 0 when missing, appended in array
														// order.
														for (int i = 0; i < groups_array.length(); i++) {
															JSONObject group = (JSONObject) groups_array.get(i);
															TuanGouPoint point = new TuanGouPoint();
															point.setNum(group.optInt("num", 0));
															point.setPrice(group.optDouble("price", 0));
															points.add(point);
														}// 团购点赋值,团购
														ImageLoader.getInstance().displayImage(product_path, hd_head_img_iv, HzdApplication.options);
														// A market price of 0, which is also the value when
														// the field is absent, shows the name alone.
														if(market_price==0)hd_name_tv.setText("名称:" + product_name);
														else 
														hd_name_tv.setText("名称:" + product_name + "(市场价:￥" + market_price + ")");
														hd_small_summary_tv.setText("简介 :" + product_summary);
														// product_detail is an HTML fragment; it is wrapped
														// in a small document with a device-width viewport
														// and scaling disabled so it fits the screen width.
														String html_head = "<!DOCTYPE html>\n" + "<html>\n" + "	<head>\n" + "		<meta charset=\"utf-8\">\n" + "		<meta name=\"viewport\" content=\"width=device-width,initial-scale=1,minimum-scale=1,maximum-scale=1, user-scalable=no\"></head><body>\n";
														String html_tail = "</body><html>";
														hd_details_summary_wv.getSettings().setDefaultTextEncodingName("UTF -8");
														WebSettings settings = hd_details_summary_wv.getSettings();
														settings.setUseWideViewPort(true);
														settings.setLoadWithOverviewMode(true);
														hd_details_summary_wv.loadDataWithBaseURL("A", html_head + product_detail + html_tail, "text/html", "UTF-8", null);
														// Links tapped inside the detail load in this same
														// WebView instead of leaving the app.
														hd_details_summary_wv.setWebViewClient(new WebViewClient() {

															@Override
															public boolean shouldOverrideUrlLoading(WebView view, String url) {
																view.loadUrl(url);
																return true;
															}
														});// 详情赋值

														hd_joincount_tv.setText("已售出数量" + join_count);// 已有参加人数
														hd_rule_tv.setText(description);// 活动规则
														hd_status_tv.setText(getHuoDongStatus(activity_status));
														// Only a running activity counts down: for example
														// left_time "90061" becomes a 90061000 ms countdown
														// ticking every 1000 ms. Any other status shows
														// left_time as received and hides the join button.
														if (activity_status == 1) {
															time = new TimeCount(Long.valueOf(left_time) * 1000, 1000);// 进行中
															time.start();
														} else {
															hd_lefttime_tv.setText("" + left_time);
															hd_join_buy_bt.setVisibility(View.GONE);
														}
														// For a finished activity the time label is
														// relabeled, so left_time reads as an end time.
														if (activity_status == 2) {// 已结束
															hd_lefttime_type_tv.setText("结束时间");
														}

														// Initial label and icon follow collect_id: any
														// value other than -1 shows the collected text with
														// no icon.
														if (collect_id != -1) {
															hd_iscollected_tv.setText("已收藏");
															hd_iscollected_tv.setCompoundDrawables(null, null, null, null);
														} else {
															hd_iscollected_tv.setText("收藏");
															Drawable nav_up = getResources().getDrawable(R.mipmap.collection_check);
															nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
															hd_iscollected_tv.setCompoundDrawables(nav_up, null, null, null);
														}
														// The listener reads collect_id when clicked, so it
														// follows changes made by collection and
														// unCollection after this response.
														hd_iscollected_tv.setOnClickListener(new View.OnClickListener() {

															@Override
															public void onClick(View v) {
																if (HzdApplication.isLogin) {
																	if (collect_id == -1) collection("" + product_id, product_name);
																	else unCollection(collect_id);
																} else {
																	HzdApplication.showReloginDialog(HuoDongDetailsActivity.this, true);
																}
															}
														});// 收藏

														if (isJoin) {
															hd_join_buy_bt.setText("已参与");
														} else {
															hd_join_buy_bt.setText("参与活动");
														}
														// isJoin is fixed from this response; when it is
														// true a logged-in click does nothing. Without a
														// logged-in user and user object the relogin dialog
														// opens instead.
														hd_join_buy_bt.setOnClickListener(new View.OnClickListener() {

															@Override
															public void onClick(View v) {
																Users users = HzdApplication.getInstance().getUsers();
																if (HzdApplication.isLogin && users != null) {
																	if (!isJoin) joinToBuy(String.valueOf(activity_id), String.valueOf(product_id), String.valueOf(users.getUser_id()));
																} else {
																	HzdApplication.showReloginDialog(HuoDongDetailsActivity.this, false);
																}
															}
														});//参与活动
														
														// With no tiers the container is hidden; otherwise
														// one TuanGouLineLayout built from the tiers and the
														// sold count is added.
														if(points.size()==0){
															add_tuangou_ll.setVisibility(View.GONE);
														}else{
															TuanGouLineLayout layout = new TuanGouLineLayout(HuoDongDetailsActivity.this, points, join_count);
															add_tuangou_ll.addView(layout);
														}
													}
												} catch (JSONException e) {
													e.printStackTrace();
												}
												break;
											case 102:
												String result = (String) msg.obj;
												showToast(result);
												break;
											case 115:
												try {
													String json_result = (String) msg.obj;
													LogUtil.e("ME", "加入团购=" + ((String) msg.obj));
													JSONObject json = new JSONObject(json_result);
													int status = json.getInt("status");
													if (PublicUtils.shakeHandCheck(status)) {// 表示握手不成功，再握手一次
														showToast("请求数据中...");
													} else if (status == 1) {
														JSONObject data = json.getJSONObject("data");
														int purchase_num = data.optInt("purchase_num", 0);
														double price = data.optDouble("price", 0);
														int order_id = data.optInt("order_id", 0);
														Intent intent = new Intent(HuoDongDetailsActivity.this, TuanGouOrderCommitActivity.class);
														intent.putExtra("purchase_num", purchase_num);
														intent.putExtra("price", price);
														intent.putExtra("order_id", order_id);
														intent.putExtra("activity_id", activity_id);
														intent.putExtra("product_id", product_id);
														startActivity(intent);
													} else if (status == -1) {
														HzdApplication.showReloginDialog(HuoDongDetailsActivity.this, false);
													} else {
														// Any other status expects data.text as the message;
														// if it is missing, the JSONException is caught and
														// nothing is shown.
														JSONObject data = json.getJSONObject("data");
														showToast(data.getString("text"));
													}
												} catch (JSONException e) {
													e.printStackTrace();
												}
												break;
											case 116:
												String result_fail = (String) msg.obj;
												showToast(result_fail);
												break;
											default:
												break;
										}
									}
								};

	/**
	 * Request payload is encrypted the same way as in joinToBuy, here with target_id, type 3 and
	 * the product name. The reply is itself encrypted: its data and iv fields are decrypted and
	 * parsed as JSON before the status is read.
	 */
	private void collection(String huodong_id, String huodong_name) {
		Map<String, Object> map = new HashMap<String, Object>();
		JSONObject json = new JSONObject();
		try {
			json.put("target_api", "http://203.0.113.10:8084/e/v/personal/collect");
			json.put("token", HzdApplication.getInstance().getUsers().getToken());
			json.put("target_id", huodong_id);
			json.put("type", 3);
			json.put("name", huodong_name);
			String edata1 = URLEncoder.encode(ClientEncryptionPolicy.getInstance().encrypt(json), "utf-8");
			map.put("security_session_id", HzdApplication.getSession_id());
			map.put("iv", ClientEncryptionPolicy.getInstance().getIV());
			map.put("data", edata1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		LogUtil.e("result", json.optString("target_api"));
		showProgressBar(true, "收藏中...");
		HttpRequest.post(map, "http://203.0.113.10:8084/e/v/personal/collect", new RequestJsonHandler() {

			@Override
			public void onRequestFinish(JsonData jsonData) {
				showProgressBar(false);
				try {
					String data = ClientEncryptionPolicy.getInstance().decrypt(jsonData.optString("data"), jsonData.optString("iv"));
					JSONObject jSONObject = new JSONObject(data);
					JSONObject jsonObjectData = jSONObject.getJSONObject("data");
					// 返回数据
					LogUtil.e("ME", data + "收藏");
					int status = jSONObject.optInt("status");
					if (PublicUtils.shakeHandCheck(status)) {// 表示握手不成功，再握手一次
						showToast("请求数据中...");
					} else if (status == 1) {
						showToast("收藏成功!");
						// Storing the returned collect_id switches the next label click to
						// unCollection.
						collect_id = jsonObjectData.optInt("collect_id");
						hd_iscollected_tv.setText("已收藏");
						hd_iscollected_tv.setCompoundDrawables(null, null, null, null);
					} else if (status == -1) {
						HzdApplication.showReloginDialog(HuoDongDetailsActivity.this, true);
					} else {
						showToast(jsonObjectData.optString("text"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onRequestFail(FailData failData) {
				super.onRequestFail(failData);
				showProgressBar(false);
				showToast(getResources().getString(R.string.server_error_please_aggin_later));
				LogUtil.e("ME", failData.getErrorType() + "失败");
			}
		});
	}

	/**
	 * Mirrors collection: encrypted payload with collect_id and type 3, and an encrypted reply
	 * decrypted with its own iv.
	 */
	private void unCollection(int huodong_collect_id) {
		Map<String, Object> map = new HashMap<String, Object>();
		JSONObject json = new JSONObject();
		try {
			json.put("target_api", "http://203.0.113.10:8084/e/v/personal/un_collect");
			json.put("token", HzdApplication.getInstance().getUsers().getToken());
			json.put("collect_id", huodong_collect_id);
			json.put("type", 3);
			String edata1 = URLEncoder.encode(ClientEncryptionPolicy.getInstance().encrypt(json), "utf-8");
			map.put("security_session_id", HzdApplication.getSession_id());
			map.put("iv", ClientEncryptionPolicy.getInstance().getIV());
			map.put("data", edata1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		LogUtil.e("result", json.optString("target_api"));
		showProgressBar(true, "取消收藏中...");
		HttpRequest.post(map, "http://203.0.113.10:8084/e/v/personal/un_collect", new RequestJsonHandler() {

			@Override
			public void onRequestFinish(JsonData jsonData) {
				showProgressBar(false);
				try {
					String data = ClientEncryptionPolicy.getInstance().decrypt(jsonData.optString("data"), jsonData.optString("iv"));
					JSONObject jSONObject = new JSONObject(data);
					JSONObject jsonObjectData = jSONObject.getJSONObject("data");
					// 返回数据
					LogUtil.i("ME", jsonObjectData.toString() + "取消收藏");
					int status = jSONObject.optInt("status");
					if (PublicUtils.shakeHandCheck(jSONObject.getInt("status"))) {// 表示握手不成功，再握手一次
						showToast("请求数据中...");
					} else if (status == 1) {
						showToast("取消收藏成功!");
						// Resetting to -1 makes the next click call collection again; the icon is
						// restored to match the initial uncollected state.
						collect_id = -1;
						hd_iscollected_tv.setText("收藏");
						Drawable nav_up = getResources().getDrawable(R.mipmap.collection_check);
						nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
						hd_iscollected_tv.setCompoundDrawables(nav_up, null, null, null);
					} else if (status == -1) {
						HzdApplication.showReloginDialog(HuoDongDetailsActivity.this, true);
					} else {
						showToast(jsonObjectData.optString("text"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onRequestFail(FailData failData) {
				super.onRequestFail(failData);
				showProgressBar(false);
				showToast(getResources().getString(R.string.server_error_please_aggin_later));
				LogUtil.e("ME", failData.getErrorType() + "失败");
			}
		});
	}

	/**
	 * Cancelling the countdown stops onTick from writing to the time view after the screen is
	 * gone.
	 */
	@Override
	protected void onDestroy() {
		if (time != null) {
			time.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Maps 1, 2 and 3 to the three status labels; any other number, including the 0 default, gives
	 * an empty string.
	 */
	public String getHuoDongStatus(int no) {
		return (no == 1) ? "进行中" : ((no == 2) ? "已结束" : ((no == 3) ? "下期预告" : ""));
	}

	/**
	 * Counts down to the activity's end and writes the remaining time to hd_lefttime_tv on each
	 * tick.
	 */
	class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {

		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Worked example: 90061000 ms is 90061 s, giving day 1, hour (90061 % 86400 = 3661) /
			// 3600 = 1, mins (90061 % 3600 = 61) / 60 = 1 and secs 1, shown as 1天1:1:1.
			long day = millisUntilFinished / 1000 / 60 / 60 / 24;
			long hour = (millisUntilFinished / 1000) % (60 * 60 * 24) / 60 / 60;
			long mins = (millisUntilFinished / 1000) % (60 * 60) / 60;
			long secs = (millisUntilFinished / 1000) % 60;
			// The day part is left out when under one day; parts are not zero-padded, so 5 seconds
			// shows as 5.
			if (day == 0) {
				hd_lefttime_tv.setText(hour + ":" + mins + ":" + secs);
			} else {
				hd_lefttime_tv.setText(day + "天" + hour + ":" + mins + ":" + secs);
			}

		}
	}
}
