/*
 * Shows the user's service addresses as a paged list, reloads the first page on pull-to-refresh
 * and loads the next page on scroll, and makes a tapped address the default. Each request puts the
 * user's token in a JSON body and encrypts it with ClientEncryptionPolicy. It posts the body with
 * the session id and IV, then decrypts the reply's data with the reply's IV before reading status.
 * The page field is shared by the refresh, load-more and response handlers. Any AddressEvent on
 * the EventBus reloads the list, and saving a default posts that event before closing the screen.
 */
package com.dradario.hzd.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dradario.hzd.BaseFragmentActivity;
import com.dradario.hzd.HzdApplication;
import com.dradario.hzd.R;
import com.dradario.hzd.models.Address;
import com.dradario.hzd.models.AddressData;
import com.dradario.hzd.models.Users;
import com.dradario.hzd.utils.HttpRequest;
import com.dradario.hzd.utils.LogUtil;
import com.dradario.hzd.utils.NetworkUtils;
import com.dradario.hzd.utils.PublicUtils;
import com.dradario.hzd.utils.event.AddressEvent;
import com.dradario.hzd.utils.http.ClientEncryptionPolicy;
import com.dradario.hzd.views.adapter.AddressAdapter;

import de.greenrobot.event.EventBus;

import in.srain.cube.request.FailData;
import in.srain.cube.request.JsonData;
import in.srain.cube.request.RequestJsonHandler;
import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 上门地址管理
 */
public class AddressActivity extends BaseFragmentActivity implements View.OnClickListener {

	private Button right_btn;//头部右边的文字按钮
	private ListView address_lv;//地址列表
	private AddressAdapter adapter;//适配器
	/**
	 * Page number sent to the server, starting at 1; refresh sets it to 1 and load-more raises it
	 * before each request, so it stays 0 only until the first refresh runs.
	 */
	private int page;//页数
	private int pageSize = 10;//每页条数
	//下拉刷新
	private PtrFrameLayout mPtrFrameLayout;
	//加载更多
	private LoadMoreListViewContainer load_more_list_view_container;

	private LinearLayout load_error_ll;//连接错误时的布局
	private LinearLayout load_no_result_ll;//暂无收货地址
	private TextView prompt_tv;//暂无收货地址时的提示文字

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address);
		initView();
		initData();
	}

	private void initView() {
		mPtrFrameLayout = (PtrFrameLayout) findViewById(R.id.load_more_list_view_ptr_frame);
		load_more_list_view_container = (LoadMoreListViewContainer) findViewById(R.id.load_more_list_view_container);
		address_lv = (ListView) findViewById(R.id.address_lv);
		right_btn = (Button) findViewById(R.id.right_btn);
		load_error_ll = (LinearLayout) findViewById(R.id.load_error_ll);
		load_no_result_ll = (LinearLayout) findViewById(R.id.load_no_result_ll);
		prompt_tv = (TextView) findViewById(R.id.prompt_tv);
	}

	private void initData() {
		// Pairs with the unregister in onDestroy; while registered, every AddressEvent reaches
		// onEventMainThread and reloads the list.
		EventBus.getDefault().register(this);
		right_btn.setOnClickListener(this);
		load_error_ll.setOnClickListener(this);

		// 加载更多
		load_more_list_view_container.useDefaultHeader();
		load_more_list_view_container.setLoadMoreHandler(new LoadMoreHandler() {
			@Override
			public void onLoadMore(LoadMoreContainer loadMoreContainer) {
				if (NetworkUtils.isNetOpen(AddressActivity.this)) {
					// Raised before the request so addressData asks for the next page;
					// onRequestFail undoes it, e.g. a failed request for page 3 sets page back to
					// 2 so the next scroll asks for page 3 again.
					page++;
					addressData();
				} else {
					showToast(getResources().getString(R.string.no_network));
				}
			}
		});

		// 刷新
		mPtrFrameLayout.setLoadingMinTime(1000);
		mPtrFrameLayout.setPtrHandler(new PtrHandler() {
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// Pull-to-refresh starts only when address_lv is scrolled to its top, checked
				// against the list itself rather than the content view passed in.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, address_lv, header);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// Page 1 makes the response handler build a new adapter instead of appending to
				// the old rows.
				page = 1;
				addressData();
			}
		});

		//列表点击事件
		address_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows exist only after an adapter has been set, so adapter is non-null whenever a
				// row can be tapped.
				Address address = adapter.getList().get(position);
				if (address != null) {
					saveDefault(address);
				}
			}
		});

		prompt_tv.setText("还没有收货地址,快来添加一个吧!");
		autoRefresh();
	}

	/**
	 * 自动刷新
	 */
	private void autoRefresh() {
		if (NetworkUtils.isNetOpen(this)) {
			mPtrFrameLayout.postDelayed(new Runnable() {
				@Override
				public void run() {
					// Starting the refresh programmatically calls onRefreshBegin, which resets
					// page to 1 and sends the request.
					mPtrFrameLayout.autoRefresh();
				}
			}, 150);
			load_no_result_ll.setVisibility(View.GONE);
			load_error_ll.setVisibility(View.GONE);
		} else {
			// Offline, the error layout is shown; tapping it comes back here through onClick and
			// retries.
			load_error_ll.setVisibility(View.VISIBLE);
			showToast(getResources().getString(R.string.no_network));
		}
	}

	/**
	 * 请求地址信息
	 */
	private void addressData() {
		Map<String, Object> map = new HashMap<String, Object>();
		JSONObject json = new JSONObject();
		try {
			json.put("target_api", "http://203.0.113.10:8084/e/v/personal/cs_addr");
			json.put("token", HzdApplication.getInstance().getUsers().getToken());
			json.put("page", page);
			json.put("pagesize", pageSize);
			// The encrypted text is URL-encoded as UTF-8 for the form field, and the IV is read
			// from the same policy instance and sent with it. If any step throws, the stack trace
			// is printed and the map is posted with only the entries put so far.
			String edata1 = URLEncoder.encode(ClientEncryptionPolicy.getInstance().encrypt(json), "utf-8");
			map.put("data", edata1);
			map.put("security_session_id", HzdApplication.getSession_id());
			map.put("iv", ClientEncryptionPolicy.getInstance().getIV());
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpRequest.post(map, "http://203.0.113.10:8084/e/v/personal/cs_addr", new RequestJsonHandler() {
			@Override
			public void onRequestFinish(final JsonData jsonData) {
				// Both loading indicators are stopped before parsing, so they stop even when
				// decryption or parsing below throws.
				load_more_list_view_container.loadMoreFinish(true, true);
				mPtrFrameLayout.refreshComplete();
				try {
					String data = ClientEncryptionPolicy.getInstance().decrypt(jsonData.optString("data"), jsonData.optString("iv"));
					JSONObject jsonObject = new JSONObject(data);
					JSONObject jsonObjectData = jsonObject.getJSONObject("data");
					LogUtil.e("result", jsonObject.toString() + "上门地址");
					AddressData addressData = HzdApplication.getInstance().mObjectMapper.readValue(jsonObjectData.toString(), AddressData.class);
					// Status is tested in a fixed order: the shakeHandCheck case first, then 1 as
					// success, and anything else shows the server's text.
					if (PublicUtils.shakeHandCheck(jsonObject.getInt("status"))) {
						showToast("请求数据中...");
					} else if (jsonObject.getInt("status") == 1) {
						// An empty first page shows the empty state and clears the adapter. The
						// right button then reads "新增", so onClick opens AlertAddressActivity. An
						// empty later page goes to the else branch and appends nothing.
						if (addressData.getAddress_list().isEmpty() && page <= 1) {
							load_no_result_ll.setVisibility(View.VISIBLE);
							adapter = null;
							address_lv.setAdapter(null);
							right_btn.setText("新增");
						} else {
							// Page 1 always replaces the adapter and its old rows, while later
							// pages append to the existing one; setting "管理" pairs with onClick
							// opening ManagerAddressActivity when an adapter exists.
							if (adapter != null && page != 1) {
								adapter.addAll(addressData.getAddress_list());
							} else {
								adapter = new AddressAdapter(AddressActivity.this, addressData.getAddress_list());
								address_lv.setAdapter(adapter);
							}
							load_no_result_ll.setVisibility(View.GONE);
							right_btn.setText("管理");
						}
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
				mPtrFrameLayout.refreshComplete();
				// Only load-more raises page above 1, so only those requests are rolled back; a
				// failed refresh leaves page at 1.
				if (page > 1) {
					page = page - 1;
				}
				showToast(getResources().getString(R.string.server_error_please_aggin_later));
			}
		});
	}

	/**
	 * 保存默认地址
	 */
	private void saveDefault(final Address address) {
		if (!NetworkUtils.isNetOpen(this)) {
			showToast(getResources().getString(R.string.no_network));
		} else {
			Map<String, Object> map = new HashMap<String, Object>();
			JSONObject json = new JSONObject();
			try {
				json.put("target_api", "http://203.0.113.10:8084/e/v/personal/cs_addr_set_def");
				json.put("token", HzdApplication.getInstance().getUsers().getToken());
				// Only the id of the tapped address is sent; the whole Address object is kept so
				// the local user can be updated once the server accepts.
				json.put("address_id", address.getAddress_id());
				String edata1 = URLEncoder.encode(ClientEncryptionPolicy.getInstance().encrypt(json), "utf-8");
				map.put("data", edata1);
				map.put("security_session_id", HzdApplication.getSession_id());
				map.put("iv", ClientEncryptionPolicy.getInstance().getIV());
			} catch (Exception e) {
				e.printStackTrace();
			}
			showProgressBar(true, "保存中...");
			HttpRequest.post(map, "http://203.0.113.10:8084/e/v/personal/cs_addr_set_def", new RequestJsonHandler() {
				@Override
				public void onRequestFinish(JsonData jsonData) {
					showProgressBar(false);
					try {
						String data = ClientEncryptionPolicy.getInstance().decrypt(jsonData.optString("data"),
								jsonData.optString("iv"));
						JSONObject jsonObject = new JSONObject(data);
						JSONObject jsonObjectData = jsonObject.getJSONObject("data");
						LogUtil.i("result", jsonObject.toString() + "设置默认地址");

						if (PublicUtils.shakeHandCheck(jsonObject.optInt("status"))) {
							showToast("请求数据中...");
						} else if (jsonObject.getInt("status") == 1) {
							showToast("保存成功 !");
							//更新本地默认的地址信息
							Users users = HzdApplication.getInstance().getUsers();
							users.setDefault_address(address);
							HzdApplication.getInstance().setUsers(users);
							EventBus.getDefault().post(new AddressEvent());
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
					showProgressBar(false);
					showToast(getResources().getString(R.string.server_error_please_aggin_later));
				}
			});
		}
	}

	/**
	 * 返回
	 */
	public void back(View view) {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.right_btn:
				// A null adapter means no address list is shown, either because the first page was
				// empty or because nothing has loaded yet, so the button opens the add screen
				// instead of the manage screen.
				if (adapter != null) {
					startActivity(new Intent(this, ManagerAddressActivity.class));
				} else {
					startActivity(new Intent(this, AlertAddressActivity.class));
				}
				break;
			case R.id.load_error_ll:
				autoRefresh();
				break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * EventBus calls this on the main thread for each AddressEvent while the activity is
	 * registered, including the event saveDefault posts just before finish.
	 */
	public void onEventMainThread(AddressEvent eventBus) {
		autoRefresh();
	}
}
