package com.dradario.hzd.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.dradario.hzd.BaseFragment;
import com.dradario.hzd.HzdApplication;
import com.dradario.hzd.R;
import com.dradario.hzd.activity.OrderDetailsActivity;
import com.dradario.hzd.models.OrderButton;
import com.dradario.hzd.models.PersonalOrderEntity;
import com.dradario.hzd.utils.HttpReturn;
import com.dradario.hzd.utils.HttpUtil;
import com.dradario.hzd.utils.LogUtil;
import com.dradario.hzd.utils.PixelUtil;
import com.dradario.hzd.utils.PublicUtils;
import com.dradario.hzd.utils.event.ReflashEvent;
import com.dradario.hzd.utils.http.ClientEncryptionPolicy;
import com.dradario.hzd.views.adapter.PersonUnServerOrderAdapter;

import de.greenrobot.event.EventBus;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that lists the user's orders requested with status "2", ten per page, loading the first
 * page on pull-to-refresh, on becoming visible or on a ReflashEvent, and appending later pages as
 * the list scrolls to its end.
 */
public class PersonalUnServerOrdersFragment extends BaseFragment {

    /**
     * Root view inflated in onCreateView; initView looks up its children through this field,
     * because onViewCreated's own view parameter shadows it.
     */
    private View view;

    private ListView order_lv;

    /**
     * Captured in onCreateView and used as the context for the adapter, toasts, the relogin dialog
     * and the detail intent.
     */
    private Activity myactivity;

    /**
     * Number of the next page to request: reset to 1 before a refresh and set to the server's
     * current_page plus one after each successful response, so load-more always asks for the page
     * after the last one shown.
     */
    private int page = 1;

    /**
     * Empty-state layout, hidden when a refresh starts and shown only when a successful response
     * leaves the list empty.
     */
    private LinearLayout person_load_no_result_ll;

    private PersonUnServerOrderAdapter adapter;
    /**
     * Backing list shared with the adapter, which is built on this same instance, so adding to or
     * clearing it and then calling notifyDataSetChanged updates the rows.
     */
    private ArrayList<PersonalOrderEntity> entities;

    private String type = "";
    /**
     * Sent as the request's status field on every call to getOrdersInfo.
     */
    private String status = "2";


    private LoadMoreListViewContainer load_more_list_view_container;
    private PtrClassicFrameLayout load_more_list_view_ptr_frame;

    public static PersonalUnServerOrdersFragment newInstance() {
        return new PersonalUnServerOrdersFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        myactivity = getActivity();
        // onCreateView can run again for the same fragment instance, so registration is guarded;
        // the matching unregister happens only in onDestroy.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        view = inflater.inflate(R.layout.fragment_orders, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A new list is created each time the view is created, before initData hands it to a new
        // adapter.
        entities = new ArrayList<>();
        initView();
        initData();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Each time the fragment becomes visible, a first-page reload is scheduled.
        if (isVisibleToUser)
            refresh();
        super.setUserVisibleHint(isVisibleToUser);
    }

    public void refresh() {
        // After a 150 ms delay, hides the empty state, resets page to 1 and starts the
        // pull-to-refresh animation; autoRefresh leads to onRefreshBegin, which does the actual
        // request.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                person_load_no_result_ll.setVisibility(View.GONE);
                page = 1;
                load_more_list_view_ptr_frame.autoRefresh();
            }
        }, 150);
    }

    /**
     * EventBus calls this on the main thread for any posted ReflashEvent, so any part of the app
     * can force a reload.
     */
    public void onEventMainThread(ReflashEvent reflashEvent) {
        refresh();
    }

    private void initView() {
        order_lv = (ListView) view.findViewById(R.id.order_lv);
        person_load_no_result_ll = (LinearLayout) view.findViewById(R.id.person_load_no_result_ll);

        load_more_list_view_ptr_frame = (PtrClassicFrameLayout) view.findViewById(R.id.load_more_list_view_ptr_frame);
        load_more_list_view_container = (LoadMoreListViewContainer) view.findViewById(R.id.load_more_list_view_container);

        //add header margin
        View headerMarginView = new View(myactivity);
        // A zero-height header view; because it occupies list position 0, every item position is
        // shifted by one, which the click handler undoes.
        headerMarginView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, PixelUtil.dp2px(0)));
        order_lv.addHeaderView(headerMarginView);

        load_more_list_view_container.useDefaultHeader();
        load_more_list_view_container.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                // Uses the current page value, which the last successful response already advanced
                // to the next page.
                getOrdersInfo(type, status, String.valueOf(page));
            }
        });

        // Keeps the refresh header visible for at least 1000 ms even when the response arrives
        // sooner.
        load_more_list_view_ptr_frame.setLoadingMinTime(1000);
        load_more_list_view_ptr_frame.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout ptrFrameLayout, View content, View header) {
                // Pull-to-refresh is allowed only when the list itself is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(ptrFrameLayout, order_lv, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                page = 1;
                getOrdersInfo(type, status, String.valueOf(page));
            }
        });

    }

    private void initData() {
        adapter = new PersonUnServerOrderAdapter(myactivity, entities, this);
        order_lv.setAdapter(adapter);

        order_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(myactivity, OrderDetailsActivity.class);
                // Subtracts one for the header view, so a tap at position 1 opens entities.get(0).
                intent.putExtra("order_id", entities.get(position - 1).getOrder_id());
                intent.putExtra("isStore", false);
                myactivity.startActivity(intent);
            }
        });

    }

    /**
     * Builds a JSON payload with status, page, a fixed page size of 10 and the user's token,
     * encrypts it, URL-encodes the ciphertext as UTF-8 and posts it with the session id and the
     * cipher IV; both callbacks forward the raw result to mHandler as message 101 or 102, so all
     * parsing and view updates happen in handleMessage.
     */
    public void getOrdersInfo(String type, String status, String page) {
        HashMap<String, String> map = new HashMap<>();
        JSONObject json = new JSONObject();
        try {
            json.put("target_api", "http://203.0.113.10:8084/e/v/order/new");
            json.put("status", status);
            json.put("page", page);
            json.put("pagesize", "10");
            json.put("token", HzdApplication.getInstance().getUsers().getToken());
            String edata1 = URLEncoder.encode(ClientEncryptionPolicy.getInstance().encrypt(json), "utf-8");
            map.put("security_session_id", HzdApplication.getSession_id());
            map.put("data", edata1);
            map.put("iv", ClientEncryptionPolicy.getInstance().getIV());
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpUtil.PostRequest("http://203.0.113.10:8084/e/v/order/new", map, null, new HttpReturn() {
            @Override
            public void SuccessReturn(String result) {
                LogUtil.e("ME", "PersonUnServer=" + result);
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
     * Created with no explicit Looper, so it runs messages on the thread that constructed the
     * fragment; case 101 parses a successful reply and case 102 handles a transport failure.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 101:
                    JSONObject json;
                    try {
                        String loading_result = (String) msg.obj;
                        json = new JSONObject(loading_result);
                        // A missing status reads as -1, the same value the relogin branch tests
                        // for.
                        int status = json.optInt("status", -1);
                        // When the handshake check matches, only a toast is shown and the method
                        // returns, leaving the list, page and loading indicators untouched.
                        if (PublicUtils.shakeHandCheck(status)) {
                            showToast("请求数据中...");
                            return;
                        }
                        if (status == 1) {
                            JSONObject data = json.getJSONObject("data");
                            String page_count = data.optString("page_count");
                            // The server's current_page wins over the local counter and clears the
                            // list only when it is 1; for example, a reply with current_page 3
                            // appends its orders and leaves page at 4.
                            page = data.optInt("current_page", page);
                            if (page == 1)
                                entities.clear();
                            page = page + 1;
                            JSONArray order_list = data.getJSONArray("order_list");
                            for (int i = 0; i < order_list.length(); i++) {
                                JSONObject order_json = (JSONObject) order_list.get(i);
                                PersonalOrderEntity entity = new PersonalOrderEntity();
                                entity.setStore_name(order_json.optString("store_name"));
                                entity.setOrder_id(order_json.optInt("order_id"));
                                entity.setStore_phone(order_json.optString("store_phone"));
                                entity.setOrder_no(order_json.optString("order_no"));
                                entity.setShop_id(order_json.optString("shop_id"));
                                entity.setStatus(order_json.optString("status"));
                                entity.setTotal(order_json.optString("total"));
                                entity.setOrder_date(order_json.optString("order_date"));
                                // Refund fields default to -1 and an empty string when absent.
                                entity.setRefund_apply_status(order_json.optInt("refund_apply_status", -1));
                                entity.setRefund_reason(order_json.optString("refund_reason", ""));

                                ArrayList<PersonalOrderEntity.SmallEntity> smallEntities = new ArrayList<PersonalOrderEntity.SmallEntity>();
                                // detail_list and btn_list are read with getJSONArray, which
                                // throws when either is missing and ends parsing of this response
                                // in the catch below.
                                JSONArray detail_list = order_json.getJSONArray("detail_list");
                                for (int j = 0; j < detail_list.length(); j++) {
                                    JSONObject detail_json = (JSONObject) detail_list.get(j);
                                    // SmallEntity is an inner class, so each instance is created
                                    // through its owning order entity.
                                    PersonalOrderEntity.SmallEntity smallEntity = entity.new SmallEntity();
                                    smallEntity.setLogo(detail_json.optString("logo"));
                                    smallEntity.setName(detail_json.optString("name"));
                                    smallEntity.setPrice(detail_json.optString("price"));
                                    smallEntity.setCount(detail_json.optString("count"));
                                    smallEntities.add(smallEntity);
                                }
                                entity.setDetail_list(smallEntities);
                                JSONArray btn_list_array = order_json.getJSONArray("btn_list");
                                ArrayList<OrderButton> btn_list = new ArrayList<OrderButton>();
                                for (int j = 0; j < btn_list_array.length(); j++) {
                                    JSONObject btn_list_json = (JSONObject) btn_list_array.get(j);
                                    OrderButton orderButton = new OrderButton();
                                    orderButton.setId(btn_list_json.optInt("id"));
                                    orderButton.setName(btn_list_json.optString("name"));
                                    // An Attr is attached to every button, even when the reply has
                                    // no attr object, in which case its name and value keep their
                                    // defaults.
                                    OrderButton.Attr attr=Objects.requireNonNull(orderButton).new Attr();
                                    JSONObject attr_json = btn_list_json.optJSONObject("attr");
                                    if(attr_json!=null){
                                        attr.setName(attr_json.optString("name"));
                                        attr.setValue(attr_json.optString("value"));
                                    }
                                    orderButton.setAttr(attr);
                                    btn_list.add(orderButton);
                                }
                                entity.setBtn_list(btn_list);

                                entities.add(entity);
                            }
                            adapter.notifyDataSetChanged();
                            // Ends the refresh header; for the load-more call below, with
                            // page_count 3 and current_page 3, page becomes 4 and 4 <= 3 is false,
                            // so no more pages are offered.
                            load_more_list_view_ptr_frame.refreshComplete();
                            // More pages are offered only while the next page is within page_count.
                            load_more_list_view_container.loadMoreFinish(entities.isEmpty(), page <= data.optInt("page_count"));

                            // The empty state depends on the whole accumulated list, not just this
                            // page.
                            if (entities.size() == 0)
                                person_load_no_result_ll.setVisibility(View.VISIBLE);
                            else
                                person_load_no_result_ll.setVisibility(View.GONE);
                        } else if (status == -1) {
                            // Status -1 means the session is no longer valid, so the relogin
                            // dialog is shown instead of updating the list.
                            HzdApplication.showReloginDialog(myactivity, true);
                        } else {
                            // Any other status is expected to carry a message in data.text, shown
                            // as a long toast; if data is missing, the resulting JSONException is
                            // swallowed and no toast appears.
                            JSONObject data = json.getJSONObject("data");
                            String text = data.optString("text", "");
                            Toast.makeText(myactivity, text, Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                    }
                    break;
                case 102:
                    String loading_false_result = (String) msg.obj;
                    // On transport failure the raw result string is shown as the toast text, and
                    // the refresh and load-more state is completed so loading can be retried.
                    Toast.makeText(myactivity, loading_false_result, Toast.LENGTH_LONG).show();
                    load_more_list_view_ptr_frame.refreshComplete();
                    // The list is left as it was, so rows loaded earlier stay visible.
                    load_more_list_view_container.loadMoreFinish(entities.isEmpty(), true);
                    break;
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the guarded registration in onCreateView so the bus no longer delivers
        // ReflashEvent to this fragment.
        EventBus.getDefault().unregister(this);
    }
}
