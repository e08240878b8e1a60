/*
 * Shows one store's customer comments as a paged list, with the store's score summary and a button
 * for adding a comment, all keyed by the "store_id" fragment argument. onResume and the error
 * panel go through autoRefresh, which resets to page one, while the load-more footer moves to the
 * next page. Both then call commentData, whose callback fills in the scores, builds or extends the
 * adapter and picks which panel shows. The page field is shared state: it is raised before a
 * load-more request and lowered again if that request fails, so it names the last page loaded or
 * being loaded.
 */
package com.dradario.hzd.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.dradario.hzd.BaseFragment;
import com.dradario.hzd.HzdApplication;
import com.dradario.hzd.R;
import com.dradario.hzd.activity.AddShopCommentActivity;
import com.dradario.hzd.models.MerchantComment;
import com.dradario.hzd.models.MerchantCommentsData;
import com.dradario.hzd.models.Users;
import com.dradario.hzd.utils.HttpRequest;
import com.dradario.hzd.utils.LogUtil;
import com.dradario.hzd.utils.NetworkUtils;
import com.dradario.hzd.views.adapter.BaseListAdapter;
import com.dradario.hzd.views.adapter.ViewHolder;
import com.dradario.hzd.views.widgets.ScoreView;

import in.srain.cube.request.FailData;
import in.srain.cube.request.JsonData;
import in.srain.cube.request.RequestJsonHandler;
import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 商铺详情>>>评论
 *
 */
public class MerchantCommentFragment extends BaseFragment {

	/**
	 * Root view kept from onCreateView; findViews looks up every child view in it.
	 */
	private View view;
	private Activity myactivity;

	private ListView comment_lv;
	private LoadMoreListViewContainer load_more_list_view_container;
	private ScoreView quality_rb, speed_rb;
	private CommentAdapter commentAdapter;
	private TextView total_score_tv, prompt_tv;
	private LinearLayout load_error_ll, load_no_result_ll;
	/**
	 * Sent as the page size and also used as the has-more threshold: a reply with fewer than 10
	 * comments stops further loading.
	 */
	private int pageSize = 10;
	/**
	 * One-based number of the last requested page; autoRefresh resets it to 1.
	 */
	private int page = 1;
	/**
	 * Visible only while the server reports that the current user has not yet commented on this
	 * store.
	 */
	private Button add_shopcomment_bt; // 添加店铺评价

	public MerchantCommentFragment() {
	}

	public static MerchantCommentFragment newInstance() {
		MerchantCommentFragment fragment = new MerchantCommentFragment();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		myactivity = getActivity();
		view = inflater.inflate(R.layout.fragment_merchant_comment, container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// findViews must run first because initData attaches listeners to the views it finds.
		findViews();
		initData();
	}

	private void findViews() {
		comment_lv = (ListView) view.findViewById(R.id.comment_lv);
		load_more_list_view_container = (LoadMoreListViewContainer) view.findViewById(R.id.load_more_list_view_container);
		quality_rb = (ScoreView) view.findViewById(R.id.quality_rb);
		speed_rb = (ScoreView) view.findViewById(R.id.speed_rb);
		total_score_tv = (TextView) view.findViewById(R.id.total_score_tv);
		load_error_ll = (LinearLayout) view.findViewById(R.id.load_error_ll);
		load_no_result_ll = (LinearLayout) view.findViewById(R.id.load_no_result_ll);
		prompt_tv = (TextView) view.findViewById(R.id.prompt_tv);
		add_shopcomment_bt = (Button) view.findViewById(R.id.add_shopcomment_bt);
	}

	private void initData() {
		prompt_tv.setText("暂无评价!");
		load_more_list_view_container.useDefaultHeader();
		load_more_list_view_container.setLoadMoreHandler(new LoadMoreHandler() {
			@Override
			public void onLoadMore(LoadMoreContainer loadMoreContainer) {
				// Without a network connection the page is not advanced, so the next attempt asks
				// for the same page.
				if (NetworkUtils.isNetOpen(myactivity)) {
					// Raised before the request; commentData's failure paths lower it again, e.g.
					// page 2 becomes 3, the request fails, and page is back to 2.
					page++;
					commentData();
				} else {
					showToast(getResources().getString(R.string.no_network));
				}
			}
		});

		load_error_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				autoRefresh();
			}
		});

		//添加店铺评价

		add_shopcomment_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Users users = HzdApplication.getInstance().getUsers();
				if (HzdApplication.isLogin && users != null) {
					// This is the same argument that commentData sends as target_store_id; a
					// missing or empty value stops here with a toast.
					String store_id = getArguments().getString("store_id");
					if (store_id != null && !store_id.equals("")) {
						// A user whose own store_id matches this store cannot review it.
						if (store_id.equals(users.getStore_id())) {
							showToast("不能评价自己的商铺");
						} else {
							Intent intent1 = new Intent(myactivity, AddShopCommentActivity.class);
							intent1.putExtra("store_id", store_id);
							startActivity(intent1);
						}
					} else {
						showToast("店铺id为空");
					}
				} else {
					// With no login or no user object, the user is asked to log in instead of the
					// comment screen being opened.
					HzdApplication.showReloginDialog(myactivity, false);
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so returning from AddShopCommentActivity reloads page one and the
		// evaluated flag.
		autoRefresh();
	}

	private void autoRefresh() {
		if (NetworkUtils.isNetOpen(myactivity)) {
			// With page one, the response replaces the adapter instead of appending to it.
			page = 1;
			commentData();
			load_no_result_ll.setVisibility(View.GONE);
			// The list stays hidden until the response decides between the list and the
			// empty-result panel.
			load_more_list_view_container.setVisibility(View.GONE);
			load_error_ll.setVisibility(View.GONE);
		} else {
			load_error_ll.setVisibility(View.VISIBLE);
			showToast(getResources().getString(R.string.no_network));
		}
	}

	private void commentData() {
		Map<String, Object> map = new HashMap<>();
		map.put("target_store_id", getArguments().getString("store_id"));
		map.put("page", page);
		if (HzdApplication.isLogin) {
			Users users = HzdApplication.getInstance().getUsers();
			if (users != null) {
				// The user id is added only for a logged-in user with a loaded user object;
				// otherwise the request goes without it.
				map.put("user_id", users.getUser_id());
			}
		}
		map.put("pagesize", pageSize);

		HttpRequest.post(map, "http://203.0.113.10:8084/nv/shop/detail_comment2", new RequestJsonHandler() {
			@Override
			public void onRequestFinish(JsonData jsonData) {
				LogUtil.e("ME", "评论页面" + jsonData.toString());
				// These defaults reach loadMoreFinish when the status is not 1: not empty, more
				// available.
				boolean emptyResult = false;
				boolean hasMore = true;
				try {
					// The data block is mapped before the status is checked, so a reply whose data
					// cannot be mapped goes to the IOException branch whatever its status.
					MerchantCommentsData merchantCommentsData = HzdApplication.getInstance().mObjectMapper.readValue(jsonData.optJson("data").toString(), MerchantCommentsData.class);
					if (jsonData.optInt("status") == 1) {
						emptyResult = merchantCommentsData.getComment_list().isEmpty();
						// A full page means more may follow: 10 comments with pageSize 10 keeps
						// the footer active, while 7 ends it.
						hasMore = merchantCommentsData.getComment_list().size() >= pageSize;
						if (merchantCommentsData.getStore_score() != null) {
							// Quality and speed are cast to int for ScoreView, so a 4.8 shows as
							// 4, while the total is printed as received.
							quality_rb.setScore((int) merchantCommentsData.getStore_score().getQuality());
							speed_rb.setScore((int) merchantCommentsData.getStore_score().getSpeed());
							total_score_tv.setText("" + merchantCommentsData.getStore_score().getTotal());
						}
						// An empty first page shows the empty-result panel; an empty later page
						// leaves the current list as it is and only tells the footer.
						if (merchantCommentsData.getComment_list().isEmpty() && page <= 1) {
							load_no_result_ll.setVisibility(View.VISIBLE);
							load_more_list_view_container.setVisibility(View.GONE);
						} else {
							// Later pages are appended to the existing adapter; page one, or a
							// missing adapter, gets a new adapter holding just this page.
							if (commentAdapter != null && page != 1) {
								commentAdapter.addAll(merchantCommentsData.getComment_list());
							} else {
								commentAdapter = new CommentAdapter(myactivity, merchantCommentsData.getComment_list());
								comment_lv.setAdapter(commentAdapter);
							}
							load_more_list_view_container.setVisibility(View.VISIBLE);
							load_no_result_ll.setVisibility(View.GONE);
						}
						//判断是否评论过，未评论时显示添加评价按钮
						if (!merchantCommentsData.isEvaluated()) {
							add_shopcomment_bt.setVisibility(View.VISIBLE);
						} else {
							add_shopcomment_bt.setVisibility(View.GONE);
						}
					} else {
						showToast(myactivity.getResources().getString(R.string.server_error_please_aggin_later));
					}
					LogUtil.i("ME", jsonData.toString() + "数据");
				} catch (IOException e) {
					e.printStackTrace();
					// Undoes the increment from onLoadMore so a retry asks for the same page; on
					// page one the error panel is shown instead, and tapping it calls autoRefresh.
					if (page > 1) {
						page--;
					} else {
						load_error_ll.setVisibility(View.VISIBLE);
					}
					showToast(myactivity.getResources().getString(R.string.server_error_please_aggin_later));
				}
				// Reached after both the success path and the mapping-failure path, so the footer
				// always leaves its loading state.
				load_more_list_view_container.loadMoreFinish(emptyResult, hasMore);
			}

			@Override
			public void onRequestFail(FailData failData) {
				super.onRequestFail(failData);
				// Reports not-empty and more-available so the footer can try the same page again.
				load_more_list_view_container.loadMoreFinish(false, true);
				if (page > 1) {
					page--;
				} else {
					load_error_ll.setVisibility(View.VISIBLE);
				}
				showToast(myactivity.getResources().getString(R.string.server_error_please_aggin_later));
			}
		});
	}

	public class CommentAdapter extends BaseListAdapter<MerchantComment> {

		public CommentAdapter(Context context, List<MerchantComment> merchantServiceList) {
			super(context, merchantServiceList);
		}

		@Override
		public View bindView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// A row is inflated only when no recycled view is passed in; recycled rows are
				// refilled below.
				convertView = mInflater.inflate(R.layout.listitem_merchant_comment_list, null);
			}
			TextView comment_name_tv = ViewHolder.get(convertView, R.id.comment_name_tv);
			TextView comment_quality_tv = ViewHolder.get(convertView, R.id.comment_quality_tv);
			TextView comment_speed_tv = ViewHolder.get(convertView, R.id.comment_speed_tv);
			TextView comment_service_tv = ViewHolder.get(convertView, R.id.comment_service_tv);
			TextView comment_attitude_tv = ViewHolder.get(convertView, R.id.comment_attitude_tv);
			TextView comment_content_tv = ViewHolder.get(convertView, R.id.comment_content_tv);
			TextView comment_time_tv = ViewHolder.get(convertView, R.id.comment_time_tv);
			SimpleDraweeView comment_head = ViewHolder.get(convertView, R.id.comment_head);
			// The position indexes the adapter's list, which holds page one plus any appended
			// pages.
			MerchantComment mc = getList().get(position);
			comment_name_tv.setText(mc.getUser_name());
			// Each score is shown with its label text placed before the number.
			comment_quality_tv.setText("质量" + mc.getQuality());
			comment_speed_tv.setText("速度" + mc.getSpeed());
			comment_service_tv.setText("服务" + mc.getService());
			comment_attitude_tv.setText("态度" + mc.getAttitude());
			comment_content_tv.setText(mc.getContent());
			comment_time_tv.setText(mc.getTime());
			// The commenter's logo URI is loaded through Fresco, with animated images played
			// automatically.
			Uri uri = Uri.parse(mc.getLogo());
			DraweeController draweeController = Fresco.newDraweeControllerBuilder().setUri(uri).setAutoPlayAnimations(true).build();
			comment_head.setController(draweeController);
			return convertView;
		}
	}

}
