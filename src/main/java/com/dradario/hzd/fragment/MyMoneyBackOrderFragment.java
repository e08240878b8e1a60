/*
 * Shows a paged, pull-to-refresh list of orders fetched from the server with the fixed status
 * filter "6", and opens an order's details when a row is tapped. A pull, a load-more scroll,
 * becoming visible, or a ReflashEvent all lead to getOrdersInfo, which encrypts the query and
 * posts it. The HTTP callbacks only forward the reply to mHandler as message 101 or 102. The
 * handler parses the orders into the shared entities list, moves the shared page counter on,
 * refreshes the adapter and toggles the empty view. EventBus registration made in onCreateView is
 * undone in onDestroy.
 */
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
import com.dradario.hzd.utils.PixelUtil;
import com.dradario.hzd.utils.PublicUtils;
import com.dradario.hzd.utils.event.ReflashEvent;
import com.dradario.hzd.utils.http.ClientEncryptionPolicy;
import com.dradario.hzd.views.adapter.MyMoneyBackAdapter;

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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyMoneyBackOrderFragment extends BaseFragment {
    private View view;
    private ListView order_lv;
    private LinearLayout myorder_load_no_result_ll;
    private PtrClassicFrameLayout load_more_list_view_ptr_frame;
    private LoadMoreListViewContainer load_more_list_view_container;

    private Activity myactivity;
    private ArrayList<PersonalOrderEntity> entities;
    private MyMoneyBackAdapter adapter;
    /**
     * Next page to request: set back to 1 on every refresh, and after each successful reply set to
     * the server's current_page plus one.
     */
    private int page = 1;
    /**
     * Sent as the "status" field of every request and never changed here; handleMessage declares a
     * local int of the same name that hides it.
     */
    private String status = "6";

    public static MyMoneyBackOrderFragment newInstance() {
        MyMoneyBackOrderFragment mFragment = new MyMoneyBackOrderFragment();
        return mFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The isRegistered check keeps a second onCreateView on the same instance from registering
        // it twice with EventBus.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        myactivity = getActivity();
        view = inflater.inflate(R.layout.fragment_orders, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The list must exist before initData, because the adapter keeps this same list and later
        // additions in handleMessage reach the screen through notifyDataSetChanged.
        entities = new ArrayList<>();
        initView();
        initData();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Each time the fragment becomes visible to the user the list is reloaded from page 1.
        if (isVisibleToUser) {
            refresh();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    public void refresh() {
        // Posted through mHandler to run after 150 ms; autoRefresh shows the pull header and calls
        // onRefreshBegin, which sends the request.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                myorder_load_no_result_ll.setVisibility(View.GONE);
                page = 1;
                load_more_list_view_ptr_frame.autoRefresh();//自动刷新
            }
        }, 150);
    }

    /**
     * EventBus delivers each posted ReflashEvent here on the main thread, and it is handled like a
     * pull-to-refresh.
     */
    public void onEventMainThread(ReflashEvent reflashEvent) {
        refresh();
    }

    private void initView() {
        order_lv = (ListView) view.findViewById(R.id.order_lv);
        myorder_load_no_result_ll = (LinearLayout) view.findViewById(R.id.myorder_load_no_result_ll);
        load_more_list_view_ptr_frame = (PtrClassicFrameLayout) view.findViewById(R.id.load_more_list_view_ptr_frame);
        load_more_list_view_container = (LoadMoreListViewContainer) view.findViewById(R.id.load_more_list_view_container);

        // A zero-height header view takes list position 0, so every data row sits one position
        // lower than its index in entities.
        View headerMarginView = new View(myactivity);
        headerMarginView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, PixelUtil.dp2px(0)));
        order_lv.addHeaderView(headerMarginView);

        load_more_list_view_container.useDefaultHeader();
        load_more_list_view_container.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                // page already holds the next page after the last successful reply, so this asks
                // for the following page of results.
                getOrdersInfo(String.valueOf(page));
            }
        });

        load_more_list_view_ptr_frame.setLoadingMinTime(1000);
        load_more_list_view_ptr_frame.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull starts a refresh only when the list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, order_lv, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                page = 1;
                getOrdersInfo(String.valueOf(page));
            }
        });
    }

    private void initData() {
        adapter = new MyMoneyBackAdapter(myactivity, entities, this);
        order_lv.setAdapter(adapter);
        order_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent = new Intent(myactivity, OrderDetailsActivity.class);
                // Subtracts one to undo the header view added in initView, mapping the clicked row
                // back to its entry in entities.
                intent.putExtra("order_id", entities.get(position - 1).getOrder_id());
                //判断是门店还是个人
                intent.putExtra("isStore", true);
                myactivity.startActivity(intent);
            }
        });
    }

    /**
     * Builds a JSON query (target URL, status, page, page size 10, user token), encrypts it and
     * URL-encodes it as UTF-8 into the "data" form field. The form also carries the session id and
     * the IV. If any step throws, the trace is printed and the post still goes out with whatever
     * entries the map holds.
     */
    public void getOrdersInfo(String page) {
        HashMap<String, String> map = new HashMap<String, String>();
        JSONObject json = new JSONObject();
        //***** 开始加密 ********//
        try {
            json.put("target_api", "http://203.0.113.10:8084/e/v/personal/smgr/order2");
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

        // Both callbacks only wrap the reply string in a message, so all parsing and view changes
        // happen in handleMessage on mHandler's thread.
        HttpUtil.PostRequest("http://203.0.113.10:8084/e/v/personal/smgr/order2", map, null, new HttpReturn() {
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


    //消息接收
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Both loading indicators are stopped for every message, success or failure.
            // loadMoreFinish(true, true) leaves load-more open, and a successful parse overrides
            // it further down.
            load_more_list_view_ptr_frame.refreshComplete();
            load_more_list_view_container.loadMoreFinish(true, true);

            switch (msg.what) {
                //IO线程返回结果
                case 101:
                    try {
                        String loading_result = (String) msg.obj;
                        JSONObject json = new JSONObject(loading_result);
                        int status = json.optInt("status", -1);

                        // When shakeHandCheck accepts the status, the reply is not parsed; only a
                        // toast is shown and the list stays as it was.
                        if (PublicUtils.shakeHandCheck(status)) {
                            showToast("请求数据中...");
                            return;
                        }

                        if (status == 1) {
                            JSONObject data = json.getJSONObject("data");
                            data.optString("page_count");

                            // Falls back to the current page when current_page is absent. Example:
                            // a refresh asks for "1", the reply says 1, entities is cleared, page
                            // becomes 2, and the next load-more asks for "2".
                            page = data.optInt("current_page", page);
                            //判断是否是刷新
                            if (page == 1) {
                                // A first page replaces the list, while any later page is appended
                                // to it.
                                entities.clear();
                            }
                            page += 1;

                            // getJSONArray throws JSONException when a key is missing. That exits
                            // to the empty catch, skipping the remaining orders,
                            // notifyDataSetChanged and the empty-view update.
                            JSONArray order_list = data.getJSONArray("order_list");
                            for (int i = 0; i < order_list.length(); i++) {
                                JSONObject order_json = (JSONObject) order_list.get(i);

                                PersonalOrderEntity entity = new PersonalOrderEntity();
                                entity.setStore_name(order_json.optString("store_name"));
                                entity.setBuyer_name(order_json.optString("buyer_name"));
                                entity.setBuyer_phone(order_json.optString("buyer_phone"));
                                entity.setOrder_id(order_json.optInt("order_id"));
                                entity.setStatus(order_json.optString("status"));

                                // A missing refund state reads as -1 and a missing reason as an
                                // empty string. Other absent fields fall back to optString's and
                                // optInt's defaults.
                                entity.setRefund_apply_status(order_json.optInt("refund_apply_status", -1));
                                entity.setRefund_reason(order_json.optString("refund_reason", ""));

                                entity.setTotal(order_json.optString("total"));
                                entity.setOrder_date(order_json.optString("order_date"));

                                ArrayList<PersonalOrderEntity.SmallEntity> smallEntities = new ArrayList<>();
                                JSONArray detail_list = order_json.getJSONArray("detail_list");
                                for (int j = 0; j < detail_list.length(); j++) {
                                    JSONObject detail_json = (JSONObject) detail_list.get(j);
                                    // SmallEntity is an inner class, so each one is created
                                    // through the order it belongs to.
                                    PersonalOrderEntity.SmallEntity smallEntity = entity.new SmallEntity();
                                    smallEntity.setLogo(detail_json.optString("logo"));
                                    smallEntity.setName(detail_json.optString("name"));
                                    smallEntity.setPrice(detail_json.optString("price"));
                                    smallEntity.setCount(detail_json.optString("count"));
                                    smallEntities.add(smallEntity);
                                }
                                entity.setDetail_list(smallEntities);

                                JSONArray btn_list_array = order_json.getJSONArray("btn_list");
                                ArrayList<OrderButton> btn_list = new ArrayList<>();
                                for (int j = 0; j < btn_list_array.length(); j++) {
                                    JSONObject btn_list_json = (JSONObject) btn_list_array.get(j);
                                    OrderButton orderButton = new OrderButton();
                                    orderButton.setId(btn_list_json.optInt("id"));
                                    orderButton.setName(btn_list_json.optString("name"));

                                    // An Attr is attached to every button even when the JSON has
                                    // no "attr" object; its name and value are then simply never
                                    // set.
                                    OrderButton.Attr attr = orderButton.new Attr();
                                    JSONObject attr_json = btn_list_json.optJSONObject("attr");
                                    if (attr_json != null) {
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
                            // More pages remain while the next page number is not above
                            // page_count. Example: with page_count 3, after current_page 2 page is
                            // 3 and 3 <= 3 keeps load-more on. After current_page 3 page is 4 and
                            // load-more stops. A missing page_count keeps it on.
                            load_more_list_view_container.loadMoreFinish(entities.isEmpty(), page <= data.optInt("page_count", page));
                            // The empty-result view appears only when the whole accumulated list
                            // is empty, not when just one page is.
                            if (entities.size() != 0) {
                                myorder_load_no_result_ll.setVisibility(View.GONE);
                            } else {
                                myorder_load_no_result_ll.setVisibility(View.VISIBLE);
                            }
                        } else if (status == -1) {
                            // A status of -1 asks the user to log in again, and the list is left
                            // unchanged.
                            HzdApplication.showReloginDialog(myactivity, true);
                        } else {
                            // For any other status the server's data.text is shown as a long
                            // toast; if text is missing the toast is empty.
                            JSONObject data = json.getJSONObject("data");
                            String text = data.optString("text", "");
                            Toast.makeText(myactivity, text, Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {

                    }
                    break;
                case 102:
                    // On failure the message string passed to FailReturn is shown as is.
                    String loading_false_result = (String) msg.obj;
                    Toast.makeText(myactivity, loading_false_result, Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreateView so the fragment stops receiving ReflashEvent
        // once destroyed.
        EventBus.getDefault().unregister(this);
    }
}
