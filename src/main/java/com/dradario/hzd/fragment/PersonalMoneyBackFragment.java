/*
 * Shows a paged, pull-to-refresh list of the signed-in user's orders with status "6", fetched from
 * the server through an encrypted request. Pull-down, becoming visible to the user and three
 * EventBus events all start a refresh from page 1; reaching the list end loads the next page.
 * getOrdersInfo sends the request, and its callbacks pass the raw reply to mHandler as message 101
 * (success) or 102 (failure). The handler parses orders into entities, updates the adapter and
 * closes both the refresh and load-more states. The page field is shared: the handler advances it
 * after each good reply, and load-more reads it for the next request.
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
import com.dradario.hzd.utils.LogUtil;
import com.dradario.hzd.utils.PixelUtil;
import com.dradario.hzd.utils.PublicUtils;
import com.dradario.hzd.utils.event.OrderContentEvent;
import com.dradario.hzd.utils.event.OrderPayEvent;
import com.dradario.hzd.utils.event.ReflashEvent;
import com.dradario.hzd.utils.http.ClientEncryptionPolicy;
import com.dradario.hzd.views.adapter.PersonMoneyBackOrderAdapter;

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

public class PersonalMoneyBackFragment extends BaseFragment{
    private View view;
    private Activity myactivity;
    private ListView order_lv;
    private LinearLayout person_load_no_result_ll;
    private PtrClassicFrameLayout load_more_list_view_ptr_frame;
    private LoadMoreListViewContainer load_more_list_view_container;

    private PersonMoneyBackOrderAdapter adapter;
    private ArrayList<PersonalOrderEntity> entities;
    /**
     * Next page number to request, 1-based. It is reset to 1 before every refresh and set to the
     * server's current_page plus one after each successful reply.
     */
    private int page = 1;
    /**
     * Passed to getOrdersInfo, but the request body built there does not include it.
     */
    private String type = "";
    /**
     * Status filter sent with every request.
     */
    private String status = "6";

    public static PersonalMoneyBackFragment newInstance() {
        PersonalMoneyBackFragment fra = new PersonalMoneyBackFragment();
        return fra;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        myactivity = getActivity();
        // onCreateView can run again when the view is recreated, so the check keeps the fragment
        // from registering twice; onDestroy removes the registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        view = inflater.inflate(R.layout.fragment_orders, null);
        return view;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The same list instance goes to the adapter and is changed in place by the handler, so
        // notifyDataSetChanged is enough to show new rows.
        entities = new ArrayList<>();
        adapter = new PersonMoneyBackOrderAdapter(myactivity, entities, this);
        initView();
        initData();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if(isVisibleToUser){
            refresh();
        }

        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * With this EventBus, methods named onEventMainThread receive posted events of their parameter
     * type on the main thread. Each of these three handlers reloads the list from the first page.
     */
    public void onEventMainThread(OrderContentEvent orderContentEvent){
        refresh();
    }

    public void onEventMainThread(OrderPayEvent orderPayEvent){
        refresh();
    }

    public void onEventMainThread(ReflashEvent reflashEvent){
        refresh();
    }

    /**
     * The 150 ms delay posts the work to mHandler's looper. autoRefresh starts the pull-to-refresh
     * animation and calls onRefreshBegin, which sends the page-1 request. The empty-result view is
     * hidden first so it does not show during loading.
     */
    public void refresh(){
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                person_load_no_result_ll.setVisibility(View.GONE);
                page = 1;
                load_more_list_view_ptr_frame.autoRefresh();
            }
        }, 150);
    }

    private void initView() {
        order_lv = (ListView) view.findViewById(R.id.order_lv);
        person_load_no_result_ll = (LinearLayout) view.findViewById(R.id.person_load_no_result_ll);
        load_more_list_view_ptr_frame = (PtrClassicFrameLayout) view.findViewById(R.id.load_more_list_view_ptr_frame);
        load_more_list_view_container = (LoadMoreListViewContainer) view.findViewById(R.id.load_more_list_view_container);

        // The zero-height header takes list position 0, which is why the click handler subtracts
        // one from the position.
        View headerMarginView = new View(myactivity);
        headerMarginView.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                PixelUtil.dp2px(0)));
        order_lv.addHeaderView(headerMarginView);

        load_more_list_view_container.useDefaultHeader();
        load_more_list_view_container.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                // Reads page at call time, so this requests the page that the last good reply set
                // as next.
                getOrdersInfo(type, status, String.valueOf(page));
            }
        });

        // Keeps the refresh indicator visible for at least one second, even when the reply comes
        // back sooner.
        load_more_list_view_ptr_frame.setLoadingMinTime(1000);
        load_more_list_view_ptr_frame.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Pull-down is allowed only when order_lv is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, order_lv, header);
            }

            @Override
            public void onRefreshBegin(final PtrFrameLayout frame) {
                // Resetting here lets the handler clear the old rows when the server answers with
                // current_page 1.
                page = 1;
                getOrdersInfo(type, status, String.valueOf(page));
            }
        });
    }

    private void initData() {
        order_lv.setAdapter(adapter);
        order_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(myactivity, OrderDetailsActivity.class);
                // The header view shifts list positions by one, so position 1 maps to entities
                // index 0.
                intent.putExtra("order_id", entities.get(position - 1).getOrder_id());
                intent.putExtra("isStore", false);
                myactivity.startActivity(intent);
            }
        });
    }

    /**
     * Only status and page reach the server; pagesize is fixed at 10. The JSON payload is
     * encrypted, URL-encoded as UTF-8, and sent as data together with the session id and the IV
     * from the same encryption policy instance.
     */
    public void getOrdersInfo(String type, String status, String page) {
        HashMap<String, String> map = new HashMap<String, String>();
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
        // The callbacks do not touch views. They hand the reply to mHandler, which runs on the
        // thread that created the fragment, and it updates the views there.
        HttpUtil.PostRequest("http://203.0.113.10:8084/e/v/order/new", map, null, new HttpReturn() {
            @Override
            public void SuccessReturn(String result) {
                LogUtil.e("ME", "MoneyBack=" + result);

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

    // 101: order list response, 102: request failure message
    private Handler mHandler = new Handler(){
        // A missing or non-numeric status reads as -1. shakeHandCheck gets the first say on every
        // status; if it returns true, only a toast is shown.
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 101:
                    try {
                        String loading_result = (String) msg.obj;
                        JSONObject json = new JSONObject(loading_result);
                        int status = json.optInt("status", -1);
                        if (PublicUtils.shakeHandCheck(status)) {
                            showToast("请求数据中...");
                        }else{
                            if (status == 1) {
                                JSONObject data = json.getJSONObject("data");
                                int page_count = data.optInt("page_count");
                                // Trusts the server's page number and falls back to the requested
                                // one. Example: a request for page 2 answered with current_page 2
                                // and page_count 3 leaves page at 3 after the increment, so
                                // loadMoreFinish reports more data (3 <= 3). A reply with
                                // current_page 3 sets page to 4, and load-more stops.
                                page = data.optInt("current_page", page);
                                // Only a first-page reply clears the list; later pages append to
                                // it.
                                if (page == 1) {
                                    entities.clear();
                                }
                                page++;
                                JSONArray order_list = data.getJSONArray("order_list");
                                for (int i = 0; i < order_list.length(); i++) {
                                    JSONObject order_json = (JSONObject) order_list.get(i);
                                    PersonalOrderEntity entity = new PersonalOrderEntity();
                                    entity.setStore_name(order_json.optString("store_name"));
                                    entity.setShop_id(order_json.optString("shop_id"));

                                    entity.setOrder_no(order_json.optString("order_no"));
                                    entity.setOrder_id(order_json.optInt("order_id"));
                                    entity.setStatus(order_json.optString("status"));
                                    entity.setStore_phone(order_json.optString("store_phone"));
                                    entity.setTotal(order_json.optString("total"));
                                    entity.setOrder_date(order_json.optString("order_date"));
                                    // Missing refund fields default to -1 and an empty string, so
                                    // the adapter always receives a value.
                                    entity.setRefund_apply_status(order_json.optInt("refund_apply_status", -1));
                                    entity.setRefund_reason(order_json.optString("refund_reason", ""));

                                    ArrayList<PersonalOrderEntity.SmallEntity> smallEntities = new ArrayList<>();
                                    // detail_list and btn_list are required. If either is absent,
                                    // getJSONArray throws and the catch below ends handling of
                                    // the whole response; it notifies the adapter and completes
                                    // the refresh.
                                    JSONArray detail_list = order_json.getJSONArray("detail_list");
                                    for (int j = 0; j < detail_list.length(); j++) {
                                        JSONObject detail_json = (JSONObject) detail_list.get(j);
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

                                        // An Attr is attached to every button, left empty when the
                                        // JSON has no attr object.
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

                                LogUtil.e("ME", "个数=" + entities.size());
                                adapter.notifyDataSetChanged();
                                load_more_list_view_ptr_frame.refreshComplete();
                                // The first argument reports an empty result and the second
                                // whether more pages remain. Both are computed after the new
                                // orders are added.
                                load_more_list_view_container.loadMoreFinish(entities.isEmpty(), page <= page_count);
                                if (entities.size() == 0) {
                                    person_load_no_result_ll.setVisibility(View.VISIBLE);
                                } else {
                                    person_load_no_result_ll.setVisibility(View.GONE);
                                }
                            } else if (status == -1) {
                                // Also reached when the status field is missing, because optInt
                                // falls back to -1.
                                HzdApplication.showReloginDialog(myactivity, true);
                            } else {
                                // Any other status must carry data.text to show. A missing data
                                // object throws and is handled by the catch below.
                                JSONObject data = json.getJSONObject("data");
                                String text = data.optString("text", "");
                                Toast.makeText(myactivity, text, Toast.LENGTH_LONG).show();
                            }
                        }
                    } catch (JSONException e) {
                        // A parse error keeps the rows added before the failure, shows them, and
                        // leaves load-more enabled so the user can try again.
                        Toast.makeText(myactivity, "网络异常", Toast.LENGTH_LONG).show();
                        adapter.notifyDataSetChanged();
                        load_more_list_view_ptr_frame.refreshComplete();
                        load_more_list_view_container.loadMoreFinish(false, true);
                    }
                    break;
                case 102:
                    // The failure text from HttpUtil is shown as-is. The list is not notified
                    // because it was not changed.
                    String loading_false_result = (String) msg.obj;
                    Toast.makeText(myactivity, loading_false_result, Toast.LENGTH_LONG).show();
                    load_more_list_view_ptr_frame.refreshComplete();
                    load_more_list_view_container.loadMoreFinish(false, true);
                    break;
            }
        };
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the registration in onCreateView so the bus no longer delivers events to this
        // fragment after it is destroyed.
        EventBus.getDefault().unregister(this);
    }
}
