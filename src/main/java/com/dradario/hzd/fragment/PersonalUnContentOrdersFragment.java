/*
 * Loads a paged list of orders from a server and shows it with pull-to-refresh and load-more.
 * refresh(), becoming visible, or an OrderContentEvent or ReflashEvent each trigger the
 * pull-to-refresh frame, whose handler resets page to 1 and calls getOrdersInfo. That call posts
 * an encrypted JSON payload, and the HTTP callbacks forward the raw response to mHandler as
 * message 101 or 102. The handler parses orders into entities, the same list the adapter displays,
 * then stops the refresh and load-more indicators. The page field is shared state: requests read
 * it and each successful response resets it to the server's current_page plus one.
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
import com.dradario.hzd.utils.event.ReflashEvent;
import com.dradario.hzd.utils.http.ClientEncryptionPolicy;
import com.dradario.hzd.views.adapter.PersonUnContentAdapter;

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

public class PersonalUnContentOrdersFragment extends BaseFragment {
    /**
     * Takes no arguments; all state is set up later in the view lifecycle.
     */
    public static PersonalUnContentOrdersFragment newInstance() {
        return new PersonalUnContentOrdersFragment();
    }

    /**
     * Captured in onCreateView and used as the context for toasts, the relogin dialog and the
     * detail Intent.
     */
    private Activity myactivity;
    private View view;
    private ListView order_lv;
    private LinearLayout person_load_no_result_ll;
    private PersonUnContentAdapter adapter;
    private PtrClassicFrameLayout load_more_list_view_ptr_frame;
    private LoadMoreListViewContainer load_more_list_view_container;
    /**
     * The adapter holds this same list, so the handler mutates it in place and then calls
     * notifyDataSetChanged instead of handing over a new list.
     */
    private ArrayList<PersonalOrderEntity> entities;
    /**
     * Next page number to request. For example, a response with current_page 2 leaves page at 3,
     * so the next load-more asks for page 3.
     */
    private int page = 1;
    private String type = "";
    /**
     * Sent unchanged as the "status" filter of every request this fragment makes.
     */
    private String status = "4";
    /**
     * HTTP callbacks post here so that parsing and view updates run on the looper of the thread
     * that created the handler, not inside the callback.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 101:// 请求成功的操作
                    try {
                        String loading_result = (String) msg.obj;
                        JSONObject json = new JSONObject(loading_result);
                        // This local shadows the status field. A response without "status" reads
                        // as -1 and so lands in the relogin branch below.
                        int status = json.optInt("status", -1);
                        // Every non-success reply stops both indicators here, passing hasMore true
                        // so the user can pull or scroll again to retry.
                        if (status != 1) {
                            load_more_list_view_ptr_frame.refreshComplete();
                            load_more_list_view_container.loadMoreFinish(entities.isEmpty(), true);
                        }
                        // Checked before the success test, so any status this check accepts only
                        // shows a toast and parses nothing.
                        if (PublicUtils.shakeHandCheck(status)) {
                            showToast("请求数据中...");
                        } else if (status == 1) {
                            JSONObject data = json.getJSONObject("data");
                            data.optString("page_count");
                            // Falls back to the page value already held when current_page is
                            // missing.
                            page = data.optInt("current_page", page);
                            // Page 1 replaces the list, while later pages are appended to what is
                            // already shown.
                            if (page == 1) {
                                entities.clear();
                            }
                            // After this increment, page names the page the next load-more will
                            // request.
                            page++;
                            JSONArray order_list = data
                                    .getJSONArray("order_list");
                            for (int i = 0; i < order_list.length(); i++) {
                                JSONObject order_json = (JSONObject) order_list
                                        .get(i);
                                PersonalOrderEntity entity = new PersonalOrderEntity();
                                entity.setStore_name(order_json
                                        .optString("store_name"));
                                entity.setStore_phone(order_json
                                        .optString("store_phone"));
                                entity.setShop_id(order_json
                                        .optString("shop_id"));
                                entity.setOrder_no(order_json
                                        .optString("order_no"));
                                entity.setOrder_id(order_json
                                        .optInt("order_id"));
                                entity.setStatus(order_json.optString("status"));
                                entity.setTotal(order_json.optString("total"));
                                // Absent refund data reads as -1 and an empty reason, so later
                                // code can tell it apart from a real value.
                                entity.setRefund_apply_status(order_json.optInt("refund_apply_status", -1));
                                entity.setRefund_reason(order_json.optString("refund_reason", ""));
                                entity.setOrder_date(order_json
                                        .optString("order_date"));
                                ArrayList<PersonalOrderEntity.SmallEntity> smallEntities = new ArrayList<PersonalOrderEntity.SmallEntity>();
                                JSONArray detail_list = order_json
                                        .getJSONArray("detail_list");
                                for (int j = 0; j < detail_list.length(); j++) {
                                    JSONObject detail_json = (JSONObject) detail_list
                                            .get(j);
                                    // SmallEntity is an inner class, so each item is created
                                    // through the order it belongs to.
                                    PersonalOrderEntity.SmallEntity smallEntity = entity.new SmallEntity();
                                    smallEntity.setLogo(detail_json
                                            .optString("logo"));
                                    smallEntity.setName(detail_json
                                            .optString("name"));
                                    smallEntity.setPrice(detail_json
                                            .optString("price"));
                                    smallEntity.setCount(detail_json
                                            .optString("count"));
                                    smallEntities.add(smallEntity);
                                }
                                entity.setDetail_list(smallEntities);
                                JSONArray btn_list_array = order_json
                                        .getJSONArray("btn_list");
                                ArrayList<OrderButton> btn_list = new ArrayList<OrderButton>();
                                for (int j = 0; j < btn_list_array.length(); j++) {
                                    JSONObject btn_list_json = (JSONObject) btn_list_array
                                            .get(j);
                                    OrderButton orderButton = new OrderButton();
                                    orderButton.setId(btn_list_json.optInt("id"));
                                    orderButton.setName(btn_list_json.optString("name"));
                                    // Every button gets an Attr object, but its name and value are
                                    // set only when the button JSON has an "attr" object.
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
                            load_more_list_view_ptr_frame.refreshComplete();
                            // hasMore is page <= page_count. With page_count 3, current_page 2
                            // gives page 3 and more to load, while current_page 3 gives page 4 and
                            // loading stops. A missing page_count falls back to page, which counts
                            // as more.
                            load_more_list_view_container.loadMoreFinish(entities.isEmpty(), page <= data.optInt("page_count", page));
                            // The empty-state layout is shown only when a successful reply leaves
                            // no orders at all.
                            if (entities.size() == 0) {
                                person_load_no_result_ll.setVisibility(View.VISIBLE);
                            } else {
                                person_load_no_result_ll.setVisibility(View.GONE);
                            }
                        } else if (status == -1) {
                            // Status -1 sends the user to the relogin dialog instead of showing a
                            // toast.
                            HzdApplication.showReloginDialog(myactivity, true);
                        } else {
                            // For any other status, the server's data.text is shown. If "data" is
                            // missing, the catch swallows the error and nothing is shown.
                            JSONObject data = json.getJSONObject("data");
                            String text = data.optString("text", "");
                            Toast.makeText(myactivity, text,
                                    Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        // 返回数据格式错误时忽略
                    }
                    break;
                case 102:// 请求失败的操作
                    // The failure text from HttpUtil is shown to the user as it is.
                    String loading_false_result = (String) msg.obj;
                    load_more_list_view_ptr_frame.refreshComplete();
                    load_more_list_view_container.loadMoreFinish(entities.isEmpty(), true);
                    Toast.makeText(myactivity, loading_false_result,
                            Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        myactivity = getActivity();
        // onCreateView can run more than once while the fragment lives, and the check prevents a
        // second EventBus registration. Unregistering happens only in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        view = inflater.inflate(R.layout.fragment_orders, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A fresh list is created before initData, which hands this list to the adapter. Creating
        // it after initData would leave the adapter and the handler using different lists.
        entities = new ArrayList<PersonalOrderEntity>();
        initView();
        initData();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Each time the page becomes visible, it is refreshed from page 1 before the framework
        // records the hint.
        if (isVisibleToUser) {// 判断是否显示,如果不显示就不要加载数据
            refresh();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Both event types trigger the same full reload from page 1.
     */
    public void onEventMainThread(OrderContentEvent orderContentEvent) {
        refresh();
    }

    public void onEventMainThread(ReflashEvent reflashEvent) {
        refresh();
    }

    /**
     * 下拉刷新
     */
    public void refresh() {
        // The 150 ms delay runs through mHandler, so the reset and autoRefresh happen on the
        // handler's thread after the current call returns.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                person_load_no_result_ll.setVisibility(View.GONE);
                page = 1;
                // autoRefresh starts the frame's refresh, which reaches onRefreshBegin below and
                // requests page 1.
                load_more_list_view_ptr_frame.autoRefresh();
            }
        }, 150);
    }

    /**
     * 初始化控件
     */
    private void initView() {
        order_lv = (ListView) view.findViewById(R.id.order_lv);
        person_load_no_result_ll = (LinearLayout) view.findViewById(R.id.person_load_no_result_ll);
        load_more_list_view_ptr_frame = (PtrClassicFrameLayout) view
                .findViewById(R.id.load_more_list_view_ptr_frame);
        load_more_list_view_container = (LoadMoreListViewContainer) view
                .findViewById(R.id.load_more_list_view_container);
        // The zero-height header takes list position 0, which is why the click listener subtracts
        // one to get an index into entities.
        View mADHeaderMarginView = new View(myactivity);
        mADHeaderMarginView
                .setLayoutParams(new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT, PixelUtil
                        .dp2px(0.0f)));
        order_lv.addHeaderView(mADHeaderMarginView);

        load_more_list_view_container.useDefaultHeader();
        load_more_list_view_container
                .setLoadMoreHandler(new LoadMoreHandler() {
                    @Override
                    public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                        // After a successful load, page already holds the next page number, so no
                        // increment happens here.
                        getOrdersInfo(type, status, String.valueOf(page));
                    }
                });
        /***************************** 顶部刷新 ******************************/
        load_more_list_view_ptr_frame.setLoadingMinTime(1000);
        // setLoadingMinTime above keeps the refresh header visible for at least 1000 ms even when
        // the reply arrives sooner.
        load_more_list_view_ptr_frame.setPtrHandler(new PtrHandler() {

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
                                             View header) {
                // A pull starts a refresh only when order_lv is scrolled to its top, so pulling in
                // the middle of the list scrolls instead.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame,
                        order_lv, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Reset here as well as in refresh(), so a manual pull also starts again from the
                // first page.
                page = 1;
                getOrdersInfo(type, status, String.valueOf(page));
            }
        });
    }

    private void initData() {
        adapter = new PersonUnContentAdapter(myactivity, entities, this);
        order_lv.setAdapter(adapter);
        order_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(myactivity, OrderDetailsActivity.class);
                //订单id
                intent.putExtra("order_id", entities.get(position - 1).getOrder_id());
                // Marks the details screen as opened from the personal side rather than the store
                // side.
                intent.putExtra("isStore", false);
                myactivity.startActivity(intent);
            }
        });
    }

    /**
     * 获取订单列表
     *
     * @param type   类别
     * @param status 状态
     * @param page   分页
     */
    public void getOrdersInfo(String type, String status, String page) {
        HashMap<String, String> map = new HashMap<String, String>();
        // The request parameters travel inside this JSON, which is encrypted as a whole. Only the
        // session id, the ciphertext and the IV go out as plain form fields.
        JSONObject json = new JSONObject();
        try {
            json.put("target_api", "http://203.0.113.10:8084/e/v/order/new");
            json.put("status", status);
            json.put("page", page);
            // Fixed page size of 10 orders, which the server's current_page and page_count are
            // based on.
            json.put("pagesize", "10");
            json.put("token", HzdApplication.getInstance().getUsers()
                    .getToken());
            // The ciphertext is URL-encoded as UTF-8 before being placed in the form map. The IV
            // is read after encryption from the same ClientEncryptionPolicy instance.
            String edata1 = URLEncoder.encode(ClientEncryptionPolicy
                    .getInstance().encrypt(json), "utf-8");
            map.put("security_session_id", HzdApplication.getSession_id());
            map.put("data", edata1);
            map.put("iv", ClientEncryptionPolicy.getInstance().getIV());
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpUtil.PostRequest("http://203.0.113.10:8084/e/v/order/new", map, null,
                new HttpReturn() {

                    @Override
                    public void SuccessReturn(String result) {
                        // Logs the raw response before it is handed to the handler.
                        LogUtil.e("ME", "PersonUnContent=" + result);
                        // obtainMessage takes a pooled Message already bound to mHandler, so
                        // sendMessage delivers it there.
                        Message message = mHandler.obtainMessage();
                        message.what = 101;
                        message.obj = result;
                        mHandler.sendMessage(message);
                    }

                    @Override
                    public void FailReturn(String result) {
                        // The failure text is passed through unchanged as message 102.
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
        // Pairs with the guarded registration in onCreateView, so events reach the fragment until
        // it is destroyed, not just while its view exists.
        EventBus.getDefault().unregister(this);
    }
}
