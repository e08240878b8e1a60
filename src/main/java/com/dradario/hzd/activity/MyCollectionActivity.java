/*
 * Shows the signed-in user's collected merchants and apps as a paged list with pull-to-refresh,
 * load-more and a swipe-to-delete action. onCreate finds the views, then initData wires the
 * refresh header, the load-more footer, item clicks and the swipe menu, and finally calls
 * autoRefresh. Refresh and load-more both adjust the shared page counter before calling data().
 * data() encrypts a request, posts it, decrypts the reply, and then either replaces or appends
 * rows in merchantCollections, the list the adapter was built on. unCollection removes one entry
 * on the server and then from the adapter's list, and each CollectionEvent received over EventBus
 * starts a fresh refresh.
 */
package com.dradario.hzd.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.dradario.hzd.BaseFragmentActivity;
import com.dradario.hzd.HzdApplication;
import com.dradario.hzd.R;
import com.dradario.hzd.models.MerchantCollection;
import com.dradario.hzd.models.MerchantCollectionData;
import com.dradario.hzd.models.Users;
import com.dradario.hzd.utils.DialogUtil;
import com.dradario.hzd.utils.HttpRequest;
import com.dradario.hzd.utils.LogUtil;
import com.dradario.hzd.utils.NetworkUtils;
import com.dradario.hzd.utils.PixelUtil;
import com.dradario.hzd.utils.PublicUtils;
import com.dradario.hzd.utils.event.CollectionEvent;
import com.dradario.hzd.utils.http.ClientEncryptionPolicy;
import com.dradario.hzd.views.adapter.CollectionAdapter;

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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 功能：我的收藏
 */
public class MyCollectionActivity extends BaseFragmentActivity {

    /**
     * The adapter is created on this instance, and every later load clears, refills or appends to
     * this same list in place rather than reassigning the field.
     */
    private List<MerchantCollection> merchantCollections;//商户收藏列表
    private CollectionAdapter adapter;
    private SwipeMenuListView collection_lv;//列表
    /**
     * Rows requested per page. A page that returns at least this many rows is taken to mean more
     * may follow, so 10 rows keeps load-more enabled and 7 rows ends paging.
     */
    private int pageSize=10;
    /**
     * Page number of the next request, starting at 1. A refresh sets it to 1, a load-more
     * increments it before requesting, and a failed load-more steps it back so the same page is
     * requested again.
     */
    private int page=1;

    private PtrFrameLayout mPtrFrameLayout;//PtrFrameLayout下拉刷新容器
    private LoadMoreListViewContainer load_more_list_view_container;//PtrFrameLayout加载更多;
    private LinearLayout load_error_ll,load_no_result_ll;//加载错误的人性化界面
    private TextView prompt_tv;//提示语句
    private ImageView prompt_img;//提示图片

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mycollection);
        merchantCollections = new ArrayList<>();
        // initView must run before initData, because initData uses every view field that initView
        // looks up.
        initView();
        initData();
    }

    /**
     * 初始化布局
     */
    public void initView() {
        mPtrFrameLayout=(PtrFrameLayout)findViewById(R.id.load_more_list_view_ptr_frame);
        load_more_list_view_container=(LoadMoreListViewContainer)findViewById(R.id.load_more_list_view_container);
        collection_lv=(SwipeMenuListView)findViewById(R.id.collection_lv);
        load_error_ll=(LinearLayout)findViewById(R.id.load_error_ll);
        load_no_result_ll=(LinearLayout)findViewById(R.id.load_no_result_ll);
        prompt_tv=(TextView)findViewById(R.id.prompt_tv);
        prompt_img=(ImageView)findViewById(R.id.prompt_img);
    }

    /**
     * 初始化数据
     */
    public void initData() {
        initTopBarForLeft("我的收藏");//初始化标题
        // Registration here is paired with unregister in onDestroy, and it is what routes
        // CollectionEvent posts to onEventMainThread.
        EventBus.getDefault().register(this);//EventBus初始化;

        prompt_img.setImageResource(R.mipmap.tip1);
        prompt_tv.setText("您还没有收藏任何商家！");
        // Keeps the refresh header showing for at least 1000 ms, even when the response arrives
        // sooner.
        mPtrFrameLayout.setLoadingMinTime(1000);
        mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Pulling down is allowed only when collection_lv itself is scrolled to its top;
                // the list is checked rather than the content view passed in.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame,collection_lv,header);
            }
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                if(NetworkUtils.isNetOpen(MyCollectionActivity.this)){
                    // A refresh always restarts from page 1, so data() takes the replace path
                    // rather than appending.
                    page=1;
                    data();
                }else {
                    showToast(getResources().getString(R.string.no_network));
                }
            }
        });
        // Horizontal drags are not treated as pull-to-refresh, so a horizontal swipe on a row can
        // reach the list's swipe menu.
        mPtrFrameLayout.disableWhenHorizontalMove(true);
        load_more_list_view_container.useDefaultHeader();
        load_more_list_view_container.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                if(NetworkUtils.isNetOpen(MyCollectionActivity.this)){
                    // The page is advanced before the request is made, and onRequestFail in data()
                    // undoes this if the request fails.
                    page++;
                    data();
                }else {
                    showToast(getResources().getString(R.string.no_network));
                }
            }
        });
        collection_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is fetched through the adapter view by position, so any list header
                // rows are accounted for by the ListView.
                MerchantCollection merchantCollection=(MerchantCollection) parent.getItemAtPosition(position);
                //商户类型 1 商户，其他为APP
                if(merchantCollection.getType()==1) {
                    // Type 1 opens the merchant home page with target_id passed as a string
                    // store_id and status 2. Any other type opens the app details page with the
                    // same id and the store name as appName.
                    startActivity(new Intent(MyCollectionActivity.this, MerchantHomeActivity.class)
                                    .putExtra("store_id", merchantCollection.getTarget_id() + "")
                                    .putExtra("status", 2)
                    );
                }else{
                    startActivity(new Intent(MyCollectionActivity.this, AppDetailsActivity.class)
                                    .putExtra("store_id", merchantCollection.getTarget_id() + "")//应用id
                                    .putExtra("appName", merchantCollection.getStore_name() + "")
                    );
                }
            }
        });

        adapter=new CollectionAdapter(MyCollectionActivity.this,merchantCollections);
        collection_lv.setAdapter(adapter);

        // 左滑SwipeMenu
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem openItem = new SwipeMenuItem(getApplicationContext());
                // set item background
                openItem.setBackground(R.mipmap.left_delete);
                // set item width
                openItem.setWidth(PixelUtil.dp2px(90));
                // set item title fontsize
                openItem.setTitleSize(18);
                // set item title font color
                openItem.setTitleColor(getResources().getColor(R.color.yellow));
                // add to menu
                menu.addMenuItem(openItem);
            }
        };
        // Each row's menu holds exactly one item, so index 0 in the listener below is that delete
        // item.
        collection_lv.setMenuCreator(creator);
        collection_lv.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index){
                    case 0:
                        // The entry is resolved when the menu is tapped and captured for the
                        // dialog's OK callback, so unCollection receives the object itself and not
                        // a position.
                        final MerchantCollection merchantCollection=merchantCollections.get(position);
                        DialogUtil.showPublicDialog(MyCollectionActivity.this, "确定要删除此商铺吗", true, new DialogUtil.DialogBack() {
                            @Override
                            public void clickOK() {
                                unCollection(merchantCollection);//取消收藏
                            }
                            @Override
                            public void clickNO() {

                            }
                        });
                        break;
                }
            }
        });

        load_error_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the error view retries loading from the first page.
                autoRefresh();
            }
        });

        autoRefresh();
    }

    /**
     * 下拉刷新(主动)
     */
    private void autoRefresh(){
        // When online, the refresh is posted to run 150 ms later and both placeholder views are
        // hidden. When offline, the error view is shown, a toast appears and no request is made.
        if(NetworkUtils.isNetOpen(this)) {
            mPtrFrameLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mPtrFrameLayout.autoRefresh();
                }
            }, 150);
            load_no_result_ll.setVisibility(View.GONE);
            load_error_ll.setVisibility(View.GONE);
        }else {
            load_error_ll.setVisibility(View.VISIBLE);
            showToast(getResources().getString(R.string.no_network));
        }
    }

    /**
     * 加载数据
     */
    private void data(){
        // The request is a JSON object holding the target API, the user's token, the page, the
        // page size and the stored location. It is encrypted and URL-encoded into the data field,
        // and the session id and IV are sent next to it.
        Map<String,Object>map=new HashMap<>();
        JSONObject json=new JSONObject();
        try {
            json.put("target_api", "http://203.0.113.10:8084/e/v/personal/collects");
            json.put("token",HzdApplication.getInstance().getUsers().getToken());
            json.put("page",page);
            json.put("pagesize",pageSize);
            //默认传经纬度
            json.put("longitude",HzdApplication.sharedUtils.readString("longitude","114.156838"));
            json.put("latitude",HzdApplication.sharedUtils.readString("latitude","22.626789"));
            String edata1= URLEncoder.encode(ClientEncryptionPolicy.getInstance().encrypt(json),"utf-8");
            map.put("security_session_id", HzdApplication.getSession_id());
            map.put("iv",ClientEncryptionPolicy.getInstance().getIV());
            map.put("data", edata1);
        } catch (Exception e) {
            e.printStackTrace();
        }

        HttpRequest.post(map, "http://203.0.113.10:8084/e/v/personal/collects", new RequestJsonHandler() {
            @Override
            public void onRequestFinish(JsonData jsonData) {
                // Both loading indicators are stopped before any decryption or parsing, so they
                // stop even when a later step throws into the catch below.
                load_more_list_view_container.loadMoreFinish(true,true);
                mPtrFrameLayout.refreshComplete();
                try {
                    // The reply is itself encrypted: its data and iv fields are decrypted into a
                    // JSON string that holds a status and a nested data object.
                    String data1=ClientEncryptionPolicy.getInstance().decrypt(
                            jsonData.optString("data"),
                            jsonData.optString("iv")
                    );
                    JSONObject jSONObject=new JSONObject(data1);
                    JSONObject jsonObjectData=jSONObject.getJSONObject("data");
                    LogUtil.e("ME", jSONObject.toString()+"我的收藏");
                    int status=jSONObject.optInt("status");
                    MerchantCollectionData merchantCollectionData=new MerchantCollectionData();
                    // Only status 1 is parsed for collect_list. Rows are built with opt getters,
                    // so a missing number becomes 0, missing coordinates become NaN and a missing
                    // text field becomes an empty string.
                    if(status == 1) {
                        JSONArray collect_list_array=jsonObjectData.getJSONArray("collect_list");
                        List<MerchantCollection> mcs=new ArrayList<MerchantCollection>();
                        for(int i=0;i<collect_list_array.length();i++){
                            JSONObject collect_json=(JSONObject)collect_list_array.get(i);
                            MerchantCollection merchantCollection=new MerchantCollection();
                            merchantCollection.setCollect_id(collect_json.optInt("collect_id")+"");
                            merchantCollection.setTarget_id(collect_json.optInt("target_id"));
                            merchantCollection.setType(collect_json.optInt("type"));
                            merchantCollection.setCategory_id(collect_json.optInt("category_id"));
                            merchantCollection.setStore_name(collect_json.optString("store_name"));
                            merchantCollection.setStore_logo(collect_json.optString("store_logo", ""));
                            merchantCollection.setStore_desc(collect_json.optString("store_desc", ""));
                            merchantCollection.setStore_phone(collect_json.optString("store_phone"));
                            merchantCollection.setDistance(collect_json.optString("distance",""));
                            merchantCollection.setCall_count(collect_json.optInt("call_count"));
                            merchantCollection.setLongitude(collect_json.optDouble("longitude"));
                            merchantCollection.setLatitude(collect_json.optDouble("latitude"));
                            merchantCollection.setScore(collect_json.optInt("score"));
                            merchantCollection.setEvaluate_count(collect_json.optInt("evaluate_count"));
                            mcs.add(merchantCollection);
                        }
                        merchantCollectionData.setCall_list(mcs);
                        // Signals the footer again with values from this page. It is marked empty
                        // only for an empty first page, and it keeps more to load only when a full
                        // pageSize page came back.
                        load_more_list_view_container.loadMoreFinish(mcs.isEmpty() && page <= 1, mcs.size() >= pageSize);
                    }
                    // The handshake check is tested before the status branches, so a status it
                    // accepts only shows a waiting toast and leaves the rows untouched.
                    if (PublicUtils.shakeHandCheck(status)) {
                        showToast("请求数据中...");
                    }else if(status == 1){
                        // An empty first page clears the old rows and shows the no-result view;
                        // an empty later page falls through and appends nothing.
                        if (merchantCollectionData.getCall_list().isEmpty() && page <= 1) {
                            merchantCollections.clear();
                            adapter.notifyDataSetChanged();
                            load_no_result_ll.setVisibility(View.VISIBLE);
                        } else {
                            // Page 1 replaces the shared list's contents in place, while later
                            // pages are appended through the adapter.
                            if(page==1){
                                merchantCollections.clear();
                                merchantCollections.addAll(merchantCollectionData.getCall_list());
                                adapter.notifyDataSetChanged();
                            }else {
                                adapter.addAll(merchantCollectionData.getCall_list());
                                adapter.notifyDataSetChanged();
                            }
                            // The no-result view follows whether the shared list ends up holding
                            // any rows after the merge.
                            if(merchantCollections.size()==0) {
                                load_no_result_ll.setVisibility(View.VISIBLE);
                            }else{
                                load_no_result_ll.setVisibility(View.GONE);
                            }
                        }
                    }else if(status == -1){
                        //重新登录
                        HzdApplication.showReloginDialog(MyCollectionActivity.this, true);
                    }else {
                        // Any other status shows the server's text message. getString throws when
                        // text is missing, and the catch below absorbs that.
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
                // After a failure the footer is marked empty only when no rows are shown at all,
                // and more to load stays true so scrolling down can try again.
                load_more_list_view_container.loadMoreFinish(merchantCollections.isEmpty(), true);
                // Undoes the increment made by onLoadMore so that the next attempt asks for the
                // same page again. Page 1 is never lowered.
                if(page>1){
                    page=page-1;
                }
                showToast(getResources().getString(R.string.server_error_please_aggin_later));
            }
        });
    }

    /**
     * 删除收藏
     */
    private void unCollection(final MerchantCollection mc){
        Map<String,Object>map=new HashMap<>();
        JSONObject json=new JSONObject();
        try {
            // Uses the same encrypted envelope as data(), and identifies the entry to remove by
            // its collect_id.
            json.put("target_api", "http://203.0.113.10:8084/e/v/personal/un_collect");
            json.put("token",HzdApplication.getInstance().getUsers().getToken());
            json.put("collect_id",mc.getCollect_id());
            json.put("type",1);
            String edata1= URLEncoder.encode(ClientEncryptionPolicy.getInstance().encrypt(json),"utf-8");
            map.put("security_session_id", HzdApplication.getSession_id());
            map.put("iv",ClientEncryptionPolicy.getInstance().getIV());
            map.put("data", edata1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The progress bar is shown before posting, and both callbacks hide it as their first
        // step.
        showProgressBar(true, "删除收藏中...");
        HttpRequest.post(map, "http://203.0.113.10:8084/e/v/personal/un_collect", new RequestJsonHandler() {
            @Override
            public void onRequestFinish(JsonData jsonData) {
                showProgressBar(false);
                try {
                    String data1=ClientEncryptionPolicy.getInstance().decrypt(
                            jsonData.optString("data"),
                            jsonData.optString("iv")
                    );

                    JSONObject jSONObject=new JSONObject(data1);
                    JSONObject jsonObjectData=jSONObject.getJSONObject("data");
                    LogUtil.e("ME", jsonObjectData.toString()+"取消收藏");
                    // As in data(), the handshake status is checked first, and only status 1
                    // changes any local state.
                    if (PublicUtils.shakeHandCheck(jSONObject.getInt("status"))) {
                        showToast("请求数据中...");
                    }else if(jSONObject.optInt("status")==1){
                        showToast("删除收藏成功!");
                        Users users=HzdApplication.getInstance().getUsers();
                        // The cached user's collection count is lowered by one and stored back, so
                        // it stays in step with the deletion.
                        users.setCollect_count(users.getCollect_count()-1);
                        HzdApplication.getInstance().setUsers(users);
                        // The row is removed with List.remove(Object), using the entry captured at
                        // swipe time. The no-result view appears once the list is empty.
                        adapter.getList().remove(mc);
                        adapter.notifyDataSetChanged();
                        if(adapter.getList().isEmpty()){
                            load_no_result_ll.setVisibility(View.VISIBLE);
                        }
                    }else{
                        showToast(jsonObjectData.optString("text"));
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
                // Besides the toast, the failure type is logged for diagnosis.
                LogUtil.e("ME", failData.getErrorType() + "失败");
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the subscription made in initData, so the bus stops delivering events to this
        // activity after it is destroyed.
        EventBus.getDefault().unregister(this);
    }

    /**
     * 收到收藏/取消收藏的消息
     * @param eventBus
     */
    public void onEventMainThread(CollectionEvent eventBus){
        // A collection change posted anywhere reloads the list through autoRefresh, which starts
        // the refresh path that resets page to 1. EventBus delivers this on the main thread
        // because of the onEventMainThread method name.
        autoRefresh();
    }
}
