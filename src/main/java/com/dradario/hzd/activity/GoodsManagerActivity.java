/*
 * Shows the user's goods as a paged list they can filter by category and delete with a swipe.
 * onCreate adds an "all categories" entry with id 0 and requests the category list. Only after
 * that list loads does it start a pull-to-refresh that fetches goods page 1; load-more then asks
 * for the next page. Each request posts an encrypted JSON body and hands the raw reply to mHandler
 * under a numeric code. mHandler parses the reply and updates the shared state:
 * all_goodsDetail_infos, all_goods_categorys, page and category_id. onResume reloads everything
 * when another screen has set its static change flag.
 */
package com.dradario.hzd.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.dradario.hzd.BaseFragmentActivity;
import com.dradario.hzd.HzdApplication;
import com.dradario.hzd.R;
import com.dradario.hzd.models.GoodsCategory;
import com.dradario.hzd.models.GoodsDetailInfo;
import com.dradario.hzd.utils.DialogUtil;
import com.dradario.hzd.utils.HttpReturn;
import com.dradario.hzd.utils.HttpUtil;
import com.dradario.hzd.utils.LogUtil;
import com.dradario.hzd.utils.NetworkUtils;
import com.dradario.hzd.utils.PixelUtil;
import com.dradario.hzd.utils.PublicUtils;
import com.dradario.hzd.utils.http.ClientEncryptionPolicy;
import com.dradario.hzd.views.adapter.GoodsAdapter;
import com.dradario.hzd.views.adapter.GoodsCategoryPopAdapter;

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

/**
 * 商品管理
 * */
public class GoodsManagerActivity extends BaseFragmentActivity {

	private SwipeMenuListView allgoods_lv;
	private Button add_goods_bt;
	
	/**
	 * 1-based page number of the goods request. Load-more increments it before sending, and
	 * mHandler decrements it again when that request fails.
	 */
	private int page = 1;
	/**
	 * "0" means all categories, and getAllGoodsInfos then leaves category_id out of the request.
	 * Any other value is a GoodsCategory id turned into a string.
	 */
	private String category_id = "0";
	private GoodsAdapter allGoodsAdapter;
	/**
	 * The same list instance is backed by GoodsAdapter, so mHandler changes it in place and then
	 * calls notifyDataSetChanged. Row positions from the swipe menu and the delete reply index
	 * straight into it.
	 */
	private ArrayList<GoodsDetailInfo> all_goodsDetail_infos;
	/**
	 * Index 0 is always the synthetic "全部分类" entry with id 0. It is rebuilt first on every
	 * successful category reload, and the popup adapter shares this same list instance.
	 */
	private ArrayList<GoodsCategory> all_goods_categorys;		//商品分类
	
	private TextView goods_category_name_tv;
	
	/**
	 * Built lazily the first time the category bar is tapped, then reused for every later opening.
	 */
	private PopupWindow intelligencePopuWindow;
	private View intelligenceContentView;
	private ListView intelligence_menu_lv;
	private LinearLayout intelligence_menu_rl;
	private GoodsCategoryPopAdapter goodsCategoryPopAdapter;
	
	private LinearLayout open_category_ll;
	private LoadMoreListViewContainer load_more_list_view_container;
	private PtrClassicFrameLayout load_more_list_view_ptr_frame;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goodsmanager);
		
		all_goodsDetail_infos = new ArrayList<GoodsDetailInfo>();
		all_goods_categorys = new ArrayList<GoodsCategory>();
		
		// Seeded before any network reply so the popup already offers "all categories". Its id 0
		// matches the default category_id.
		GoodsCategory goods_category = new GoodsCategory(0,"全部分类",true);
		all_goods_categorys.add(goods_category);
		
		initView();
		initData();
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// The guide images show only while this preference is false. The key is passed to
		// DialogUtil along with the images.
		boolean isGoodsManagerGuide = preferences.getBoolean("isGoodsManagerGuide", false);
		if(!isGoodsManagerGuide){
			DialogUtil.showGuideDialog(this, "isGoodsManagerGuide", new int[] {R.mipmap.gpic21,R.mipmap.gpic22,R.mipmap.gpic23,R.mipmap.gpic24,R.mipmap.gpic25});
		}
		
		// Starts the load chain. Goods are fetched only from the 101 success branch, once
		// categories are known.
		getAllGoodsCategoryInfos();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The other screens set these static flags when they change data, and clearing all three
		// here makes the reload happen once per change. The state returns to page 1 and all
		// categories. The category reload then rebuilds the list with index 0 checked and triggers
		// the goods refresh, so the label reset below matches the popup.
		if(AddGoodsActivity.isNeedUpdata || AlterGoodsActivity.isNeedUpdata || GoodsCategoryListActivity.isNeedUpdata){
			AddGoodsActivity.isNeedUpdata = false;
			AlterGoodsActivity.isNeedUpdata = false;
			GoodsCategoryListActivity.isNeedUpdata = false;
			page = 1;
			category_id = "0";
			getAllGoodsCategoryInfos();
			goods_category_name_tv.setText("全部分类");
		}
	}
	
	/** 控件初始化 **/
	private void initView(){
		allgoods_lv = findViewById(R.id.allgoods_lv);
		add_goods_bt = findViewById(R.id.add_goods_bt);
		goods_category_name_tv = findViewById(R.id.goods_category_name_tv);
		open_category_ll = findViewById(R.id.open_category_ll);
		load_more_list_view_ptr_frame = findViewById(R.id.load_more_list_view_ptr_frame);
		load_more_list_view_container = findViewById(R.id.load_more_list_view_container);
		
		// A zero-height header view. initView runs before initData calls setAdapter, which keeps
		// this header before the adapter as older ListView versions require.
		View headerMarginView = new View(this);
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, PixelUtil.dp2px(0));
		headerMarginView.setLayoutParams(params);
		allgoods_lv.addHeaderView(headerMarginView);
		
		load_more_list_view_container.useDefaultHeader();
		load_more_list_view_container.setLoadMoreHandler(new LoadMoreHandler() {
			
			@Override
			public void onLoadMore(LoadMoreContainer loadMoreContainer) {
				// Advances to the next page before requesting it. If the request fails, case 0 or
				// the JSON error path steps page back, so the next load-more asks for the same
				// page again.
				page ++;	
				getAllGoodsInfos();
			}
		});
		
		// Keeps the refresh indicator visible for at least one second, even when the reply arrives
		// sooner.
		load_more_list_view_ptr_frame.setLoadingMinTime(1000);
		load_more_list_view_ptr_frame.setPtrHandler(new PtrHandler() {
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// Pull-to-refresh may begin only when the list is scrolled to its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, allgoods_lv, header);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// A refresh always asks for page 1. mHandler clears the list when the reply
				// reports current_page 1, so the list is replaced rather than appended to.
				page = 1;
				getAllGoodsInfos();
			}
		});
		
		// Builds one swipe item with a background image and no title. That item has index 0, the
		// only index the click listener handles.
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// create "delete" item
                SwipeMenuItem openItem = new SwipeMenuItem(getApplicationContext());
                // set background
                openItem.setBackground(R.mipmap.left_delete);
                // set item width
                openItem.setWidth(PixelUtil.dp2px(90));
                // set item title font size
                openItem.setTitleSize(18);
                // set item title font color
                openItem.setTitleColor(getResources().getColor(R.color.yellow));
                // add to menu
                menu.addMenuItem(openItem);
			}
		};
		allgoods_lv.setMenuCreator(creator);
		allgoods_lv.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			
			@Override
			public void onMenuItemClick(final int position, SwipeMenu menu, int index) {
				switch (index) {
				case 0:
					// status 1 marks a goods item as on sale; the 117 handler sets it for "上架".
					// Only items with any other status reach the confirm dialog. The confirmed
					// delete sends the server id and this list position, which comes back in arg1
					// of message 111.
					final GoodsDetailInfo goodsDetailInfo = all_goodsDetail_infos.get(position);
					int status = goodsDetailInfo.getStatus();
					if(status == 1){
						//下架的商品才能删除
						DialogUtil.showPublicDialog(GoodsManagerActivity.this, "只有下架了的商品才能删除哦!", true, new DialogUtil.DialogBack() {
							
							@Override
							public void clickOK() {
							}
							
							@Override
							public void clickNO() {
							}
						});
					} else {
						DialogUtil.showPublicDialog(GoodsManagerActivity.this, "确定要删除此商品吗?!", true, new DialogUtil.DialogBack() {
							
							@Override
							public void clickOK() {
								goods_Delete(goodsDetailInfo.getServer_id(),position);
							}
							
							@Override
							public void clickNO() {				
							}
						});
					}
					break;
				}
			}
		});
		
		
	}
	
	/** 数据初始化 **/
	private void initData(){
		// mHandler is handed to the adapter. No request in this class sends codes 117 or 118, so
		// the adapter is the only place shown where those messages can come from.
		allGoodsAdapter = new GoodsAdapter(this,all_goodsDetail_infos, mHandler);
		allgoods_lv.setAdapter(allGoodsAdapter);
		
		/* 跳转添加商品*/
		add_goods_bt.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GoodsManagerActivity.this,AddGoodsActivity.class);
				startActivity(intent);
			}
		});
		
		open_category_ll.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				initIntelligencePopuWindow(open_category_ll);
				
			}
		});
	}
	
	
	/** 列表自动刷新 */
	private void autoRefresh() {
		// When offline it only shows a toast. Otherwise it triggers the refresh 150 ms later,
		// which calls onRefreshBegin and so loads page 1 for the current category_id.
		if (!NetworkUtils.isNetOpen(GoodsManagerActivity.this)) {
			showToast(getResources().getString(R.string.no_network));
		} else {
			load_more_list_view_ptr_frame.postDelayed(new Runnable() {

				@Override
				public void run() {
					load_more_list_view_ptr_frame.autoRefresh();
				}
			},150);
		}
	}
	
	/** 打开智能菜单 **/
	private void initIntelligencePopuWindow(View parent){
		// The popup, its list and its listeners are created once, and later calls only show the
		// window again.
		if (intelligencePopuWindow == null) {

			intelligenceContentView = LayoutInflater.from(this).inflate(R.layout.intelligence_menu, null);
			intelligencePopuWindow = new PopupWindow(intelligenceContentView, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
			intelligence_menu_rl = intelligenceContentView.findViewById(R.id.classify_menu_rl);
			intelligence_menu_lv = intelligenceContentView.findViewById(R.id.intelligence_menu_lv);

			goodsCategoryPopAdapter = new GoodsCategoryPopAdapter(this,all_goods_categorys);
			intelligence_menu_lv.setAdapter(goodsCategoryPopAdapter);

			intelligence_menu_lv.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					intelligencePopuWindow.dismiss();
					// Tapping the already checked category just closes the popup. The network
					// check runs before the selection changes, so going offline leaves the old
					// choice and label in place. For example, choosing an entry with id 7 sets
					// category_id "7" and page 1, then refreshes.
					if(!all_goods_categorys.get(position).isCheck()){
						if (!NetworkUtils.isNetOpen(GoodsManagerActivity.this)) {
							showToast(getResources().getString(R.string.no_network));
							return;
						}
						int count = all_goods_categorys.size();
						for(int i=0;i<count;i++){
							all_goods_categorys.get(i).setIsCheck(false);
						}
						all_goods_categorys.get(position).setIsCheck(true);
						goodsCategoryPopAdapter.notifyDataSetChanged();
						
						page = 1;
						category_id = all_goods_categorys.get(position).getCategory_id() + "";
						goods_category_name_tv.setText(all_goods_categorys.get(position).getName());
						autoRefresh();					
					}
				}
			});

			// The transparent background, together with outside-touchable and focusable, lets a
			// tap outside or the back key dismiss the popup.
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
			// Taps on the popup's root layout, around the list, also close it.
			intelligence_menu_rl.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					intelligencePopuWindow.dismiss();
				}
			});

		}
		// Anchored below the category bar that was tapped.
		intelligencePopuWindow.showAsDropDown(parent);
	}
	
	/**
	 * Fetches every category in one reply by asking for page 1 with a page size of
	 * Integer.MAX_VALUE. The JSON body is encrypted, URL-encoded as UTF-8 and sent with the
	 * session id and the IV. If building the body throws, the exception is printed and the post
	 * still goes out with whatever the map holds.
	 */
	public void getAllGoodsCategoryInfos(){
		showProgressBar(true,"正在加载...");
		HashMap<String, String> map = new HashMap<>();
		JSONObject json = new JSONObject();
		try {
			json.put("target_api", "http://203.0.113.10:8084/e/v/personal/smgr/s_category");
			json.put("page","1");
			json.put("pagesize",String.valueOf(Integer.MAX_VALUE));
			json.put("token",HzdApplication.getInstance().getUsers().getToken());
			
			String edata1 = URLEncoder.encode(ClientEncryptionPolicy.getInstance().encrypt(json), "utf-8");
			map.put("security_session_id", HzdApplication.getSession_id());
			map.put("data", edata1);
			map.put("iv", ClientEncryptionPolicy.getInstance().getIV());
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Replies are not handled inline. They go to mHandler under code 101 or 102, so parsing
		// and UI work run on the thread that created that handler.
		HttpUtil.PostRequest("http://203.0.113.10:8084/e/v/personal/smgr/s_category", map, null, new HttpReturn() {

			// 提供http访问的方法，写回调来解析数据，对UI进行操作
			@Override
			public void SuccessReturn(String result) {
				LogUtil.e("ME", "获得全部类别>" + result);
				Message message = mHandler.obtainMessage();
				message.obj = result;
				message.what = 101;
				mHandler.sendMessage(message);
			}

			@Override
			public void FailReturn(String result) {
				LogUtil.e("ME", "获得全部类别>" + result);
				Message message = mHandler.obtainMessage();
				message.obj = result;
				message.what = 102;
				mHandler.sendMessage(message);
			}
		});
	}
	
	/**
	 * Requests one page of 10 goods for the current page and category_id. No progress dialog is
	 * shown here, because the pull-to-refresh and load-more views show their own indicators.
	 */
	public void getAllGoodsInfos(){
		HashMap<String, String> map = new HashMap<>();
		JSONObject json = new JSONObject();
		try {
			json.put("target_api", "http://203.0.113.10:8084/e/v/personal/smgr/service");
			json.put("page", page);
			json.put("pagesize", "10");
			json.put("orderby","0");
			if(!category_id.equals("0")){
				json.put("category_id",category_id);
			}
			json.put("token",HzdApplication.getInstance().getUsers().getToken());
			
			String edata1 = URLEncoder.encode(ClientEncryptionPolicy.getInstance().encrypt(json), "utf-8");
			map.put("security_session_id", HzdApplication.getSession_id());
			map.put("data", edata1);
			map.put("iv", ClientEncryptionPolicy.getInstance().getIV());
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpUtil.PostRequest("http://203.0.113.10:8084/e/v/personal/smgr/service", map, null, new HttpReturn() {

			// 提供http访问的方法，写回调来解析数据，对UI进行操作
			@Override
			public void SuccessReturn(String result) {
				LogUtil.e("ME", "获得全部商品>" + result);
				Message message = mHandler.obtainMessage();
				message.obj = result;
				message.what = 1;
				mHandler.sendMessage(message);
			}

			@Override
			public void FailReturn(String result) {
				LogUtil.e("ME", "获得全部商品失败>" + result);
				Message message = mHandler.obtainMessage();
				message.obj = result;
				message.what = 0;
				mHandler.sendMessage(message);
			}
		});
	}
	
	/**
	 * item is the list position of the goods item. Only the success message carries it in arg1,
	 * because only that branch removes a row.
	 */
	public void goods_Delete(String service_id, final int item) {
		showProgressBar(true,"正在加载...");
		HashMap<String, String> map = new HashMap<>();
		JSONObject json = new JSONObject();
		try {
			json.put("target_api", "http://203.0.113.10:8084/e/v/personal/smgr/service_delete");
			json.put("service_id", service_id);
			json.put("token",HzdApplication.getInstance().getUsers().getToken());
			
			String edata1 = URLEncoder.encode(ClientEncryptionPolicy.getInstance().encrypt(json), "utf-8");
			map.put("security_session_id", HzdApplication.getSession_id());
			map.put("data", edata1);
			map.put("iv", ClientEncryptionPolicy.getInstance().getIV());
		} catch (Exception e) {
			e.printStackTrace();
		}

		HttpUtil.PostRequest("http://203.0.113.10:8084/e/v/personal/smgr/service_delete", map, null, new HttpReturn() {

			// 提供http访问的方法，写回调来解析数据，对UI进行操作
			@Override
			public void SuccessReturn(String result) throws JSONException {
				Message message = mHandler.obtainMessage();
				message.obj = result;
				message.what = 111;
				message.arg1 = item;
				mHandler.sendMessage(message);
			}

			@Override
			public void FailReturn(String result) {
				Message message = mHandler.obtainMessage();
				message.obj = result;
				message.what = 112;
				mHandler.sendMessage(message);
			}
		});
	}
	
	/**
	 * Routes codes 0/1 to the goods list, 101/102 to categories, 111/112 to delete and 117/118 to
	 * putting goods on or off sale. Even numbers and 102/112/118 carry a failure text that is
	 * shown as a toast.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Hides the progress dialog for every message, including goods-page replies that never
			// showed it.
			showProgressBar(false);
			switch (msg.what) {
			case 0: {
				String all_goods_fail_str = (String) msg.obj;
				showToast(all_goods_fail_str);
				// Rolls back a failed load-more. For example, a failed request for page 3 leaves
				// page at 2. Passing true as hasMore keeps load-more available for a retry.
				if(page > 1){
					page --;
				}
				load_more_list_view_ptr_frame.refreshComplete();
				load_more_list_view_container.loadMoreFinish(all_goodsDetail_infos.isEmpty(), true);
				break;
			}
			case 1:
				try {
					String all_goods_str = (String) msg.obj;
					JSONObject json = new JSONObject(all_goods_str);

					// optInt yields 0 when status is absent. Handshake statuses only show a toast
					// and leave the list unchanged.
					int status = json.optInt("status");

					// 检查握手
					if (PublicUtils.shakeHandCheck(status)) {
						showToast("请求数据中...");
					}else if (status == 1) {
						JSONObject data = json.getJSONObject("data");
						JSONArray service_list = data.getJSONArray("service_list");
						// page_count decides whether more pages remain; getInt throws JSONException
						// when page_count is missing, which skips the whole list update.
						int page_count = data.getInt("page_count");
						int current_page = data.getInt("current_page");
						// current_page 1 replaces the list, and later pages append. With
						// page_count 3, current_page 2 reports more data, while current_page 3
						// reports none.
						if(current_page == 1){
							all_goodsDetail_infos.clear();
						}
						for (int i = 0; i < service_list.length(); i++) {
							JSONObject service_json = (JSONObject) service_list.get(i);
							LogUtil.e("ME","服务名字="+service_json.optString("service_name", ""));
							GoodsDetailInfo goodsDetaiInfo = new GoodsDetailInfo(); 
							goodsDetaiInfo.setDesc(service_json.optString("summary", ""));
							goodsDetaiInfo.setCategory_name(service_json.optString("category_name", ""));
				            goodsDetaiInfo.setLogo_url(service_json.optString("logo_url", ""));
				            goodsDetaiInfo.setServer_name(service_json.optString("service_name", ""));
				            goodsDetaiInfo.setTime(service_json.optString("time", ""));
				            goodsDetaiInfo.setCategory_id(service_json.optInt("category_id", 0));
				            // optDouble returns NaN when price is missing, so the stored price
				            // string becomes "NaN".
				            goodsDetaiInfo.setPrice(service_json.optDouble("price") + "");	
				            // The numeric service id is stored as a string, and goods_Delete later
				            // sends it as service_id.
				            goodsDetaiInfo.setServer_id(service_json.optInt("service_id", 0) + "");
				            goodsDetaiInfo.setStatus(service_json.optInt("status", 0));
							all_goodsDetail_infos.add(goodsDetaiInfo);
						}
						allGoodsAdapter.notifyDataSetChanged();
						load_more_list_view_ptr_frame.refreshComplete();
						load_more_list_view_container.loadMoreFinish(all_goodsDetail_infos.isEmpty(), current_page < page_count);
					}else if(status == -1){
						//登出
						HzdApplication.showReloginDialog(GoodsManagerActivity.this, true);
					} else {
						// For any other status, the server's data.text is shown; optString yields
						// an empty string when text is absent.
						JSONObject data = json.getJSONObject("data");
						String text = data.optString("text");
						showToast(text);
					}
				} catch (JSONException e) {
					// Malformed goods data is handled like a network failure. The page rolls back,
					// and both loading indicators are finished.
					e.printStackTrace();
					if(page > 1){
						page --;
					}
					load_more_list_view_ptr_frame.refreshComplete();
					load_more_list_view_container.loadMoreFinish(all_goodsDetail_infos.isEmpty(), true);
				}
				break;
			case 101:
				try {
					String all_goods_category_str = (String) msg.obj;
					JSONObject json = new JSONObject(all_goods_category_str);
					int status = json.optInt("status");

					// 检查握手
					if (PublicUtils.shakeHandCheck(status)) {
						showToast("请求数据中...");

					}else if (status == 1) {
						JSONObject data = json.getJSONObject("data");
						// The seed entry is recreated checked at index 0 and every server category
						// is added unchecked, which resets any earlier popup selection. The
						// adapter exists only once the popup has been opened.
						all_goods_categorys.clear();
						GoodsCategory goods_category = new GoodsCategory(0,"全部分类",true);
						all_goods_categorys.add(goods_category);
						JSONArray category_list = data.getJSONArray("category_list");
						for (int i = 0; i < category_list.length(); i++) {
							JSONObject categoryJson = (JSONObject) category_list.get(i);
							int category_id = categoryJson.getInt("category_id");
							String name = categoryJson.getString("name");
							GoodsCategory goodCategory = new GoodsCategory(category_id,name,false);
							all_goods_categorys.add(goodCategory);
						}
						if(goodsCategoryPopAdapter != null){
							goodsCategoryPopAdapter.notifyDataSetChanged();
						}
						//好了，页面加载了，初始化完成，拉去全部商品
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								load_more_list_view_ptr_frame.autoRefresh();
							}
						}, 150);
					}else if(status == -1){
						HzdApplication.showReloginDialog(GoodsManagerActivity.this, true);
					} else {
						JSONObject data = json.getJSONObject("data");
						String text = data.optString("text");
						showToast(text);
					}
				} catch (JSONException e) {
					e.printStackTrace();

				}
				break;
			case 102: {
				String all_goods_category_fail_str = (String) msg.obj;
				showToast(all_goods_category_fail_str);
				break;
			}
			case 111:
				try {
					String delete_result = (String) msg.obj;
					int item = msg.arg1;
					JSONObject json = new JSONObject(delete_result);
					// getInt throws when status is missing, and that exception is only printed.
					int status = json.getInt("status");

					// 检查握手
					if (PublicUtils.shakeHandCheck(status)) {
						showToast("请求数据中...");
					}else if (status == 1) {
						// Removes the row at the position sent with the delete request, taken from
						// arg1.
						all_goodsDetail_infos.remove(item);
						allGoodsAdapter.notifyDataSetChanged();
					}else if(status == -1){
						HzdApplication.showReloginDialog(GoodsManagerActivity.this,
								true);
					} else {
						JSONObject data = json.getJSONObject("data");
						String text = data.optString("text", "");
						showToast(text);
					}
				} catch (JSONException e) {
					e.printStackTrace();

				}
				break;
			case 112: {
				String all_goods_delete_fail_str = (String) msg.obj;
				showToast(all_goods_delete_fail_str);
				break;
			}
			case 117:
				// 上架/下架结果，arg2 == 1 为上架
				try {
					String updown_result = (String) msg.obj;
					int item = msg.arg1;
					int type = msg.arg2;
					JSONObject json = new JSONObject(updown_result);
					int status = json.getInt("status");

					// 检查握手
					if (PublicUtils.shakeHandCheck(status)) {
						showToast("请求数据中...");
					}else if (status == 1) {
						// Going on sale sets status 1 and moves the item to the top of the list.
						// Going off sale sets status 0 and moves it to the end. For example, item
						// 3 put on sale becomes index 0.
						if(type == 1){
							LogUtil.e("ME", "上架");
							GoodsDetailInfo goodsDetailInfo = all_goodsDetail_infos.get(item);
							goodsDetailInfo.setStatus(1);
							all_goodsDetail_infos.remove(item);
							all_goodsDetail_infos.add(0, goodsDetailInfo);
							allGoodsAdapter.notifyDataSetChanged();
						} else {
							LogUtil.e("ME", "下架");
							GoodsDetailInfo goodsDetailInfo = all_goodsDetail_infos.get(item);
							goodsDetailInfo.setStatus(0);
							all_goodsDetail_infos.remove(item);
							all_goodsDetail_infos.add(goodsDetailInfo);
							allGoodsAdapter.notifyDataSetChanged();
						}
					}else if(status == -1){
						HzdApplication.showReloginDialog(GoodsManagerActivity.this,
								true);
					} else {
						JSONObject data = json.getJSONObject("data");
						String text = data.optString("text", "");
						showToast(text);
					}
				} catch (JSONException e) {
					e.printStackTrace();

				}
				break;
			case 118: {
				String all_goods_updown_fail_str = (String) msg.obj;
				showToast(all_goods_updown_fail_str);
				break;
			}
			default:
				break;
			}
		}
	};
	
	/**
	 * Takes a View, the shape a layout click handler needs. It opens GoodsCategoryListActivity,
	 * whose isNeedUpdata flag onResume checks on return.
	 */
	public void tocategory(View view) {
		Intent intent = new Intent(this, GoodsCategoryListActivity.class);
		startActivity(intent);
	}

	/**
	 * Closes this screen.
	 */
	public void back(View view) {
		finish();
	}

}
