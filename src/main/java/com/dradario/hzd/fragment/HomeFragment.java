/*
 * Builds the home tab: a city label, entry points to other screens, a banner and notices from one
 * index request, a category grid and an activity grid. onViewCreated binds the views, builds the
 * category list from parallel resource arrays and starts indexData. The response fills the pager
 * and its indicator, the joined notice text and the activity name. A category tap posts a
 * ClassifyEvent and then a HomeEvent, so the classify tab opens with that category. onResume reads
 * the saved city again, so a change made in the city picker shows on return.
 */
package com.dradario.hzd.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.dradario.hzd.BaseFragment;
import com.dradario.hzd.HzdApplication;
import com.dradario.hzd.MainActivity;
import com.dradario.hzd.R;
import com.dradario.hzd.activity.ChooseCityActivity;
import com.dradario.hzd.activity.FreshThingsActivity;
import com.dradario.hzd.activity.HuoDongActivity;
import com.dradario.hzd.activity.SearchActivity;
import com.dradario.hzd.models.Category;
import com.dradario.hzd.models.Index;
import com.dradario.hzd.models.MsgsData;
import com.dradario.hzd.utils.HttpRequest;
import com.dradario.hzd.utils.UrlsConstant;
import com.dradario.hzd.utils.event.ClassifyEvent;
import com.dradario.hzd.utils.event.HomeEvent;
import com.dradario.hzd.views.adapter.HomeClassifyAdapter;
import com.dradario.hzd.views.adapter.HomeHuodongAdapter;
import com.dradario.hzd.views.adapter.ImagePagerAdapter;
import com.dradario.hzd.views.widgets.IndexView;

import de.greenrobot.event.EventBus;

import in.srain.cube.request.FailData;
import in.srain.cube.request.JsonData;
import in.srain.cube.request.RequestJsonHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 首页：城市、搜索入口，轮播图（/nv/index2）和消息，分类格子（点分类到分类页），活动入口和活动格子
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener {

	private View view;
	private TextView home_city_tv, home_msg_tv, home_act_tv;
	private ViewPager home_banner_vp;
	private IndexView home_index_view;
	/**
	 * Kept as a field so the grid's click listener can find the tapped category by its position,
	 * in the order the list was built.
	 */
	private List<Category> categoryList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_home, container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		home_city_tv = (TextView) view.findViewById(R.id.home_city_tv);
		home_msg_tv = (TextView) view.findViewById(R.id.home_msg_tv);
		home_act_tv = (TextView) view.findViewById(R.id.home_act_tv);
		home_banner_vp = (ViewPager) view.findViewById(R.id.home_banner_vp);
		home_index_view = (IndexView) view.findViewById(R.id.home_index_view);
		home_city_tv.setOnClickListener(this);
		view.findViewById(R.id.home_search_tv).setOnClickListener(this);
		view.findViewById(R.id.home_huodong_tv).setOnClickListener(this);
		view.findViewById(R.id.home_fresh_tv).setOnClickListener(this);

		categoryList = new ArrayList<Category>();
		String[] nameArray = getResources().getStringArray(R.array.home_classify);
		// Names and tags are paired by index. Both arrays must list the categories in the same
		// order, and the tag array needs at least as many entries as the name array.
		int[] tagArray = getResources().getIntArray(R.array.home_classify_tag);
		for (int i = 0; i < nameArray.length; i++) {
			categoryList.add(new Category(nameArray[i], tagArray[i]));
		}
		GridView classifyGv = (GridView) view.findViewById(R.id.home_classify_gv);
		classifyGv.setAdapter(new HomeClassifyAdapter(getActivity(), categoryList,
				getResources().obtainTypedArray(R.array.home_classify_img)));
		classifyGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 和搜索页一样：分类页收到 ClassifyEvent 后按分类查，再切到分类页
				EventBus.getDefault().post(new ClassifyEvent(categoryList.get(position)));
				EventBus.getDefault().post(new HomeEvent(MainActivity.TAB_CLASSIFY));
			}
		});
		((GridView) view.findViewById(R.id.home_huodong_gv)).setAdapter(new HomeHuodongAdapter(getActivity()));
		indexData();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Falls back to the built-in city name when nothing is stored under cityName.
		home_city_tv.setText(HzdApplication.sharedUtils.readString("cityName", "深圳市"));
	}

	private void indexData() {
		// The parameter map is empty, and the reply is parsed as plain JSON, with no encrypted
		// data or iv fields.
		HttpRequest.post(new HashMap<String, Object>(), UrlsConstant.INDEX_URL, new RequestJsonHandler() {
			@Override
			public void onRequestFinish(JsonData jsonData) {
				try {
					// Uses the app's shared Jackson mapper to read the whole reply into an Index.
					Index index = HzdApplication.getInstance().mObjectMapper.readValue(jsonData.toString(), Index.class);
					// Any status other than 1 shows the server-error toast and leaves the banner,
					// notices and activity name empty.
					if (index.getStatus() != 1) {
						showToast(getResources().getString(R.string.server_error_please_aggin_later));
						return;
					}
					Index.IndexData data = index.getData();
					home_banner_vp.setAdapter(new ImagePagerAdapter(getActivity(), data.getImgs()));
					home_index_view.setViewPage(home_banner_vp);
					StringBuilder msgs = new StringBuilder();
					for (MsgsData msg : data.getMsgs()) {
						// The two-space separator is skipped before the first notice, so notices
						// "a" and "b" become "a  b". An empty list gives empty text.
						msgs.append(msgs.length() == 0 ? "" : "  ").append(msg.getContent());
					}
					home_msg_tv.setText(msgs);
					home_act_tv.setText(data.getAct_name());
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

	@Override
	public void onClick(View v) {
		// Each of the four clickable views opens its own screen; all other ids are ignored.
		switch (v.getId()) {
		case R.id.home_city_tv:
			startActivity(new Intent(getActivity(), ChooseCityActivity.class));
			break;
		case R.id.home_search_tv:
			startActivity(new Intent(getActivity(), SearchActivity.class));
			break;
		case R.id.home_huodong_tv:
			startActivity(new Intent(getActivity(), HuoDongActivity.class));
			break;
		case R.id.home_fresh_tv:
			startActivity(new Intent(getActivity(), FreshThingsActivity.class));
			break;
		}
	}
}
