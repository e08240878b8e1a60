/*
 * Shows an order built on the previous screen, shows the user's default address, and submits the
 * order. initData reads the store id, the two totals, the service list and a map from service id
 * to count out of the intent extras. That map feeds both the list rows and the request body. The
 * EventBus registration made in initData lasts until onDestroy, and each AddressEvent redraws the
 * address block. Submitting runs through a network check, a default-address check and a confirm
 * dialog, then sends an encrypted POST; a reply with status 1 opens SelectPaymentActivity and
 * closes this screen.
 */
package com.dradario.hzd.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradario.hzd.BaseFragmentActivity;
import com.dradario.hzd.HzdApplication;
import com.dradario.hzd.R;
import com.dradario.hzd.models.Address;
import com.dradario.hzd.models.MerchantService;
import com.dradario.hzd.utils.DialogUtil;
import com.dradario.hzd.utils.HttpRequest;
import com.dradario.hzd.utils.LogUtil;
import com.dradario.hzd.utils.NetworkUtils;
import com.dradario.hzd.utils.PublicUtils;
import com.dradario.hzd.utils.event.AddressEvent;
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

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 确认订单
 */
public class ConfirmationOrderActivity extends BaseFragmentActivity implements View.OnClickListener {

	private ListViewForScrollView order_service_lv;

	private TextView service_total_tv;

	private TextView service_money_total_tv;

	private TextView no_address_tv;

	private LinearLayout address_ll;

	private TextView address_name_tv;

	private TextView address_tv;

	private TextView address_phone_tv;

	private Button submit_orders_btn;

	private EditText et_special;

	/**
	 * moneyTotal and serviceTotal are intent strings that are shown as they are, and moneyTotal is
	 * passed on to the payment screen.
	 */
	private String moneyTotal;
	private String serviceTotal;
	/**
	 * Set only from a successful submit reply and then put into the payment intent.
	 */
	private Integer order_id;

	private List<MerchantService> merchantServiceList;

	private OrderServiceAdapter orderServiceAdapter;

	/**
	 * Service id to count, kept as a string; both the adapter rows and submitOrders look it up by
	 * each service's getService_id().
	 */
	private HashMap<Integer, String> numberData;

	private String store_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_confirmation_order);
		// initView must run first, because initData sets listeners and text on the views it finds.
		initView();
		initData();
	}

	@Override
	protected void onDestroy() {
		// Matches the register call in initData, so the bus stops holding this activity after it
		// is destroyed.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	// 初始化界面
	private void initView() {
		order_service_lv = (ListViewForScrollView) findViewById(R.id.order_service_lv);
		service_total_tv = (TextView) findViewById(R.id.service_total_tv);
		service_money_total_tv = (TextView) findViewById(R.id.service_money_total_tv);
		no_address_tv = (TextView) findViewById(R.id.no_address_tv);
		submit_orders_btn = (Button) findViewById(R.id.submit_orders_btn);
		et_special = (EditText) findViewById(R.id.et_special);
		address_name_tv = (TextView) findViewById(R.id.address_name_tv);
		address_phone_tv = (TextView) findViewById(R.id.address_phone_tv);
		address_tv = (TextView) findViewById(R.id.address_tv);
		address_ll = (LinearLayout) findViewById(R.id.address_ll);
	}

	// 初始化数据
	private void initData() {
		// Registration lets onEventMainThread receive AddressEvent while the screen is alive.
		EventBus.getDefault().register(this);
		initTopBarForLeft(getResources().getString(R.string.confirmation_order_title));

		no_address_tv.setOnClickListener(this);
		submit_orders_btn.setOnClickListener(this);
		address_ll.setOnClickListener(this);

		// These empty collections are replaced at once by the intent extras below, so the adapter
		// relies on the serviceList extra being present.
		merchantServiceList = new ArrayList<MerchantService>();
		numberData = new HashMap<Integer, String>();

		store_id = getIntent().getStringExtra("store_id");
		moneyTotal = getIntent().getStringExtra("moneyTotal");
		serviceTotal = getIntent().getStringExtra("serviceTotal");
		merchantServiceList = (List<MerchantService>) getIntent().getSerializableExtra("serviceList");
		numberData = (HashMap<Integer, String>) getIntent().getSerializableExtra("numberData");
		orderServiceAdapter = new OrderServiceAdapter(this, merchantServiceList);

		// Runs before the list gets its adapter; it decides whether address_ll or no_address_tv is
		// visible.
		initAddress();

		order_service_lv.setAdapter(orderServiceAdapter);
		service_total_tv.setText("数量" + serviceTotal);
		service_money_total_tv.setText("￥" + moneyTotal);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// Both address views open AddressActivity with no result read back; the block updates only
		// when an AddressEvent arrives.
		case R.id.address_ll:
			Intent address_intent = new Intent(this, AddressActivity.class);
			startActivity(address_intent);
			break;
		case R.id.no_address_tv:
			Intent address_intent1 = new Intent(this, AddressActivity.class);
			startActivity(address_intent1);
			break;
		case R.id.submit_orders_btn:
			// The network is checked first, then the default address, and the confirm dialog only
			// appears after both pass.
			if (!NetworkUtils.isNetOpen(this)) {
				showToast(getResources().getString(R.string.no_network));
				return;
			}
			if (HzdApplication.getInstance().getUsers().getDefault_address() == null) {
				showToast("还没选择默认地址呢！");
				return;
			}

			// submitOrders runs only on the OK button; clickNO leaves the screen unchanged.
			DialogUtil.showPublicDialog(ConfirmationOrderActivity.this, "是否提交订单？", true, new DialogUtil.DialogBack() {

				@Override
				public void clickOK() {
					submitOrders();
				}

				@Override
				public void clickNO() {
				}
			});
			break;

		default:
			break;
		}
	}

	/**
	 * Builds the order JSON, encrypts it into params, hides the keyboard, shows progress and
	 * posts; the reply handler decrypts the response before it reads the status.
	 */
	private void submitOrders() {
		String encryptedData;
		Map<String,Object> params = new HashMap<String,Object>();
		JSONObject params1 = new JSONObject();
		try {
			// The encrypted payload names the same endpoint that the POST below is sent to.
			params1.put("target_api", "http://203.0.113.10:8084/e/v/order/submit");
			params1.put("token", HzdApplication.getInstance().getUsers().getToken());
			params1.put("address_id", HzdApplication.getInstance().getUsers().getDefault_address().getAddress_id());
			params1.put("remark", et_special.getText().toString().equals("")?"":et_special.getText().toString());
			// A store_id that is not numeric throws here and jumps to the catch, so the encryption
			// and params steps below are skipped.
			params1.put("target_store_id", Integer.parseInt(store_id));

			JSONArray jsonArray=new JSONArray();
			// Adds one entry per service, in list order. For example, ids 5 and 8 with counts "2"
			// and "1" give [{"service_id":5,"count":"2"},{"service_id":8,"count":"1"}]; a service
			// with no map entry puts null, which org.json treats as removing "count".
			for (int i = 0; i < merchantServiceList.size(); i++) {
				MerchantService ms = merchantServiceList.get(i);
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("service_id", ms.getService_id());
				jsonObject.put("count", numberData.get(ms.getService_id()));
				jsonArray.put(i,jsonObject);
			}
			
			params1.put("service_list", jsonArray);
			
			// The whole JSON is encrypted, then URL-encoded, and sent with the session id and the
			// cipher's IV as plain form fields.
			encryptedData = ClientEncryptionPolicy.getInstance().encrypt(params1);
			encryptedData = URLEncoder.encode(encryptedData, "utf-8");
			params.put("security_session_id", HzdApplication.getSession_id());
			params.put("iv",ClientEncryptionPolicy.getInstance().getIV());
			params.put("data", encryptedData);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		LogUtil.e("result", params1.optJSONArray("service_list")+"提交订单");
		
		PublicUtils.hideSoftInput(ConfirmationOrderActivity.this);
		showProgressBar(true, "正在提交订单中...");
		HttpRequest.post(params, "http://203.0.113.10:8084/e/v/order/submit", new RequestJsonHandler() {
			@Override
			public void onRequestFinish(JsonData jsonData) {
				// The progress bar is hidden before parsing, so it clears even when the parsing
				// below throws.
				showProgressBar(false);
				try {
					// The reply is encrypted too and is decrypted with the iv that the reply
					// itself carries.
					String result = ClientEncryptionPolicy.getInstance().decrypt(jsonData.optString("data"), jsonData.optString("iv"));
					JSONObject joData = new JSONObject(result);
					// getJSONObject throws when "data" is missing, so such a reply ends in the
					// catch with the server-error toast, even before the status is checked.
					JSONObject dataData = joData.getJSONObject("data");
					LogUtil.e("result",joData.toString()+"提交订单");
					// The shakeHandCheck result is tested before status 1, and when it passes only
					// a toast is shown.
					if (PublicUtils.shakeHandCheck(joData.getInt("status")))
						showToast("请求数据中...");
					else if (joData.getInt("status") == 1) {
						showToast("提交订单成功!");
						order_id=dataData.getInt("order_id");
						Intent intent=new Intent(ConfirmationOrderActivity.this, SelectPaymentActivity.class);
						intent.putExtra("order_id", order_id);
						intent.putExtra("order_no", dataData.getString("order_no"));
						intent.putExtra("moneyTotal", moneyTotal);
						startActivity(intent);
						// Finishing means Back from the payment screen does not return to this
						// already submitted order.
						finish();
					} else {
						// Any other status shows the server's data.text message.
						showToast(dataData.getString("text"));
					}
				} catch (Exception e) {
					e.printStackTrace();
					showToast(getResources().getString(R.string.server_error_please_aggin_later));
				}
			}
			@Override
			public void onRequestFail(FailData failData) {
				// The progress bar is hidden and a generic error is shown; nothing is retried.
				super.onRequestFail(failData);
				showProgressBar(false);
				showToast(getResources().getString(R.string.server_error_please_aggin_later));
				Log.i("result", failData.getErrorType() + "失败");
			}
		});
	}

	/**
	 * Inner class so that bindView can read the activity's numberData for each row's count.
	 */
	public class OrderServiceAdapter extends BaseListAdapter<MerchantService> {
		public OrderServiceAdapter(Context context, List<MerchantService> list) {
			super(context, list);
		}

		@Override
		public View bindView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated only when no recycled view is passed in.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.listitem_order_service_list, null);
			}
			ImageView service_head_img = ViewHolder.get(convertView, R.id.service_head_img);
			TextView service_name_tv = ViewHolder.get(convertView, R.id.service_name_tv);
			TextView service_price_tv = ViewHolder.get(convertView, R.id.service_price_tv);
			TextView service_total_tv = ViewHolder.get(convertView, R.id.service_total_tv);

			MerchantService ms = (MerchantService) getList().get(position);
			String value = numberData.get(ms.getService_id());
			// A missing or empty count shows "0"; otherwise the count gets an "x" prefix, so "2"
			// shows as "x2".
			if (value == null || "".equals(value)) {
				service_total_tv.setText("0");
			} else {
				service_total_tv.setText("x"+value.toString());
			}

			ImageLoader.getInstance().displayImage(ms.getLogo_url(), service_head_img, HzdApplication.options);
			service_name_tv.setText(ms.getService_name());
			service_price_tv.setText("￥" + ms.getPrice());
			return convertView;
		}
	}

	/**
	 * EventBus delivers this on the main thread, so initAddress can touch the views directly.
	 */
	public void onEventMainThread(AddressEvent event) {
		initAddress();
	}

	/**
	 * Reads the default address from the application's user each time it is called, so it shows
	 * whatever is current.
	 */
	private void initAddress() {
		Address default_address = HzdApplication.getInstance().getUsers().getDefault_address();
		if (default_address != null) {
			address_name_tv.setText(default_address.getContact_man());
			// A null province or city becomes empty, and the parts are joined with no separator:
			// province "A", no city and address "Road 1" give "ARoad 1".
			address_tv.setText((default_address.getProvince_name() == null ? "" : default_address.getProvince_name()) + (default_address.getCity_name() == null ? "" : default_address.getCity_name()) + default_address.getAddress());
			address_phone_tv.setText(default_address.getContact_phone());
			address_ll.setVisibility(View.VISIBLE);
			no_address_tv.setVisibility(View.GONE);
		} else {
			no_address_tv.setVisibility(View.VISIBLE);
			address_ll.setVisibility(View.GONE);
		}
	}
}
