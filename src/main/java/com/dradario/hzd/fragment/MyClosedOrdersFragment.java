/*
 * Shows a paged list of personal orders, with pull-to-refresh and load-more on scroll. Both
 * gestures call getOrdersInfo, which encrypts the request fields as JSON and posts them. The HTTP
 * callbacks hand the response text to mHandler, and all parsing and list updates happen there. The
 * handler sets the shared page counter from the server's current_page and moves it to the next
 * page. It clears the shared entities list on page 1, appends the parsed orders and ends both
 * loading indicators in every branch.
 */
package com.dradario.hzd.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import com.dradario.hzd.HzdApplication;
import com.dradario.hzd.R;
import com.dradario.hzd.models.PersonalOrderEntity;
import com.dradario.hzd.utils.HttpReturn;
import com.dradario.hzd.utils.HttpUtil;
import com.dradario.hzd.utils.PixelUtil;
import com.dradario.hzd.utils.http.ClientEncryptionPolicy;
import com.dradario.hzd.views.adapter.MyClosedAdapter;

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

public class MyClosedOrdersFragment extends Fragment {
    private View view;
    private Activity myactivity;
    private ListView order_lv;
    private LoadMoreListViewContainer load_more_list_view_container;
    private PtrClassicFrameLayout load_more_list_view_ptr_frame;
    /**
     * Next page number to request. Pull-to-refresh sets it to 1, and each successful response sets
     * it to the server's current_page plus one.
     */
    private int page = 1;
    /**
     * Sent as the "status" field of every request. No shown code changes it from the empty string.
     */
    private String status = "";
    /**
     * Backing list shared with the adapter and changed in place, so notifyDataSetChanged is enough
     * to redraw.
     */
    private ArrayList<PersonalOrderEntity> entities;
    private MyClosedAdapter adapter;

    public static MyClosedOrdersFragment newInstance() {
        return new MyClosedOrdersFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept as the context for the header view, the adapter, toasts and the relogin dialog.
        myactivity = getActivity();
        view = inflater.inflate(R.layout.fragment_orders, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The list must exist before initData hands it to the adapter.
        entities = new ArrayList<>();
        initView();
        initData();
        // Runs after initView has installed the PtrHandler, so this triggers onRefreshBegin and
        // loads page 1.
        load_more_list_view_ptr_frame.autoRefresh();
    }

    private void initView() {
        order_lv = (ListView) view.findViewById(R.id.order_lv);
        load_more_list_view_ptr_frame = (PtrClassicFrameLayout) view.findViewById(R.id.load_more_list_view_ptr_frame);
        load_more_list_view_container = (LoadMoreListViewContainer) view.findViewById(R.id.load_more_list_view_container);
        View headerMarginView = new View(myactivity);
        // Header row with a height of dp2px(0).
        headerMarginView.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, PixelUtil.dp2px(0)));
        order_lv.addHeaderView(headerMarginView);
        load_more_list_view_container.useDefaultHeader();
        load_more_list_view_container.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
               // Requests the page counter as the handler last advanced it. After page 1 loads
               // this is "2".
               getOrdersInfo(status,String.valueOf(page));
            }
        });
        // The refresh indicator stays visible for at least 1000 ms, even when the response arrives
        // sooner.
        load_more_list_view_ptr_frame.setLoadingMinTime(1000);
        load_more_list_view_ptr_frame.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout ptrFrameLayout, View content, View header) {
                // Checks order_lv rather than the content view passed in, so a pull only starts a
                // refresh while the list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(ptrFrameLayout, order_lv, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                // Resetting to 1 makes the success branch clear the old entries before adding the
                // new ones.
                page = 1;
                getOrdersInfo(status,String.valueOf(page));
            }
        });
    }

    private void initData() {
        adapter = new MyClosedAdapter(myactivity, entities);
        order_lv.setAdapter(adapter);

    }
    /**
     * Takes status and page as strings and always asks for a page size of 10.
     */
    public void getOrdersInfo(String status, String page) {

        HashMap<String, String> map = new HashMap<>();
        JSONObject json = new JSONObject();
        try {
            json.put("target_api", "http://203.0.113.10:8084/e/v/personal/smgr/order");
            json.put("status",status);
            json.put("page",page);
            json.put("pagesize","10");
            json.put("token",HzdApplication.getInstance().getUsers().getToken());
            // The whole JSON object is encrypted and then URL-encoded as UTF-8. The policy's
            // getIV() value is sent beside it as "iv".
            String encryptedData = URLEncoder.encode(ClientEncryptionPolicy.getInstance().encrypt(json), "utf-8");
            map.put("security_session_id", HzdApplication.getSession_id());
            map.put("data", encryptedData);
            map.put("iv",ClientEncryptionPolicy.getInstance().getIV());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The callbacks only post a Message, so views and the list are touched only inside
        // mHandler.
        HttpUtil.PostRequest("http://203.0.113.10:8084/e/v/personal/smgr/order", map, null, new HttpReturn() {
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
    // 101: server response to parse, 102: request failure message
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 101:
                    try {
                        String loading_result = (String) msg.obj;
                        JSONObject json = new JSONObject(loading_result);
                        // A missing "status" field defaults to -1 and so takes the relogin branch.
                        int status = json.optInt("status", -1);
                        if (status == 1) {
                            JSONObject data = json.getJSONObject("data");
                            data.optString("page_count");
                            // Falls back to the current counter when current_page is absent.
                            // Example: a response for page 1 gives current_page 1, so the list is
                            // cleared and page becomes 2.
                            page = data.optInt("current_page", page);
                            if (page == 1){
                                entities.clear();
                            }
                            page++;
                            // Throws JSONException when order_list is missing, which sends control
                            // to the catch block.
                            JSONArray order_list = data.getJSONArray("order_list");
                            for (int i = 0; i < order_list.length(); i++) {
                                JSONObject order_json = (JSONObject) order_list.get(i);
                                PersonalOrderEntity entity = new PersonalOrderEntity();
                                entity.setStore_name(order_json.optString("store_name"));
                                entity.setOrder_id(order_json.optInt("order_id"));
                                entity.setStatus(order_json.optString("status"));
                                entity.setTotal(order_json.optString("total"));
                                ArrayList<PersonalOrderEntity.SmallEntity> smallEntities = new ArrayList<>();
                                // Each order must carry a detail_list array, or the whole response
                                // falls to the catch block.
                                JSONArray detail_list = order_json.getJSONArray("detail_list");
                                for (int j = 0; j < detail_list.length(); j++) {
                                    JSONObject detail_json = (JSONObject) detail_list.get(j);
                                    // SmallEntity is an inner class, so each item is created
                                    // through its parent entity.
                                    PersonalOrderEntity.SmallEntity smallEntity = entity.new SmallEntity();
                                    smallEntity.setLogo(detail_json.optString("logo"));
                                    smallEntity.setName(detail_json.optString("name"));
                                    smallEntity.setPrice(detail_json.optString("price"));
                                    smallEntity.setCount(detail_json.optString("count"));
                                    smallEntities.add(smallEntity);
                                }
                                entity.setDetail_list(smallEntities);
                                entities.add(entity);
                            }
                            // refreshComplete and loadMoreFinish both run on every path, so
                            // neither indicator stays stuck.
                            adapter.notifyDataSetChanged();
                            load_more_list_view_ptr_frame.refreshComplete();
                           // A page shorter than the requested page size of 10 is the last one.
                           load_more_list_view_container.loadMoreFinish(entities.isEmpty(), order_list.length() >= 10);

                        } else if (status == -1) {
                            load_more_list_view_ptr_frame.refreshComplete();
                            // Passes true for more data, so load-more stays active after the
                            // relogin prompt.
                            load_more_list_view_container.loadMoreFinish(entities.isEmpty(), true);
                            HzdApplication.showReloginDialog(myactivity, true);
                        } else {
                            // For any other status the message is read from data.text. If data is
                            // missing, the catch block handles it.
                            JSONObject data = json.getJSONObject("data");
                            String text = data.optString("text", "");
                            load_more_list_view_ptr_frame.refreshComplete();
                            load_more_list_view_container.loadMoreFinish(entities.isEmpty(), true);
                            Toast.makeText(myactivity, text, Toast.LENGTH_LONG).show();

                        }
                    } catch (JSONException e) {
                        // malformed responses are ignored
                        load_more_list_view_ptr_frame.refreshComplete();
                        // Here too load-more stays enabled and no message is shown.
                        load_more_list_view_container.loadMoreFinish(entities.isEmpty(), true);
                    }
                    break;

                case 102:
                    // The failure text from HttpReturn is shown as is in a long toast.
                    String loading_false_result = (String) msg.obj;
                    load_more_list_view_ptr_frame.refreshComplete();
                    load_more_list_view_container.loadMoreFinish(entities.isEmpty(), true);
                    Toast.makeText(myactivity, loading_false_result, Toast.LENGTH_LONG).show();
                    break;

                default:
                    break;
            }
        }
    };
}
