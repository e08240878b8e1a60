/*
 * Loads one order's details from the server and lets the user act on it through buttons the server
 * lists for that order. onCreate binds the views, then initData reads the order id and store flag
 * from the intent and calls orders(). That request's decrypted reply is mapped into
 * orderDetailsData and drawn by initDetailsView, which also builds one button per entry in the
 * order's button list. Every request in the class builds a JSON body with target_api, token and
 * order_id, encrypts and URL-encodes it, and posts it with the session id and IV. On status 1,
 * each action other than the detail fetch posts a ReflashEvent and closes the activity.
 */
package com.dradario.hzd.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradario.hzd.BaseFragmentActivity;
import com.dradario.hzd.HzdApplication;
import com.dradario.hzd.R;
import com.dradario.hzd.models.OrderButton;
import com.dradario.hzd.models.OrderDetailsData;
import com.dradario.hzd.models.OrderService;
import com.dradario.hzd.utils.DialogUtil;
import com.dradario.hzd.utils.HttpRequest;
import com.dradario.hzd.utils.LogUtil;
import com.dradario.hzd.utils.PublicUtils;
import com.dradario.hzd.utils.StringUtils;
import com.dradario.hzd.utils.event.ReflashEvent;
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
 * Registered as the click listener only for the contact row; the generated action buttons get
 * their own anonymous listeners.
 */
public class OrderDetailsActivity extends BaseFragmentActivity implements View.OnClickListener {

	private TextView order_stauts_tv;
	private TextView order_name_tv;
	private TextView order_phone_tv;
	private TextView order_address_tv;
	private TextView order_total_tv;
	private LinearLayout order_call_ll;
	private TextView order_number_tv;
	private TextView order_time_tv;
	private TextView buyer_word_tv;
	private TextView order_moneyback_reason_tv;
	private ListViewForScrollView order_service_lv;
	private TextView order_man_tv;
	private LinearLayout add_button_ll;
	private TextView call_tv;

	/**
	 * Created once, in initDetailsView, and only when the order has at least one service line.
	 */
	private OrderServiceAdapter orderServiceAdapter;
	private List<OrderService> orderServiceList;
	/**
	 * Stays null until the detail request returns status 1 and mapping succeeds; onClick checks it
	 * so tapping the contact row before then does nothing.
	 */
	private OrderDetailsData orderDetailsData;
	/**
	 * Left null when the intent has no "order_id" extra, in which case no request is sent and no
	 * buttons are built.
	 */
	private Integer order_id;// 订单唯一标识
	/**
	 * Store mode, read from the "isStore" extra; it sets is_shop in the detail request, the mode
	 * passed to the status text helper, and the contact row label.
	 */
	private boolean isStore = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView must run before initData, because initData attaches the click listener to a
		// view found there.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_details);
		initView();
		initData();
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
		order_moneyback_reason_tv = (TextView) findViewById(R.id.order_moneyback_reason_tv);
		order_service_lv = (ListViewForScrollView) findViewById(R.id.order_service_lv);
		order_man_tv = (TextView) findViewById(R.id.order_man_tv);
		add_button_ll = (LinearLayout) findViewById(R.id.add_button_ll);
		call_tv = (TextView) findViewById(R.id.call_tv);
	}

	/**
	 * Sets the title bar first, then fetches details only when the intent carries an order id, so
	 * an activity opened without one shows an empty layout.
	 */
	private void initData() {
		initTopBarForLeft(getResources().getString(
				R.string.order_details_title));
		order_call_ll.setOnClickListener(this);
		if (getIntent().hasExtra("order_id")) {
			order_id = getIntent().getIntExtra("order_id", 0);
			isStore = getIntent().getBooleanExtra("isStore", false);
			orders();
		}
	}

	/**
	 * 获取订单详情
	 * */
	private void orders() {
		// Form fields for the post: the session id, the IV and the encrypted, URL-encoded JSON
		// body.
		Map<String, Object> params = new HashMap<String, Object>();
		JSONObject json = new JSONObject();
		try {
			json.put("target_api",
					"http://203.0.113.10:8084/e/v/order/detail2");
			json.put("token", HzdApplication.getInstance().getUsers()
					.getToken());
			json.put("order_id", order_id);
			// is_shop is 1 in store mode and 0 otherwise, so the server knows which side's view of
			// the order to return.
			if (isStore) {
				json.put("is_shop", 1);
			} else {
				json.put("is_shop", 0);
			}
			// The JSON body is encrypted by the shared ClientEncryptionPolicy instance and then
			// URL-encoded as UTF-8; the IV sent beside it is read from that same instance right
			// after encrypting.
			String edata1 = URLEncoder.encode(ClientEncryptionPolicy
					.getInstance().encrypt(json), "utf-8");
			params.put("security_session_id",
					HzdApplication.getSession_id());
			params.put("iv", ClientEncryptionPolicy.getInstance().getIV());
			params.put("data", edata1);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		LogUtil.e("ME", order_id + "订单详情");
		// The same address is sent twice: inside the encrypted body as target_api and as the
		// actual post address.
		HttpRequest.post(params, "http://203.0.113.10:8084/e/v/order/detail2", new RequestJsonHandler() {
			@Override
			public void onRequestFinish(JsonData jsonData) {
				try {
					// The reply carries its own "data" and "iv" fields; optString returns an empty
					// string when a field is missing, and decryption of that then fails into the
					// catch below.
					String jiemihou = ClientEncryptionPolicy.getInstance()
							.decrypt(jsonData.optString("data"),
									jsonData.optString("iv"));
					JSONObject result = new JSONObject(jiemihou);
					// "data" is read before the status is checked. A reply without a "data" object
					// throws into the catch, which shows the server error message.
					JSONObject data = result.getJSONObject("data");

					LogUtil.e("ME", result.toString() + "订单详情");
					// The handshake check on the status takes precedence over status 1: when it
					// matches, only a "requesting data" toast is shown and nothing is drawn.
					if (PublicUtils.shakeHandCheck(result.getInt("status"))) {
						showToast("请求数据中...");
					} else if (result.getInt("status") == 1) {
						// Status 1: the "data" object is re-serialised and mapped onto
						// OrderDetailsData by the application's shared object mapper, and the
						// screen is filled only if that yields an object.
						orderDetailsData = HzdApplication.getInstance().mObjectMapper
								.readValue(data.toString(),
										OrderDetailsData.class);
						if (orderDetailsData != null) {
							initDetailsView();
						}
					} else {
						// Any other status shows the server's own message from data.text; a
						// missing "text" throws into the catch and becomes the generic error
						// toast.
						showToast(data.getString("text"));
					}
				} catch (Exception e) {
					e.printStackTrace();
					showToast(getResources().getString(
							R.string.server_error_please_aggin_later));
				}
			}

			@Override
			public void onRequestFail(FailData failData) {
				super.onRequestFail(failData);
				showToast(getResources().getString(
						R.string.server_error_please_aggin_later));
				Log.i("ME", failData.getErrorType() + "失败");
			};

		});
	}

	/**
	 * 取消订单
	 * */
	private void cancelOrders() {
		Map<String, Object> params = new HashMap<String, Object>();
		JSONObject json = new JSONObject();
		try {
			json.put("target_api",
					"http://203.0.113.10:8084/e/v/order/cancel");
			json.put("token", HzdApplication.getInstance().getUsers()
					.getToken());
			json.put("order_id", order_id);
			String edata1 = URLEncoder.encode(ClientEncryptionPolicy
					.getInstance().encrypt(json), "utf-8");
			params.put("security_session_id",
					HzdApplication.getSession_id());
			params.put("iv", ClientEncryptionPolicy.getInstance().getIV());
			params.put("data", edata1);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// The progress bar is shown before posting and hidden first thing in both callbacks, so it
		// is dismissed whether the reply parses or not.
		showProgressBar(true, "操作中...");
		HttpRequest.post(params, "http://203.0.113.10:8084/e/v/order/cancel", new RequestJsonHandler() {

			@Override
			public void onRequestFinish(JsonData jsonData) {
				showProgressBar(false);
				try {
					String jiemihou = ClientEncryptionPolicy.getInstance()
							.decrypt(jsonData.optString("data"),
									jsonData.optString("iv"));
					JSONObject result = new JSONObject(jiemihou);
					JSONObject data = result.getJSONObject("data");

					LogUtil.e("ME", result.toString() + "取消订单");
					if (PublicUtils.shakeHandCheck(result.getInt("status"))) {
						showToast("请求数据中...");
					} else if (result.getInt("status") == 1) {
						showToast("操作成功!");
						// sendMessage runs before finish so other screens listening on the
						// EventBus get the refresh signal while this one closes.
						sendMessage();
						finish();
					} else {
						showToast(data.getString("text"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onRequestFail(FailData failData) {
				super.onRequestFail(failData);
				showProgressBar(false);
				showToast(getResources().getString(
						R.string.server_error_please_aggin_later));
				Log.i("result", failData.getErrorType() + "失败");
			}
		});
	}

	/**
	 * 完成订单
	 * */
	private void completeOrders() {
		// Same flow as cancelOrders, posting to the order finish endpoint.
		Map<String, Object> params = new HashMap<String, Object>();
		JSONObject json = new JSONObject();
		try {
			json.put("target_api",
					"http://203.0.113.10:8084/e/v/order/finish");
			json.put("token", HzdApplication.getInstance().getUsers()
					.getToken());
			json.put("order_id", order_id);
			String edata1 = URLEncoder.encode(ClientEncryptionPolicy
					.getInstance().encrypt(json), "utf-8");
			params.put("security_session_id",
					HzdApplication.getSession_id());
			params.put("iv", ClientEncryptionPolicy.getInstance().getIV());
			params.put("data", edata1);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		showProgressBar(true, "操作中...");
		HttpRequest.post(params, "http://203.0.113.10:8084/e/v/order/finish", new RequestJsonHandler() {

			@Override
			public void onRequestFinish(JsonData jsonData) {
				showProgressBar(false);
				try {
					String jiemihou = ClientEncryptionPolicy.getInstance()
							.decrypt(jsonData.optString("data"),
									jsonData.optString("iv"));
					JSONObject result = new JSONObject(jiemihou);
					JSONObject data = result.getJSONObject("data");

					LogUtil.e("ME", result.toString() + "完成订单");
					if (PublicUtils.shakeHandCheck(result.getInt("status"))) {
						showToast("请求数据中...");
					} else if (result.getInt("status") == 1) {
						showToast("操作成功!");
						sendMessage();
						finish();
					} else {
						showToast(data.getString("text"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onRequestFail(FailData failData) {
				super.onRequestFail(failData);
				showProgressBar(false);
				showToast(getResources().getString(
						R.string.server_error_please_aggin_later));
				Log.i("ME", failData.getErrorType() + "失败");
			}
		});
	}

	/**
	 * 完成活动订单
	 * */
	private void completeHuodongOrders() {
		// Sends exactly the same finish request as completeOrders; it differs only in what happens
		// on success, where it also opens HuodongPastListActivity.
		Map<String, Object> params = new HashMap<String, Object>();
		JSONObject json = new JSONObject();
		try {
			json.put("target_api",
					"http://203.0.113.10:8084/e/v/order/finish");
			json.put("token", HzdApplication.getInstance().getUsers()
					.getToken());
			json.put("order_id", order_id);
			String edata1 = URLEncoder.encode(ClientEncryptionPolicy
					.getInstance().encrypt(json), "utf-8");
			params.put("security_session_id",
					HzdApplication.getSession_id());
			params.put("iv", ClientEncryptionPolicy.getInstance().getIV());
			params.put("data", edata1);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		showProgressBar(true, "操作中...");
		HttpRequest.post(params, "http://203.0.113.10:8084/e/v/order/finish", new RequestJsonHandler() {

			@Override
			public void onRequestFinish(JsonData jsonData) {
				showProgressBar(false);
				try {
					String jiemihou = ClientEncryptionPolicy.getInstance()
							.decrypt(jsonData.optString("data"),
									jsonData.optString("iv"));
					JSONObject result = new JSONObject(jiemihou);
					JSONObject data = result.getJSONObject("data");

					LogUtil.e("ME", result.toString() + "完成订单");
					if (PublicUtils.shakeHandCheck(result.getInt("status"))) {
						showToast("请求数据中...");
					} else if (result.getInt("status") == 1) {
						showToast("操作成功!");
						sendMessage();
						// The past-activity list is started before finish, so it opens in place of
						// this screen.
						startActivity(new Intent(OrderDetailsActivity.this,
								HuodongPastListActivity.class));
						finish();
					} else {
						showToast(data.getString("text"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onRequestFail(FailData failData) {
				super.onRequestFail(failData);
				showProgressBar(false);
				showToast(getResources().getString(
						R.string.server_error_please_aggin_later));
				Log.i("ME", failData.getErrorType() + "失败");
			}
		});
	}

	/**
	 * 删除订单
	 * */
	private void deleteOrders() {
		// Same flow as cancelOrders, posting to the order delete endpoint.
		Map<String, Object> params = new HashMap<String, Object>();
		JSONObject json = new JSONObject();
		try {
			json.put("target_api",
					"http://203.0.113.10:8084/e/v/order/delete");
			json.put("token", HzdApplication.getInstance().getUsers()
					.getToken());
			json.put("order_id", order_id);
			String edata1 = URLEncoder.encode(ClientEncryptionPolicy
					.getInstance().encrypt(json), "utf-8");
			params.put("security_session_id",
					HzdApplication.getSession_id());
			params.put("iv", ClientEncryptionPolicy.getInstance().getIV());
			params.put("data", edata1);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		showProgressBar(true, "操作中...");
		HttpRequest.post(params, "http://203.0.113.10:8084/e/v/order/delete", new RequestJsonHandler() {

			@Override
			public void onRequestFinish(JsonData jsonData) {
				showProgressBar(false);
				try {
					String jiemihou = ClientEncryptionPolicy.getInstance()
							.decrypt(jsonData.optString("data"),
									jsonData.optString("iv"));
					JSONObject result = new JSONObject(jiemihou);
					JSONObject data = result.getJSONObject("data");
					LogUtil.e("ME", result.toString() + "删除订单");
					if (PublicUtils.shakeHandCheck(result.getInt("status"))) {
						showToast("请求数据中...");
					} else if (result.getInt("status") == 1) {
						showToast("操作成功!");
						sendMessage();
						finish();
					} else {
						showToast(data.getString("text"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onRequestFail(FailData failData) {
				super.onRequestFail(failData);
				showProgressBar(false);
				showToast(getResources().getString(
						R.string.server_error_please_aggin_later));
				LogUtil.i("ME", failData.getErrorType() + "失败");
			}
		});
	}

	/**
	 * 去服务
	 * */
	private void goService() {
		// Same flow as cancelOrders, posting to the service manager's "go" endpoint; it is reached
		// from button id 8.
		Map<String, Object> params = new HashMap<String, Object>();
		JSONObject json = new JSONObject();
		try {
			json.put("target_api",
					"http://203.0.113.10:8084/e/v/personal/smgr/order/go");
			json.put("token", HzdApplication.getInstance().getUsers()
					.getToken());
			json.put("order_id", order_id);
			String edata1 = URLEncoder.encode(ClientEncryptionPolicy
					.getInstance().encrypt(json), "utf-8");
			params.put("security_session_id",
					HzdApplication.getSession_id());
			params.put("iv", ClientEncryptionPolicy.getInstance().getIV());
			params.put("data", edata1);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		showProgressBar(true, "操作中...");
		HttpRequest.post(params, "http://203.0.113.10:8084/e/v/personal/smgr/order/go", new RequestJsonHandler() {

			@Override
			public void onRequestFinish(JsonData jsonData) {
				showProgressBar(false);
				try {
					String jiemihou = ClientEncryptionPolicy.getInstance()
							.decrypt(jsonData.optString("data"),
									jsonData.optString("iv"));
					JSONObject result = new JSONObject(jiemihou);
					JSONObject data = result.getJSONObject("data");
					LogUtil.e("ME", result.toString() + "去服务了");

					if (PublicUtils.shakeHandCheck(result.getInt("status"))) {
						showToast("请求数据中...");
					} else if (result.getInt("status") == 1) {
						showToast("操作成功!");
						sendMessage();
						finish();
					} else {
						showToast(data.getString("text"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onRequestFail(FailData failData) {
				super.onRequestFail(failData);
				showProgressBar(false);
				showToast(getResources().getString(
						R.string.server_error_please_aggin_later));
				LogUtil.e("ME", failData.getErrorType() + "失败");
			}
		});
	}

	/* 店家处理退款 agree_type 0 无法退款 1 退款 */
	private void moneyBackDO(Integer order_id, String shop_id, int agree_type,
			String noagreeRefundReason) {
		// The order_id parameter shadows the field of the same name. When agree_type is 1 the
		// reason is not sent at all, so the empty string passed for an approval never reaches the
		// server. No progress bar is shown for this request.
		Map<String, Object> params = new HashMap<String, Object>();
		JSONObject json = new JSONObject();
		try {
			json.put("target_api",
					"http://203.0.113.10:8084/e/v/order/refundAudit");
			json.put("token", HzdApplication.getInstance().getUsers()
					.getToken());
			json.put("order_id", order_id);
			json.put("shop_id", shop_id);
			json.put("agree_type", agree_type);
			if (agree_type == 0) {
				json.put("noagreeRefundReason", noagreeRefundReason);
			}
			String edata1 = URLEncoder.encode(ClientEncryptionPolicy
					.getInstance().encrypt(json), "utf-8");
			params.put("security_session_id",
					HzdApplication.getSession_id());
			params.put("iv", ClientEncryptionPolicy.getInstance().getIV());
			params.put("data", edata1);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		HttpRequest.post(params, "http://203.0.113.10:8084/e/v/order/refundAudit", new RequestJsonHandler() {

			@Override
			public void onRequestFinish(JsonData jsonData) {
				try {
					String jiemihou = ClientEncryptionPolicy.getInstance()
							.decrypt(jsonData.optString("data"),
									jsonData.optString("iv"));
					JSONObject result = new JSONObject(jiemihou);
					JSONObject data = result.getJSONObject("data");
					LogUtil.e("ME", result.toString() + "完成订单");
					if (PublicUtils.shakeHandCheck(result.getInt("status"))) {
					}
					// Status 1 counts as success: the refresh event is posted and the screen
					// closes; anything else shows the server's text.
					if (result.getInt("status") == 1) {
						showToast("操作成功!");
						sendMessage();
						finish();
					} else {
						showToast(data.getString("text"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onRequestFail(FailData failData) {
				super.onRequestFail(failData);
				showToast(getResources().getString(
						R.string.server_error_please_aggin_later));
				Log.e("ME", failData.getErrorType() + "失败");
			}
		});
	}

	/* 普通用户申请退款 */
	private void applyMoneyBack(String order_id, String refund_reason) {
		// Takes the order id already converted to a string by the caller. The body adds
		// refund_reason to the usual fields, and no progress bar is shown.
		Map<String, Object> params = new HashMap<String, Object>();
		JSONObject json = new JSONObject();
		try {
			json.put("target_api",
					"http://203.0.113.10:8084/e/v/order/refundApply");
			json.put("token", HzdApplication.getInstance().getUsers()
					.getToken());
			json.put("order_id", order_id);
			json.put("refund_reason", refund_reason);
			String edata1 = URLEncoder.encode(ClientEncryptionPolicy
					.getInstance().encrypt(json), "utf-8");
			params.put("security_session_id",
					HzdApplication.getSession_id());
			params.put("iv", ClientEncryptionPolicy.getInstance().getIV());
			params.put("data", edata1);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		HttpRequest.post(params, "http://203.0.113.10:8084/e/v/order/refundApply", new RequestJsonHandler() {

			@Override
			public void onRequestFinish(JsonData jsonData) {
				try {
					String jiemihou = ClientEncryptionPolicy.getInstance()
							.decrypt(jsonData.optString("data"),
									jsonData.optString("iv"));
					JSONObject result = new JSONObject(jiemihou);
					JSONObject data = result.getJSONObject("data");
					LogUtil.e("ME", result.toString() + "请求退款");
					if (PublicUtils.shakeHandCheck(result.getInt("status"))) {
					}
					if (result.getInt("status") == 1) {
						showToast("操作成功!");
						sendMessage();
						finish();
					} else {
						showToast(data.getString("text"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onRequestFail(FailData failData) {
				super.onRequestFail(failData);
				showToast(getResources().getString(
						R.string.server_error_please_aggin_later));
				Log.i("result", failData.getErrorType() + "失败");
			}
		});
	}

	/* 请求平台介入 */
	private void changeOrderStatus(String order_id, String shop_id) {
		// Sends the order id and shop id, both as strings, to the refund-help endpoint. Its reply
		// handler has no handshake branch: only status 1 or the server's text.
		Map<String, Object> params = new HashMap<String, Object>();
		JSONObject json = new JSONObject();
		try {
			json.put("target_api",
					"http://203.0.113.10:8084/e/v/order/refundForHelp");
			json.put("token", HzdApplication.getInstance().getUsers()
					.getToken());
			json.put("order_id", order_id);
			json.put("shop_id", shop_id);
			String edata1 = URLEncoder.encode(ClientEncryptionPolicy
					.getInstance().encrypt(json), "utf-8");
			params.put("security_session_id",
					HzdApplication.getSession_id());
			params.put("iv", ClientEncryptionPolicy.getInstance().getIV());
			params.put("data", edata1);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		HttpRequest.post(params, "http://203.0.113.10:8084/e/v/order/refundForHelp", new RequestJsonHandler() {

			@Override
			public void onRequestFinish(JsonData jsonData) {
				try {
					String jiemihou = ClientEncryptionPolicy.getInstance()
							.decrypt(jsonData.optString("data"),
									jsonData.optString("iv"));
					JSONObject result = new JSONObject(jiemihou);
					JSONObject data = result.getJSONObject("data");
					LogUtil.e("ME", result.toString() + "平台介入");
					if (result.getInt("status") == 1) {
						showToast("操作成功!");
						sendMessage();
						finish();
					} else {
						showToast(data.getString("text"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onRequestFail(FailData failData) {
				super.onRequestFail(failData);
				showToast(getResources().getString(
						R.string.server_error_please_aggin_later));
				Log.i("result", failData.getErrorType() + "失败");
			}
		});
	}

	/**
	 * Posts a ReflashEvent carrying true on the default EventBus; this class only sends the event
	 * and does not subscribe to it.
	 */
	public void sendMessage() {
		EventBus.getDefault().post(new ReflashEvent(true));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.order_call_ll:// 联系卖家或买家
			if (orderDetailsData != null) {
				// The branch is chosen by the label's current text: initDetailsView switches it to
				// the buyer label in store mode, so store users reach the buyer dialer and other
				// users reach the seller call dialog.
				if (call_tv.getText().equals("联系卖家")) {
					PublicUtils.showCallDialog(OrderDetailsActivity.this,
							orderDetailsData.getStore_id().toString(),
							orderDetailsData.getStore_phone());
				} else {
					DialogUtil.showPublicDialog(this, "是否拨打买家电话？", true,
							new DialogUtil.DialogBack() {

								@Override
								public void clickOK() {
									// ACTION_DIAL only opens the dialer with the buyer's contact
									// phone filled in; no call is placed until the user confirms
									// there.
									Intent intent = new Intent(
											Intent.ACTION_DIAL, Uri
													.parse("tel:"
															+ orderDetailsData
																	.getContact_phone()));
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									startActivity(intent);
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

	/**
	 * 初始化订单详情界面数据
	 */
	private void initDetailsView() {
		// The status text helper gets the status as a string, the refund apply status, and a mode
		// of 1 for store view or 0 otherwise.
		if (isStore) {
			StringUtils.type_to_word(order_stauts_tv, orderDetailsData
					.getStatus() + "", orderDetailsData
					.getRefund_apply_status(), 1);
		} else {
			StringUtils.type_to_word(order_stauts_tv, orderDetailsData
					.getStatus() + "", orderDetailsData
					.getRefund_apply_status(), 0);
		}
		if (isStore) {
			call_tv.setText("联系买家");
		}
		// Buttons are appended to the row, not replaced; since orders() runs once per creation,
		// the row is filled once.
		addButtonAndAction(orderDetailsData, add_button_ll);
		order_phone_tv.setText(orderDetailsData.getContact_phone());
		order_address_tv.setText(orderDetailsData.getAddress());
		// The amount is shown with a yuan sign prefix, for example a money value of 25.5 becomes
		// "￥25.5".
		order_total_tv.setText("￥" + orderDetailsData.getMoney() + "");
		order_number_tv.setText("订单号:" + orderDetailsData.getOrder_no());
		order_time_tv.setText("创建时间:" + orderDetailsData.getCreate_time());
		order_man_tv.setText(orderDetailsData.getContact_man());
		order_name_tv.setText(orderDetailsData.getStore_name());
		String buyer_word = orderDetailsData.getRemark();
		// The buyer's note row is shown only when the remark is non-null and non-empty; otherwise
		// it is removed from layout with GONE.
		if (buyer_word != null && !buyer_word.equals("")) {
			buyer_word_tv.setVisibility(View.VISIBLE);
			buyer_word_tv.setText("买家留言：" + buyer_word);
		} else {
			buyer_word_tv.setVisibility(View.GONE);
		}
		// The refund reason row is made visible for any refund apply status other than -1; for -1
		// it keeps whatever visibility the layout gives it.
		if (orderDetailsData.getRefund_apply_status() != -1) {
			order_moneyback_reason_tv.setVisibility(View.VISIBLE);
			order_moneyback_reason_tv.setText("退款原因："
					+ orderDetailsData.getRefund_reason());
		}
		// The new empty list is replaced at once by the order's own service list, and the adapter
		// is created only if that list has items.
		orderServiceList = new ArrayList<OrderService>();
		orderServiceList = orderDetailsData.getService_list();
		if (!orderServiceList.isEmpty()) {
			orderServiceAdapter = new OrderServiceAdapter(this, orderServiceList);
			order_service_lv.setAdapter(orderServiceAdapter);
		}
	}

	/**
	 * List adapter that draws one row per ordered service: its logo, name, unit price and
	 * quantity.
	 */
	public class OrderServiceAdapter extends BaseListAdapter<OrderService> {
		public OrderServiceAdapter(Context context, List<OrderService> list) {
			super(context, list);
		}

		@Override
		public View bindView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused as is; a new row is inflated with no parent, so it receives
			// its layout params from the list view.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.listitem_order_service_list, null);
			}
			ImageView service_head_img = ViewHolder.get(convertView,
					R.id.service_head_img);
			TextView service_name_tv = ViewHolder.get(convertView,
					R.id.service_name_tv);
			TextView service_price_tv = ViewHolder.get(convertView,
					R.id.service_price_tv);
			TextView service_total_tv = ViewHolder.get(convertView,
					R.id.service_total_tv);
			OrderService os = getList().get(position);
			// The logo is loaded by Universal Image Loader into the row's image view, using the
			// application's shared display options.
			ImageLoader.getInstance().displayImage(os.getLogo(),
					service_head_img, HzdApplication.options);
			service_name_tv.setText(os.getName());
			service_price_tv.setText("￥" + os.getPrice());
			// The quantity is shown with an "x" prefix, for example a count of 3 becomes "x3".
			service_total_tv.setText("x" + os.getCount());
			return convertView;
		}
	}

	/** 初始化订单状态与控制按钮 */
	public void addButtonAndAction(final OrderDetailsData orderDetailsData,
			LinearLayout add_button_ll) {
		// Both parameters shadow the fields of the same names; the listeners below capture these
		// parameters, marked final for that purpose.
		if (orderDetailsData != null) {
			// One button is built per entry in the server's button list, in list order, and each
			// is appended to the row at the end of the loop.
			for (int j = 0; j < orderDetailsData.getBtn_list().size(); j++) {
				final OrderButton orderButton = orderDetailsData.getBtn_list().get(
						j);
				Button button = new Button(this);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				// Sizes are scaled by HzdApplication.sScale: with an sScale of 2, the right margin
				// is 20 pixels and the padding is 16 by 10 pixels.
				lp.setMargins(0, 0, (int) (10 * HzdApplication.sScale), 0);
				button.setBackgroundResource(R.drawable.shape_smallcorner_yellow_button);
				button.setPadding((int) (8 * HzdApplication.sScale),
						(int) (5 * HzdApplication.sScale),
						(int) (8 * HzdApplication.sScale),
						(int) (5 * HzdApplication.sScale));
				button.setTextColor(Color.parseColor("#FFFFFF"));
				button.setLayoutParams(lp);
				button.setText(orderButton.getName());
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The button's numeric id alone chooses the action; ids outside 1 to 14
						// produce a button that does nothing when tapped.
						if (orderButton.getId() == 1) {// 联系卖家
							PublicUtils.showCallDialog(OrderDetailsActivity.this,
									orderDetailsData.getStore_id().toString(),
									orderDetailsData.getStore_phone());
						} else if (orderButton.getId() == 2) {// 取消订单
							cancelOrders();
						} else if (orderButton.getId() == 3) {// 删除订单
							deleteOrders();
						} else if (orderButton.getId() == 4) {// 立即支付
							// Payment passes the amount as a string, the order number and the
							// integer order id to SelectPaymentActivity, then closes this screen.
							startActivity(new Intent(
									OrderDetailsActivity.this,
									SelectPaymentActivity.class)
									.putExtra(
											"moneyTotal",
											orderDetailsData.getMoney() + "")
									.putExtra("order_no",
											orderDetailsData.getOrder_no())
									.putExtra("order_id", order_id));
							finish();
						} else if (orderButton.getId() == 5) {// 确认完成
							completeOrders();
						} else if (orderButton.getId() == 6) {// 去评价
							// Review passes both the store id and the order id as strings, then
							// closes this screen.
							startActivity(new Intent(
									OrderDetailsActivity.this,
									OrderAddCommentActivity.class)
									.putExtra(
											"store_id",
											orderDetailsData.getStore_id() + "")
									.putExtra("order_id", order_id + ""));
							finish();
						} else if (orderButton.getId() == 7) {// 进入店铺
							// Opens the store page with status 1 and closes this screen.
							startActivity(new Intent(
									OrderDetailsActivity.this,
									MerchantHomeActivity.class).putExtra(
									"store_id", orderDetailsData.getStore_id()
											+ "").putExtra("status", 1));
							finish();
						} else if (orderButton.getId() == 8) {// 去服务
							goService();
						} else if (orderButton.getId() == 9) {// 联系买家

							DialogUtil.showPublicDialog(OrderDetailsActivity.this,
									"是否拨打买家电话？", true, new DialogUtil.DialogBack() {

										@Override
										public void clickOK() {
											Intent intent = new Intent(
													Intent.ACTION_DIAL,
													Uri.parse("tel:"
															+ orderDetailsData
																	.getContact_phone()));
											intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											startActivity(intent);
										}

										@Override
										public void clickNO() {
										}
									});
						} else if (orderButton.getId() == 10) {// 确定完成活动订单
							completeHuodongOrders();
						} else if (orderButton.getId() == 11) {// 申请退款
							// The reason string returned by the refund reason dialog is sent with
							// the order id, converted to a string, to applyMoneyBack.
							DialogUtil.chooseMoneyBackReasonDialog(
									OrderDetailsActivity.this,
									new DialogUtil.DialogStringBack() {

										@Override
										public void clickOK(String reason) {
											applyMoneyBack(order_id + "", reason);
										}

										@Override
										public void clickNO(String reason) {
											applyMoneyBack(order_id + "", reason);
										}
									});
						} else if (orderButton.getId() == 12) {// 同意退款
							// Approval uses the logged-in user's store id, not the store id from
							// the order details, and agree_type 1.
							moneyBackDO(
									order_id,
									HzdApplication.getInstance().getUsers().getStore_id(), 1,
									"");
						} else if (orderButton.getId() == 13) {// 拒绝退款
							// Rejection first asks for a reason in an edit dialog; confirming
							// sends it with agree_type 0, and cancelling sends nothing.
							DialogUtil.showUnMoneyBackEditDialog(
									OrderDetailsActivity.this,
									new DialogUtil.DialogStringBack() {

										@Override
										public void clickOK(String reason) {
											moneyBackDO(
													order_id,
													HzdApplication.getInstance().getUsers()
															.getStore_id(), 0,
													reason);
										}

										@Override
										public void clickNO(String reason) {
										}
									});
						} else if (orderButton.getId() == 14) {// 平台介入
							// Confirming opens the dialer with the fixed support number and sends
							// the platform intervention request in the same tap; cancelling does
							// neither.
							DialogUtil.showPublicDialog(OrderDetailsActivity.this,
									"确定联系客服吗？", true, new DialogUtil.DialogBack() {

										@Override
										public void clickOK() {
											Intent intent = new Intent(
													Intent.ACTION_DIAL, Uri
															.parse("tel:"
																	+ "4000000000"));
											intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											startActivity(intent);
											changeOrderStatus(order_id + "",
													orderDetailsData.getStore_id()
															+ "");
										}

										@Override
										public void clickNO() {
										}
									});
						}
					}
				});

				// Each button is appended after the previous one, so their left-to-right order
				// follows the server's list.
				add_button_ll.addView(button);
			}
		}
	}
}
