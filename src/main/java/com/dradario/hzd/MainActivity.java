/*
 * Hosts four bottom tabs. Each tab's fragment is added once under the tag "tab" plus its index,
 * and afterwards is only shown or hidden. onCreate adds or reuses the fragments, hides them all,
 * commits synchronously and then shows tab 0. Tab clicks, HomeEvent posts and the static
 * isClassify flag read in onResume all switch through showTab. showTab remembers the current
 * index, so asking for the tab already shown does nothing. The activity stays registered with
 * EventBus from onCreate to onDestroy.
 */
package com.dradario.hzd;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.dradario.hzd.fragment.ClassifyFragment;
import com.dradario.hzd.fragment.HomeFragment;
import com.dradario.hzd.fragment.PersonCenterFragment;
import com.dradario.hzd.fragment.WebFragment;
import com.dradario.hzd.utils.UrlsConstant;
import com.dradario.hzd.utils.event.ClassifyClickEvent;
import com.dradario.hzd.utils.event.HomeEvent;
import com.dradario.hzd.utils.http.ClientEncryptionPolicy;

import de.greenrobot.event.EventBus;

/**
 * 主界面：底部四个标签（首页、分类、盒子、我的），各标签的Fragment建好后一直保留（切换时只显示/隐藏），
 * 分类页的EventBus注册因此一直有效
 */
public class MainActivity extends BaseFragmentActivity implements View.OnClickListener {

	/** 分类页收到分类或搜索后置为true，回到主界面时切到分类页 */
	public static boolean isClassify = false;

	/** HomeEvent的标签号：1 首页（退出登录后），5 我的（支付后） */
	public static final int TAB_HOME = 1;
	/**
	 * HomeFragment posts this right after its ClassifyEvent when a category cell is tapped.
	 */
	public static final int TAB_CLASSIFY = 2;
	public static final int TAB_MINE = 5;

	private Fragment[] fragments;
	private TextView[] tabs;
	/**
	 * -1 means no tab has been shown yet, so the first showTab(0) never takes the early return.
	 */
	private int current = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		ClientEncryptionPolicy.getInstance().shakeHands();
		WebFragment webFragment = new WebFragment();
		Bundle bundle = new Bundle();
		bundle.putString("load_url", UrlsConstant.WEB_BOX_URL);
		webFragment.setArguments(bundle);
		fragments = new Fragment[] { new HomeFragment(), new ClassifyFragment(), webFragment, new PersonCenterFragment() };
		tabs = new TextView[] { (TextView) findViewById(R.id.tab_home), (TextView) findViewById(R.id.tab_classify),
				(TextView) findViewById(R.id.tab_box), (TextView) findViewById(R.id.tab_mine) };
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < fragments.length; i++) {
			tabs[i].setOnClickListener(this);
			// After a restart the fragment manager brings back the tagged fragments. Reusing them,
			// instead of adding the fresh instances, keeps main_content from holding two fragments
			// for one tab.
			Fragment restored = getSupportFragmentManager().findFragmentByTag("tab" + i);
			if (restored != null) {
				fragments[i] = restored;
			} else {
				transaction.add(R.id.main_content, fragments[i], "tab" + i);
			}
			transaction.hide(fragments[i]);
		}
		transaction.commit();
		// Runs the adds at once, so the fragments are attached before showTab commits its own
		// show/hide transaction.
		getSupportFragmentManager().executePendingTransactions();
		showTab(0);
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The flag is cleared before switching, so it triggers the classify tab at most once per
		// setting.
		if (isClassify) {
			isClassify = false;
			showTab(1);
		}
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < tabs.length; i++) {
			if (tabs[i] == v) {
				showTab(i);
				// The classify page is notified even when it is already current: showTab returns
				// early, but this post still runs.
				if (i == 1) {
					EventBus.getDefault().post(new ClassifyClickEvent());
				}
			}
		}
	}

	public void onEventMainThread(HomeEvent event) {
		switch (event.getIndex()) {
		case TAB_HOME:
			showTab(0);
			break;
		case TAB_CLASSIFY:
			isClassify = false;// 已经切到分类页，回到主界面时不用再切
			showTab(1);
			break;
		case TAB_MINE:
			showTab(3);
			break;
		}
	}

	private void showTab(int index) {
		if (index == current) {
			return;
		}
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < fragments.length; i++) {
			if (i == index) {
				transaction.show(fragments[i]);
			} else {
				transaction.hide(fragments[i]);
			}
			// 0xFFFF9800 marks the selected tab and 0xFF333333 the others; both are fully opaque
			// ARGB colors.
			tabs[i].setTextColor(i == index ? 0xFFFF9800 : 0xFF333333);
		}
		// Allows a switch after state is saved, for example when an EventBus event is delivered in
		// the background. The current index is not saved, so losing this commit is tolerated.
		transaction.commitAllowingStateLoss();
		current = index;
	}
}
