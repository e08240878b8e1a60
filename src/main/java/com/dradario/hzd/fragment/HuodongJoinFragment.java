/*
 * Lists activities fetched with request type "1" in a list that can be pulled down to refresh and
 * extended page by page. onRefreshBegin sets page to 1 and onLoadMore raises it; both then call
 * getData. getData posts an encrypted request and passes each reply, with the page it asked for,
 * to mHandler. mHandler clears or extends the huodongs list the adapter shows, toggles the
 * no-result view, decides whether more pages are offered, and rolls page back when a later page
 * fails. initData relies on intiView having bound every view first.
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
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dradario.hzd.BaseFragment;
import com.dradario.hzd.HzdApplication;
import com.dradario.hzd.R;
import com.dradario.hzd.activity.HuoDongDetailsActivity;
import com.dradario.hzd.models.HuodongPast;
import com.dradario.hzd.models.TuanGouPoint;
import com.dradario.hzd.utils.HttpReturn;
import com.dradario.hzd.utils.HttpUtil;
import com.dradario.hzd.utils.LogUtil;
import com.dradario.hzd.utils.NetworkUtils;
import com.dradario.hzd.utils.PublicUtils;
import com.dradario.hzd.utils.http.ClientEncryptionPolicy;
import com.dradario.hzd.views.adapter.HuoDongPastAdapter;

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

public class HuodongJoinFragment extends BaseFragment{

	private View view;
	private LinearLayout person_load_no_result_ll,load_error_ll;
	private TextView loading_again_tv;
	private PtrClassicFrameLayout load_more_list_view_ptr_frame;
	private LoadMoreListViewContainer load_more_list_view_container;
	private ListView huodong_lv;

	/**
	 * One list shared by the adapter, the handler and the click listener. Page-1 replies replace
	 * its contents, and later pages add to the end.
	 */
	private ArrayList<HuodongPast> huodongs;
	
	private HuoDongPastAdapter adapter;
	Activity myactivity;

	/**
	 * Counter for the next or current page, beginning at 1. It is reset on refresh, raised on
	 * load-more, and lowered by one after a failed later page.
	 */
	private int page=1;

	public  HuodongJoinFragment(){
		
	}
	/**
	 * Plain construction with no arguments bundle.
	 */
	public static HuodongJoinFragment newInstance() {
		HuodongJoinFragment myFragment = new HuodongJoinFragment();
		return myFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		myactivity=getActivity();
		view = inflater.inflate(R.layout.fragment_joinhuodong, null);
		// Allocated before onViewCreated builds the adapter around it, so the adapter and the
		// handler see the same instance.
		huodongs=new ArrayList<HuodongPast>();
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// The first refresh that initData starts runs only after a posted delay, so the adapter
		// set below exists before any reply is handled.
		intiView();
		initData();
		adapter=new HuoDongPastAdapter(myactivity,huodongs,2);
		huodong_lv.setAdapter(adapter);
		huodong_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent=new Intent(myactivity,HuoDongDetailsActivity.class);
				// The click position is used directly as an index into huodongs, and that item's
				// activity id goes into the intent as an int.
				intent.putExtra("activity_id",huodongs.get(position).getActivity_id());
				startActivity(intent);
			}
		});
	}

	private void intiView() {
		person_load_no_result_ll=(LinearLayout)view.findViewById(R.id.person_load_no_result_ll);
		load_error_ll=(LinearLayout)view.findViewById(R.id.load_error_ll);
		load_more_list_view_ptr_frame=(PtrClassicFrameLayout)view.findViewById(R.id.load_more_list_view_ptr_frame);
		load_more_list_view_container=(LoadMoreListViewContainer)view.findViewById(R.id.load_more_list_view_container);
		huodong_lv=(ListView)view.findViewById(R.id.huodong_lv);
		loading_again_tv=(TextView)view.findViewById(R.id.loading_again_tv);
	}
	private void initData() {
		// Holds the refresh header for at least 1000 ms, even if the data returns earlier.
		load_more_list_view_ptr_frame.setLoadingMinTime(1000);
		load_more_list_view_ptr_frame.setPtrHandler(new PtrHandler() {
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// Pull-to-refresh is allowed only while the list cannot scroll any further upward.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, huodong_lv, header);
			}			
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// A refresh always asks for page 1 again, which makes the handler clear the list.
				if(NetworkUtils.isNetOpen(myactivity)){
					page=1;
					getData();
				}else{
					showToast(getResources().getString(R.string.no_network));
				}
			}
		});
		load_more_list_view_ptr_frame.disableWhenHorizontalMove(true);
		load_more_list_view_container.useDefaultHeader();
		load_more_list_view_container.setLoadMoreHandler(new LoadMoreHandler() {
			@Override
			public void onLoadMore(LoadMoreContainer loadMoreContainer) {
				if(NetworkUtils.isNetOpen(myactivity)){
					// The page is increased before sending, and the reply carries the page it
					// was sent for.
					page++;
					getData();
				}else{
					showToast(getResources().getString(R.string.no_network));
				}
			}
		});
		// Tapping the retry text repeats autoRefresh and its network check.
		loading_again_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				autoRefresh();
			}
		});		
		autoRefresh();
	}
	
	/**
	 * When the network is open, the error layout is hidden and the frame's refresh is triggered
	 * 150 ms later, reaching onRefreshBegin. Otherwise, the error layout and a no-network toast
	 * are shown and no request is made.
	 */
	private void autoRefresh() {
		if (NetworkUtils.isNetOpen(myactivity)) {
			load_more_list_view_ptr_frame.postDelayed(new Runnable() {
				@Override
				public void run() {
					load_more_list_view_ptr_frame.autoRefresh();
				}
			}, 150);
			load_error_ll.setVisibility(View.GONE);
		}else{
			load_error_ll.setVisibility(View.VISIBLE);
			showToast(getResources().getString(R.string.no_network));
		}
	}

	/**
	 * 获取参与活动数据
	 * */
	public void getData(){
		LogUtil.e("ME","参加请求页数="+page);
		LogUtil.e("ME","user_id="+HzdApplication.getInstance().getUsers().getUser_id());
		HashMap<String, String> map = new HashMap<String, String>();
		JSONObject json = new JSONObject();
		try {
			json.put("target_api", "http://203.0.113.10:8084/e/v/personal/actList");
			// The payload holds the page, a page size of 10 (the has-more check compares against
			// it), the type value, and the current user's id and token.
			json.put("page", page);
			json.put("pagesize", "10");
			json.put("type", "1");
			json.put("target_user_id", HzdApplication.getInstance().getUsers().getUser_id());
			json.put("token",HzdApplication.getInstance().getUsers().getToken());
			// The payload is encrypted by the shared policy and URL-encoded in UTF-8. It is then
			// sent as "data" alongside the session id and the policy's IV.
			String edata1 = URLEncoder.encode(
					ClientEncryptionPolicy.getInstance().encrypt(json),
					"utf-8");
			map.put("security_session_id",HzdApplication.getSession_id());
			map.put("data", edata1);
			map.put("iv", ClientEncryptionPolicy.getInstance().getIV());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The page this request was built for, kept because page can change before the reply comes
		// back.
		final int requestPage=page;
		HttpUtil.PostRequest("http://203.0.113.10:8084/e/v/personal/actList", map, null, new HttpReturn() {
			@Override
			public void SuccessReturn(String result) {
				LogUtil.e("ME","参加活动="+result);
				Message message = mHandler.obtainMessage();
				message.what = 101;
				message.arg1 = requestPage;
				message.obj = result;
				mHandler.sendMessage(message);
			}

			@Override
			public void FailReturn(String result) {
				Message message = mHandler.obtainMessage();
				message.what = 102;
				message.arg1 = requestPage;
				message.obj = result;
				mHandler.sendMessage(message);
			}
		});
	}

	/**
	 * Created with the no-argument constructor, so messages are handled on the looper of the
	 * thread that constructs the fragment. Both HTTP callbacks post to it.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			showProgressBar(false);
			// Both the load-more and refresh indicators are ended for every message. A successful
			// status 1 reply later overrides the load-more state.
			load_more_list_view_container.loadMoreFinish(true, true);
			load_more_list_view_ptr_frame.refreshComplete();
			switch (msg.what) {
				case 101:
					try {
						String json_result = (String) msg.obj;
						JSONObject json = new JSONObject(json_result);
						int status = json.getInt("status");
						// When the handshake check passes, a toast is the only effect.
						if (PublicUtils.shakeHandCheck(status)) {
							showToast("请求数据中...");
						} else if (status == 1) {
							JSONObject data = json.getJSONObject("data");
							// Cleared before "products" is read, so for a page-1 request a reply
							// lacking that array still empties the list. Later pages append instead.
							if(msg.arg1==1){
								huodongs.clear();
							}
							JSONArray products_array = data.getJSONArray("products");
							for(int i=0;i<products_array.length();i++){
								HuodongPast p=new HuodongPast();
								JSONObject product_json=(JSONObject)products_array.get(i);
								p.setProduct_name(product_json.optString("product_name",""));
								p.setProduct_path(product_json.optString("product_path",""));
								p.setProduct_summary(product_json.optString("product_summary",""));
								p.setProduct_id(product_json.optInt("product_id",0));
								p.setActivity_id(product_json.optInt("activity_id"));
								p.setActivity_status(product_json.optInt("activity_status",0));
								p.setLeft_time(product_json.optString("left_time",""));
								p.setJoin_count(product_json.optInt("join_count",0));
								p.setMarket_price(product_json.optDouble("market_price",0));
								p.setLast_price(product_json.optString("last_price",""));
								// Required, unlike the fields above; if it is absent the loop
								// stops, earlier products stay, and the adapter is refreshed in
								// the catch below.
								JSONArray groups_array= product_json.getJSONArray("groups");
								ArrayList<TuanGouPoint> points=new ArrayList<TuanGouPoint>();
								for(int j=0;j<groups_array.length();j++){
									JSONObject group_json =(JSONObject)groups_array.get(j);
									TuanGouPoint point=new TuanGouPoint();
									point.setNum(group_json.optInt("num",0));
									point.setPrice(group_json.optDouble("price",0));
									points.add(point);
								}
								p.setGroups(points);
								huodongs.add(p);
							}
							adapter.notifyDataSetChanged();
							// hasMore is true only for a full page. For example, a reply of 10
							// products keeps load-more active, while 4 stops it.
							load_more_list_view_container.loadMoreFinish(huodongs.isEmpty(), products_array.length()>=10);
							if(huodongs.size()==0){
								person_load_no_result_ll.setVisibility(View.VISIBLE);
								LogUtil.e("ME","Join个数0");
							}else{
								person_load_no_result_ll.setVisibility(View.GONE);
								LogUtil.e("ME","Join个数"+huodongs.size());
							}
						} else if (status == -1) {
							// Status -1 brings up the relogin dialog.
							HzdApplication.showReloginDialog(myactivity, true);
						} else {
							// Other statuses show the server's data.text. If that field is absent,
							// the JSONException is caught below.
							JSONObject data = json.getJSONObject("data");
							String text = data.getString("text");
							showToast(text);			
						}
					} catch (JSONException e) {
						e.printStackTrace();
						adapter.notifyDataSetChanged();
					}

					break;
				case 102:
					// Rolls back only a later page that is still the current one. For example, if
					// page 2 fails while page is 2, page returns to 1 and the next load-more
					// retries page 2. If a refresh has reset page meanwhile, or a page-1 request
					// fails, page stays as it is.
					if(msg.arg1>1&&msg.arg1==page){
						page--;
					}
					String result = (String) msg.obj;
					showToast(result);
					break;
			}
		}
	};
}
