/*
 * Shows the signed-in user's call records as a paged list with pull-to-refresh, load-more,
 * swipe-to-delete and tap-to-open. onCreate creates an empty list that the adapter shares, binds
 * the views, and then initData wires the handlers and starts an automatic refresh. Refresh resets
 * the page to 1 and load-more increments it; both call data(), which encrypts the request, posts
 * it, and on success replaces the list for page 1 or appends to it for later pages. The swipe
 * menu's single item asks for confirmation and then calls delete(), which removes the record
 * locally only after the server reports success. initView must run before initData because every
 * handler uses the bound views.
 */
package com.dradario.hzd.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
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
import com.dradario.hzd.models.CallHistory;
import com.dradario.hzd.models.CallHistoryData;
import com.dradario.hzd.utils.DialogUtil;
import com.dradario.hzd.utils.HttpRequest;
import com.dradario.hzd.utils.LogUtil;
import com.dradario.hzd.utils.NetworkUtils;
import com.dradario.hzd.utils.PixelUtil;
import com.dradario.hzd.utils.PublicUtils;
import com.dradario.hzd.utils.http.ClientEncryptionPolicy;
import com.dradario.hzd.views.adapter.CallHistoryAdapter;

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
 * 功能描述：拨打记录
 */
public class CallHistoryActivity extends BaseFragmentActivity{

	private LoadMoreListViewContainer load_more_list_view_container;
	private PtrFrameLayout mPtrFrameLayout;
	private SwipeMenuListView callhistory_lv;
	private CallHistoryAdapter adapter;
	private LinearLayout load_no_result_ll,load_error_ll;
	private TextView prompt_tv;
	private ImageView prompt_img;
	/**
	 * Used both as the requested page size and as the threshold for deciding whether another page
	 * may exist.
	 */
	private int pageSize = 10;
	/**
	 * 1-based page number: reset by refresh, incremented by load-more, and stepped back when a
	 * request fails.
	 */
	private int page = 1;
	private List<CallHistory> call_list;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_callhistroy);
		
		// Created before initData so the adapter can be built on it; item clicks and menu clicks
		// both index into this list by position.
		call_list = new ArrayList<CallHistory>();
		
		initView();
		initData();
	}

	public void initView() {
		mPtrFrameLayout = (PtrFrameLayout) findViewById(R.id.load_more_list_view_ptr_frame);
		callhistory_lv = (SwipeMenuListView) findViewById(R.id.callhistory_lv);
		load_more_list_view_container = (LoadMoreListViewContainer) findViewById(R.id.load_more_list_view_container);
		load_error_ll = (LinearLayout) findViewById(R.id.load_error_ll);
		load_no_result_ll = (LinearLayout) findViewById(R.id.load_no_result_ll);
		prompt_tv = (TextView) findViewById(R.id.prompt_tv);
		prompt_img = (ImageView) findViewById(R.id.prompt_img);
	}

	public void initData() {
		initTopBarForLeft("拨打记录");
		
		// Keeps the pull-to-refresh indicator visible for at least 1000 ms, even when the response
		// arrives sooner.
		mPtrFrameLayout.setLoadingMinTime(1000);
		// 下拉刷新
		mPtrFrameLayout.setPtrHandler(new PtrHandler() {
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// Allows a pull only when the list is scrolled to its top, so a downward scroll
				// inside the list is not taken as a refresh.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, callhistory_lv, header);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				if (NetworkUtils.isNetOpen(CallHistoryActivity.this)) {
					// A refresh always starts again from the first page, so the success handler
					// replaces the list instead of appending.
					page = 1;
					data();
				} else {
					showToast(getResources().getString(R.string.no_network));
				}
			}
		});
		mPtrFrameLayout.disableWhenHorizontalMove(true);// 加上这句话水平滑动的时候就不会出现刷新
		// 加载更多
		load_more_list_view_container.useDefaultHeader();
		load_more_list_view_container.setLoadMoreHandler(new LoadMoreHandler() {

			@Override
			public void onLoadMore(LoadMoreContainer loadMoreContainer) {
				if (NetworkUtils.isNetOpen(CallHistoryActivity.this)) {
					// The page advances before the request is sent; onRequestFail steps it back so
					// the next load-more asks for the same page again.
					page++;
					data();
				} else {
					showToast(getResources().getString(R.string.no_network));
				}
			}
		});
		//判断列表是否为空的时候要用到这个设置数据 
		adapter = new CallHistoryAdapter(this,call_list);
		callhistory_lv.setAdapter(adapter);
		SwipeMenuCreator creator = new SwipeMenuCreator() {

	            @Override
	            public void create(SwipeMenu menu) {
	                // The menu holds this one item, so the click listener only ever receives index
	                // 0.
	                SwipeMenuItem openItem = new SwipeMenuItem(
	                        getApplicationContext());
	                openItem.setBackground(R.mipmap.left_delete);
	                openItem.setWidth(PixelUtil.dp2px(90));
	                openItem.setTitleSize(18);
	                openItem.setTitleColor(Color.YELLOW);
	                menu.addMenuItem(openItem);
	                
	            }
	        };
	        // set creator
	        callhistory_lv.setMenuCreator(creator);
	        callhistory_lv.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
	            @Override
	            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
	                switch (index) {
	                case 0:
	                	// Kept as a final local so the dialog callback deletes the record that was
	                	// swiped, not whatever sits at that position later.
	                	final CallHistory callHistory = call_list.get(position);
	                	DialogUtil.showPublicDialog(CallHistoryActivity.this, "确定要删除此记录吗?", true, new DialogUtil.DialogBack() {
							
							@Override
							public void clickOK() {
								//发请求删除记录
								delete(callHistory);
							}
							
							@Override
							public void clickNO() {
								
							}
						});
	                    break;
	                }
	            }
	        });
	        callhistory_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					final CallHistory callHistory = call_list.get(position);
					// Type 1 opens the merchant screen and type 2 opens the app details screen;
					// any other type does nothing. The store id is passed as a string.
					if(callHistory.getType()==1){
						startActivity(new Intent(CallHistoryActivity.this, MerchantHomeActivity.class).putExtra("store_id",""+ callHistory.getStore_id()).putExtra("status", 2));
					}else if(callHistory.getType()==2){
						startActivity(new Intent(CallHistoryActivity.this, AppDetailsActivity.class).putExtra("store_id",""+ callHistory.getStore_id()).putExtra("appName", ""+callHistory.getStore_name()));
					}
				}
			});
	        // Tapping the error panel retries the same way as the first load.
	        load_error_ll.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					 autoRefresh();
				}
			});
	        prompt_img.setImageResource(R.mipmap.none_call);
	        prompt_tv.setText("您还没有拨打过商家电话哦!");
	        // The first load goes through the pull-to-refresh path, so it runs onRefreshBegin and
	        // therefore data() with page 1.
	        autoRefresh();
	}
	/**
	 * With a network, schedules the refresh indicator 150 ms later, which fires onRefreshBegin,
	 * and hides both the empty and error panels. Without one, it shows the error panel and a toast
	 * and sends no request.
	 */
	private void autoRefresh() {
		if (NetworkUtils.isNetOpen(CallHistoryActivity.this)) {
			mPtrFrameLayout.postDelayed(new Runnable() {

				@Override
				public void run() {
					mPtrFrameLayout.autoRefresh();
				}
			}, 150);
			load_no_result_ll.setVisibility(View.GONE);
			load_error_ll.setVisibility(View.GONE);
		} else {
			load_error_ll.setVisibility(View.VISIBLE);
			showToast(getResources().getString(R.string.no_network));
		}
	}

	/*
	 * 接口:http://203.0.113.10:8084/e/v/personal/calls
	 * type		Integer	1.代表商家，2，代表应用
	 * token	String	验证标记
	 * longitude	String	经度
	 * latitude		String	纬度
	 * page		Integer	请求页码
	 * pagesize	Integer	每页数据个数
	 * */
	private void data() {
		// The posted form carries only the session id, the iv and the encrypted payload; the real
		// parameters, including the target API, travel inside the encrypted JSON.
		Map<String, Object> map = new HashMap<String, Object>();//发送服务器的数据
		JSONObject json = new JSONObject();
		try {
			json.put("target_api", "http://203.0.113.10:8084/e/v/personal/calls");// 拨打记录接口
			json.put("token", HzdApplication.getInstance().getUsers().getToken());
			json.put("page", page);// 页码
			json.put("pagesize", pageSize);// 每页条数
			// Falls back to fixed built-in coordinates when no location has been stored.
			json.put("longitude", HzdApplication.sharedUtils.readString("longitude", "114.156838"));// 经度
			json.put("latitude", HzdApplication.sharedUtils.readString("latitude", "22.626789"));// 纬度
			// The encrypted payload is URL-encoded as UTF-8. The iv sent alongside it is read from
			// the same policy instance right after encrypting.
			String edata = URLEncoder.encode(ClientEncryptionPolicy.getInstance().encrypt(json), "utf-8");
			map.put("security_session_id", HzdApplication.getSession_id());
			map.put("iv", ClientEncryptionPolicy.getInstance().getIV());// 获取向量
			map.put("data", edata);
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpRequest.post(map,"http://203.0.113.10:8084/e/v/personal/calls", new RequestJsonHandler() {
					@Override
					public void onRequestFinish(JsonData jsonData) {
						// Both indicators are stopped first, so they end on every outcome,
						// including parse errors. For status 1 this load-more state is overridden
						// further down.
						load_more_list_view_container.loadMoreFinish(false, true);
						mPtrFrameLayout.refreshComplete();
						try {

							// The reply's data and iv fields are decrypted into a JSON object that
							// holds status and data.
							String edata = ClientEncryptionPolicy.getInstance().decrypt(jsonData.optString("data"), jsonData.optString("iv"));
							JSONObject jSONObject = new JSONObject(edata);
							// getJSONObject throws if "data" is missing, which jumps to the catch
							// block with no change to the UI.
							JSONObject jsonObjectData = jSONObject.getJSONObject("data");
							int status = jSONObject.optInt("status");
							LogUtil.e("ME", jSONObject.toString()+"拨号记录");
							CallHistoryData callHistoryData = new CallHistoryData();
							if (status == 1) {
								JSONArray call_list_array = jsonObjectData.getJSONArray("call_list");
								ArrayList<CallHistory> callHistorys = new ArrayList<CallHistory>();
								for (int i = 0; i < call_list_array.length(); i++) {
									JSONObject call_json = (JSONObject) call_list_array.get(i);
									CallHistory callHistory = new CallHistory();
									callHistory.setCall_id(call_json.optInt("call_id"));// 记录id
									callHistory.setCall_time(call_json.optString("call_time",""));// 拨打时间
									// The numeric store id is kept as a string; a missing value
									// becomes "0".
									callHistory.setStore_id(""+call_json.optInt("store_id"));// 商铺id
									callHistory.setType(call_json.optInt("type", 0));// 类型
									callHistory.setCategory_id(call_json.optInt("category_id"));// 分类Id
									callHistory.setStore_name(call_json.optString("store_name"));// 商铺名
									callHistory.setStore_logo(call_json.optString("store_logo",""));// logo
									callHistory.setStore_desc(call_json.optString("store_desc",""));// 描述
									callHistory.setStore_phone(call_json.optString("store_phone"));// 电话
									callHistory.setDistance(call_json.optString("distance",""));// 距离
									callHistory.setCall_count(call_json.optInt("call_count"));// 拨打次数
									callHistory.setLongitude(call_json.optDouble("longitude"));// 经度
									callHistory.setLatitude(call_json.optDouble("latitude"));// 纬度
									callHistory.setScore(call_json.optInt("score"));//分数
									callHistory.setEvaluate_count(call_json.optInt("evaluate_count"));//评价数
									callHistorys.add(callHistory);
								}
								// Reports empty only for a first page with no rows, and
								// more-to-load when the page came back full. For example, page 2
								// with 10 rows gives (false, true), and page 2 with 4 rows gives
								// (false, false).
								load_more_list_view_container.loadMoreFinish(callHistorys.isEmpty() && page <= 1, callHistorys.size() >= pageSize);
								callHistoryData.setCall_list(callHistorys);
							}
							// Checked before the success branch, so any status this accepts only
							// shows a toast and leaves the list unchanged.
							if (PublicUtils.shakeHandCheck(status)) {
								showToast("请求数据中...");
							} else if (status == 1) {
								// An empty first page shows the empty panel and leaves the list as
								// it was.
								if (callHistoryData.getCall_list().isEmpty() && page <= 1) {
									load_no_result_ll.setVisibility(View.VISIBLE);
								} else {
									// Page 1 replaces the shared list in place. Later pages go
									// through adapter.addAll.
									if (page == 1) {
										call_list.clear();
										call_list.addAll(callHistoryData.getCall_list());
										adapter.notifyDataSetChanged();
									} else {
										adapter.addAll(callHistoryData.getCall_list());
										adapter.notifyDataSetChanged();
									}
									// Visibility of the empty panel follows the size of call_list
									// after the update.
									if(call_list.size()==0){
										load_no_result_ll.setVisibility(View.VISIBLE);
									}else {
										load_no_result_ll.setVisibility(View.GONE);
									}
								}
							} else if (status == -1) {
								// Status -1 asks the user to sign in again.
								HzdApplication.showReloginDialog(CallHistoryActivity.this, true);
							} else {
								// Any other status shows the server's text; if "text" is missing,
								// getString throws into the catch block.
								showToast(jsonObjectData.getString("text"));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onRequestFail(FailData failData) {
						super.onRequestFail(failData);
						load_more_list_view_container.loadMoreFinish(false, true);
						mPtrFrameLayout.refreshComplete();
						// Undoes the increment from onLoadMore. For example, if page 3 fails, page
						// returns to 2 and the next load-more requests 3 again. Page 1 is never
						// lowered.
						if (page > 1) {
							page = page - 1;
						}
						showToast(getResources().getString(R.string.server_error_please_aggin_later));
					}

				});
	}
	/**
	 * Sends the record's call_id to the delete API using the same encryption scheme as data(). On
	 * success it removes the record from the adapter's list with no reload and no change to page.
	 */
	private void delete(final CallHistory callHistory) {
		Map<String, Object> map = new HashMap<String, Object>();//发送服务器的数据
		JSONObject json = new JSONObject();
		try {
			json.put("target_api", "http://203.0.113.10:8084/e/v/personal/call_delete");
			json.put("token", HzdApplication.getInstance().getUsers().getToken());
			json.put("call_id", callHistory.getCall_id());
			String edata = URLEncoder.encode(ClientEncryptionPolicy.getInstance().encrypt(json), "utf-8");
			map.put("security_session_id", HzdApplication.getSession_id());
			map.put("iv", ClientEncryptionPolicy.getInstance().getIV());// 获取向量
			map.put("data", edata);
		} catch (Exception e) {
			e.printStackTrace();
		}
        // The progress bar is shown before posting and hidden first thing in both callbacks, so a
        // parse error still clears it.
        showProgressBar(true, "正在删除拨号中...");
		HttpRequest.post(map,"http://203.0.113.10:8084/e/v/personal/call_delete", new RequestJsonHandler() {
					@Override
					public void onRequestFinish(JsonData jsonData) {
						showProgressBar(false);
						try {
							String edata = ClientEncryptionPolicy.getInstance().decrypt(jsonData.optString("data"), jsonData.optString("iv"));
							JSONObject jSONObject = new JSONObject(edata);
							JSONObject data = jSONObject.getJSONObject("data");
							LogUtil.e("result", jSONObject.toString()+"删除拨号");
							// getInt throws if "status" is absent, and the catch block then skips
							// every message.
							if (PublicUtils.shakeHandCheck(jSONObject.getInt("status"))) 
							{
								showToast("请求数据中...");
							}
							else if (jSONObject.getInt("status") == 1) {
								showToast("删除拨号成功!");
								// Removes the captured object from the adapter's list by equality,
								// then shows the empty panel if nothing remains.
								adapter.getList().remove(callHistory);
								adapter.notifyDataSetChanged();
								if(adapter.getList().isEmpty()){
									load_no_result_ll.setVisibility(View.VISIBLE);
								}
							} 
							else {
								showToast(data.getString("text"));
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
						// Logs the failure type after the generic server-error toast.
						Log.i("result", failData.getErrorType()+"失败");
					}

				});
	}

}
