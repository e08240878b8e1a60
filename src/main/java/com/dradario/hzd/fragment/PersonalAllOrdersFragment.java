/*
 * Shows the user's orders as a paged list with pull-to-refresh and load-more. A pull, an explicit
 * refresh or an EventBus event resets page to 1 and calls getOrdersInfo, which posts an encrypted
 * request; its success and failure callbacks pass the response text to mHandler as message 101 or
 * 102. The handler parses each order into entities, the same list the adapter displays, then ends
 * the refresh and load-more indicators and toggles the empty view. onViewCreated must create
 * entities and the adapter before initView and initData, because the handler, finishLoading and
 * the list listeners all use them.
 */
package com.dradario.hzd.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
import com.dradario.hzd.views.adapter.PersonAllOrderAdapter;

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

public class PersonalAllOrdersFragment extends BaseFragment {
    private View view;
    private ListView order_lv;
    /**
     * Next page number to request, starting at 1. After a successful response it is set from
     * current_page and then incremented, so it always points one past the page just shown.
     */
    private int page = 1;
    private Activity myactivity;
    private ArrayList<PersonalOrderEntity> entities;
    private PersonAllOrderAdapter adapter;
    private String type = "";
    private String status = "";
    private PtrClassicFrameLayout load_more_list_view_ptr_frame;
    private LoadMoreListViewContainer load_more_list_view_container;
    private LinearLayout person_load_no_result_ll;

    /**
     * Every response is handled here: 101 carries the server's JSON text and 102 carries failure
     * text. The default constructor binds this handler to the looper of the thread that constructs
     * the fragment.
     */
    private Handler mHandler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 101:
                    try {
                        String loading_result = (String) msg.obj;
                        JSONObject json = new JSONObject(loading_result);
                        // This local shadows the status field. A response with no status becomes
                        // -1 and goes to the relogin branch below.
                        int status = json.optInt("status", -1);
                        // When this check returns true, the indicators are finished and the toast
                        // is shown. The list and the empty view are left unchanged.
                        if (PublicUtils.shakeHandCheck(status)) {
                            finishLoading();
                            showToast("请求数据中...");
                            return;
                        }
                        if (status == 1) {
                            JSONObject data = json.getJSONObject("data");
                            String page_count = data.optString("page_count");
                            // If current_page is absent, the page that was requested is kept. For
                            // example, current_page 2 leaves page at 3 after the increment below.
                            page = data.optInt("current_page", page);
                            // A first-page response replaces the list instead of appending to it,
                            // so a pull-to-refresh does not show the same orders twice.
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
                                // -1 marks an order whose response carries no refund_apply_status.
                                entity.setRefund_apply_status(order_json.optInt("refund_apply_status", -1));
                                entity.setRefund_reason(order_json.optString("refund_reason", ""));
                                ArrayList<PersonalOrderEntity.SmallEntity> smallEntities = new ArrayList<PersonalOrderEntity.SmallEntity>();
                                // detail_list and btn_list are read with getJSONArray, so both are
                                // required. A missing one throws and ends parsing of this page;
                                // the catch below then updates the adapter and the indicators.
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
                                for(int j=0; j< btn_list_array.length() ; j++) {
                                    JSONObject btn_list_json = (JSONObject) btn_list_array.get(j);
                                    OrderButton orderButton = new OrderButton();
                                    orderButton.setId(btn_list_json.optInt("id"));
                                    orderButton.setName(btn_list_json.optString("name"));
                                    // An Attr is attached to every button even when the response
                                    // has no attr object. Its fields are then simply left unset.
                                    OrderButton.Attr attr = orderButton.new Attr();
                                    JSONObject attr_json = btn_list_json.optJSONObject("attr");
                                    if(attr_json != null){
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
                            // The first argument reports an empty result and the second reports
                            // whether more pages remain. page has already been incremented, so
                            // with page_count 3 and current_page 2, page becomes 3 and 3 <= 3
                            // keeps load-more on. With current_page 3, page becomes 4 and
                            // load-more stops. A missing page_count defaults to page, so load-more
                            // stays on.
                            load_more_list_view_container.loadMoreFinish(entities.size() == 0, page <= data.optInt("page_count", page));
                            // The empty view depends on the whole accumulated list, not on this
                            // page alone.
                            if (entities.size() == 0) {
                                person_load_no_result_ll.setVisibility(View.VISIBLE);
                            } else {
                                person_load_no_result_ll.setVisibility(View.GONE);
                            }
                        } else if (status == -1){
                            finishLoading();
                            HzdApplication.showReloginDialog(myactivity,true);
                        }else {
                            finishLoading();
                            // Any other status is expected to carry data.text for the toast. If
                            // data is missing, the JSONException below shows a generic toast.
                            JSONObject data = json.getJSONObject("data");
                            String text = data.optString("text", "");
                            Toast.makeText(myactivity, text, Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        finishLoading();
                        Toast.makeText(myactivity, "网络异常", Toast.LENGTH_LONG).show();
                    }
                    break;
                // The failure text from the HTTP callback is shown as it is. The list keeps its
                // current contents.
                case 102:
                    String loading_false_result = (String) msg.obj;
                    finishLoading();
                    Toast.makeText(myactivity, loading_false_result, Toast.LENGTH_LONG).show();
                    break;
            }
        }

        ;
    };
    private View headerMarginView;

    /**
     * Ends both indicators without touching the list contents. It always reports more pages, so a
     * later scroll can retry load-more after an error.
     */
    private void finishLoading() {
        adapter.notifyDataSetChanged();
        load_more_list_view_ptr_frame.refreshComplete();
        load_more_list_view_container.loadMoreFinish(entities.isEmpty(), true);
    }

    public static PersonalAllOrdersFragment newInstance() {
        PersonalAllOrdersFragment fragment = new PersonalAllOrdersFragment();
        return fragment;
    }

    /**
     * Android recreates fragments through a public no-argument constructor, so this one must stay.
     */
    public PersonalAllOrdersFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        myactivity = getActivity();
        // The guard stops a second registration when the view is rebuilt while the fragment still
        // exists. onDestroy removes the registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        view = inflater.inflate(R.layout.fragment_orders, null);
        return view;
    }


    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter holds this same list. The handler adds to it and calls notifyDataSetChanged
        // instead of replacing it, so the reference must not be reassigned after this point.
        entities = new ArrayList<PersonalOrderEntity>();
        adapter = new PersonAllOrderAdapter(myactivity, entities, this);
        initView();
        initData();

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Whenever the page becomes visible, for example in a pager, it reloads from the first
        // page.
        if (isVisibleToUser) {
            refresh();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    //订单内容改变
    public void onEventMainThread(OrderContentEvent orderContentEvent) {
        refresh();
    }

    //支付之后重新刷新
    public void onEventMainThread(OrderPayEvent orderPayEvent) {
        refresh();
    }

    //主动重新刷新观察者
    public void onEventMainThread(ReflashEvent reflashEvent) {
        refresh();
    }

    public void refresh() {
        // The 150 ms delay is posted on mHandler. autoRefresh starts the pull-to-refresh
        // animation, which calls onRefreshBegin and so getOrdersInfo with page 1.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                person_load_no_result_ll.setVisibility(View.GONE);
                page = 1;
                load_more_list_view_ptr_frame.autoRefresh();
            }
        }, 150L);
    }

    private void initView() {
        order_lv = (ListView) view.findViewById(R.id.order_lv);
        person_load_no_result_ll = (LinearLayout) view.findViewById(R.id.person_load_no_result_ll);
        load_more_list_view_ptr_frame = (PtrClassicFrameLayout) view.findViewById(R.id.load_more_list_view_ptr_frame);
        load_more_list_view_container = (LoadMoreListViewContainer) view.findViewById(R.id.load_more_list_view_container);
        // A zero-height header view is added, which shifts every list position by one. This is why
        // onItemClick reads entities at i - 1.
        headerMarginView = new View(myactivity);
        headerMarginView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, PixelUtil.dp2px(0f)));
        order_lv.addHeaderView(headerMarginView);
        load_more_list_view_container.useDefaultHeader();

        //加载更多
        load_more_list_view_container.setLoadMoreHandler(new LoadMoreHandler() {

            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                // Requests the page the last response left in page, so load-more continues where
                // the list ends.
                getOrdersInfo(type, status, String.valueOf(page));
            }
        });
        // Keeps the refresh header visible for at least 1000 ms even when the response arrives
        // sooner.
        load_more_list_view_ptr_frame.setLoadingMinTime(1000);
        //下拉刷新
        load_more_list_view_ptr_frame.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull is allowed only while the list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, order_lv, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Reset here as well as in refresh, because a manual pull reaches this point
                // without going through refresh.
                page = 1;
                getOrdersInfo(type, status, String.valueOf(page));
            }
        });

    }

    private void initData() {
        order_lv.setAdapter(adapter);
        order_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(myactivity, OrderDetailsActivity.class);
                // The position counts the header view, so subtracting 1 gives the index into
                // entities.
                intent.putExtra("order_id", entities.get(i - 1).getOrder_id());
                intent.putExtra("isStore", false);
                myactivity.startActivity(intent);
            }
        });
    }


    /**
     * Builds a JSON body with the target API, the page, a page size of 10 and the user's token.
     * The body is encrypted, URL-encoded as UTF-8 and sent with the session id and the encryption
     * IV. type and status are received but not put into the body. If building the body throws, the
     * exception is printed and the request is still posted with whatever the map already holds.
     */
    public void getOrdersInfo(String type, String status, String page) {
        final HashMap<String, String> map = new HashMap<String, String>();
        try {
            JSONObject json = new JSONObject();
            json.put("target_api", "http://203.0.113.10:8084/e/v/order/new");
            json.put("page", page);
            json.put("pagesize", "10");
            json.put("token", HzdApplication.getInstance().getUsers().getToken());
            String encryptedData = URLEncoder.encode(ClientEncryptionPolicy.getInstance().encrypt(json), "utf-8");
            map.put("security_session_id", HzdApplication.getSession_id());
            map.put("data", encryptedData);
            map.put("iv", ClientEncryptionPolicy.getInstance().getIV());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Both callbacks only forward the result text to mHandler, so all parsing and view changes
        // happen on that handler's looper.
        HttpUtil.PostRequest("http://203.0.113.10:8084/e/v/order/new", map, null, new HttpReturn() {
            @Override
            public void SuccessReturn(String result) {
                LogUtil.e("ME", "PersonAll=" + result);
                android.os.Message message = mHandler.obtainMessage();
                message.what = 101;
                message.obj = result;
                mHandler.sendMessage(message);

            }

            @Override
            public void FailReturn(String result) {
                android.os.Message message = mHandler.obtainMessage();
                message.what = 102;
                message.obj = result;
                mHandler.sendMessage(message);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreateView, so events stop reaching the fragment once
        // it is destroyed.
        EventBus.getDefault().unregister(this);
    }


}
