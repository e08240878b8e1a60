/*
 * Shows one store's services grouped by category and lets the user build a cart from them.
 * serviceData posts the store id, plus the user id when logged in, and parses the reply into
 * merchantCategoryList. That single list feeds the left CategoryAdapter and the expandable
 * CategoryTreeViewAdapter, and a scroll listener keeps the two in step. Tree rows, the detail
 * dialog and the cart panel's CartServiceAdapter all edit the same shared state: numberData,
 * cartNum, moneyTotal and merchantServiceList. Each then notifies the other views so the counts
 * agree. The contact button either opens a call dialog or passes the cart to
 * ConfirmationOrderActivity.
 */
package com.dradario.hzd.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.dradario.hzd.BaseFragment;
import com.dradario.hzd.HzdApplication;
import com.dradario.hzd.R;
import com.dradario.hzd.activity.ConfirmationOrderActivity;
import com.dradario.hzd.activity.LoginActivity;
import com.dradario.hzd.models.MerchantCategory;
import com.dradario.hzd.models.MerchantDetailsService;
import com.dradario.hzd.models.MerchantService;
import com.dradario.hzd.models.MerchantServiceCache;
import com.dradario.hzd.utils.HttpRequest;
import com.dradario.hzd.utils.LogUtil;
import com.dradario.hzd.utils.NetworkUtils;
import com.dradario.hzd.utils.PublicUtils;
import com.dradario.hzd.views.adapter.BaseListAdapter;
import com.dradario.hzd.views.adapter.CategoryAdapter;
import com.dradario.hzd.views.adapter.ViewHolder;
import com.dradario.hzd.views.widgets.CategoryTreeView;
import com.nostra13.universalimageloader.core.ImageLoader;

import in.srain.cube.request.FailData;
import in.srain.cube.request.JsonData;
import in.srain.cube.request.RequestJsonHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MerchantServiceFragment extends BaseFragment implements OnClickListener {
    /**
     * Root view inflated in onCreateView; findViews looks up every widget through it, so it must
     * be set before onActivityCreated runs.
     */
    private View view;
    /**
     * Host activity captured in onCreateView; used as the Context for adapters, dialogs, toasts
     * and intents.
     */
    private Activity myactivity;
    /**
     * category_lv is the left index of category names; cart_service_lv lists the cart contents
     * inside shop_ll.
     */
    private ListView category_lv, cart_service_lv;
    /**
     * Expandable list with one group per category and one child per service; it also shows a
     * pinned header through the CategoryTreeHeaderAdapter callbacks.
     */
    private CategoryTreeView category_tree_view;
    //商店信息的相关布局
    private LinearLayout shop_ll;
    /**
     * Bottom bar area that is visible only while the cart holds at least one unit; shop_cart_tv
     * toggles the cart panel only while this is visible.
     */
    private RelativeLayout cart_rl;
    /**
     * Bound to the detail dialog's buttons in dialog_details; the tree rows use local buttons of
     * the same names instead.
     */
    private Button minus_btn, add_btn;
    /**
     * Total units in the cart. Every handler re-parses it from cart_number_total_tv before
     * changing it, so that text view is the value the handlers actually read.
     */
    private int cartNum = 0;
    private TextView shop_cart_tv, cart_number_total_tv, number_tv, stores_desc_tv, stores_price_tv, store_name_tv,
            contact_shop_tv, delete_all_cart;

    private ImageView stores_logo_img;
    private TextView prompt_tv;
    private ImageView prompt_img;
    private LinearLayout load_error_ll;
    private LinearLayout load_no_result_ll;

    private MerchantServiceCache msc;

    private ImageButton close_dialog_btn;
    /**
     * Service id to quantity, kept as a decimal string that handlers parse with Integer.parseInt.
     * A missing key or "0" means the service is not in the cart. It is passed to the order screen
     * unchanged.
     */
    private HashMap<Integer, String> numberData;
    /**
     * One entry per category, equal to its service count plus one for the group row.
     * gettreeviewHeadPosition walks it to turn a flat row index into a category index.
     */
    private ArrayList<Integer> tree_help_arrays;
    /**
     * The same list instance is held by both adapters. It is cleared and refilled in place and
     * then both are notified; replacing the object would disconnect the adapters.
     */
    private List<MerchantCategory> merchantCategoryList;
    /**
     * Parsed store details from the last successful load, or null before one arrives.
     * contact_shop_tv reads its phone number.
     */
    private MerchantDetailsService ms;
    /**
     * Distinct services currently in the cart, in the order they were first added. calculate adds
     * to it, the minus handlers remove from it, and the cart panel's adapter is built on it.
     */
    private List<MerchantService> merchantServiceList;
    private CategoryTreeViewAdapter categoryTreeViewAdapter;
    private CartServiceAdapter cartServiceAdapter;
    private CategoryAdapter categoryAdapter;
    /**
     * Records the status passed to onHeadViewClick for each group position; only written in the
     * shown code.
     */
    private HashMap<Integer, Integer> groupStatusMap;
    /**
     * Created on the first call to dialog_details and reused afterwards; only its contents and
     * listeners change per service.
     */
    private Dialog dialog_details;
    /**
     * Running cart price. Every change goes through PublicUtils.add or PublicUtils.sub with the
     * service price, and the result is shown as the bar's total text.
     */
    private double moneyTotal;
    private String store_id;
    private LayoutInflater mInflater;

    /**
     * No arguments are attached here, yet initData reads "store_id" from getArguments(). The
     * caller must set an arguments bundle containing that key before the fragment is attached.
     */
    public static MerchantServiceFragment newInstance() {
        MerchantServiceFragment merchantServiceFragment = new MerchantServiceFragment();
        return merchantServiceFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        myactivity = getActivity();
        // Passing false lets the fragment manager attach the view to the container itself.
        view = inflater.inflate(R.layout.fragment_merchant_service, container, false);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // findViews must come first because initData sets text and listeners on the views it looks
        // up.
        findViews();
        initData();
    }

    private void findViews() {
        category_lv = (ListView) view.findViewById(R.id.category_lv);
        cart_service_lv = (ListView) view.findViewById(R.id.cart_service_lv);
        category_tree_view = (CategoryTreeView) view.findViewById(R.id.category_tree_view);
        shop_ll = (LinearLayout) view.findViewById(R.id.shop_ll);
        cart_rl = (RelativeLayout) view.findViewById(R.id.cart_rl);
        cart_number_total_tv = (TextView) view.findViewById(R.id.cart_number_total_tv);
        shop_cart_tv = (TextView) view.findViewById(R.id.shop_cart_tv);
        contact_shop_tv = (TextView) view.findViewById(R.id.contact_shop_tv);
        delete_all_cart = (TextView) view.findViewById(R.id.delete_all_cart);
        load_error_ll = (LinearLayout) view.findViewById(R.id.load_error_ll);
        load_no_result_ll = (LinearLayout) view.findViewById(R.id.load_no_result_ll);
        prompt_tv = (TextView) view.findViewById(R.id.prompt_tv);
        prompt_img = (ImageView) view.findViewById(R.id.prompt_img);
    }

    private void initData() {
        // Default text for the empty prompt; serviceData replaces it with a clickable version when
        // the store has no categories.
        prompt_tv.setText("该商家未上传服务!");
        load_error_ll.setOnClickListener(this);
        shop_cart_tv.setOnClickListener(this);
        contact_shop_tv.setOnClickListener(this);
        delete_all_cart.setOnClickListener(this);
        shop_ll.setOnClickListener(this);
        mInflater = LayoutInflater.from(myactivity);
        // Read once and used for the request, the call dialog, the own-store check and the order
        // intent.
        store_id = getArguments().getString("store_id");
        category_tree_view.setHeaderView(myactivity.getLayoutInflater().inflate(R.layout.category_header,
                category_tree_view, false));
        // Passing null removes the default expand arrow, since groups are expanded
        // programmatically after loading.
        category_tree_view.setGroupIndicator(null);
        tree_help_arrays = new ArrayList<Integer>();

        merchantCategoryList = new ArrayList<>();

        // The constructor runs initStatus, which creates numberData, merchantServiceList and
        // groupStatusMap. Because merchantCategoryList is still empty here, numberData starts with
        // no keys, and row rendering treats a missing key as zero.
        categoryTreeViewAdapter = new CategoryTreeViewAdapter(merchantCategoryList);
        category_tree_view.setAdapter(categoryTreeViewAdapter);
        categoryAdapter = new CategoryAdapter(myactivity, merchantCategoryList);
        category_lv.setAdapter(categoryAdapter);
        // Tapping a category highlights it on the left and moves the tree so that category's group
        // is selected.
        category_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                categoryAdapter.setSelectItem(position);
                category_tree_view.setSelectedGroup(position);
            }
        });
        // Every scroll recomputes which category owns the first visible row and highlights it on
        // the left.
        category_tree_view.setOnScrollListener(new LvScrollEvent());
        // The request is only sent when a network is available. Otherwise the error layout is
        // shown, and tapping it retries through onClick.
        if (NetworkUtils.isNetOpen(myactivity)) {
            serviceData(store_id);
            load_error_ll.setVisibility(View.GONE);
            load_no_result_ll.setVisibility(View.GONE);
        } else {
            load_error_ll.setVisibility(View.VISIBLE);
            showToast(getResources().getString(R.string.no_network));
        }
    }

    /**
     * Runs the request and fills the views in its callback. The parameter is final because the
     * empty-result click span reads it later.
     */
    private void serviceData(final String store_id) {
        Map<String, Object> map = new HashMap<>();
        map.put("target_store_id", store_id);
        if (HzdApplication.getInstance().isLogin()) {
            map.put("target_user_id", HzdApplication.getInstance().getUsers().getUser_id());
        }
        HttpRequest
                .post(map, "http://203.0.113.10:8084/nv/shop/detail_service_new2", new RequestJsonHandler() {

                    @Override
                    public void onRequestFinish(JsonData jsonData) {
                        try {
                            LogUtil.e("ME", jsonData.toString() + "服务sun数据");
                            final MerchantDetailsService merchantDetailsService = new MerchantDetailsService();
                            // getInt and getJSONObject throw JSONException when status or data is
                            // missing. The catch below only prints it, so no toast or layout
                            // change follows in that case.
                            JSONObject json = new JSONObject(jsonData.toString());
                            int status = json.getInt("status");
                            JSONObject data_json = json.getJSONObject("data");
                            // Categories are parsed only for status 1; any other status leaves
                            // merchantDetailsService empty and ends at the server-error toast.
                            if (status == 1) {
                                merchantDetailsService.setPhone(data_json.getString("phone"));
                                JSONArray category_list_array = data_json.optJSONArray("category_list");
                                List<MerchantCategory> category_list = new ArrayList<MerchantCategory>();
                                for (int i = 0; i < category_list_array.length(); i++) {
                                    MerchantCategory merchantCategory = new MerchantCategory();
                                    JSONObject category_json = (JSONObject) category_list_array.get(i);
                                    merchantCategory.setCategory_id(category_json.optInt("category_id"));
                                    merchantCategory.setCategory_name(category_json.optString("category_name"));
                                    // category_list is read with opt, but service_list uses
                                    // getJSONArray, so a category without that key throws and the
                                    // whole reply is abandoned.
                                    JSONArray service_list_array = category_json.getJSONArray("service_list");
                                    List<MerchantService> service_list = new ArrayList<MerchantService>();
                                    for (int j = 0; j < service_list_array.length(); j++) {
                                        JSONObject service_json = (JSONObject) service_list_array.get(j);
                                        MerchantService service = new MerchantService();
                                        service.setService_id(service_json.optInt("service_id"));
                                        service.setService_name(service_json.optString("service_name", ""));
                                        service.setLogo_url(service_json.optString("logo_url", ""));
                                        service.setLogo_url_big(service_json.optString("logo_url_big", ""));
                                        service.setSummary(service_json.optString("summary", ""));
                                        // optDouble yields NaN when price is absent, and that NaN
                                        // would then flow into the price label and moneyTotal.
                                        service.setPrice(service_json.optDouble("price"));
                                        service.setCollect_id(service_json.optString("collect_id"));
                                        service.setSales_num(service_json.optInt("sales_num"));
                                        service_list.add(service);
                                    }
                                    merchantCategory.setService_list(service_list);
                                    category_list.add(merchantCategory);
                                }
                                merchantDetailsService.setCategory_list(category_list);
                            }
                            // With status 1 a parsed object always exists here, so this branch is
                            // decided by status alone.
                            if (merchantDetailsService != null && status == 1) {
                                if (merchantDetailsService.getCategory_list().isEmpty() == false) {
                                    // Categories with no services are dropped, so group and
                                    // left-list positions count only categories that have at least
                                    // one service.
                                    merchantCategoryList.clear();
                                    for (int i = 0; i < merchantDetailsService.getCategory_list().size(); i++) {
                                        if (merchantDetailsService.getCategory_list().get(i).getService_list().size() == 0) {
                                            continue;
                                        } else {
                                            merchantCategoryList.add(merchantDetailsService.getCategory_list().get(i));

                                        }
                                    }
                                    // Stored even if every category turned out empty, so the
                                    // contact button can still offer the phone number.
                                    ms = merchantDetailsService;

                                    if (merchantCategoryList.isEmpty() == false) {
                                        categoryTreeViewAdapter.notifyDataSetChanged();
                                        // Every group is expanded so the flat row layout matches
                                        // tree_help_arrays, which counts each category's service
                                        // rows as visible.
                                        for (int i = 0; i < categoryTreeViewAdapter.getGroupCount(); i++) {
                                            // 默认全部展开   
                                            category_tree_view.expandGroup(i);

                                        }

                                        // Each category adds its service count plus one. For
                                        // example, 2 and 4 services give [3, 5], so rows 0 to 2
                                        // belong to group 0 and rows 3 to 7 to group 1.
                                        for (int i = 0; i < merchantCategoryList.size(); i++) {
                                            tree_help_arrays.add(merchantCategoryList.get(i).getService_list().size() + 1);
                                        }
                                        categoryAdapter.notifyDataSetChanged();
                                        // Highlights the first category so the left list matches
                                        // the tree's initial scroll position.
                                        categoryAdapter.setSelectItem(0);
                                    }
                                    load_no_result_ll.setVisibility(View.GONE);
                                } else {
                                    // The store returned no categories at all, so the no-result
                                    // layout is shown with a prompt whose trailing phrase acts as
                                    // a call link.
                                    load_no_result_ll.setVisibility(View.VISIBLE);
                                    String call_word = "拨打电话!";
                                    String show_word = "该商家未上传服务，请直接";
                                    String txt = show_word + call_word;
                                    SpannableString spannableString = new SpannableString(txt);
                                    ClickableSpan clickableSpan = new ClickableSpan() {

                                        @Override
                                        public void onClick(View widget) {
                                            // Opens the call dialog with the phone number parsed
                                            // from this reply.
                                            PublicUtils.showCallDialog(myactivity, store_id, merchantDetailsService.getPhone());

                                        }

                                        @Override
                                        public void updateDrawState(@NonNull TextPaint ds) {
                                            super.updateDrawState(ds);
                                            // The link is drawn in the app's yellow with no
                                            // underline and no shadow.
                                            ds.setColor(getResources().getColor(R.color.text_yellow));
                                            ds.setUnderlineText(false);      //去除超链接的下划线
                                            ds.clearShadowLayer();
                                        }
                                    };
                                    // The span starts at show_word.length() and ends at
                                    // txt.length(), so only the appended call_word part is
                                    // clickable.
                                    spannableString.setSpan(clickableSpan, show_word.length(), txt.length(),
                                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    prompt_tv.setText(spannableString);
                                    // Without LinkMovementMethod the TextView does not pass taps
                                    // to the ClickableSpan.
                                    prompt_tv.setMovementMethod(LinkMovementMethod.getInstance());

                                }
                            } else {
                                // Reached for any status other than 1.
                                showToast(myactivity.getResources().getString(R.string.server_error_please_aggin_later));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();

                        }
                    }

                    @Override
                    public void onRequestFail(FailData failData) {
                        super.onRequestFail(failData);
                        // Transport failures show the same server-error toast as a non-1 status.
                        showToast(myactivity.getResources().getString(R.string.server_error_please_aggin_later));

                    }
                });
    }

    /**
     * Scroll listener for the tree; only onScroll does any work.
     */
    class LvScrollEvent implements AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            // For example, with [3, 5], firstVisibleItem 4 highlights category 1.
            categoryAdapter.setSelectItem(gettreeviewHeadPosition(tree_help_arrays, firstVisibleItem));
        }
    }

    /**
     * Adapter for the service tree, where groups are categories and children are services. It also
     * supplies the pinned-header callbacks used by CategoryTreeView.
     */
    public class CategoryTreeViewAdapter extends BaseExpandableListAdapter
            implements CategoryTreeView.CategoryTreeHeaderAdapter {

        private List<MerchantCategory> lists;

        public CategoryTreeViewAdapter(List<MerchantCategory> merchantCategoryList) {
            // Keeps a reference to the fragment's list, not a copy, so refilling
            // merchantCategoryList and calling notifyDataSetChanged is enough to refresh it.
            lists = merchantCategoryList;
            initStatus();
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return lists.get(groupPosition).getService_list().get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Child ids are positions; with hasStableIds returning true, these ids stay valid only
            // as long as the list contents stay the same.
            return childPosition;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // A group position of -1 is answered with zero children instead of indexing the list.
            return groupPosition == -1 ? 0 : lists.get(groupPosition).getService_list().size();
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView,
                                 ViewGroup parent) {
            if (convertView == null) {

                // Rows are recycled through convertView, so every per-row value below must be set
                // on each bind, not only at inflation.
                convertView = mInflater.inflate(R.layout.category_item, null);
            }

            // ViewHolder.get looks up a child view of the row; the row's views are then refreshed
            // below for this position.
            final TextView service_name_tv = ViewHolder.get(convertView, R.id.service_name_tv);
            final Button add_btn = ViewHolder.get(convertView, R.id.add_btn);
            final Button minus_btn = ViewHolder.get(convertView, R.id.minus_btn);
            final TextView number_tv = ViewHolder.get(convertView, R.id.number_tv);
            TextView service_price_tv = ViewHolder.get(convertView, R.id.service_price_tv);
            TextView service_sale_tv = ViewHolder.get(convertView, R.id.service_sale_tv);
            SimpleDraweeView service_img = ViewHolder.get(convertView, R.id.service_img);
            final MerchantService merchantService = (MerchantService) getChild(groupPosition, childPosition);
            // Fresco loads the small logo; setAutoPlayAnimations starts animated images
            // automatically.
            Uri uri = Uri.parse(merchantService.getLogo_url());
            DraweeController draweeController = Fresco.newDraweeControllerBuilder().setUri(uri)
                    .setAutoPlayAnimations(true).build();
            service_img.setController(draweeController);
            service_img.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Opens the shared detail dialog for this row's service.
                    dialog_details(merchantService);
                }
            });
            service_price_tv.setText("￥" + merchantService.getPrice());
            service_sale_tv.setText("销量：" + merchantService.getSales_num());
            service_name_tv.setText(merchantService.getService_name());
            // The add handler reads the current count from the row, stores count+1 in numberData,
            // and bumps the cart total. It adds the service to the cart list through calculate and
            // then adds the price to moneyTotal.
            add_btn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    int num = Integer.parseInt(number_tv.getText().toString());
                    num++;
                    numberData.put(merchantService.getService_id(), num + "");
                    number_tv.setText(num + "");
                    cartNum = Integer.parseInt(cart_number_total_tv.getText().toString());
                    cartNum++;
                    cart_number_total_tv.setText(cartNum + "");
                    calculate(merchantService);
                    // A hidden minus button means the count was zero before this tap, so this
                    // first unit reveals the bar, the count and the minus button, and switches the
                    // button text to the selected state.
                    if (minus_btn.getVisibility() == View.INVISIBLE) {
                        cart_rl.setVisibility(View.VISIBLE);
                        number_tv.setVisibility(View.VISIBLE);
                        minus_btn.setVisibility(View.VISIBLE);
                        shop_cart_tv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                        shop_cart_tv.setGravity(Gravity.CENTER);
                        contact_shop_tv.setText("选好了");
                        contact_shop_tv.setBackgroundColor(getResources().getColor(R.color.bg_shop_selected));
                    }
                    moneyTotal = PublicUtils.add(moneyTotal, merchantService.getPrice());
                    shop_cart_tv.setText("共￥" + moneyTotal);
                }
            });
            // The minus handler lowers the cart total first, then lowers the row count if it is
            // positive. At zero it hides the row's count and minus controls and removes the
            // service from merchantServiceList.
            minus_btn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    cartNum = Integer.parseInt(cart_number_total_tv.getText().toString());
                    cartNum--;
                    cart_number_total_tv.setText(cartNum + "");
                    int num = Integer.parseInt(number_tv.getText().toString());
                    if (num > 0) {
                        num--;
                        calculate(merchantService);
                        moneyTotal = PublicUtils.sub(moneyTotal, merchantService.getPrice());
                        shop_cart_tv.setText("共￥" + moneyTotal);
                        if (num == 0) {
                            number_tv.setVisibility(View.INVISIBLE);
                            minus_btn.setVisibility(View.INVISIBLE);
                            // The bar returns to its empty look only when moneyTotal is exactly 0
                            // after the subtraction.
                            if (moneyTotal == 0) {
                                shop_cart_tv.setCompoundDrawablesWithIntrinsicBounds(
                                        getResources().getDrawable(R.mipmap.cart_icon), null, null, null);
                                shop_cart_tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                                shop_cart_tv.setText("购物车是空的");
                                contact_shop_tv.setText("联系卖家");
                                contact_shop_tv.setBackgroundColor(getResources().getColor(R.color.black));
                                cart_rl.setVisibility(View.INVISIBLE);
                            }
                            merchantServiceList.remove(merchantService);
                        }
                    }
                    numberData.put(merchantService.getService_id(), num + "");
                    number_tv.setText(num + "");
                }

            });
            // Recycled rows take their state from numberData rather than from the old view. A
            // value of "2" shows 2 with the minus button visible; a missing value or "0" hides
            // both.
            String value = numberData.get(((MerchantService) getChild(groupPosition, childPosition)).getService_id());
            if (value == null || value.equals("0")) {
                number_tv.setText("0");
                number_tv.setVisibility(View.INVISIBLE);
                minus_btn.setVisibility(View.INVISIBLE);
            } else {
                number_tv.setText(value.toString());
                number_tv.setVisibility(View.VISIBLE);
                minus_btn.setVisibility(View.VISIBLE);
            }
            return convertView;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return lists.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return lists.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            if (convertView == null) {

                convertView = mInflater.inflate(R.layout.category_header, null);
            }

            final MerchantCategory merchantCategory = (MerchantCategory) getGroup(groupPosition);
            TextView category_name_tv = ViewHolder.get(convertView, R.id.category_name_tv);
            category_name_tv.setText(merchantCategory.getCategory_name());
            LogUtil.e("ME", groupPosition + "sun1右边指针" + merchantCategory.getCategory_name());

            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return true;

        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public void configureTreeHeader(View header, int groupPosition, int childPosition, int alpha) {
            MerchantCategory merchantCategory = (MerchantCategory) getGroup(groupPosition);
            ((TextView) header.findViewById(R.id.category_name_tv)).setText(merchantCategory.getCategory_name());
        }

        // 2: header pushed up, 0: header gone, 1: header visible
        @Override
        public int getTreeHeaderState(int groupPosition, int childPosition) {
            // For example, with 3 children, childPosition 2 returns 2. A collapsed group's own row
            // (-1) returns 0, and any other position returns 1.
            final int childCount = getChildrenCount(groupPosition);
            if (childPosition == childCount - 1) {
                return 2;
            } else if (childPosition == -1 && !category_tree_view.isGroupExpanded(groupPosition)) {
                return 0;
            } else {
                return 1;
            }
        }

        @Override
        public int getHeadViewClickStatus(int groupPosition) {
            // Always 0 for every group.
            return 0;
        }

        @Override
        public void onHeadViewClick(int groupPosition, int status) {
            // Also selects the same position in the left list, keeping the index in step after a
            // header tap.
            groupStatusMap.put(groupPosition, status);
            categoryAdapter.setSelectItem(groupPosition);
        }
    }

    /**
     * Adapter for the cart panel over merchantServiceList. Its plus and minus buttons update the
     * same numberData, cartNum and moneyTotal as the tree rows, then notify the tree adapter so
     * the row counts match.
     */
    public class CartServiceAdapter extends BaseListAdapter<MerchantService> {

        public CartServiceAdapter(Context context, List<MerchantService> merchantServiceList) {
            super(context, merchantServiceList);
        }

        @Override
        public View bindView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {

                convertView = mInflater.inflate(R.layout.listitem_service_cart_list, null);
            }
            final MerchantService merchantService = getList().get(position);
            final TextView cart_service_name_tv = ViewHolder.get(convertView, R.id.cart_service_name_tv);
            final Button cart_add_btn = ViewHolder.get(convertView, R.id.cart_add_btn);
            final Button cart_minus_btn = ViewHolder.get(convertView, R.id.cart_minus_btn);
            final TextView cart_number_tv = ViewHolder.get(convertView, R.id.cart_number_tv);
            TextView cart_service_price_tv = ViewHolder.get(convertView, R.id.cart_service_price_tv);
            // Shows the unit price, not the line total.
            cart_service_price_tv.setText(merchantService.getPrice() + "");
            cart_service_name_tv.setText(merchantService.getService_name());
            String value = numberData.get(merchantService.getService_id());
            // A missing or empty entry shows 0.
            if (value == null || "".equals(value)) {
                cart_number_tv.setText("0");
            } else {
                cart_number_tv.setText(value.toString());
            }
            cart_add_btn.setTag(merchantService.getService_id());
            // The cart-panel add handler mirrors the tree row's add but skips calculate, because
            // the service is already in the cart list.
            cart_add_btn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    int num = Integer.parseInt(cart_number_tv.getText().toString());
                    num++;
                    numberData.put(merchantService.getService_id(), num + "");
                    // The tree rows re-render from numberData, so this keeps their counts equal to
                    // the panel's.
                    categoryTreeViewAdapter.notifyDataSetChanged();
                    cart_number_tv.setText(num + "");
                    cartNum = Integer.parseInt(cart_number_total_tv.getText().toString());
                    cartNum++;
                    cart_number_total_tv.setText(cartNum + "");

                    moneyTotal = PublicUtils.add(moneyTotal, merchantService.getPrice());
                    shop_cart_tv.setText("共￥" + moneyTotal);
                }

            });
            // The cart-panel minus handler lowers the totals and the count. At zero it removes the
            // row from this adapter, and if moneyTotal is exactly 0 it also resets the bar and
            // hides both the cart area and the panel.
            cart_minus_btn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    cartNum = Integer.parseInt(cart_number_total_tv.getText().toString());
                    cartNum--;
                    cart_number_total_tv.setText(cartNum + "");
                    int num = Integer.parseInt(cart_number_tv.getText().toString());
                    if (num > 0) {
                        num--;
                        moneyTotal = PublicUtils.sub(moneyTotal, merchantService.getPrice());
                        shop_cart_tv.setText("共￥" + moneyTotal);
                        if (num == 0) {
                            if (moneyTotal == 0) {
                                shop_cart_tv.setCompoundDrawablesWithIntrinsicBounds(
                                        getResources().getDrawable(R.mipmap.cart_icon), null, null, null);
                                shop_cart_tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                                shop_cart_tv.setText("购物车是空的");
                                contact_shop_tv.setText("联系卖家");
                                contact_shop_tv.setBackgroundColor(getResources().getColor(R.color.black));
                                cart_rl.setVisibility(View.INVISIBLE);
                                shop_ll.setVisibility(View.INVISIBLE);
                            }
                            // Removes the service through the adapter, whose list is the
                            // merchantServiceList it was built on, so this row drops out of the
                            // panel.
                            cartServiceAdapter.remove(merchantService);
                        }
                    }
                    numberData.put(merchantService.getService_id(), num + "");
                    categoryTreeViewAdapter.notifyDataSetChanged();
                    cart_number_tv.setText(num + "");
                }

            });
            return convertView;
        }

    }

    /**
     * Adds the service to the cart list unless it is already there, so repeated adds keep one
     * entry. For example, with [A] and B: at i=0 B is missing and is appended, giving [A, B]; at
     * i=1 contains is true and nothing more happens.
     */
    public void calculate(MerchantService merchantService) {
        if (merchantServiceList.size() != 0) {
            for (int i = 0; i < merchantServiceList.size(); i++) {
                if (merchantServiceList.contains(merchantService) == false) {
                    merchantServiceList.add(merchantService);
                    LogUtil.e("ME", merchantService.getService_id() + "####" + merchantServiceList.get(i).getService_id());
                }
            }
        } else {
            LogUtil.e("ME", merchantService.getService_id() + "####1");
            merchantServiceList.add(merchantService);
        }
    }

    /**
     * Replaces groupStatusMap, numberData and merchantServiceList with new instances and seeds "0"
     * for every service currently listed. Any adapter built on the previous cart list keeps
     * pointing at that old list.
     */
    private void initStatus() {
        groupStatusMap = new HashMap<Integer, Integer>();
        numberData = new HashMap<Integer, String>();
        merchantServiceList = new ArrayList<>();
        try {
            // When the categories are still empty, as during adapter construction, the loop runs
            // zero times and numberData stays empty.
            for (int j = 0; j < merchantCategoryList.size(); j++) {
                List<MerchantService> lists = merchantCategoryList.get(j).getService_list();
                for (int i = 0; i < lists.size(); i++) {
                    numberData.put(lists.get(i).getService_id(), "0");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
        // Click dispatch for the views registered in initData.
        switch (v.getId()) {
            case R.id.shop_ll:
                // Tapping the open cart panel closes it.
                shop_ll.setVisibility(View.INVISIBLE);
                break;
            case R.id.delete_all_cart:
                // Clearing the cart resets the price, hides the bar and the panel, restores the
                // empty-cart text and button, and sets the unit count text to 0.
                moneyTotal = 0;
                cart_rl.setVisibility(View.INVISIBLE);
                shop_ll.setVisibility(View.INVISIBLE);
                shop_cart_tv.setCompoundDrawablesWithIntrinsicBounds(
                        getResources().getDrawable(R.mipmap.cart_icon), null, null, null);
                shop_cart_tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                shop_cart_tv.setText("购物车是空的");
                contact_shop_tv.setText("联系卖家");
                contact_shop_tv.setBackgroundColor(getResources().getColor(R.color.black));
                cart_number_total_tv.setText("0");
                // initStatus resets every known service to "0", so the tree rows re-render with
                // hidden counts after the notify.
                initStatus();
                categoryTreeViewAdapter.notifyDataSetChanged();
                // Clears the list held by the cart adapter, which is the cart list that existed
                // before initStatus replaced merchantServiceList.
                cartServiceAdapter.getList().clear();
                cartServiceAdapter.notifyDataSetChanged();
                break;
            case R.id.shop_cart_tv:
                // The panel toggles only while the bar is visible, that is, while the cart holds
                // something. Each opening builds a new adapter on the current merchantServiceList.
                if (cart_rl.getVisibility() == View.VISIBLE) {
                    if (shop_ll.getVisibility() == View.INVISIBLE) {
                        cartServiceAdapter = new CartServiceAdapter(myactivity, merchantServiceList);
                        cart_service_lv.setAdapter(cartServiceAdapter);
                        shop_ll.setVisibility(View.VISIBLE);
                    } else {
                        shop_ll.setVisibility(View.INVISIBLE);
                    }
                }

                break;
            case R.id.contact_shop_tv:
                // With an empty cart the button calls the store, using the phone number from the
                // last load if one arrived. Otherwise it starts checkout.
                if (merchantServiceList.size() == 0) {
                    if (ms != null) {
                        PublicUtils.showCallDialog(myactivity, store_id, ms.getPhone());
                    }
                } else {
                    if (ms == null && merchantServiceList.isEmpty()) {
                        return;

                    }
                    // Checkout requires a login; users who are not logged in go to LoginActivity
                    // instead.
                    if (HzdApplication.getInstance().isLogin()) {
                        // Users cannot order from a store whose id matches their own.
                        if (HzdApplication.getInstance().getUsers().getStore_id().equals(store_id)) {
                            showToast("不能自己购买自己的商品");
                        } else {
                            Intent intent = new Intent(myactivity, ConfirmationOrderActivity.class);
                            // Totals are sent as strings; the cart list and numberData go as
                            // Serializable extras, together with the store id.
                            intent.putExtra("moneyTotal", String.valueOf(moneyTotal));
                            intent.putExtra("serviceTotal", String.valueOf(cartNum));
                            intent.putExtra("serviceList", (java.io.Serializable) merchantServiceList);
                            intent.putExtra("numberData", numberData);
                            intent.putExtra("store_id", store_id);
                            startActivity(intent);
                        }
                    } else {
                        startActivity(new Intent(myactivity, LoginActivity.class));
                    }

                }

                break;
            case R.id.load_error_ll:
                // Retry path for the error layout; it repeats the same network check as initData.
                if (NetworkUtils.isNetOpen(myactivity)) {
                    serviceData(store_id);
                    load_error_ll.setVisibility(View.GONE);
                    load_no_result_ll.setVisibility(View.GONE);
                } else {
                    load_error_ll.setVisibility(View.VISIBLE);
                    showToast(getResources().getString(R.string.no_network));
                }
                break;
        }
    }

    /**
     * Shows a service's large image, name, summary, price and current count in the shared dialog.
     * The parameter ms shadows the field of the same name, so the listeners below act on this
     * service. They are reattached on every call so they always target the service last shown.
     */
    public void dialog_details(final MerchantService ms) {
        if (dialog_details == null) {
            dialog_details = new Dialog(myactivity, R.style.DefaultDialog);
            dialog_details.setCancelable(true);
            dialog_details.setCanceledOnTouchOutside(true);
            // The dialog's views are stored in the fragment's fields, and those fields stay bound
            // to the single dialog layout.
            LinearLayout layout = (LinearLayout) LayoutInflater.from(myactivity).inflate(R.layout.dialog_merchant_details, null);
            store_name_tv = (TextView) layout.findViewById(R.id.store_name_tv);
            stores_desc_tv = (TextView) layout.findViewById(R.id.stores_desc_tv);
            stores_price_tv = (TextView) layout.findViewById(R.id.stores_price_tv);
            minus_btn = (Button) layout.findViewById(R.id.minus_btn);
            add_btn = (Button) layout.findViewById(R.id.add_btn);
            number_tv = (TextView) layout.findViewById(R.id.number_tv);
            stores_logo_img = (ImageView) layout.findViewById(R.id.stores_logo_img);
            close_dialog_btn = (ImageButton) layout.findViewById(R.id.close_dialog_btn);
            dialog_details.setContentView(layout);
        }

        ImageLoader.getInstance().displayImage(ms.getLogo_url_big(), stores_logo_img, HzdApplication.options);
        store_name_tv.setText(ms.getService_name());
        stores_desc_tv.setText(ms.getSummary() + "");
        stores_price_tv.setText(ms.getPrice() + "");
        // The count comes from numberData, so the dialog starts from the same quantity the row
        // shows.
        String value = numberData.get(ms.getService_id());
        if (value == null || "".equals(value)) {
            number_tv.setText("0");
        } else {
            number_tv.setText(value.toString());
        }
        close_dialog_btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog_details.dismiss();
            }
        });
        // Unlike the row's add handler, this one shows the bar and selected state on every tap. It
        // also notifies the tree adapter so the matching row's count updates.
        add_btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                int num = Integer.parseInt(number_tv.getText().toString());
                num++;
                numberData.put(ms.getService_id(), num + "");
                number_tv.setText(num + "");
                categoryTreeViewAdapter.notifyDataSetChanged();
                cartNum = Integer.parseInt(cart_number_total_tv.getText().toString());
                cartNum++;
                cart_number_total_tv.setText(cartNum + "");
                calculate(ms);
                cart_rl.setVisibility(View.VISIBLE);
                shop_cart_tv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                shop_cart_tv.setGravity(Gravity.CENTER);
                contact_shop_tv.setText("选好了");
                contact_shop_tv.setBackgroundColor(getResources().getColor(R.color.bg_shop_selected));
                moneyTotal = PublicUtils.add(moneyTotal, ms.getPrice());
                shop_cart_tv.setText("共￥" + moneyTotal);
            }
        });
        // The dialog's minus handler does nothing to the totals at zero. Otherwise it lowers the
        // count, the cart units and the price. When the count reaches zero it removes the service
        // from the cart list, and it resets the bar if moneyTotal is exactly 0.
        minus_btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                int num = Integer.parseInt(number_tv.getText().toString());
                if (num > 0) {
                    num--;
                    cartNum = Integer.parseInt(cart_number_total_tv.getText().toString());
                    cartNum--;
                    cart_number_total_tv.setText(cartNum + "");
                    // calculate only ever adds; here it leaves the service listed while units
                    // remain. It is removed below when the count reaches zero.
                    calculate(ms);
                    moneyTotal = PublicUtils.sub(moneyTotal, ms.getPrice());
                    shop_cart_tv.setText("共￥" + moneyTotal);
                    if (num == 0) {
                        if (moneyTotal == 0) {
                            shop_cart_tv.setCompoundDrawablesWithIntrinsicBounds(
                                    getResources().getDrawable(R.mipmap.cart_icon), null, null, null);
                            shop_cart_tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                            shop_cart_tv.setText("购物车是空的");
                            contact_shop_tv.setText("联系卖家");
                            contact_shop_tv.setBackgroundColor(getResources().getColor(R.color.black));
                            cart_rl.setVisibility(View.INVISIBLE);
                        }
                        merchantServiceList.remove(ms);
                    }
                }
                numberData.put(ms.getService_id(), num + "");
                categoryTreeViewAdapter.notifyDataSetChanged();
                number_tv.setText(num + "");
            }
        });
        // The window attributes are changed after show. The width becomes five sixths of the
        // display, using integer division: a 1080-pixel display gives 180 * 5 = 900.
        dialog_details.show();
        WindowManager windowManager = myactivity.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = dialog_details.getWindow().getAttributes();
        lp.width = (display.getWidth() / 6) * 5; //设置宽度   
        dialog_details.getWindow().setAttributes(lp);
    }

    private void cache() {
        // Deletes the store's earlier cache entry before saving the current totals, numberData and
        // cart list under the same store id.
        HzdApplication.dbManager.deleteServiceCache(store_id);
        MerchantServiceCache merchantServiceCache = new MerchantServiceCache();
        merchantServiceCache.setMoneyTotal(moneyTotal);
        merchantServiceCache.setServiceTotal(cartNum);
        merchantServiceCache.setNumberData(numberData);
        if (merchantServiceList != null) {
            merchantServiceCache.setMerchantServiceList(merchantServiceList);
        }
        HzdApplication.dbManager.saveObject(merchantServiceCache, store_id);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    // Maps the first visible row of the tree view to the index of its category group
    public int gettreeviewHeadPosition(ArrayList<Integer> int_arrays, int firstposition) {
        // Adds the per-category row counts until the running sum passes firstposition. With [3,
        // 5], position 2 returns 0, position 3 returns 1 (since 3 < 8), and position 9 passes both
        // sums and falls through to 0.
        int temp_value = 0;
        for (int i = 0; i < int_arrays.size(); i++) {
            temp_value = temp_value + int_arrays.get(i);
            if (firstposition < temp_value) {
                return i;
            }
        }
        return 0;


    }

}
