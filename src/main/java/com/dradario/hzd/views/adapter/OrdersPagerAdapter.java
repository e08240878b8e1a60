/*
 * Fragment pager over a fixed array of fragments and titles whose constructor also wires up the
 * screen: it finds R.id.pager and R.id.tabs in the given activity, installs itself on the pager
 * and binds the WechatTab to it. The activity's layout must be set before construction.
 */
package com.dradario.hzd.views.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.dradario.hzd.R;
import com.dradario.hzd.views.widgets.WechatTab;

/**
 * 订单列表的标签页：每页一个订单Fragment，全部保留（各页在setUserVisibleHint里加载、只注册一次EventBus）
 */
public class OrdersPagerAdapter extends FragmentPagerAdapter {
	private Fragment[] fragments;
	private String[] titles;

	public OrdersPagerAdapter(FragmentActivity activity, String[] titles, Fragment... fragments) {
		super(activity.getSupportFragmentManager());
		// titles needs at least as many entries as there are fragments, because getPageTitle
		// indexes it by page position.
		this.titles = titles;
		this.fragments = fragments;
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		// An offscreen limit equal to the page count keeps every fragment alive, so with three
		// order tabs none is destroyed when switching.
		pager.setOffscreenPageLimit(fragments.length);
		// The adapter must be on the pager before the tabs are bound, because
		// WechatTab.setViewPager reads pager.getAdapter() to build its tabs.
		pager.setAdapter(this);
		((WechatTab) activity.findViewById(R.id.tabs)).setViewPager(pager);
	}

	@Override
	public Fragment getItem(int position) {
		return fragments[position];
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles[position];
	}

	@Override
	public int getCount() {
		return fragments.length;
	}
}
