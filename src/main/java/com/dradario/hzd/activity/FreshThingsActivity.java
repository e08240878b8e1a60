/*
 * Shows a paged feed of user posts with images, likes and comments, and lets the user post, like,
 * comment on and delete them. getFreshData fetches pages of 10 into freshThingEntitys, the single
 * list that FreshThingAdapter renders; pull-to-refresh resets page to 1 and replaces the list,
 * while load-more raises page and appends. Each row builds its own image grid and comment list
 * adapters, and row actions call zanZan, deleteFreshThing, addFreshContent or deleteFreshContent,
 * which post encrypted bodies and patch the affected entity and row on success. Commenting goes
 * through a popup that stores the target post, entity and comment list in fields, which the shared
 * input bar's send button then reads. popComment and a layout listener share needScrollY,
 * oldListHigh and keyboardLayoutPass to scroll the tapped row above the soft keyboard.
 */
package com.dradario.hzd.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dradario.hzd.BaseFragmentActivity;
import com.dradario.hzd.HzdApplication;
import com.dradario.hzd.R;
import com.dradario.hzd.models.FreshContentEntity;
import com.dradario.hzd.models.FreshThingEntity;
import com.dradario.hzd.utils.DialogUtil;
import com.dradario.hzd.utils.HttpRequest;
import com.dradario.hzd.utils.LogUtil;
import com.dradario.hzd.utils.NetworkUtils;
import com.dradario.hzd.utils.PublicUtils;
import com.dradario.hzd.utils.http.ClientEncryptionPolicy;
import com.dradario.hzd.views.widgets.CircleImageView;
import com.dradario.hzd.views.widgets.ListViewForScrollView;
import com.dradario.hzd.views.widgets.ScrollGridView;
import com.nostra13.universalimageloader.core.ImageLoader;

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
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新鲜事
 */
public class FreshThingsActivity extends BaseFragmentActivity implements OnClickListener{
	
	/**
	 * Pull-to-refresh frame around the list; its handler restarts the feed from page 1.
	 */
	private PtrFrameLayout mPtrFrameLayout;

	/**
	 * Load-more wrapper that calls back when the list reaches its end and shows whether more pages
	 * exist.
	 */
	private LoadMoreListViewContainer load_more_list_view_container;
	
	private ListView fresh_things_lv;
	/**
	 * Page number sent with the next list request; 1 means a fresh load that clears
	 * freshThingEntitys first. Load-more raises it before requesting, and a failed request lowers
	 * it again.
	 */
	private int page = 1;
	
	private LayoutInflater inflater;
	/**
	 * Backing list shared by reference with FreshThingAdapter, so changes here show after
	 * notifyDataSetChanged.
	 */
	private ArrayList<FreshThingEntity> freshThingEntitys;
	private FreshThingAdapter adapter;
	
	private TextView add_fresh_tv;
	private LinearLayout load_no_result_ll;
	
	/**
	 * Comment input bar. popComment shows it; touching the list, sending, or pressing back hides
	 * it.
	 */
	private View commonEnterRoot;
	private EditText comment;
	private Button send_comment_bt;
	/**
	 * Post id the send button comments on. It is set when the popup's comment option is tapped and
	 * emptied after a successful comment.
	 */
	private String fresh_id_comment_str;
	/**
	 * The latest menu popup; its item listeners dismiss it through this field.
	 */
	private PopupWindow popupWindow;
	
	
	/** 发布冒泡 */
	public static final int RESULT_EDIT_MAOPAO  = 100;
	/**  跳转@用户 */
	public static final int RESULT_AT = 101;
	
	private Handler mHandler = new Handler();
	/**
	 * Post entity and its row's comment list view, captured together with fresh_id_comment_str so
	 * the server reply can refresh that same row.
	 */
	private FreshThingEntity add_entity;
	private ListViewForScrollView fresh_add_comments_lv;
	
	/**
	 * 监听键盘弹出关闭需要变量返回
	 */
	int needScrollY = 0;
	/**
	 * List height last seen while shrinking, used to measure how much each keyboard layout pass
	 * took away.
	 */
	int oldListHigh = 0;
	/**
	 * 0 until the first shrink after popComment, then 1; while it is 1, each further shrink
	 * scrolls the list.
	 */
	int keyboardLayoutPass = 0;

	/**
	 * The list is created before initView and initData because initData hands it to the adapter
	 * and starts the first request.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fresh_things);
		freshThingEntitys = new ArrayList<FreshThingEntity>();
		initView();
		initData();
	}
	
	/**
	 * Only looks up views; listeners and data loading are wired in initData, which must run after
	 * this.
	 */
	private void initView() {
		mPtrFrameLayout = (PtrFrameLayout) findViewById(R.id.load_more_list_view_ptr_frame);
	    load_more_list_view_container = (LoadMoreListViewContainer) findViewById(R.id.load_more_list_view_container);
	    fresh_things_lv = (ListView) findViewById(R.id.fresh_things_lv);
	    
	    commonEnterRoot = findViewById(R.id.commonEnterRoot);
	    comment = (EditText) findViewById(R.id.comment);
	    send_comment_bt = (Button) findViewById(R.id.send_comment_bt);
	    
	    add_fresh_tv = (TextView) findViewById(R.id.add_fresh_tv);
	    load_no_result_ll = (LinearLayout) findViewById(R.id.load_no_result_ll);
	    inflater = LayoutInflater.from(this);
	}
	
	/**
	 * Wires the adapter and the keyboard-scroll, touch, load-more, pull-to-refresh and send
	 * listeners, then requests page 1.
	 */
	private void initData() {
		initTopBarForLeft(getResources().getString(R.string.fresh_things_title));
		adapter = new FreshThingAdapter(freshThingEntitys);
		fresh_things_lv.setAdapter(adapter);
		add_fresh_tv.setOnClickListener(this);
		
		
		ViewTreeObserver vto = fresh_things_lv.getViewTreeObserver();
		// Scrolls the tapped row into view as the soft keyboard shrinks the list. popComment sets
		// needScrollY to the row bottom minus the list bottom, sets oldListHigh to the list height
		// and sets the pass to 0; growth of the list is ignored. Example: row bottom 900, list top
		// 200 and height 800 give -100. A first shrink to 750 makes it -50. A second shrink to 350
		// scrolls by -50 + 400 = 350 and resets the offset to 0.
		vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout() {
				int listHeight = fresh_things_lv.getHeight();
				if (oldListHigh > listHeight) {
					if (keyboardLayoutPass == 0) {
						keyboardLayoutPass = 1;
						needScrollY += oldListHigh - listHeight;
					} else if (keyboardLayoutPass == 1) {
						int scrollResult = needScrollY + oldListHigh - listHeight;
						fresh_things_lv.smoothScrollBy(scrollResult, 1);
						needScrollY = 0;
					}
					// Updated only on shrinking, so a later shrink is measured from the last
					// shrunk height, not from any larger height the list returned to.
					oldListHigh = listHeight;
				}
			}
		});
		
		
		// Any touch or drag on the list closes the keyboard and input bar and restores the add
		// button. Returning false lets the list still handle the event as a scroll or click.
		fresh_things_lv.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
					// 触屏列表，隐藏键盘
					PublicUtils.hideSoftInput(FreshThingsActivity.this);
					commonEnterRoot.setVisibility(View.GONE);
					add_fresh_tv.setVisibility(View.VISIBLE);
					
				}
				return false;
			}
		});
		
		load_more_list_view_container.useDefaultHeader();
		load_more_list_view_container.setLoadMoreHandler(new LoadMoreHandler() {
		    @Override
		    public void onLoadMore(LoadMoreContainer loadMoreContainer) {
		    	
		    	// The next page is requested only when a network is available. Without one, page
		    	// stays unchanged, so a later load-more asks for the same page.
		    	if (NetworkUtils.isNetOpen(FreshThingsActivity.this)) {
		    		page++;
					getFreshData();
				} else {
					showToast(getResources().getString(R.string.no_network));
				}
		    }
		});
		
		// Keeps the refresh header up for at least 1000 ms even when the reply comes back sooner.
		mPtrFrameLayout.setLoadingMinTime(1000);
		mPtrFrameLayout.setPtrHandler(new PtrHandler() {
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// A refresh may start only when the list itself can't scroll further up, so
				// pulling mid-list scrolls the list instead.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, fresh_things_lv, header);
			}
			
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// Any refresh, manual or triggered by refresh(), starts over at page 1, so the
				// reply replaces the list.
				page = 1;
				getFreshData();
			}
		});
		
		// Sends a comment only for a logged-in user with non-empty trimmed text. It uses the post
		// id, entity and list view that the popup's comment option stored; a logged-out user gets
		// the relogin dialog instead.
		send_comment_bt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (HzdApplication.isLogin) {
					String comment_str = comment.getText().toString().trim();
					if (comment_str != null && !comment_str.equals("")) {
						PublicUtils.hideSoftInput(FreshThingsActivity.this);
						commonEnterRoot.setVisibility(View.GONE);
						addFreshContent(comment_str, fresh_id_comment_str, HzdApplication.getInstance().getUsers().getUser_id()+"", add_entity, fresh_add_comments_lv);
					} else {
						showToast("评论不能为空");
					}
				} else {
					HzdApplication.showReloginDialog(FreshThingsActivity.this, true);
				}
			}
		});
		
		// First load of page 1, made once all listeners are in place.
		getFreshData();
	}
	
	
	
	/**
	 * Restarts the feed after 150 ms by triggering the pull-to-refresh animation, whose
	 * onRefreshBegin sets page to 1 again and calls getFreshData.
	 */
	public void refresh () {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				page = 1;
				mPtrFrameLayout.autoRefresh();
			}
		}, 150);
	}
	
	/** 得到新鲜事 */
	public void getFreshData() {
		// Requests one page of posts with a GET. The user id is sent only when logged in, and the
		// reply handler parses the result into freshThingEntitys.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("page", page );
		// A page size of 10 matches the >= 10 test below that decides whether another page may
		// exist.
		map.put("pagesize", "10");
		if (HzdApplication.isLogin) {
			map.put("target_user_id", HzdApplication.getInstance().getUsers().getUser_id());
		}
		
		HttpRequest.get(map, "http://203.0.113.10:8084/nv/fresh/list", new RequestJsonHandler() {
            @Override
            public void onRequestFinish(JsonData jsonData) {
            	showProgressBar (false);
            	// Ends the load-more and refresh indicators first so they stop even if parsing
            	// below throws. On success, the load-more state is set again with the real
            	// has-more flag.
            	load_more_list_view_container.loadMoreFinish(freshThingEntitys.isEmpty(), true);
				mPtrFrameLayout.refreshComplete();
				
                String result = jsonData.toString();
                
                LogUtil.e("ME", result+"新鲜事列表");
                
                try {
					// The data object is read before status, so a reply without it throws
					// JSONException. The catch only logs it, with no toast and no list change.
					JSONObject json = new JSONObject(result);
					JSONObject data_json = json.getJSONObject("data");
					int status = json.getInt("status");
					// Statuses are checked in order: a handshake status from shakeHandCheck only
					// shows a waiting toast, 1 is success, -1 asks the user to log in again, and
					// any other value shows data.text.
					if (PublicUtils.shakeHandCheck(status)) {
						showToast("请求数据中...");
					} else if (status == 1) {
						JSONArray fresh_list_array = data_json.getJSONArray("fresh_list");
						// Page 1 replaces the whole list and later pages append, so a refresh
						// never duplicates rows.
						if (page == 1) {
							freshThingEntitys.clear();
						}
						for (int i = 0; i < fresh_list_array.length(); i++) {
							JSONObject fresh_json = (JSONObject) fresh_list_array.get(i);
							FreshThingEntity freshthingEntity = new FreshThingEntity();
							freshthingEntity.setCreate_time(fresh_json.optString("create_time", ""));
							freshthingEntity.setHead_img(fresh_json.optString("head_img", ""));
							freshthingEntity.setUser_name(fresh_json.optString("user_name", ""));
							freshthingEntity.setContent(fresh_json.optString("content", ""));
							
							// optString returns an empty string for a missing key, so absent slots
							// fail the checks below. imgs therefore holds only filled slots, in
							// order from img0 to img5.
							String img1 = fresh_json.optString("img0");
							String img2 = fresh_json.optString("img1");
							String img3 = fresh_json.optString("img2");
							String img4 = fresh_json.optString("img3");
							String img5 = fresh_json.optString("img4");
							String img6 = fresh_json.optString("img5");
							
							String b_img1 = fresh_json.optString("b_img0");
							String b_img2 = fresh_json.optString("b_img1");
							String b_img3 = fresh_json.optString("b_img2");
							String b_img4 = fresh_json.optString("b_img3");
							String b_img5 = fresh_json.optString("b_img4");
							String b_img6 = fresh_json.optString("b_img5");
							
							// The grid shows imgs, while a tap opens the viewer on b_imgs at the
							// same index. The two lists line up only when the same slots are
							// filled in both.
							ArrayList<String> imgs = new ArrayList<String>();
							if (img1 != null && !img1.equals("")) {
								imgs.add(img1);
							}
							if (img2 != null && !img2.equals("")) {
								imgs.add(img2);
							}
							if (img3 != null && !img3.equals("")) {
								imgs.add(img3);
							}
							if (img4 != null && !img4.equals("")) {
								imgs.add(img4);
							}
							if (img5 != null && !img5.equals("")) {
								imgs.add(img5);
							}
							if (img6 != null && !img6.equals("")) {
								imgs.add(img6);
							}
							freshthingEntity.setImgs(imgs);
							
							ArrayList<String> b_imgs = new ArrayList<String>();
							if (b_img1 != null && !b_img1.equals("")) {
								b_imgs.add(b_img1);
							}
							if (b_img2 != null && !b_img2.equals("")) {
								b_imgs.add(b_img2);
							}
							if (b_img3 != null && !b_img3.equals("")) {
								b_imgs.add(b_img3);
							}
							if (b_img4 != null && !b_img4.equals("")) {
								b_imgs.add(b_img4);
							}
							if (b_img5 != null && !b_img5.equals("")) {
								b_imgs.add(b_img5);
							}
							if (b_img6 != null && !b_img6.equals("")) {
								b_imgs.add(b_img6);
							}
							freshthingEntity.setB_imgs(b_imgs);
							
							// Missing fields fall back to defaults: can_del_fresh false hides
							// delete, can_zan true allows a like, and zan_count shows 0.
							freshthingEntity.setFresh_id(fresh_json.optInt("fresh_id"));
							freshthingEntity.setCan_del_fresh(fresh_json.optBoolean("can_del_fresh", false));
							freshthingEntity.setCan_zan(fresh_json.optBoolean("can_zan", true));
							freshthingEntity.setZan_count(fresh_json.optInt("zan_count", 0));
							
							ArrayList<FreshContentEntity> contents = new ArrayList<FreshContentEntity>();
							// optJSONArray gives null when comments is absent, which leaves an
							// empty list rather than null for the comment adapter.
							JSONArray comments_array = fresh_json.optJSONArray("comments");
							if (comments_array != null) {
								for (int j = 0; j < comments_array.length(); j++) {
									JSONObject comment_json = (JSONObject) comments_array.get(j);
									FreshContentEntity contentEntity = new FreshContentEntity();
									contentEntity.setComment_id(comment_json.optInt("comment_id"));
									contentEntity.setComment(comment_json.optString("comment"));
									contentEntity.setComment_name(comment_json.optString("comment_name"));
									contentEntity.setCan_del_comment(comment_json.optBoolean("can_del_comment", false));
									contents.add(contentEntity);
								}
							}
							freshthingEntity.setComments(contents);
							freshThingEntitys.add(freshthingEntity);
						}
						LogUtil.e("ME", "解析成功了");
						adapter.notifyDataSetChanged();
						// More pages are assumed only when this page came back full. Example: 10
						// items keeps load-more enabled; 7 items marks the end.
						load_more_list_view_container.loadMoreFinish(freshThingEntitys.isEmpty(), fresh_list_array.length() >= 10);
						
						// Jumps back to the top after a page-1 load so the newest posts are what
						// the user sees.
						if (page == 1) {
							fresh_things_lv.setSelection(0);
						}
					} else if (status == -1) {
						HzdApplication.showReloginDialog(FreshThingsActivity.this, true);
						
					} else {
						String text = data_json.getString("text");
						showToast(text);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
            }
            
            @Override
            public void onRequestFail(FailData failData) {
            	super.onRequestFail(failData);
            	// Undoes the increment made by onLoadMore so the failed page is asked for again.
            	// Example: page 3 fails, page becomes 2, and the next load-more requests 3 again.
            	// Page 1 is never lowered.
            	if (page > 1) {
            		page--;
            	}
            	load_more_list_view_container.loadMoreFinish(freshThingEntitys.isEmpty(), true);
            	mPtrFrameLayout.refreshComplete();
            }
        });
		
	}
	
	/**
	 * 删除新鲜事
	 * 
	 * @param fresh_id 新鲜事ID
	 * @param target_user_id 用户ID
	 * @param position 位置
	 */
	public void deleteFreshThing (final String fresh_id, String target_user_id, final int position) {
		// Builds a JSON body naming the target API, the user's token and the ids, encrypts it with
		// ClientEncryptionPolicy and URL-encodes it as UTF-8. It is then posted with the session
		// id and IV; the other row actions below use the same scheme.
		showProgressBar (true, "删除中...");
		 Map<String, Object> map = new HashMap<String, Object>();
		 JSONObject json = new JSONObject();
		 try {
			 json.put("target_api", "http://203.0.113.10:8084/e/v/fresh/del_fresh");
			 json.put("token", HzdApplication.getInstance().getUsers().getToken());
			 json.put("fresh_id", fresh_id);
			 json.put("target_user_id", target_user_id);
			 String edata1 = URLEncoder.encode(ClientEncryptionPolicy.getInstance().encrypt(json), "utf-8");
			 map.put("security_session_id", HzdApplication.getSession_id());
			 map.put("iv", ClientEncryptionPolicy.getInstance().getIV());
			 map.put("data", edata1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpRequest.post(map, "http://203.0.113.10:8084/e/v/fresh/del_fresh", new RequestJsonHandler() {
			@Override
			public void onRequestFinish(JsonData jsonData) {
				showProgressBar (false);
				load_more_list_view_container.loadMoreFinish(true, true);
				mPtrFrameLayout.refreshComplete();
				try {
					// The reply is decrypted with the IV it carries, then parsed as status plus
					// data, like the list reply. Any failure in decrypting or parsing is only
					// logged.
					String data = ClientEncryptionPolicy.getInstance().decrypt(jsonData.optString("data"), jsonData.optString("iv"));
					JSONObject jSONObject = new JSONObject(data);
					JSONObject jsonObjectData = jSONObject.getJSONObject("data");
					int status = jSONObject.getInt("status");
					LogUtil.e("ME", jSONObject.toString()+"删除新鲜事");
					if (PublicUtils.shakeHandCheck(status)) {
						showToast("请求数据中...");
					} else if (status == 1) {
						// Removes the first row whose id, as text, equals fresh_id. Matching by id
						// finds the right row even if the list changed after the dialog opened.
						for (int i = 0; i < freshThingEntitys.size(); i++) {
							if ((freshThingEntitys.get(i).getFresh_id()+"").equals(fresh_id)) {
								freshThingEntitys.remove(i);
								break;
							}
						}
						adapter.notifyDataSetChanged();
					} else if (status == -1) {
						HzdApplication.showReloginDialog(FreshThingsActivity.this, true);
					} else {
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
				showToast(getResources().getString(R.string.server_error_please_aggin_later));
			}
		});
	}
	
	/**
	 * 增加新鲜事评论
	 * @param content 评论内容
	 * @param fresh_id 新鲜事ID
	 * @param target_user_id 用户ID
	 * @param entity1 FreshThingEntity
	 * @param fresh_add_comments1_lv ListViewForScrollView
	 */
	public void addFreshContent (String content, String fresh_id, String target_user_id, final FreshThingEntity entity1, final ListViewForScrollView fresh_add_comments1_lv) {
		// Posts a new comment on fresh_id using the same encrypted body scheme as
		// deleteFreshThing. entity1 and the given list view are the row to update.
		showProgressBar (true, "传输中...");
		 Map<String, Object> map = new HashMap<String, Object>();
		 JSONObject json = new JSONObject();
		 try {
			 json.put("target_api", "http://203.0.113.10:8084/e/v/fresh/add_comment");
			 json.put("token", HzdApplication.getInstance().getUsers().getToken());
			 json.put("content", content);
			 json.put("fresh_id", fresh_id);
			 json.put("target_user_id", target_user_id);
			 String edata1 = URLEncoder.encode(ClientEncryptionPolicy.getInstance().encrypt(json), "utf-8");
			 map.put("security_session_id", HzdApplication.getSession_id());
			 map.put("iv", ClientEncryptionPolicy.getInstance().getIV());
			 map.put("data", edata1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpRequest.post(map, "http://203.0.113.10:8084/e/v/fresh/add_comment", new RequestJsonHandler() {
			@Override
			public void onRequestFinish(JsonData jsonData) {
				showProgressBar (false);
				load_more_list_view_container.loadMoreFinish(true, true);
				mPtrFrameLayout.refreshComplete();
				try {
					String data = ClientEncryptionPolicy.getInstance().decrypt(jsonData.optString("data"), jsonData.optString("iv"));
					JSONObject jSONObject = new JSONObject(data);
					JSONObject jsonObjectData = jSONObject.getJSONObject("data");
					int status = jSONObject.getInt("status");
					LogUtil.e("ME", jSONObject.toString()+"添加新鲜事评论");
					if (PublicUtils.shakeHandCheck(status)) {
						showToast("请求数据中...");
					} else if (status == 1) {
						// The server returns the post's full comment list, which replaces the
						// entity's list rather than the new comment being appended locally.
						ArrayList<FreshContentEntity> contents = new ArrayList<FreshContentEntity>();
						JSONArray comments_array = jsonObjectData.optJSONArray("comments");
						if (comments_array != null) {
							for (int j = 0; j < comments_array.length(); j++) {
								JSONObject comment_json = (JSONObject) comments_array.get(j);
								FreshContentEntity contentEntity = new FreshContentEntity();
								contentEntity.setComment_id(comment_json.optInt("comment_id"));
								contentEntity.setComment(comment_json.optString("comment"));
								contentEntity.setComment_name(comment_json.optString("comment_name"));
								contentEntity.setCan_del_comment(comment_json.optBoolean("can_del_comment", false));
								contents.add(contentEntity);
							}
						}
						entity1.setComments(contents);
						// A new adapter is set because the list object itself changed. The entity
						// keeps the new list, so later rebinds of this row show it too.
						fresh_add_comments1_lv.setAdapter(new FreshThingsCommentsAdapter(entity1.getComments(), ""+entity1.getFresh_id(), fresh_add_comments1_lv, entity1));
						add_fresh_tv.setVisibility(View.VISIBLE);
						// Clearing the target id ends this comment round; the popup sets it again
						// before the next one.
						fresh_id_comment_str = "";
					} else if (status == -1) {
						HzdApplication.showReloginDialog(FreshThingsActivity.this, true);
					} else {
						// Any other status shows the input bar again, still holding the typed
						// text, so the user can retry; the send button hid it before the request.
						commonEnterRoot.setVisibility(View.VISIBLE);
						showToast(jsonObjectData.getString("text"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onRequestFail(FailData failData) {
				super.onRequestFail(failData);
				showToast(getResources().getString(R.string.server_error_please_aggin_later));
			}
		});
	}
	
	
	/**
	 * 删除新鲜事评论
	 * @param fresh_review_id 新鲜事评论ID
	 * @param fresh_id 新鲜事ID
	 * @param target_user_id 用户ID
	 */
	public void deleteFreshContent (String fresh_review_id, String fresh_id, String target_user_id, final ListViewForScrollView fresh_comments_lv, final FreshThingEntity entity) {
		// Deletes one comment by its review id. As in addFreshContent, the success reply carries
		// the post's remaining comments, which replace the entity's list and are rebound to the
		// given row list view.
		showProgressBar (true, "删除中...");
		 Map<String, Object> map = new HashMap<String, Object>();
		 JSONObject json = new JSONObject();
		 try {
			 json.put("target_api", "http://203.0.113.10:8084/e/v/fresh/del_comment");
			 json.put("token", HzdApplication.getInstance().getUsers().getToken());
			 json.put("fresh_review_id", fresh_review_id);
			 json.put("fresh_id", fresh_id);
			 json.put("target_user_id", target_user_id);
			 String edata1 = URLEncoder.encode(ClientEncryptionPolicy.getInstance().encrypt(json), "utf-8");
			 map.put("security_session_id", HzdApplication.getSession_id());
			 map.put("iv", ClientEncryptionPolicy.getInstance().getIV());
			 map.put("data", edata1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpRequest.post(map, "http://203.0.113.10:8084/e/v/fresh/del_comment", new RequestJsonHandler() {
			@Override
			public void onRequestFinish(JsonData jsonData) {
				showProgressBar (false);
				load_more_list_view_container.loadMoreFinish(true, true);
				mPtrFrameLayout.refreshComplete();
				try {
					String data = ClientEncryptionPolicy.getInstance().decrypt(jsonData.optString("data"), jsonData.optString("iv"));
					JSONObject jSONObject = new JSONObject(data);
					JSONObject jsonObjectData = jSONObject.getJSONObject("data");
					int status = jSONObject.getInt("status");
					LogUtil.e("ME", jSONObject.toString()+"删除新鲜事评论");
					if (PublicUtils.shakeHandCheck(status)) {
						showToast("请求数据中...");
					} else if (status == 1) {
						ArrayList<FreshContentEntity> contents = new ArrayList<FreshContentEntity>();
						JSONArray comments_array = jsonObjectData.optJSONArray("comments");
						if (comments_array != null) {
							for (int j = 0; j < comments_array.length(); j++) {
								JSONObject comment_json = (JSONObject) comments_array.get(j);
								FreshContentEntity contentEntity = new FreshContentEntity();
								contentEntity.setComment_id(comment_json.optInt("comment_id"));
								contentEntity.setComment(comment_json.optString("comment"));
								contentEntity.setComment_name(comment_json.optString("comment_name"));
								contentEntity.setCan_del_comment(comment_json.optBoolean("can_del_comment", false));
								contents.add(contentEntity);
							}
						}
						entity.setComments(contents);
						fresh_comments_lv.setAdapter(new FreshThingsCommentsAdapter(entity.getComments(), ""+entity.getFresh_id(), fresh_comments_lv, entity));
					} else if (status == -1) {
						HzdApplication.showReloginDialog(FreshThingsActivity.this, true);
					} else {
						showToast(jsonObjectData.getString("text"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onRequestFail(FailData failData) {
				super.onRequestFail(failData);
				showToast(getResources().getString(R.string.server_error_please_aggin_later));
			}
		});
	}
	
	/**
	 * 新鲜事点赞
	 * @param fresh_id 新鲜事ID
	 * @param target_user_id 用户ID
	 * @param zan_tv TextView
	 * @param entity FreshThingEntity
	 */
	public void zanZan (String fresh_id, String target_user_id, final TextView zan_tv, final FreshThingEntity entity) {
		// Likes a post. On success, the server's count is stored on the entity and written to
		// zan_tv, and can_zan is set to false, so the row's like area then does nothing and the
		// popup shows the liked label.
		showProgressBar (true, "加载中...");
		 Map<String, Object> map = new HashMap<String, Object>();
		 JSONObject json = new JSONObject();
		 try {
			 json.put("target_api", "http://203.0.113.10:8084/e/v/fresh/zan");
			 json.put("token", HzdApplication.getInstance().getUsers().getToken());
			 json.put("fresh_id", fresh_id);
			 json.put("target_user_id", target_user_id);
			 String edata1 = URLEncoder.encode(ClientEncryptionPolicy.getInstance().encrypt(json), "utf-8");
			 map.put("security_session_id", HzdApplication.getSession_id());
			 map.put("iv", ClientEncryptionPolicy.getInstance().getIV());
			 map.put("data", edata1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpRequest.post(map, "http://203.0.113.10:8084/e/v/fresh/zan", new RequestJsonHandler() {
			@Override
			public void onRequestFinish(JsonData jsonData) {
				showProgressBar (false);
				mPtrFrameLayout.refreshComplete();
				try {
					String data = ClientEncryptionPolicy.getInstance().decrypt(jsonData.optString("data"), jsonData.optString("iv"));
					JSONObject jSONObject = new JSONObject(data);
					JSONObject jsonObjectData = jSONObject.getJSONObject("data");
					int status = jSONObject.getInt("status");
					LogUtil.e("ME", jSONObject.toString()+"新鲜事点赞");
					if (PublicUtils.shakeHandCheck(status)) {
						showToast("请求数据中...");
					} else if (status == 1) {
						int zan_count = jsonObjectData.optInt("zan_count", 0);
						entity.setZan_count(zan_count);
						entity.setCan_zan(false);
						zan_tv.setText(zan_count+"");
					} else if (status == -1) {
						HzdApplication.showReloginDialog(FreshThingsActivity.this, true);
					} else {
						showToast(jsonObjectData.getString("text"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onRequestFail(FailData failData) {
				super.onRequestFail(failData);
				showToast(getResources().getString(R.string.server_error_please_aggin_later));
			}
		});
	}
	
	/**
	 * 评论适配器
	 */
	public class FreshThingsCommentsAdapter extends BaseAdapter {
		
		/**
		 * Comments of one post, plus the post id, row list view and post entity that a delete
		 * needs to send and then refresh this same row.
		 */
		private ArrayList<FreshContentEntity> contents;
		private String fresh_id;
		private ListViewForScrollView fresh_comments_lv;
		private FreshThingEntity entity1;
		
		public FreshThingsCommentsAdapter (ArrayList<FreshContentEntity> contents, String fresh_id, ListViewForScrollView fresh_comments_lv,  FreshThingEntity entity1) {
			this.contents = contents;
			this.fresh_id = fresh_id;
			this.fresh_comments_lv = fresh_comments_lv;
			this.entity1 = entity1;
		}

		@Override
		public int getCount() {
			return contents.size();
		}

		@Override
		public Object getItem(int position) {
			return contents.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final FreshContentEntity entity = contents.get(position);
			View view = inflater.inflate(R.layout.listitem_fresh_comments_list, null);
			TextView name_tv = (TextView) view.findViewById(R.id.name_tv);
			final TextView comment_tv = (TextView) view.findViewById(R.id.comment_tv);
			name_tv.setText(entity.getComment_name()+":");
			
			// When the comment may be deleted, the text becomes the comment, two spaces and the
			// delete word, with a clickable span from comment length + 1 to the end. Example:
			// comment "hi" gives a 6-character text and a span over indices 3 to 6, which covers
			// the second space and the word.
			if (entity.isCan_del_comment()) {
				String delete_word = "删除";
				String txt = entity.getComment()+"  "+delete_word;
				SpannableString spannableString = new SpannableString(txt);
				ClickableSpan clickableSpan = new ClickableSpan() {
				  @Override
				  public void updateDrawState(@NonNull TextPaint ds) {
				   super.updateDrawState(ds);
				   ds.setColor(getResources().getColor(R.color.text_yellow)); // 改变颜色
				   ds.setUnderlineText(false); // 去除超链接的下划线
				   ds.clearShadowLayer();
				  }
				  
				  @Override
				  public void onClick(View widget) {
					  // A logged-in user is asked to confirm; on OK the comment id is sent with
					  // this adapter's post id, list view and entity so the reply refreshes this
					  // row.
					  if (HzdApplication.isLogin) {
						  DialogUtil.showPublicDialog(FreshThingsActivity.this, "是否删除此评论?", true, new DialogUtil.DialogBack() {
								
								@Override
								public void clickOK() {
									 deleteFreshContent(entity.getComment_id()+"", fresh_id, HzdApplication.getInstance().getUsers().getUser_id()+"", fresh_comments_lv, entity1);
								}
								
								@Override
								public void clickNO() {
									
								}
							});
					  } else {
						  HzdApplication.showReloginDialog(FreshThingsActivity.this, false);
					  }
				  }
				 };
				 spannableString.setSpan(clickableSpan, entity.getComment().length()+1, txt.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				 comment_tv.setText(spannableString);
				 // LinkMovementMethod is what lets the TextView pass taps to the ClickableSpan;
				 // without it the delete word would not respond.
				 comment_tv.setMovementMethod(LinkMovementMethod.getInstance());
			} else {
				comment_tv.setText(entity.getComment());
			}
			return view;
		}
		
	}
	
	
	/**
	 * 图片适配器
	 */
	public class FreshThingsImageAdapter extends BaseAdapter {
		
		/**
		 * Thumbnail URLs of one post, shown in the row's grid.
		 */
		private ArrayList<String> imgs;
		
		public FreshThingsImageAdapter (ArrayList<String> imgs) {
			this.imgs = imgs;
		}

		@Override
		public int getCount() {
			return imgs.size();
		}

		@Override
		public Object getItem(int position) {
			return imgs.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = inflater.inflate(R.layout.listitem_fresh_image_list, null);
			ImageView fresh_image = (ImageView) view.findViewById(R.id.fresh_image);
			// Loads each URL through ImageLoader with the app's shared display options.
			ImageLoader.getInstance().displayImage(imgs.get(position), fresh_image, HzdApplication.options);
			return view;
		}
		
	}
	
	/**
	 * 新鲜事适配器
	 */
	public class FreshThingAdapter extends BaseAdapter {
		
		/**
		 * Same list object as the activity's freshThingEntitys, so updates there appear after
		 * notifyDataSetChanged.
		 */
		private ArrayList<FreshThingEntity> freshThingEntitys;
		
		public FreshThingAdapter (ArrayList<FreshThingEntity> freshThingEntitys) {
			this.freshThingEntitys = freshThingEntitys;
		}

		@Override
		public int getCount() {
			return freshThingEntitys.size();
		}

		@Override
		public Object getItem(int position) {
			return freshThingEntitys.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final FreshThingEntity entity = freshThingEntitys.get(position);
			ViewHold viewHold = null;
			// Rows are recycled. Child views are looked up once and kept in a ViewHold tag, so
			// every text, visibility and listener below is set again on each bind to replace the
			// previous post's state.
			if (convertView == null) {
				viewHold = new ViewHold();
				convertView = inflater.inflate(R.layout.listitem_fresh_things_list, null);
				viewHold.head_civ = (CircleImageView) convertView.findViewById(R.id.head_civ);
				viewHold.name_tv = (TextView) convertView.findViewById(R.id.name_tv);
				viewHold.content_tv = (TextView) convertView.findViewById(R.id.content_tv);
				viewHold.time_tv = (TextView) convertView.findViewById(R.id.time_tv);
				viewHold.fresh_delete_tv = (TextView) convertView.findViewById(R.id.fresh_delete_tv);
				viewHold.open_message_ib = (ImageButton) convertView.findViewById(R.id.open_message_ib);
				viewHold.zan_count_tv = (TextView) convertView.findViewById(R.id.zan_count_tv);
				viewHold.dianzan_ll = (LinearLayout) convertView.findViewById(R.id.dianzan_ll);
				viewHold.fresh_gv = (ScrollGridView) convertView.findViewById(R.id.fresh_gv);
				viewHold.fresh_comments_lv = (ListViewForScrollView) convertView.findViewById(R.id.fresh_comments_lv);
				convertView.setTag(viewHold);
			} else {
				viewHold = (ViewHold) convertView.getTag();
			}
			
			// Final copy so the click listener can reach this row's like count view.
			final ViewHold hold = viewHold;
			viewHold.dianzan_ll.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The like area acts only while can_zan is true; once a post is liked, taps
					// are ignored without a message.
					if (entity.isCan_zan()) {
						if (HzdApplication.isLogin) {
							zanZan(entity.getFresh_id()+"", HzdApplication.getInstance().getUsers().getUser_id()+"", hold.zan_count_tv, entity);
						} else {
							HzdApplication.showReloginDialog(FreshThingsActivity.this, false);
						}
					}
				}
			});
			
			
			
			ImageLoader.getInstance().displayImage(entity.getHead_img(), viewHold.head_civ, HzdApplication.headoptions);
			viewHold.name_tv.setText(entity.getUser_name());
			viewHold.content_tv.setText(entity.getContent());
			viewHold.time_tv.setText(entity.getCreate_time());
			viewHold.zan_count_tv.setText(entity.getZan_count()+"");
			// Made visible first so that a recycled row, which hid the delete view for another
			// post, shows it again when this post allows deleting.
			viewHold.fresh_delete_tv.setVisibility(View.VISIBLE);
			
			if (entity.isCan_del_fresh()) {
				viewHold.fresh_delete_tv.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (HzdApplication.isLogin) {
							DialogUtil.showPublicDialog(FreshThingsActivity.this, "是否删除此新鲜事?", true, new DialogUtil.DialogBack() {
								
								@Override
								public void clickOK() {
									deleteFreshThing(entity.getFresh_id()+"", HzdApplication.getInstance().getUsers().getUser_id()+"", position);
								}
								
								@Override
								public void clickNO() {
									
								}
							});
						} else {
							HzdApplication.showReloginDialog(FreshThingsActivity.this, true);
						}
					}
				});
			} else {
				viewHold.fresh_delete_tv.setVisibility(View.GONE);
			}
			
			// Opens the like/comment popup for this row, passing the views and entity that a like
			// or a comment must update.
			viewHold.open_message_ib.setOnClickListener(new popAction(viewHold.zan_count_tv, viewHold.fresh_comments_lv, entity));
			
			// Nested adapters are built fresh on each bind from the entity, so a row always shows
			// its current post's images and comments.
			viewHold.fresh_gv.setAdapter(new FreshThingsImageAdapter(entity.getImgs()));
			
			// Tapping a thumbnail opens the picture viewer on b_imgs at the tapped index.
			viewHold.fresh_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				 @Override
				 public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					 Intent intent = new Intent(FreshThingsActivity.this, ShowViewPagePicsActivity.class);
					 intent.putExtra("position", position);
					 intent.putStringArrayListExtra("pics_urls", entity.getB_imgs());
					 startActivity(intent);
				 }
			 });
			viewHold.fresh_comments_lv.setAdapter(new FreshThingsCommentsAdapter(entity.getComments(), ""+entity.getFresh_id(), viewHold.fresh_comments_lv, entity));
			return convertView;
		}
		
		/**
		 * Child views of one post row, kept as the row's tag.
		 */
		class ViewHold {
			CircleImageView head_civ;
			TextView name_tv;
			TextView content_tv;
			TextView time_tv;
			TextView fresh_delete_tv;
			ImageButton open_message_ib;
			TextView zan_count_tv;
			LinearLayout dianzan_ll;
			ScrollGridView fresh_gv;
			ListViewForScrollView fresh_comments_lv;
			
		}
		
	}
	
	/**
	 * 打开评论
	 */
	public class popAction implements OnClickListener {
		
		/**
		 * Row views and entity the popup needs, captured when the row is bound.
		 */
		TextView zan_tv;
		ListViewForScrollView fresh_comments_lv;
		FreshThingEntity entity;
		
		public popAction (TextView zan_tv, ListViewForScrollView fresh_comments_lv, FreshThingEntity entity) {
			this.zan_tv = zan_tv;
			this.fresh_comments_lv = fresh_comments_lv;
			this.entity = entity;
		}

		@Override
		public void onClick(View v) {
			// Uses the tapped button's screen position as the popup's anchor point.
			int[] arrayOfInt = new int[2];
            v.getLocationOnScreen(arrayOfInt);
            int x = arrayOfInt[0];
            int y = arrayOfInt[1];
            showPop(v, x, y, zan_tv, fresh_comments_lv, entity);
           
		}
	}
	
	/**
	 * Only the add button is handled. It opens the post editor for a result when logged in, and
	 * the relogin dialog otherwise.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_fresh_tv:
			if (HzdApplication.isLogin) {
				Intent intent = new Intent(FreshThingsActivity.this, FreshAddActivity.class);
				startActivityForResult(intent, RESULT_EDIT_MAOPAO);
			} else {
				HzdApplication.showReloginDialog(FreshThingsActivity.this, true);
			}
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// After the editor returns, the feed reloads from page 1 when the result code equals
		// RESULT_AT or any result data came back.
		if (requestCode == RESULT_EDIT_MAOPAO) {
			if (resultCode == RESULT_AT || data != null) {
				refresh();
			}
		}
	}
	
	/**
	 * 打开评论窗口
	 */
	public void popComment(View view) {
		// Shows the input bar, then records the list height and the offset from the list's bottom
		// to the tapped view's bottom, and resets the pass counter, so the layout listener can
		// scroll once the keyboard opens. A view tagged under pop_comment_tv adds the input bar's
		// height to the offset. Focus moves to the comment field before FreshSoftKeyboard is
		// called with it.
		commonEnterRoot.setVisibility(View.VISIBLE);
		add_fresh_tv.setVisibility(View.GONE);
		Object tag1 = view.getTag(R.id.pop_comment_tv);
		int itemLocation[] = new int[2];
		view.getLocationOnScreen(itemLocation);
		int itemHeight = view.getHeight();
		int listLocation[] = new int[2];
		fresh_things_lv.getLocationOnScreen(listLocation);
		int listHeight = fresh_things_lv.getHeight();
		oldListHigh = listHeight;
		if (tag1 == null) {
			needScrollY = (itemLocation[1] + itemHeight) - (listLocation[1] + listHeight);
		} else {
			needScrollY = (itemLocation[1] + itemHeight + commonEnterRoot.getHeight()) - (listLocation[1] + listHeight);
		}
		keyboardLayoutPass = 0;
		
		comment.requestFocus();
		PublicUtils.FreshSoftKeyboard(comment);

	}
	
	/**
	 * Builds a new popup for each tap, placed at the anchor with its top raised by 13 scaled by
	 * sScale. The comment option stores this row's post id, entity and comment list view in the
	 * fields the send button reads, clears the input and opens the input bar.
	 */
	public void showPop(View parent, int x, int y, final TextView zan_tv, final ListViewForScrollView fresh_comments_lv, final FreshThingEntity entity) {
		View popView = inflater.inflate(R.layout.pop_fresh_show, null);
		popupWindow = new PopupWindow(popView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// A background drawable is set so that touches outside the popup can dismiss it.
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow.setAnimationStyle(R.style.PopMenuAnimation);
		popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, x, y - (int) (HzdApplication.sScale * 13));

		// 设置此参数获得焦点，否则无法点击
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// update() applies the focusable and outside-touch settings made after showAtLocation.
		popupWindow.update();
		TextView pop_zan_tv = (TextView) popView.findViewById(R.id.pop_zan_tv);
		TextView pop_comment_tv = (TextView) popView.findViewById(R.id.pop_comment_tv);
		
		// The label reflects can_zan at the moment the popup opens.
		if (entity.isCan_zan()) {
			pop_zan_tv.setText("赞");
		} else {
			pop_zan_tv.setText("已赞");
		}
		
		pop_zan_tv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View paramView) {
				// An already-liked post only shows a toast. Otherwise the popup closes first, then
				// either the like request is sent or, when logged out, the relogin dialog is
				// shown.
				if (entity.isCan_zan()) {
					popupWindow.dismiss();
					if (HzdApplication.isLogin) {
						zanZan(entity.getFresh_id()+"", HzdApplication.getInstance().getUsers().getUser_id()+"", zan_tv, entity);
					} else {
						HzdApplication.showReloginDialog(FreshThingsActivity.this, false);
					}
				} else {
					showToast("已赞过");
				}
				
			}
		});
		

		pop_comment_tv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View paramView) {
				popupWindow.dismiss();
				fresh_id_comment_str = entity.getFresh_id()+"";
				comment.setText("");
				fresh_add_comments_lv = fresh_comments_lv;
				add_entity = entity;
				// paramView is the popup's comment item, so popComment measures that view's
				// position and tag.
				popComment(paramView);
			}
		});
	}
	
	
	 /**
	  * Back first closes an open input bar and restores the add button; only when the bar is
	  * hidden does back leave the activity.
	  */
	 @Override
	 public void onBackPressed () {
		 if (commonEnterRoot.getVisibility() == View.VISIBLE) {
			 commonEnterRoot.setVisibility(View.GONE);
			 add_fresh_tv.setVisibility(View.VISIBLE);
		 } else {
			 finish();
		 }
		
	 }
}
