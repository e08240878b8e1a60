/*
 * Shows a searchable, filterable list of stores fetched page by page from a search endpoint, with
 * a collapsible row of apps returned with the first page. The fields keyword, category_id,
 * orderby_id and page hold the query that every request reads. UI actions, EventBus events and the
 * two dropdown popups only change those fields and then call autoRefresh, which starts the
 * pull-to-refresh that sets page to 1 and calls searchData. Load-more adds one to page and calls
 * searchData directly; the response handler either rebuilds the adapters for the first page or
 * appends to them. findViews must run before initData, because initData wires listeners onto the
 * views it finds and builds the popup adapters that the event handlers use.
 */
package com.dradario.hzd.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradario.hzd.BaseFragment;
import com.dradario.hzd.HzdApplication;
import com.dradario.hzd.MainActivity;
import com.dradario.hzd.R;
import com.dradario.hzd.activity.MerchantHomeActivity;
import com.dradario.hzd.db.DBManager;
import com.dradario.hzd.models.Category;
import com.dradario.hzd.models.ClassifyStores;
import com.dradario.hzd.models.StoresData;
import com.dradario.hzd.utils.HttpRequest;
import com.dradario.hzd.utils.LogUtil;
import com.dradario.hzd.utils.NetworkUtils;
import com.dradario.hzd.utils.PublicUtils;
import com.dradario.hzd.utils.event.CityEvent;
import com.dradario.hzd.utils.event.ClassifyClickEvent;
import com.dradario.hzd.utils.event.ClassifyEvent;
import com.dradario.hzd.utils.event.SearchEvent;
import com.dradario.hzd.views.adapter.AppsAdapter;
import com.dradario.hzd.views.adapter.ClassifyMenuAdapter;
import com.dradario.hzd.views.adapter.ClassifyShopAdapter;
import com.dradario.hzd.views.adapter.IntelligenceMenuAdapter;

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

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 分类
 */
public class ClassifyFragment extends BaseFragment implements View.OnClickListener {

    private EditText etSearchEditText;
    private LinearLayout load_error_ll, load_no_classify_result_ll, merchant_top_ll;
    private LoadMoreListViewContainer load_more_list_view_container;
    private PtrFrameLayout mPtrFrameLayout;
    private ListView shopLv;
    private TextView intelligence_menu_title_tv;// 智能排序标题
    private TextView classify_title_tv;// 分类标题
    private ListView intelligence_menu_lv;// 智能排序列表
    private GridView classifyGridView;// 分类列表
    private LinearLayout classify_menu_rl;  // 分类整个部分
    private LinearLayout intelligence_menu_rl;  // 智能排序整个部分
    private ImageButton btn_search;// 搜索按钮
    private RelativeLayout classify_menu_head_rl; // 分类头部
    private RelativeLayout intelligence_menu_head_rl; // 智能排序头部
    /**
     * Set in onCreateView and used as the context for the database, intents, inflation and network
     * checks.
     */
    private Activity myactivity;
    /**
     * view holds the inflated root; findViews looks up children in this field, not in the
     * onViewCreated parameter.
     */
    private View view, intelligenceContentView, classifyContentView, headview;
    private PopupWindow classifyPopuWindow, intelligencePopuWindow;
    /**
     * Filled from parallel resource arrays in the popup init methods and indexed by the tapped
     * popup position.
     */
    private List<Category> categoryList, orderbyList;
    private ClassifyMenuAdapter classifyMenuAdapter;
    private IntelligenceMenuAdapter intelligenceMenuAdapter;
    private ClassifyShopAdapter classifyShopAdapter;
    private AppsAdapter appsAdapter;
    private LinearLayout listview_head_ll, apps_top_ll;
    private ImageView app_arrow_img;
    /**
     * Starts null until an event, a search or a popup pick sets it; searchData sends it as it
     * stands.
     */
    private String keyword;
    /**
     * Sent to the server as the page size and also used as the hasMore threshold: a page shorter
     * than this ends load-more.
     */
    private int pageSize = 10;
    /**
     * Starts at 0; a refresh sets it to 1 before the first request, load-more adds one, and a
     * failed later page rolls it back.
     */
    private int page;
    /**
     * Zero together with the "全部分类" title means all categories; searchData then sends an empty
     * category_id instead of the number.
     */
    private int category_id = 0;
    /**
     * Sort id taken from the ordering popup's tag array; changeTop resets it to 0.
     */
    private int orderby_id = 0;
    private DBManager dbManager;

    /**
     * Takes no arguments; the query state comes from initData and from events, not from a bundle.
     */
    public static ClassifyFragment newInstance() {
        ClassifyFragment fragment = new ClassifyFragment();

        return fragment;
    }


    /**
     * Only inflates the layout and keeps the root and host activity in fields; finding views and
     * wiring them waits for onViewCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        myactivity = getActivity();
        view = inflater.inflate(R.layout.fragment_classify, container, false);

        return view;
    }


    /**
     * Order matters: findViews fills the fields that initData dereferences.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViews();
        initData();
    }

    /*
*获取前端控件
*/
    private void findViews() {
        // Only views in the fragment layout are found here; the apps row, arrow and merchant row
        // live in the separately inflated list header that initData sets up.
        mPtrFrameLayout = (PtrFrameLayout) view.findViewById(R.id.load_more_list_view_ptr_frame);
        load_more_list_view_container = (LoadMoreListViewContainer) view.findViewById(R.id.load_more_list_view_container);
        etSearchEditText = (EditText) view.findViewById(R.id.et_search);
        load_error_ll = (LinearLayout) view.findViewById(R.id.load_error_ll);
        load_no_classify_result_ll = (LinearLayout) view.findViewById(R.id.load_no_classify_result_ll);
        shopLv = (ListView) view.findViewById(R.id.shopLv);
        intelligence_menu_title_tv = (TextView) view.findViewById(R.id.intelligence_menu_title_tv);
        classify_title_tv = (TextView) view.findViewById(R.id.classify_title_tv);
        btn_search = (ImageButton) view.findViewById(R.id.btn_search);
        classify_menu_head_rl = (RelativeLayout) view.findViewById(R.id.classify_menu_head_rl);
        intelligence_menu_head_rl = (RelativeLayout) view.findViewById(R.id.intelligence_menu_head_rl);
    }


    /**
     * Clears the keyword so the pick filters by category alone. A category named "更多" gets the
     * title "全部分类", which makes searchData send an empty category_id; any other name sends its id.
     * Needs classifyMenuAdapter, so initData must already have run.
     */
    public void onEventMainThread(ClassifyEvent classifyEvent) {
        MainActivity.isClassify = true;
        keyword="";
        etSearchEditText.setText("");
        Category category = classifyEvent.getCategory();
        category_id = category.getCategoryId();
        classify_title_tv.setText(category.getCategoryName().equals("更多") ? "全部分类" : "" + category.getCategoryName());
        classifyMenuAdapter.setSelectItem(category_id);
        classifyMenuAdapter.notifyDataSetInvalidated();
        autoRefresh();
    }

    /**
     * Keeps the current category and ordering and only swaps in the event's keyword before
     * reloading.
     */
    public void onEventMainThread(SearchEvent searchEvent) {
        MainActivity.isClassify = true;
        keyword = searchEvent.getKeyword();
        etSearchEditText.setText(keyword);
        autoRefresh();
    }

    /**
     * searchData reads the city from shared preferences, so a city change only needs a cleared
     * keyword and a reload.
     */
    public void onEventMainThread(CityEvent cityEvent) {
        keyword="";
        etSearchEditText.setText("");
        autoRefresh();

    }

    /**
     * Resets category and ordering to their defaults through changeTop and clears the keyword
     * before reloading.
     */
    public void onEventMainThread(ClassifyClickEvent event) {
        keyword="";
        etSearchEditText.setText("");
        changeTop();
        autoRefresh();

    }

    /**
     * Registration is guarded because onViewCreated can run again on the same instance while
     * unregistering happens only in onDestroy, and EventBus refuses a second registration of the
     * same subscriber.
     */
    public void initData() {
        dbManager = new DBManager(myactivity);
        btn_search.setOnClickListener(this);
        load_error_ll.setOnClickListener(this);
        classify_menu_head_rl.setOnClickListener(this);
        intelligence_menu_head_rl.setOnClickListener(this);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        etSearchEditText.setOnKeyListener(searchKeyListener);
        load_more_list_view_container.useDefaultHeader();

        load_more_list_view_container.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                if (NetworkUtils.isNetOpen(myactivity)) {
                    page++;
                    searchData();
                } else {
                    showToast(getResources().getString(R.string.no_network));
                }
            }
        });
        // 下拉刷新
        mPtrFrameLayout.setLoadingMinTime(1000);
        // Every pull-to-refresh restarts from page 1, which makes the response handler rebuild the
        // adapters rather than append.
        mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Pull-down is allowed only when shopLv is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, shopLv, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                page = 1;
                searchData();
            }
        });

        // Inflated with shopLv as parent but not attached, so it gets list-row layout params; the
        // response handler adds it as the list header.
        headview = (myactivity.getLayoutInflater().inflate(R.layout.class_shoplist_head, shopLv, false));
        apps_top_ll = (LinearLayout) headview.findViewById(R.id.apps_top_ll);
        apps_top_ll.setOnClickListener(this);
        app_arrow_img = (ImageView) headview.findViewById(R.id.app_arrow_img);
        merchant_top_ll = (LinearLayout) headview.findViewById(R.id.merchant_top_ll);
        merchant_top_ll.setOnClickListener(this);

        listview_head_ll = (LinearLayout) headview.findViewById(R.id.listview_head_ll);
        shopLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItemAtPosition goes through the list's own adapter, which offsets the
                // position for the header view.
                StoresData storesData = (StoresData) parent.getItemAtPosition(position);
                Intent intent = new Intent(myactivity, MerchantHomeActivity.class);
                intent.putExtra("store_id", storesData.getStore_id());
                intent.putExtra("status", 2);
                startActivity(intent);
            }
        });
        // Both popups are built once here; the init methods skip the work if the popup already
        // exists.
        initClassifyPopuWindow(classify_menu_head_rl);
        initIntelligencePopuWindow(intelligence_menu_head_rl);
    }

    /**
     * When online, waits 150 ms and then lets the frame start its refresh, which runs
     * onRefreshBegin and so sets page to 1 and calls searchData. Offline, it shows the error
     * layout, and tapping that layout calls this method again.
     */
    private void autoRefresh() {
        if (NetworkUtils.isNetOpen(myactivity)) {
            mPtrFrameLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mPtrFrameLayout.autoRefresh();
                }
            }, 150);
            load_no_classify_result_ll.setVisibility(View.GONE);
            load_error_ll.setVisibility(View.GONE);
        } else {
            load_error_ll.setVisibility(View.VISIBLE);
            showToast(getResources().getString(R.string.no_network));
        }
    }

    //按键监听
    View.OnKeyListener searchKeyListener = new View.OnKeyListener() {
        // Acts only on the Enter key-down, so the matching key-up does not search a second time.
        // An empty box resets category and ordering and clears the keyword; otherwise the trimmed
        // text becomes the keyword and is stored through saveKeyword. Returning false lets the key
        // event go on to the EditText's default handling.
        @Override
        public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
            if (keyCode == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                PublicUtils.hideSoftInput(myactivity, etSearchEditText);
                if (TextUtils.isEmpty(etSearchEditText.getText())) {
                    changeTop();
                    if (etSearchEditText.getText().toString().isEmpty()) {
                        keyword = "";
                    }
                    autoRefresh();
                } else {
                    keyword = etSearchEditText.getText().toString().trim();
                    dbManager.saveKeyword(keyword);
                    autoRefresh();
                }
            }
            return false;
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Same steps as the Enter key path, except that a non-empty keyword is taken
            // untrimmed.
            case R.id.btn_search:
                PublicUtils.hideSoftInput(myactivity, etSearchEditText);
                if (TextUtils.isEmpty(etSearchEditText.getText())) {
                    changeTop();
                    if (etSearchEditText.getText().toString().isEmpty()) {
                        keyword = "";
                    }
                    autoRefresh();
                } else {
                    keyword = etSearchEditText.getText().toString();
                    dbManager.saveKeyword(keyword);
                    autoRefresh();
                }
                break;
            case R.id.apps_top_ll: // 应用
                // Toggling works only after a first page has built appsAdapter; it flips the apps
                // row and its arrow between shown and hidden.
                if (appsAdapter != null) {
                    if (listview_head_ll.getVisibility() == View.VISIBLE) {
                        app_arrow_img.setImageResource(R.mipmap.right_arrow);
                        listview_head_ll.setVisibility(View.GONE);
                    } else {
                        app_arrow_img.setImageResource(R.mipmap.down_arrow);
                        listview_head_ll.setVisibility(View.VISIBLE);
                    }
                }
                break;
            // Both popups open as dropdowns below the tapped header row.
            case R.id.classify_menu_head_rl:
                classifyPopuWindow.showAsDropDown(v);
                break;
            case R.id.intelligence_menu_head_rl:
                intelligencePopuWindow.showAsDropDown(v);
                break;
            case R.id.load_error_ll:
                autoRefresh();
                break;
        }
    }

    //联网访问数据
    private void searchData() {
        // Requests one page of the current query; callers set page first, to 1 for a refresh or
        // one higher for load-more. Location and city come from shared preferences, with fixed
        // fallbacks when nothing is stored.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("keyword", keyword);
        // The choice between a category number and an empty value rests on the title text, not on
        // category_id.
        if (!classify_title_tv.getText().equals("全部分类")) {
            map.put("category_id", category_id);
        } else {
            map.put("category_id", "");
        }
        map.put("orderby", orderby_id);
        map.put("page", page);
        map.put("pagesize", pageSize);
        map.put("from", "android");
        map.put("longitude", HzdApplication.sharedUtils.readString("longitude", "114.156838"));
        map.put("latitude", HzdApplication.sharedUtils.readString("latitude", "22.626789"));
        map.put("city", HzdApplication.sharedUtils.readString("cityCode", "340"));

        HttpRequest.post(map, "http://203.0.113.10:8084/nv/shop/search", new RequestJsonHandler() {

            // refreshComplete comes before parsing, so the pull spinner stops for every outcome,
            // including a parse failure.
            @Override
            public void onRequestFinish(JsonData jsonData) {
                // The container's load-more state follows the size of the returned page. A
                // response that is not a successful page leaves load-more available.
                boolean emptyResult = false;
                boolean hasMore = true;
                mPtrFrameLayout.refreshComplete();

                try {
                    ClassifyStores classifyStoresJson = HzdApplication.getInstance().mObjectMapper.readValue(jsonData.toString(), ClassifyStores.class);
                    LogUtil.e("ME", "分类页=" + jsonData.toString());
                    if (classifyStoresJson != null && classifyStoresJson.getStatus() == 1) {
                        // With pageSize 10: page 1 with 0 stores gives emptyResult true and shows
                        // the no-result layout; page 3 with 0 stores gives emptyResult false and
                        // hasMore false and appends nothing; 10 stores gives hasMore true, 7 gives
                        // false.
                        emptyResult = classifyStoresJson.getData().getStores().isEmpty() && page <= 1;
                        hasMore = classifyStoresJson.getData().getStores().size() >= pageSize;
                        if (classifyStoresJson.getData().getStores().isEmpty() && page <= 1) {
                            load_no_classify_result_ll.setVisibility(View.VISIBLE);
                        } else {
                            // Appends only for later pages with an existing adapter; page 1, or no
                            // adapter yet, rebuilds everything, so a refresh never mixes old and
                            // new rows.
                            if (classifyShopAdapter != null && page != 1) {
                                classifyShopAdapter.addAll(classifyStoresJson.getData().getStores());
                            } else {
                                // After a rebuild the apps row starts hidden with the right arrow,
                                // and the apps_top_ll click shows it again.
                                listview_head_ll.setVisibility(View.GONE);
                                app_arrow_img.setImageResource(R.mipmap.right_arrow);
                                classifyShopAdapter = new ClassifyShopAdapter(myactivity, classifyStoresJson.getData().getStores());
                                appsAdapter = new AppsAdapter(myactivity, classifyStoresJson.getData().getApps());
                                listview_head_ll.removeAllViews();
                                // Each app row is built by calling the adapter's getView directly
                                // and added to a plain LinearLayout inside the header, not to a
                                // scrolling list.
                                for (int i = 0; i < appsAdapter.getList().size(); i++) {
                                    View view = appsAdapter.getView(i, null, null);
                                    listview_head_ll.addView(view, i);
                                }
                                shopLv.setAdapter(classifyShopAdapter);
                                // Removing before adding keeps exactly one copy of the header
                                // across repeated refreshes.
                                shopLv.removeHeaderView(headview);
                                shopLv.addHeaderView(headview);
                            }
                            load_no_classify_result_ll.setVisibility(View.GONE);
                        }

                    } else {
                        // A null parse result or a status other than 1 only shows a toast and
                        // leaves the list as it was.
                        showToast(myactivity.getResources().getString(R.string.server_error_please_aggin_later));
                    }
                    LogUtil.e("ME", jsonData.toString() + "数据");

                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Runs after an IOException as well, so load-more is then reported with the
                    // defaults false and true.
                    load_more_list_view_container.loadMoreFinish(emptyResult, hasMore);
                }
            }


            @Override
            public void onRequestFail(FailData failData) {
                super.onRequestFail(failData);
                mPtrFrameLayout.refreshComplete();
                load_more_list_view_container.loadMoreFinish(false, true);
                if (page > 1) {
                    page = page - 1;
                }
                showToast(myactivity.getResources().getString(R.string.server_error_please_aggin_later));
            }
        });
    }


    //初始化分类窗口
    private void initClassifyPopuWindow(View parent) {
        // Builds categories by index from the name and tag arrays, so the tag array must be at
        // least as long as the name array or the loop throws. The image array goes to the adapter.
        if (classifyPopuWindow == null) {
            categoryList = new ArrayList<Category>();
            String[] nameArray = getResources().getStringArray(R.array.classify);
            int[] tagArray = getResources().getIntArray(R.array.classify_tag);
            TypedArray imgArray = getResources().obtainTypedArray(R.array.classify_img);
            for (int i = 0; i < nameArray.length; i++) {
                categoryList.add(new Category(nameArray[i], tagArray[i]));
            }
            classifyContentView = LayoutInflater.from(myactivity).inflate(R.layout.classify_menu, null);
            classifyPopuWindow = new PopupWindow(classifyContentView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            classify_menu_rl = (LinearLayout) classifyContentView.findViewById(R.id.classify_menu_rl);
            classifyGridView = (GridView) classifyContentView.findViewById(R.id.classify_menu_gv);
            classifyMenuAdapter = new ClassifyMenuAdapter(myactivity, categoryList, imgArray);
            classifyGridView.setAdapter(classifyMenuAdapter);
            classifyGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // A pick stores the category id, marks it by id in the adapter, keeps whatever
                    // keyword is typed (trimmed) and reloads. The title becomes the category's own
                    // name, so only a name equal to "全部分类" makes searchData send an empty
                    // category_id.
                    classifyPopuWindow.dismiss();
                    Category category = categoryList.get(position);
                    category_id = category.getCategoryId();
                    classify_title_tv.setText("" + category.getCategoryName());
                    classifyMenuAdapter.setSelectItem(category_id);
                    classifyMenuAdapter.notifyDataSetInvalidated();
                    keyword = etSearchEditText.getText().toString().trim();
                    autoRefresh();
                }
            });
            // With a background set and the popup outside-touchable and focusable, a touch outside
            // its content dismisses it and the popup takes focus while shown.
            Drawable drawable = getResources().getDrawable(android.R.color.transparent);
            classifyPopuWindow.setBackgroundDrawable(drawable);
            classifyPopuWindow.setOutsideTouchable(true);
            classifyPopuWindow.setFocusable(true);
            classifyPopuWindow.update();
            classifyPopuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    classifyPopuWindow.dismiss();
                }
            });
            // The outer layout fills the screen, so tapping its empty area closes the popup
            // without changing the selection.
            classify_menu_rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    classifyPopuWindow.dismiss();
                }
            });
        }
    }

    //初始化智能排序
    private void initIntelligencePopuWindow(View parent) {
        // Same pattern as the category popup: ordering names and tags are paired by index, and the
        // tags become orderby ids.
        if (intelligencePopuWindow == null) {
            orderbyList = new ArrayList<Category>();
            String[] nameArray = getResources().getStringArray(R.array.order_name);
            int[] tagArray = getResources().getIntArray(R.array.order_tag);
            for (int i = 0; i < nameArray.length; i++) {
                orderbyList.add(new Category(nameArray[i], tagArray[i]));
            }
            intelligenceContentView = LayoutInflater.from(myactivity).inflate(R.layout.intelligence_menu, null);
            intelligencePopuWindow = new PopupWindow(intelligenceContentView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            intelligence_menu_rl = (LinearLayout) intelligenceContentView.findViewById(R.id.classify_menu_rl);
            intelligence_menu_lv = (ListView) intelligenceContentView.findViewById(R.id.intelligence_menu_lv);
            intelligenceMenuAdapter = new IntelligenceMenuAdapter(myactivity, orderbyList);
            intelligence_menu_lv.setAdapter(intelligenceMenuAdapter);
            intelligence_menu_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    intelligencePopuWindow.dismiss();
                    Category category = orderbyList.get(position);
                    orderby_id = category.getCategoryId();
                    // Unlike the category menu, the selection here is marked by list position, not
                    // by id; changeTop's setSelectItem(0) therefore marks the first row.
                    intelligenceMenuAdapter.setSelectItem(position);
                    intelligenceMenuAdapter.notifyDataSetInvalidated();
                    intelligence_menu_title_tv.setText("" + category.getCategoryName());
                    keyword = etSearchEditText.getText().toString().trim();
                    autoRefresh();
                }
            });
            Drawable drawable = getResources().getDrawable(android.R.color.transparent);
            intelligencePopuWindow.setBackgroundDrawable(drawable);
            intelligencePopuWindow.setOutsideTouchable(true);
            intelligencePopuWindow.setFocusable(true);
            intelligencePopuWindow.update();
            intelligencePopuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    intelligencePopuWindow.dismiss();
                }
            });
            intelligence_menu_rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    intelligencePopuWindow.dismiss();
                }
            });
        }
    }

    // 清空搜索时恢复默认的分类和排序
    private void changeTop() {
        // Resets category_id to 0 with the "全部分类" title, so searchData sends an empty category_id,
        // and resets ordering to id 0 with the first row marked. The adapter calls are guarded in
        // case the popups have not been built yet.
        Category categoryOne = new Category("全部分类", 0);
        category_id = categoryOne.getCategoryId();
        classify_title_tv.setText("" + categoryOne.getCategoryName());
        if (classifyMenuAdapter != null) {
            classifyMenuAdapter.setSelectItem(category_id);
            classifyMenuAdapter.notifyDataSetInvalidated();
        }

        Category category = new Category("智能排序", 0);
        orderby_id = category.getCategoryId();
        intelligence_menu_title_tv.setText("" + category.getCategoryName());
        if (intelligenceMenuAdapter != null) {
            intelligenceMenuAdapter.setSelectItem(0);
            intelligenceMenuAdapter.notifyDataSetInvalidated();
        }
    }


    /**
     * Pairs with the guarded registration in initData, so the fragment receives no events after it
     * is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

}
