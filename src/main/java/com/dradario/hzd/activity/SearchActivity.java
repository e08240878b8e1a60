/*
 * Shows a search screen with a grid of categories built from resource arrays and a grid of past
 * keywords read from the local database on a background task. Tapping a category or a past
 * keyword, or typing a keyword and pressing the search button or Enter, posts a ClassifyEvent or
 * SearchEvent on the default EventBus and then closes the screen. Typed keywords are also saved to
 * the database before closing. Each of these paths first checks the network and only shows a toast
 * when offline.
 */
package com.dradario.hzd.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradario.hzd.BaseFragmentActivity;
import com.dradario.hzd.HzdApplication;
import com.dradario.hzd.R;
import com.dradario.hzd.models.Category;
import com.dradario.hzd.utils.NetworkUtils;
import com.dradario.hzd.utils.PublicUtils;
import com.dradario.hzd.utils.event.ClassifyEvent;
import com.dradario.hzd.utils.event.SearchEvent;
import com.dradario.hzd.views.adapter.BaseListAdapter;
import com.dradario.hzd.views.adapter.ViewHolder;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	private GridView classify_gv, keyword_gv;//分类列表、关键字列表
	private ImageButton btn_search;//搜索按钮
	private Button delete_all_tv;//删除所有纪录
	private EditText etSearchEditText;//搜索文本框
	private LinearLayout keyword_ll;//历史搜索关键字布局
	private TextView no_result_tv;//无搜索记录
	private List<Category> categoryList;//分类list
	private int pageSize = 10;
	private int page;
	private int category_id = 0;
	/**
	 * Created only in onPostExecute when the stored history is non-empty, and read again by the
	 * delete-all handler.
	 */
	private KeywordAdapter keywordAdapter;
	private KeywordTask keywordTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		// initView must run before initData, because initData sets listeners and adapters on the
		// views found here.
		initView();
		initData();
	}

	private void initView() {
		classify_gv = (GridView) findViewById(R.id.classify_gv);
		btn_search = (ImageButton) findViewById(R.id.btn_search);
		etSearchEditText = (EditText) findViewById(R.id.et_search);
		keyword_ll = (LinearLayout) findViewById(R.id.keyword_ll);
		keyword_gv = (GridView) findViewById(R.id.keyword_gv);
		delete_all_tv = (Button) findViewById(R.id.delete_all_tv);
		no_result_tv = (TextView) findViewById(R.id.no_result_tv);
	}

	private void initData() {
		btn_search.setOnClickListener(this);
		delete_all_tv.setOnClickListener(this);
		initCategoryData();
		keywordTask = new KeywordTask();
		// The argument is ignored; doInBackground reads the whole keyword list without parameters.
		keywordTask.execute("");
		etSearchEditText.setOnKeyListener(searchKeyListener);

	}

	public void back(View view) {
		finish();
	}

	private void initCategoryData() {
		categoryList = new ArrayList<Category>();
		String[] nameArray = getResources().getStringArray(
				R.array.home_classify);
		// Each name is paired with the tag at the same index, so home_classify_tag needs at least
		// as many entries as home_classify.
		int[] tagArray = getResources().getIntArray(R.array.home_classify_tag);
		// 初始化数据
		for (int i = 0; i < nameArray.length; i++) {
			categoryList.add(new Category(nameArray[i], tagArray[i]));
		}
		classify_gv.setAdapter(new ClassifyAdapter(this, categoryList));
	}

	/**
	 * 按钮事件监听
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_search:
			// The network is checked before the text, so when offline an empty box gives the
			// no-network toast rather than the empty-keyword one.
			if (NetworkUtils.isNetOpen(this)) {
				if (TextUtils.isEmpty(etSearchEditText.getText())) {
					showToast("请输入搜索关键字!");
					return;
				}
				PublicUtils.hideSoftInput(SearchActivity.this,
						etSearchEditText);			
				EventBus.getDefault().post(
						new SearchEvent(etSearchEditText.getText().toString()));// 关键字搜索接口	
				// The keyword is stored only after the event is posted and only on this typed
				// path; tapping a history item does not store it again.
				HzdApplication.getInstance().dbManager.saveKeyword(
						etSearchEditText.getText().toString());//插入数据库	
				finish();

			} else {
				showToast(getResources().getString(R.string.no_network));
			}
			break;

		case R.id.delete_all_tv:
			// The database rows, the adapter's list (cleared in place) and the visible section are
			// all cleared, so the grid stays in step with storage without reloading.
			HzdApplication.getInstance().dbManager.deleteAllKeyword();
			keywordAdapter.getList().clear();
			keywordAdapter.notifyDataSetChanged();
			keyword_ll.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	/**
	 * 获取分类list Adapter
	 */
	public class ClassifyAdapter extends BaseListAdapter<Category> {

		public ClassifyAdapter(Context context, List<Category> list) {
			super(context, list);
		}

		@Override
		public View bindView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Views are reused by the grid, so the text and click listener below are set on
				// every bind to match the current position.
				convertView = mInflater.inflate(
						R.layout.listitem_search_classify_list, null);
			}
			final Category category = getList().get(position);
			Button search_key_btn = ViewHolder.get(convertView,
					R.id.search_key_btn);
			search_key_btn.setText(category.getCategoryName());
			search_key_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (NetworkUtils.isNetOpen(SearchActivity.this)) {
						// The tapped Category goes out whole in the event, and the screen closes
						// right after posting.
						EventBus.getDefault().post(new ClassifyEvent(category));
						finish();
					} else {
						showToast(getResources().getString(R.string.no_network));
					}

				}
			});
			return convertView;
		}

	}

	/**
	 * 获取关键字list Adapter
	 */
	public class KeywordAdapter extends BaseListAdapter<String> {

		public KeywordAdapter(Context context, List<String> list) {
			super(context, list);
		}

		@Override
		public View bindView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Keywords reuse the category item layout, so both grids show the same button
				// style.
				convertView = mInflater.inflate(
						R.layout.listitem_search_classify_list, null);
			}
			final String keyword = getList().get(position);
			Button search_key_btn = ViewHolder.get(convertView,
					R.id.search_key_btn);
			search_key_btn.setText(keyword);
			search_key_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (NetworkUtils.isNetOpen(SearchActivity.this)) {
						EventBus.getDefault().post(new SearchEvent(keyword));// 搜索
						finish();
					} else {
						showToast(getResources().getString(R.string.no_network));
					}

				}
			});
			return convertView;
		}

	}

	class KeywordTask extends AsyncTask<Object, Void, List<String>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected List<String> doInBackground(Object... params) {
			// Runs off the UI thread, so the database read does not block the screen.
			return HzdApplication.getInstance().dbManager.getKeywordList();
		}

		@Override
		protected void onPostExecute(List<String> result) {
			// The result is dereferenced directly, so getKeywordList must return a list and not
			// null; an empty list hides the history section instead of setting an adapter.
			if (!result.isEmpty()) {
				keywordAdapter = new KeywordAdapter(SearchActivity.this, result);
				keyword_gv.setAdapter(keywordAdapter);
			} else {
				keyword_ll.setVisibility(View.GONE);
			}
			super.onPostExecute(result);

		}
	}

	// 键盘监听
	View.OnKeyListener searchKeyListener = new View.OnKeyListener() {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Only the key-down half of Enter is handled, so one press starts one search rather
			// than two.
			if (keyCode == KeyEvent.KEYCODE_ENTER
					&& event.getAction() == KeyEvent.ACTION_DOWN) { // 修改回车键功能
				if (NetworkUtils.isNetOpen(SearchActivity.this)) {
					if (TextUtils.isEmpty(etSearchEditText.getText())) {
						showToast("请输入搜索关键字!");
					} else {
						PublicUtils.hideSoftInput(SearchActivity.this,
								etSearchEditText);
						// 隐藏软键盘
						if (NetworkUtils.isNetOpen(SearchActivity.this)) {
							// Same steps as the search button: post the typed text, save it as a
							// keyword, then close.
							EventBus.getDefault()
									.post(new SearchEvent(
											etSearchEditText.getText()
													.toString()));// 关键字搜索接口
							HzdApplication.getInstance().dbManager
									.saveKeyword(etSearchEditText.getText()
											.toString());// 插入数据库

							finish();

						} else {
							showToast(getResources().getString(
									R.string.no_network));
						}
					}
				} else {
					showToast(getResources().getString(R.string.no_network));
				}

			}
			// Always returns false, so the key event is never consumed and the EditText still gets
			// its default handling of the key.
			return false;
		}
	};
}
