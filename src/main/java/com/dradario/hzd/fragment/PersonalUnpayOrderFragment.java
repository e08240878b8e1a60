/*
 * Shows a paged, pull-to-refresh list of the signed-in user's orders for status "1", and opens an
 * order's details when a row is tapped. Pull-to-refresh and the load-more footer both call
 * getOrdersInfo with the shared page counter. The network callbacks post the raw reply to
 * mHandler, which parses it, fills the entities list that the adapter reads, and moves page on to
 * the next page to request. refresh runs when the fragment becomes visible and on OrderPayEvent or
 * ReflashEvent from EventBus; it resets page to 1 and starts the pull-to-refresh, so it relies on
 * initView having already bound the views.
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
import com.dradario.hzd.utils.event.OrderPayEvent;
import com.dradario.hzd.utils.event.ReflashEvent;
import com.dradario.hzd.utils.http.ClientEncryptionPolicy;
import com.dradario.hzd.views.adapter.PersonUnpayOrderAdapter;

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

public class PersonalUnpayOrderFragment extends BaseFragment {
    private View view;
    private Activity myactivity;
    private PtrClassicFrameLayout load_more_list_view_ptr_frame;
    private LoadMoreListViewContainer load_more_list_view_container;
    /**
     * Next page to request. It is reset to 1 on every refresh, and after each successful reply
     * mHandler sets it to one past the page the server reports.
     */
    private int page = 1;
    private String type = "";
    /**
     * Status filter sent with every order request; it is never changed in this class.
     */
    private String status = "1";
    private ListView order_lv;
    private PersonUnpayOrderAdapter adapter;
    /**
     * Backing list shared with the adapter. Only mHandler changes its contents, and it calls
     * notifyDataSetChanged after doing so.
     */
    private ArrayList<PersonalOrderEntity> entities;
    private LinearLayout person_load_no_result_ll;

    public static PersonalUnpayOrderFragment newInstance() {
        return new PersonalUnpayOrderFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        myactivity = getActivity();
        // Registration is guarded because onCreateView can run again while the fragment lives on,
        // and EventBus rejects a second register of the same subscriber. The matching unregister
        // is only in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        view = inflater.inflate(R.layout.fragment_orders, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A new list is made before initData hands it to the adapter, so a recreated view starts
        // with no rows.
        entities = new ArrayList<>();
        initView();
        initData();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            //如果想要在切换到此Fragment时加载数据，则在对应地方执行数据加载操作
            refresh();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }


    /**
     * EventBus delivers onEventMainThread methods on the UI thread, so refresh can be called here
     * directly.
     */
    public void onEventMainThread(OrderPayEvent orderPayEvent) {
        refresh();
    }

    public void onEventMainThread(ReflashEvent reflashEvent) {
        refresh();
    }

    public void refresh() {
        // After 150 ms, hides the empty-state view, resets page and calls autoRefresh. autoRefresh
        // shows the header and calls onRefreshBegin, which sends the request for page 1.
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
     * Receives replies that getOrdersInfo's callbacks post: what 101 carries a success body to
     * parse, and 102 carries a failure message to show.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 101:
                    try {
                        String loading_result = (String) msg.obj;
                        JSONObject json = new JSONObject(loading_result);
                        // A reply without status gives -1, so it reaches the re-login branch
                        // unless shakeHandCheck accepts it first.
                        int status = json.optInt("status", -1);
                        if (PublicUtils.shakeHandCheck(status)) {
                            showToast("请求数据中...");
                        } else if (status == 1) {
                            JSONObject data = json.getJSONObject("data");
                            String page_count = data.optString("page_count");
                            // The server's current_page wins over the local counter. Example:
                            // current_page 3 keeps the rows already loaded and leaves page at 4
                            // after the increment below.
                            page = data.optInt("current_page", page);
                            // Only a first-page reply replaces the rows; later pages append to
                            // them.
                            if (page == 1) {
                                entities.clear();
                            }
                            page++;
                            JSONArray order_list = data.getJSONArray("order_list");
                            for (int i = 0; i < order_list.length(); i++) {
                                JSONObject order_json = (JSONObject) order_list.get(i);
                                PersonalOrderEntity entity = new PersonalOrderEntity();
                                entity.setStore_name(order_json.optString("store_name"));
                                entity.setOrder_no(order_json.optString("order_no"));
                                entity.setOrder_id(order_json.optInt("order_id"));
                                entity.setStore_phone(order_json.optString("store_phone"));
                                entity.setShop_id(order_json.optString("shop_id"));
                                entity.setStatus(order_json.optString("status"));
                                entity.setTotal(order_json.optString("total"));
                                // When the fields are absent, refund_apply_status falls back to -1
                                // and refund_reason to an empty string.
                                entity.setRefund_apply_status(order_json.optInt("refund_apply_status", -1));
                                entity.setRefund_reason(order_json.optString("refund_reason", ""));
                                entity.setOrder_date(order_json.optString("order_date"));

                                ArrayList<PersonalOrderEntity.SmallEntity> smallEntities = new ArrayList<>();
                                // detail_list and btn_list are required. getJSONArray throws
                                // JSONException when either is absent, which sends control to the
                                // catch block below.
                                JSONArray detail_list = order_json.getJSONArray("detail_list");
                                for (int j = 0; j < detail_list.length(); j++) {
                                    JSONObject detail_json = (JSONObject) detail_list.get(j);
                                    // SmallEntity is an inner class, so each instance is created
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
                                    OrderButton.Attr attr = Objects.requireNonNull(orderButton).new Attr();
                                    // attr is optional. Without it the button still gets an empty
                                    // Attr rather than null.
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
                            load_more_list_view_ptr_frame.refreshComplete();
                            // The second argument is whether more pages remain. Example:
                            // page_count 3 and current_page 3 leave page at 4, 4 <= 3 is false,
                            // and the footer stops offering more. A missing page_count reads as 0,
                            // which also stops it.
                            load_more_list_view_container.loadMoreFinish(entities.isEmpty(), page <= data.optInt("page_count"));
                            if (entities.size() == 0)
                                person_load_no_result_ll.setVisibility(View.VISIBLE);
                            else person_load_no_result_ll.setVisibility(View.GONE);
                        } else if (status == -1) {
                            HzdApplication.showReloginDialog(myactivity, true);
                        } else {
                            // For any other status the message text comes from data.text. If data
                            // is absent, getJSONObject throws and the catch block handles it.
                            JSONObject data = json.getJSONObject("data");
                            String text = data.optString("text", "");
                            Toast.makeText(myactivity, text, Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        // malformed responses end the pending refresh or load-more
                        load_more_list_view_ptr_frame.refreshComplete();
                        // Passing (false, true) ends the pending load-more without marking the
                        // list as exhausted, so the user can pull or scroll to retry.
                        load_more_list_view_container.loadMoreFinish(false, true);
                        Toast.makeText(myactivity, "加载失败", Toast.LENGTH_LONG).show();
                    }
                    break;
                case 102:
                    // The failure text from HttpUtil is shown as it arrives. The refresh and the
                    // load-more are then ended the same way as after a parse error.
                    String loading_false_result = (String) msg.obj;
                    Toast.makeText(myactivity, loading_false_result, Toast.LENGTH_LONG).show();
                    load_more_list_view_ptr_frame.refreshComplete();
                    load_more_list_view_container.loadMoreFinish(false, true);
                    break;
            }
        }
    };


    private void initView() {

        order_lv = (ListView) view.findViewById(R.id.order_lv);
        person_load_no_result_ll = (LinearLayout) view.findViewById(R.id.person_load_no_result_ll);

        load_more_list_view_ptr_frame = (PtrClassicFrameLayout) view.findViewById(R.id.load_more_list_view_ptr_frame);
        load_more_list_view_container = (LoadMoreListViewContainer) view.findViewById(R.id.load_more_list_view_container);

        View headerMarginView = new View(myactivity);
        // Adds a zero-height header view to the list. It shifts every adapter position by one,
        // which the click handler allows for.
        headerMarginView.setLayoutParams(new AbsListView.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, PixelUtil.dp2px(0)));
        order_lv.addHeaderView(headerMarginView);


        load_more_list_view_container.useDefaultHeader();
        load_more_list_view_container.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                // Requests the current page value, which mHandler has already advanced past the
                // last page loaded.
                getOrdersInfo(type, status, String.valueOf(page));
            }
        });


        load_more_list_view_ptr_frame.setLoadingMinTime(1000);//下拉刷新视图最少现实时间
        load_more_list_view_ptr_frame.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame,
                                             View content, View header) {
                // A pull only starts a refresh when order_lv is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame,
                        order_lv, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Resets page so the reply is treated as a first page and replaces the list.
                page = 1;
                getOrdersInfo(type, status, String.valueOf(page));
            }
        });

    }

    private void initData() {
        adapter = new PersonUnpayOrderAdapter(myactivity, entities);
        order_lv.setAdapter(adapter);

        order_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(myactivity, OrderDetailsActivity.class);
                // Position 0 is the header view, so position - 1 indexes entities. Example:
                // tapping position 1 opens entities.get(0).
                intent.putExtra("order_id", entities.get(position - 1).getOrder_id());
                intent.putExtra("isStore", false);
                myactivity.startActivity(intent);
            }
        });
    }


    public void getOrdersInfo(String type, String status, String page) {
        // A JSON with status, page, pagesize 10 and the user token is passed to
        // ClientEncryptionPolicy.encrypt and URL-encoded as UTF-8. It is then posted as the data
        // field, together with the session id and the policy's IV.
        final HashMap<String, String> map = new HashMap<>();
        JSONObject json = new JSONObject();
        try {
            json.put("target_api", "http://203.0.113.10:8084/e/v/order/new");
            json.put("status", status);
            json.put("page", page);
            json.put("pagesize", "10");
            json.put("token", HzdApplication.getInstance().getUsers().getToken());

            String en_data = ClientEncryptionPolicy.getInstance().encrypt(json);
            String edata1 = URLEncoder.encode(en_data, "utf-8");

            map.put("security_session_id", HzdApplication.getSession_id());
            map.put("data", edata1);
            map.put("iv", ClientEncryptionPolicy.getInstance().getIV());

        } catch (Exception e) {
            // If any step above throws, the stack trace is printed and the request is still posted
            // with whatever fields map already holds.
            e.printStackTrace();
        }

        HttpUtil.PostRequest("http://203.0.113.10:8084/e/v/order/new", map, null,
                new HttpReturn() {
                    @Override
                    public void SuccessReturn(String result) {
                        LogUtil.e("ME", "PersonUnPay=" + result);
                        // Hands the body to mHandler, so parsing and view updates run in
                        // handleMessage instead of in this callback.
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


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreateView. Until this runs, events still reach
        // refresh even after the view is destroyed.
        EventBus.getDefault().unregister(this);
    }

}
