/*
 * Shows the signed-in user's delivery addresses in a pull-to-refresh, load-more list, and lets the
 * user pick one and save it as the default. Each request builds a JSON payload with a target API
 * and the user's token, encrypts it with ClientEncryptionPolicy, and posts it with the session id
 * and IV. Responses are decrypted with the IV they return before parsing. page is shared state: a
 * pull-to-refresh resets it to 1, load-more increments it, and a failed load rolls it back.
 * EventBus registration happens in initData and is removed in onDestroy; an AddressEvent reloads
 * the list, and saving a default posts one before the screen closes.
 */
package com.dradario.hzd.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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
import com.dradario.hzd.views.adapter.ManagerAddressAdapter;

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

public class ManagerAddressActivity extends BaseFragmentActivity implements View.OnClickListener {

    private LoadMoreListViewContainer load_more_list_view_container;
    private PtrFrameLayout mPtrFrameLayout;
    private ListView address_lv;
    private Button right_btn;
    private LinearLayout load_error_ll, load_no_result_ll;
    private ManagerAddressAdapter adapter;
    private TextView prompt_tv;

    /**
     * Current 1-based page number. It stays 0 until the first refresh sets it to 1.
     */
    private int page;
    /**
     * Sent to the server as the page size and also used as the threshold for deciding whether more
     * pages may exist.
     */
    private int pageSize = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manager_address);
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
        // Lets onEventMainThread below receive AddressEvent posts until onDestroy unregisters.
        EventBus.getDefault().register(this);
        right_btn.setOnClickListener(this);
        load_error_ll.setOnClickListener(this);

        load_more_list_view_container.useDefaultHeader();
        load_more_list_view_container.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                if (NetworkUtils.isNetOpen(ManagerAddressActivity.this)) {
                    // The page is advanced before the request so addressData asks for the next
                    // page; onRequestFail moves it back if that load fails.
                    page++;
                    addressData();
                } else {
                    showToast(getResources().getString(R.string.no_network));
                }
            }
        });
        // Keeps the refresh header visible for at least one second even when the response arrives
        // sooner.
        mPtrFrameLayout.setLoadingMinTime(1000);
        mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull starts a refresh only when the list is scrolled to the top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, address_lv, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A refresh always reloads from the first page, and its result replaces the
                // adapter instead of appending.
                page = 1;
                addressData();
            }
        });
        prompt_tv.setText("还没有收货地址,快来添加一个吧!");
        autoRefresh();
    }

    /**
     * Starts a pull-to-refresh from code when the network is available; that runs onRefreshBegin
     * and loads page 1. Without a network it shows the error view, which onClick treats as a retry
     * button.
     */
    private void autoRefresh() {
        if (NetworkUtils.isNetOpen(this)) {
            mPtrFrameLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mPtrFrameLayout.autoRefresh();
                }
            }, 150);
            load_no_result_ll.setVisibility(View.GONE);
            load_error_ll.setVisibility(View.GONE);
        } else {
            load_error_ll.setVisibility(View.VISIBLE);
            showToast(getResources().getString(R.string.no_network));
        }
    }

    private void addressData() {
        // The JSON carries the target API, token and paging values; it is encrypted, URL-encoded
        // as UTF-8, and sent with the session id and the IV that decryption needs. If any step
        // throws, the exception is only printed and the post still goes out with whatever the map
        // holds by then.
        Map<String, Object> map = new HashMap<>();
        String edata1 = null;
        JSONObject json = new JSONObject();
        try {
            json.put("target_api", "http://203.0.113.10:8084/e/v/personal/cs_addr");
            json.put("token", HzdApplication.getInstance().getUsers().getToken());
            json.put("page", page);
            json.put("pagesize", pageSize);
            edata1 = URLEncoder.encode(ClientEncryptionPolicy.getInstance().encrypt(json), "utf-8");
            map.put("data", edata1);
            map.put("security_session_id", HzdApplication.getSession_id());
            map.put("iv", ClientEncryptionPolicy.getInstance().getIV());
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpRequest.post(map, "http://203.0.113.10:8084/e/v/personal/cs_addr", new RequestJsonHandler() {

            @Override
            public void onRequestFinish(JsonData jsonData) {
                // Both loading indicators are ended before parsing, so they stop even if
                // decryption or parsing throws below.
                load_more_list_view_container.loadMoreFinish(true, true);
                mPtrFrameLayout.refreshComplete();
                String data;
                try {
                    // The body is decrypted with the IV it carries, and its data object is mapped
                    // to AddressData with the application's ObjectMapper before the status is
                    // checked.
                    data = ClientEncryptionPolicy.getInstance().decrypt(jsonData.optString("data"),jsonData.optString("iv"));
                    JSONObject jSONObject = new JSONObject(data);
                    JSONObject jsonObjectData = jSONObject.getJSONObject("data");
                    AddressData addressData = HzdApplication.getInstance().mObjectMapper.readValue(jsonObjectData.toString(), AddressData.class);
                    LogUtil.i("ME", jSONObject.toString()+"地址列表");
                    // A status accepted by shakeHandCheck only shows a waiting toast and leaves
                    // the list as it is.
                    if (PublicUtils.shakeHandCheck(jSONObject.getInt("status"))) {
                        showToast("请求数据中...");
                    } else if (jSONObject.getInt("status") == 1) {
                        // The first argument is true only for an empty first page. The second says
                        // more pages may exist when a full page came back. With pageSize 10, a
                        // page of 10 addresses keeps load-more on, while 7 turns it off.
                        load_more_list_view_container.loadMoreFinish(addressData.getAddress_list().isEmpty() && page <= 1,
                                addressData.getAddress_list().size() >= pageSize);
                        // An empty first page shows the empty view and clears any rows still held
                        // by an earlier adapter.
                        if (addressData.getAddress_list().isEmpty() && page <= 1) {
                            load_no_result_ll.setVisibility(View.VISIBLE);
                            if (adapter != null) {
                                adapter.getList().clear();
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            // Page 1, or a missing adapter, builds a new adapter over the returned
                            // list. Later pages are appended to the existing adapter.
                            if (adapter == null || page == 1) {
                                adapter = new ManagerAddressAdapter(ManagerAddressActivity.this, addressData.getAddress_list());
                                address_lv.setAdapter(adapter);
                            }else{
                                adapter.addAll(addressData.getAddress_list());
                            }
                            load_no_result_ll.setVisibility(View.GONE);
                        }
                    } else {
                        // Any other status shows the server's text taken from the mapped data.
                        showToast(addressData.getText());
                    }
                } catch (Exception e) {
                    // Decryption, parsing and mapping failures are only printed; the indicators
                    // were already reset above.
                    e.printStackTrace();
                }

            }

            @Override
            public void onRequestFail(FailData failData) {
                super.onRequestFail(failData);
                mPtrFrameLayout.refreshComplete();
                load_more_list_view_container.loadMoreFinish(false, true);
                // The page is decremented only above 1, so a failed load-more never leaves it
                // below 1. Load-more is marked finished so it can be tried again.
                if (page > 1) {
                    page--;
                }
                // The toast text comes from resources, not from the failure data.
                showToast(getResources().getString(R.string.server_error_please_aggin_later));

            }
        });
    }

    /**
     * 返回
     */
    public void back(View view) {
        finish();
    }

    /**
     * 保存
     */
    public void save(View view) {
        // Needs both a network and a loaded adapter. If either is missing, only the no-network
        // toast is shown.
        if (NetworkUtils.isNetOpen(this) && adapter != null) {
            // The address picked in the adapter. When it is null, the request falls back to the id
            // of the cached default address in Users, so saving without a new pick resends the
            // current default.
            final Address address = adapter.getAddress();
            Map<String, Object> map = new HashMap<>();
            String edata1 = null;
            JSONObject json = new JSONObject();
            try {
                json.put("target_api", "http://203.0.113.10:8084/e/v/personal/cs_addr_set_def");
                json.put("token", HzdApplication.getInstance().getUsers().getToken());
                json.put("address_id", address == null ? HzdApplication.getInstance().getUsers().getDefault_address().getAddress_id() :
                        address.getAddress_id());
                edata1 = URLEncoder.encode(ClientEncryptionPolicy.getInstance().encrypt(json), "utf-8");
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
                    String data = null;
                    try {
                        data = ClientEncryptionPolicy.getInstance().decrypt(jsonData.optString("data"),jsonData.optString("iv"));
                        JSONObject jSONObject = new JSONObject(data);
                        JSONObject jsonObjectData = jSONObject.getJSONObject("data");
                        LogUtil.i("result", jSONObject.toString()+"设置默认地址");
                        if (PublicUtils.shakeHandCheck(jSONObject.getInt("status"))) {
                            showToast("请求数据中...");
                        } else if (jSONObject.getInt("status") == 1) {
                            showToast("保存成功 !");
                            // Only a newly picked address updates the cached Users; in the
                            // fallback case the cache already holds that address.
                            if(address != null){
                                Users users=HzdApplication.getInstance().getUsers();
                                users.setDefault_address(address);
                                HzdApplication.getInstance().setUsers(users);
                            }
                            // Tells registered screens that the addresses changed, then closes
                            // this one.
                            EventBus.getDefault().post(new AddressEvent());
                            finish();
                        } else {
                            // Failure text comes from data.text. If that is missing, getString
                            // throws and the error is only printed.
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
        } else {
            showToast(getResources().getString(R.string.no_network));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.right_btn:
                // Opens the address editor screen.
                startActivity(new Intent(this, AlertAddressActivity.class));
                break;
            case R.id.load_error_ll:
                // The error view acts as a retry button and goes through the same network check.
                autoRefresh();
                break;
        }
    }

    /**
     * EventBus calls this for each posted AddressEvent. It reloads the list from page 1 when the
     * network is up.
     */
    public void onEventMainThread(AddressEvent event) {
        autoRefresh();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in initData, so events stop being delivered once the activity
        // is destroyed.
        EventBus.getDefault().unregister(this);
    }
}
