/*
 * Shows one order's details, fetched by id from an encrypted POST API, and offers the actions the
 * server allows for it. onCreate sets up the progress dialog and views, then initData reads
 * order_id and isStore and calls orders(); its callback stores orderDetailsData and calls
 * initDetailsView, which fills the fields and builds one button per server-sent OrderButton
 * through addButtonAndAction. Those buttons either start another activity or send a cancel,
 * finish, delete or go request built the same way as the detail request. order_id, isStore and
 * orderDetailsData are the state these methods share, and each action request closes the screen
 * when it returns status 1.
 */
package com.dradario.hzd.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dradario.hzd.HzdApplication;
import com.dradario.hzd.MainActivity;
import com.dradario.hzd.R;
import com.dradario.hzd.models.OrderButton;
import com.dradario.hzd.models.OrderDetailsData;
import com.dradario.hzd.models.OrderService;
import com.dradario.hzd.utils.DialogUtil;
import com.dradario.hzd.utils.HttpRequest;
import com.dradario.hzd.utils.LogUtil;
import com.dradario.hzd.utils.PublicUtils;
import com.dradario.hzd.utils.StringUtils;
import com.dradario.hzd.utils.event.HomeEvent;
import com.dradario.hzd.utils.http.ClientEncryptionPolicy;
import com.dradario.hzd.views.adapter.BaseListAdapter;
import com.dradario.hzd.views.adapter.ViewHolder;
import com.dradario.hzd.views.widgets.ListViewForScrollView;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import in.srain.cube.request.FailData;
import in.srain.cube.request.JsonData;
import in.srain.cube.request.RequestJsonHandler;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Listens for clicks itself, but only the call row is registered with this listener; the generated
 * buttons get their own anonymous listeners.
 */
public class PayAfterOrderDetailActivity extends Activity implements View.OnClickListener {
	/**
	 * Read from the "isStore" extra; it is sent as is_shop (1 or 0) and, when true, switches the
	 * call row to the buyer label.
	 */
	private boolean isStore;
	private TextView order_stauts_tv;
	private TextView order_name_tv;
	private TextView order_phone_tv;
	private TextView order_address_tv;
	private TextView order_total_tv;
	private LinearLayout order_call_ll;
	private TextView order_number_tv;
	private TextView order_time_tv;
	private TextView buyer_word_tv;
	private TextView order_man_tv;
	private TextView call_tv;
	private ProgressDialog mProgressDialog;
	/**
	 * Filled from orderDetailsData.getService_list() in initDetailsView and handed to the adapter.
	 */
	private List<OrderService> orderServiceList;// 订单服务列表
	private ListViewForScrollView order_service_lv;
	private OrderServiceAdapter orderServiceAdapter;
	private LinearLayout add_button_ll;
	/**
	 * Stays null until a detail response with status 1 is parsed; onClick checks it so the call
	 * row does nothing before that.
	 */
	private OrderDetailsData orderDetailsData;
	/**
	 * One Toast reused by showToast so a new message replaces the old text.
	 */
	private Toast toast;
	/** 订单id **/
	private Integer order_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters: initView must run before initData, which sets a listener on
		// order_call_ll, and initTool before any request shows the progress dialog.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payafterorderdetai);
		initTool();
		initView();
		initData();
	}

	private void initTool() {
		// Created once and shared by every action request through showProgressBar.
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setIndeterminate(true);
		// Cancelable, so the user can close it with back while a request runs; the callbacks still
		// call dismiss on it.
		mProgressDialog.setCancelable(true);
	}

	private void initView() {
		order_stauts_tv = (TextView) findViewById(R.id.order_stauts_tv);
		order_name_tv = (TextView) findViewById(R.id.order_name_tv);
		order_phone_tv = (TextView) findViewById(R.id.order_phone_tv);
		order_address_tv = (TextView) findViewById(R.id.order_address_tv);
		order_total_tv = (TextView) findViewById(R.id.order_total_tv);
		order_call_ll = (LinearLayout) findViewById(R.id.order_call_ll);
		order_number_tv = (TextView) findViewById(R.id.order_number_tv);
		order_time_tv = (TextView) findViewById(R.id.order_time_tv);
		buyer_word_tv = (TextView) findViewById(R.id.buyer_word_tv);
		order_service_lv = (ListViewForScrollView) findViewById(R.id.order_service_lv);
		order_man_tv = (TextView) findViewById(R.id.order_man_tv);
		call_tv = (TextView) findViewById(R.id.call_tv);
		add_button_ll = (LinearLayout) findViewById(R.id.add_button_ll);
	}

	/**
	 * The order is only fetched when an "order_id" extra is present. Without it, orderDetailsData
	 * stays null and the call row ignores taps. HomeEvent(MainActivity.TAB_MINE) is posted either way.
	 */
	private void initData() {
		order_call_ll.setOnClickListener(this);
		// Without this extra no request is made and the screen keeps its layout defaults.
		if (getIntent().hasExtra("order_id")) {
			// getIntExtra returns 0 when the extra is not stored as an int.
			order_id = getIntent().getIntExtra("order_id", 0);
			isStore = getIntent().getBooleanExtra("isStore", false);
			orders();
		}
		// Posted whether or not an order id was supplied.
		EventBus.getDefault().post(new HomeEvent(MainActivity.TAB_MINE));
	}

	// 订单详情
	private void orders() {
		// Plain form fields; only the JSONObject below is encrypted and sent as "data".
		Map<String, Object> map = new HashMap<String, Object>();
		// 加密部分, 把要加密的东西放到这个JsonObject里面
		JSONObject json = new JSONObject();
		try {
			// The same endpoint appears inside the encrypted payload as target_api and as the URL
			// posted to.
			json.put("target_api", "http://203.0.113.10:8084/e/v/order/detail2");
			json.put("token", HzdApplication.getInstance().getUsers().getToken());
			json.put("order_id", order_id);
			// Tells the server which side is asking: 1 when opened as a store, 0 otherwise.
			if (isStore) {
				json.put("is_shop", 1);
			} else {
				json.put("is_shop", 0);
			}
			// The ciphertext is URL-encoded, and the IV read from the same policy instance goes
			// beside it along with the session id.
			String edata1 = ClientEncryptionPolicy.getInstance().encrypt(json);
			edata1 = URLEncoder.encode(edata1, "utf-8");
			map.put("security_session_id", HzdApplication.getSession_id());
			map.put("iv", ClientEncryptionPolicy.getInstance().getIV());
			map.put("data", edata1);
		} catch (Exception e) {
			// Errors are only printed; the post below is sent whatever the map holds.
			e.printStackTrace();
		}
		LogUtil.e("ME", "order_id=" + order_id + "订单详情");
		HttpRequest.post(map, "http://203.0.113.10:8084/e/v/order/detail2", new RequestJsonHandler() {
			@Override
			public void onRequestFinish(JsonData jsonData) {
				try {
					// The reply has its own data and iv; data is decrypted with the reply's iv,
					// not the one sent.
					String data = jsonData.optString("data");
					String iv = jsonData.optString("iv");
					data = ClientEncryptionPolicy.getInstance().decrypt(data, iv);
					JSONObject jSONObject = new JSONObject(data);
					// Read before the status check, so a reply with no inner "data" object falls
					// into the catch and shows nothing.
					JSONObject jsonObjectData = jSONObject.getJSONObject("data");
					LogUtil.e("ME", jSONObject.toString() + "订单详情");
					// shakeHandCheck gets the first look at the status; when it returns true only
					// a waiting toast is shown and nothing is retried here.
					if (PublicUtils.shakeHandCheck(jSONObject.getInt("status"))) {
						showToast("请求数据中...");
					} else if (jSONObject.getInt("status") == 1) {// 成功
						// Maps the inner data object onto OrderDetailsData; the view is filled
						// only if this gives a non-null result.
						orderDetailsData = HzdApplication.getInstance().mObjectMapper.readValue(jsonObjectData.toString(), OrderDetailsData.class);
						if (orderDetailsData != null) {
							initDetailsView();
						}
					} else {
						// Any other status shows the server's "text" message.
						showToast(jsonObjectData.getString("text"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onRequestFail(FailData failData) {
				super.onRequestFail(failData);
				// On network failure only a toast appears; orderDetailsData stays null, so the
				// call row keeps ignoring taps.
				showToast(getResources().getString(R.string.server_error_please_aggin_later));
				Log.i("ME", failData.getErrorType() + "失败");
			}
		});
	}

	// 取消订单
	private void cancelOrders() {
		// Cancels the order with the same encrypted envelope as orders(), without is_shop; used by
		// button id 2.
		Map<String, Object> map = new HashMap<String, Object>();
		// 加密部分, 把要加密的东西放到这个JsonObject里面
		JSONObject json = new JSONObject();
		try {
			json.put("target_api", "http://203.0.113.10:8084/e/v/order/cancel");
			json.put("token", HzdApplication.getInstance().getUsers().getToken());
			json.put("order_id", order_id);
			String edata1 = ClientEncryptionPolicy.getInstance().encrypt(json);
			edata1 = URLEncoder.encode(edata1, "utf-8");
			map.put("security_session_id", HzdApplication.getSession_id());
			map.put("iv", ClientEncryptionPolicy.getInstance().getIV());
			map.put("data", edata1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Shown before posting; both callbacks dismiss it.
		showProgressBar(true, "操作中...");
		HttpRequest.post(map, "http://203.0.113.10:8084/e/v/order/cancel", new RequestJsonHandler() {
			@Override
			public void onRequestFinish(JsonData jsonData) {
				// Dismissed first, so the dialog also closes when parsing below throws.
				showProgressBar(false, "");
				try {
					String data = jsonData.optString("data");
					String iv = jsonData.optString("iv");
					data = ClientEncryptionPolicy.getInstance().decrypt(data, iv);
					JSONObject jSONObject = new JSONObject(data);
					JSONObject jsonObjectData = jSONObject.getJSONObject("data");
					LogUtil.e("ME", jSONObject.toString() + "取消订单");
					if (PublicUtils.shakeHandCheck(jSONObject.getInt("status"))) {
						showToast("请求数据中...");
					} else if (jSONObject.getInt("status") == 1) {// 成功
						showToast("操作成功!");
						// On success the screen simply closes; unlike back, it does not open the
						// order list.
						finish();
					} else {
						showToast(jsonObjectData.getString("text"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onRequestFail(FailData failData) {
				super.onRequestFail(failData);
				showProgressBar(false, "");
				showToast(getResources().getString(R.string.server_error_please_aggin_later));
				Log.i("ME", failData.getErrorType() + "失败");
			}
		});
	}

	// 完成订单
	private void completeOrders() {
		// Marks the order finished with the same envelope; used by button id 5.
		Map<String, Object> map = new HashMap<String, Object>();
		// 加密部分, 把要加密的东西放到这个JsonObject里面
		JSONObject json = new JSONObject();
		try {
			json.put("target_api", "http://203.0.113.10:8084/e/v/order/finish");
			json.put("token", HzdApplication.getInstance().getUsers().getToken());
			json.put("order_id", order_id);
			String edata1 = ClientEncryptionPolicy.getInstance().encrypt(json);
			edata1 = URLEncoder.encode(edata1, "utf-8");
			map.put("security_session_id", HzdApplication.getSession_id());
			map.put("iv", ClientEncryptionPolicy.getInstance().getIV());
			map.put("data", edata1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Same show-then-dismiss pattern as cancelOrders.
		showProgressBar(true, "操作中...");
		HttpRequest.post(map, "http://203.0.113.10:8084/e/v/order/finish", new RequestJsonHandler() {
			@Override
			public void onRequestFinish(JsonData jsonData) {
				showProgressBar(false, "");
				try {

					String data = jsonData.optString("data");
					String iv = jsonData.optString("iv");
					data = ClientEncryptionPolicy.getInstance().decrypt(data, iv);
					JSONObject jSONObject = new JSONObject(data);
					JSONObject jsonObjectData = jSONObject.getJSONObject("data");
					LogUtil.e("result", jSONObject.toString() + "完成订单");
					if (PublicUtils.shakeHandCheck(jSONObject.getInt("status"))) {
						showToast("请求数据中...");
					} else if (jSONObject.getInt("status") == 1) {// 成功
						showToast("操作成功!");
						// Closes the screen after success, as the other actions do.
						finish();
					} else {
						showToast(jsonObjectData.getString("text"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onRequestFail(FailData failData) {
				super.onRequestFail(failData);
				showProgressBar(false, "");
				showToast(getResources().getString(R.string.server_error_please_aggin_later));
				LogUtil.e("ME", failData.getErrorType() + "失败");
			}
		});
	}

	// 删除订单
	private void deleteOrders() {
		// Deletes the order with the same envelope; used by button id 3.
		Map<String, Object> map = new HashMap<String, Object>();
		// 加密部分, 把要加密的东西放到这个JsonObject里面
		JSONObject json = new JSONObject();
		try {
			json.put("target_api", "http://203.0.113.10:8084/e/v/order/delete");
			json.put("token", HzdApplication.getInstance().getUsers().getToken());
			json.put("order_id", order_id);
			String edata1 = ClientEncryptionPolicy.getInstance().encrypt(json);
			edata1 = URLEncoder.encode(edata1, "utf-8");
			map.put("security_session_id", HzdApplication.getSession_id());
			map.put("iv", ClientEncryptionPolicy.getInstance().getIV());
			map.put("data", edata1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The progress dialog covers the request until a callback runs.
		showProgressBar(true, "操作中...");
		HttpRequest.post(map, "http://203.0.113.10:8084/e/v/order/delete", new RequestJsonHandler() {
			@Override
			public void onRequestFinish(JsonData jsonData) {
				showProgressBar(false, "");
				try {

					String data = jsonData.optString("data");
					String iv = jsonData.optString("iv");
					data = ClientEncryptionPolicy.getInstance().decrypt(data, iv);
					JSONObject jSONObject = new JSONObject(data);
					JSONObject jsonObjectData = jSONObject.getJSONObject("data");
					LogUtil.e("ME", jSONObject.toString() + "删除订单");
					if (PublicUtils.shakeHandCheck(jSONObject.getInt("status"))) {
						showToast("请求数据中...");
					} else if (jSONObject.getInt("status") == 1) {// 成功
						showToast("操作成功!");
						// After a successful delete the screen closes, so the deleted order is no
						// longer shown.
						finish();
					} else {
						showToast(jsonObjectData.getString("text"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onRequestFail(FailData failData) {
				super.onRequestFail(failData);
				showProgressBar(false, "");
				showToast(getResources().getString(R.string.server_error_please_aggin_later));
				LogUtil.i("ME", failData.getErrorType() + "失败");
			}
		});
	}

	// 去服务
	private void goService() {
		// Posts to the personal order "go" endpoint with the same envelope; used by button id 8.
		Map<String, Object> map = new HashMap<String, Object>();
		// 加密部分, 把要加密的东西放到这个JsonObject里面
		JSONObject json = new JSONObject();
		try {
			json.put("target_api", "http://203.0.113.10:8084/e/v/personal/smgr/order/go");
			json.put("token", HzdApplication.getInstance().getUsers().getToken());
			json.put("order_id", order_id);
			String edata1 = ClientEncryptionPolicy.getInstance().encrypt(json);
			edata1 = URLEncoder.encode(edata1, "utf-8");
			map.put("security_session_id", HzdApplication.getSession_id());
			map.put("iv", ClientEncryptionPolicy.getInstance().getIV());
			map.put("data", edata1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Same progress handling as the other action requests.
		showProgressBar(true, "操作中...");
		HttpRequest.post(map, "http://203.0.113.10:8084/e/v/personal/smgr/order/go", new RequestJsonHandler() {
			@Override
			public void onRequestFinish(JsonData jsonData) {
				showProgressBar(false, "");
				try {
					String data = jsonData.optString("data");
					String iv = jsonData.optString("iv");
					data = ClientEncryptionPolicy.getInstance().decrypt(data, iv);
					JSONObject jSONObject = new JSONObject(data);
					JSONObject jsonObjectData = jSONObject.getJSONObject("data");
					LogUtil.e("ME", jSONObject.toString() + "去服务");
					if (PublicUtils.shakeHandCheck(jSONObject.getInt("status"))) {
						showToast("请求数据中...");
					} else if (jSONObject.getInt("status") == 1) {// 成功
						showToast("操作成功!");
						// Closes the screen on success, like cancel, finish and delete.
						finish();
					} else {
						showToast(jsonObjectData.getString("text"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onRequestFail(FailData failData) {
				super.onRequestFail(failData);
				showProgressBar(false, "");
				showToast(getResources().getString(R.string.server_error_please_aggin_later));
				LogUtil.e("ME", failData.getErrorType() + "失败");
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Only the call row is handled; any other id falls to the empty default.
		switch (v.getId()) {
		case R.id.order_call_ll:
			// Taps before the details arrive are ignored.
			if (orderDetailsData != null) {
				// The branch depends on the label's current text, which initDetailsView changes to
				// the buyer label only when isStore; otherwise the seller call dialog is shown.
				if (call_tv.getText().equals("联系卖家")) {
					// The store id is passed as a string together with the store phone.
					PublicUtils.showCallDialog(this, orderDetailsData.getStore_id().toString(), orderDetailsData.getStore_phone());
				} else {
					DialogUtil.showPublicDialog(this, "是否拨打买家电话？", true, new DialogUtil.DialogBack() {

						@Override
						public void clickOK() {
							// ACTION_DIAL only opens the dialer with the number filled in; the
							// user still places the call.
							Intent phoneIntent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + orderDetailsData.getContact_phone()));
							// Starts the dialer as a new task.
							phoneIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(phoneIntent);
						}

						@Override
						public void clickNO() {

						}
					});
				}
			}
			break;
		default:
			break;
		}
	}

	private void initDetailsView() {
		// The numeric status is turned into a string and passed with the refund-apply status to
		// set the status text.
		StringUtils.type_to_word(order_stauts_tv, orderDetailsData.getStatus() + "", orderDetailsData.getRefund_apply_status(), 0);// 设置订单状态显示文字
		// The buyer label is set here, and onClick later reads it to choose the dialog.
		if (isStore) {
			call_tv.setText("联系买家");
		}

		// Buttons are built before the text fields are filled.
		addButtonAndAction(orderDetailsData, add_button_ll);
		order_phone_tv.setText(orderDetailsData.getContact_phone());
		order_address_tv.setText(orderDetailsData.getAddress());
		// Money is shown after a yuan sign, e.g. 58.0 gives "￥58.0".
		order_total_tv.setText("￥" + orderDetailsData.getMoney());
		order_number_tv.setText("订单号:" + orderDetailsData.getOrder_no());
		order_time_tv.setText("创建时间:" + orderDetailsData.getCreate_time());
		order_man_tv.setText(orderDetailsData.getContact_man());
		order_name_tv.setText(orderDetailsData.getStore_name());
		String buyer_word = orderDetailsData.getRemark();
		// The remark row is hidden when the remark is null or empty.
		if (buyer_word != null && !buyer_word.equals("")) {
			buyer_word_tv.setVisibility(View.VISIBLE);
			buyer_word_tv.setText("买家留言：" + buyer_word);
		} else {
			buyer_word_tv.setVisibility(View.GONE);
		}
		orderServiceList = new ArrayList<OrderService>();
		// Replaces the fresh list with the server's list, which is used directly.
		orderServiceList = orderDetailsData.getService_list();
		// The adapter is set only for a non-empty list, so an empty order leaves the list without
		// one.
		if (!orderServiceList.isEmpty()) {
			orderServiceAdapter = new OrderServiceAdapter(PayAfterOrderDetailActivity.this, orderServiceList);
			order_service_lv.setAdapter(orderServiceAdapter);
		}
	}

	// 添加动作 按钮和动作
	public void addButtonAndAction(final OrderDetailsData orderDetailsData, LinearLayout add_button_ll) {
		// Works on its parameters, which shadow the fields of the same names; initDetailsView
		// passes those fields.
		if (orderDetailsData != null) {
			// One button per btn_list entry, added in list order.
			for (int j = 0; j < orderDetailsData.getBtn_list().size(); j++) {
				final OrderButton orderButton = orderDetailsData.getBtn_list().get(j);
				Button button = new Button(this);
				// Sizes are scaled by sScale; with sScale 2.0 the right margin is 20 px and the
				// padding is 16 px by 10 px.
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.setMargins(0, 0, (int) (10 * HzdApplication.sScale), 0);
				button.setBackgroundResource(R.drawable.shape_smallcorner_yellow_button);
				button.setPadding((int) (8 * HzdApplication.sScale), (int) (5 * HzdApplication.sScale), (int) (8 * HzdApplication.sScale),
						(int) (5 * HzdApplication.sScale));
				button.setTextColor(Color.parseColor("#FFFFFF"));
				button.setLayoutParams(lp);
				button.setText(orderButton.getName());
				button.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Each id from 1 to 9 maps to one action; any other id makes a button that
						// does nothing.
						if (orderButton.getId() == 1) {// 联系卖家
							PublicUtils.showCallDialog(PayAfterOrderDetailActivity.this, orderDetailsData.getStore_id().toString(), orderDetailsData.getStore_phone());
						} else if (orderButton.getId() == 2) {// 取消订单
							cancelOrders();
						} else if (orderButton.getId() == 3) {// 删除订单
							deleteOrders();
						} else if (orderButton.getId() == 4) {// 付款
							// Payment gets the money and order_no as strings and order_id as an
							// Integer extra; this screen then closes.
							startActivity(new Intent(PayAfterOrderDetailActivity.this, SelectPaymentActivity.class).putExtra("moneyTotal", "" + orderDetailsData.getMoney())
									.putExtra("order_no", orderDetailsData.getOrder_no()).putExtra("order_id", order_id));
							finish();
						} else if (orderButton.getId() == 5) {// 完成订单
							completeOrders();
						} else if (orderButton.getId() == 6) {// 添加评论
							// Here order_id is sent as a string, unlike the Integer extra sent to
							// payment.
							startActivity(new Intent(PayAfterOrderDetailActivity.this, OrderAddCommentActivity.class).putExtra("store_id", "" + orderDetailsData.getStore_id())
									.putExtra("order_id", "" + String.valueOf(order_id)));
							finish();
						} else if (orderButton.getId() == 7) {
							// Opens the store home with status 1 and closes this screen.
							startActivity(new Intent(PayAfterOrderDetailActivity.this, MerchantHomeActivity.class).putExtra("store_id", "" + orderDetailsData.getStore_id()).putExtra(
									"status", 1));// 跳转商铺首页
							finish();
						} else if (orderButton.getId() == 8) {// 去服务
							goService();
						} else if (orderButton.getId() == 9) {// 联系买家
							// Same dial confirmation as the call row's buyer branch.
							DialogUtil.showPublicDialog(PayAfterOrderDetailActivity.this, "是否拨打买家电话？", true, new DialogUtil.DialogBack() {
								@Override
								public void clickOK() {
									Intent phoneIntent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + orderDetailsData.getContact_phone()));
									phoneIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									startActivity(phoneIntent);
								}

								@Override
								public void clickNO() {

								}
							});
						}
					}
				});
				// The container is not cleared first, so every call adds another full set of
				// buttons.
				add_button_ll.addView(button);
			}
		}
	}

	// ======订单服务适配器
	public class OrderServiceAdapter extends BaseListAdapter<OrderService> {

		/**
		 * Holds the service list for the list view.
		 */
		public OrderServiceAdapter(Context pContext, List<OrderService> pData) {
			super(pContext, pData);
		}

		@Override
		public View bindView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused; a new row is inflated only when none is passed in.
			if (convertView == null) {
				// Inflated with no parent, so the row's own layout parameters come from the list
				// view.
				convertView = mInflater.inflate(R.layout.listitem_order_service_list, null);
			}
			ImageView service_head_img = ViewHolder.get(convertView, R.id.service_head_img);
			TextView service_name_tv = ViewHolder.get(convertView, R.id.service_name_tv);
			TextView service_price_tv = ViewHolder.get(convertView, R.id.service_price_tv);
			TextView service_total_tv = ViewHolder.get(convertView, R.id.service_total_tv);
			// The item is taken from the adapter's list at the given position.
			OrderService os = getList().get(position);
			// The logo loads through the shared ImageLoader with the app-wide display options.
			ImageLoader.getInstance().displayImage(os.getLogo(), service_head_img, HzdApplication.options);
			service_name_tv.setText(os.getName());
			service_price_tv.setText("￥" + os.getPrice());
			// The count is shown after an "x", e.g. 2 gives "x2".
			service_total_tv.setText("x" + os.getCount());
			// The same row view is returned so the list view can recycle it.
			return convertView;
		}
	}

	/**
	 * Opens the order list and closes this screen, the same path as the back key.
	 */
	public void back(View v) {
		startActivity(new Intent(this, PersonCenterOrdersActivity.class));
		finish();
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed finishes the activity; the order list is still started afterwards.
		super.onBackPressed();
		startActivity(new Intent(this, PersonCenterOrdersActivity.class));
		finish();
	}

	public void showToast(String msg) {
		// The Toast is built and centered on first use, and later calls only change its text.
		if (toast == null) {
			toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
		} else {
			toast.setText(msg);
		}
		// Each call shows the toast again, so a new message stays visible for another long
		// duration.
		toast.show();
	}

	public void showProgressBar(boolean show, String message) {
		// Shows the dialog with the given message; the hide path ignores the message.
		if (show) {
			mProgressDialog.setMessage(message);
			mProgressDialog.show();
		} else {
			if (mProgressDialog != null) {
				// The dialog is dismissed; the same instance can still be shown again by the
				// next action.
				mProgressDialog.dismiss();
			}
		}
	}
}
