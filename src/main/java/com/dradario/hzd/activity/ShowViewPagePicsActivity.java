/*
 * Shows a swipeable set of images from the "pics_urls" extra, starting at the "position" extra,
 * with a row of dots below them. initDot creates one dot per URL before initPager sets up the
 * adapter, so setHighshow always has dots to update. Each page is an ImagePagerFragment that gets
 * its URL both as an argument and through setData. The screen closes at once when the list is
 * missing or empty.
 */
package com.dradario.hzd.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dradario.hzd.BaseFragmentActivity;
import com.dradario.hzd.R;
import com.dradario.hzd.fragment.ImagePagerFragment;
import com.dradario.hzd.utils.PixelUtil;

import java.util.ArrayList;

public class ShowViewPagePicsActivity extends BaseFragmentActivity {

	ViewPager pager;
	public ImagePager adapter;
	ArrayList<String> mArrayUri;
	int mPagerPosition;
	private LinearLayout add_dot_ll; // 添加点的layout
	private ArrayList<ImageView> dots_ivs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_showviewpagepics);
		mArrayUri = getIntent().getStringArrayListExtra("pics_urls");
		if (mArrayUri==null || mArrayUri.size()==0){
			finish();
		}else{
			mPagerPosition = getIntent().getIntExtra("position", 0);
			initView();
			initData();
		}

	}

	private void initView() {
		pager = (ViewPager) findViewById(R.id.pager);
		add_dot_ll = (LinearLayout) findViewById(R.id.add_dot_ll);
	}

	private void initData() {
		initDot();
		initPager();
	}

	private void initDot() {
		dots_ivs = new ArrayList<ImageView>();
		for (int i = 0; i < mArrayUri.size(); i++) {
			ImageView image_iv = new ImageView(this);
			// Each dot is 5 units scaled by PixelUtil.getMyScale, while the margins are a fixed 5
			// pixels.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					(int) (5 * PixelUtil.getMyScale(this)),
					(int) (5 * PixelUtil.getMyScale(this)));
			lp.setMargins(5, 0, 5, 0);
			image_iv.setLayoutParams(lp);
			image_iv.setBackgroundResource(R.mipmap.dot_0);
			dots_ivs.add(image_iv);
			add_dot_ll.addView(image_iv);
		}
		// The starting page's dot is highlighted before the pager is set up.
		setHighshow(mPagerPosition);

	}
	public void setHighshow(int highPosotion) {
		int count = dots_ivs.size();
		// A position at or above the dot count leaves every dot unchanged. Otherwise all dots are
		// reset before one is highlighted.
		if (highPosotion < count) {
			for (int i = 0; i < count; i++) {
				dots_ivs.get(i).setBackgroundResource(R.mipmap.dot_0);
			}
			dots_ivs.get(highPosotion).setBackgroundResource(R.mipmap.dot_1);
		}
	}

	private void initPager() {
		adapter = new ImagePager(getSupportFragmentManager());
		pager.setAdapter(adapter);
		// The start page is set after setAdapter so the pager has pages to select.
		pager.setCurrentItem(mPagerPosition);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				setHighshow(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	/**
	 * new出Fragment对象 注意要有指定的Constuctor , 用于ViewPager实例化各个Fragment对象
	 * 
	 * @param uri
	 */
	public ImagePagerFragment uri(String uri) {
		ImagePagerFragment fg = new ImagePagerFragment();
		Bundle args = new Bundle();
		// The URL goes into the fragment's arguments under "uri", so it is still there when the
		// framework recreates the fragment.
		args.putString("uri", uri);
		fg.setArguments(args);
		return fg;
	}

	class ImagePager extends FragmentPagerAdapter {
		public ImagePager(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int i) {
			// The fragment manager calls getItem only when it holds no fragment for this page yet.
			return uri(mArrayUri.get(i));
		}

		// ViewPager在进行实例化的时候会调用这个方法 , 这时更新其fragment
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImagePagerFragment fragment = (ImagePagerFragment) super
					.instantiateItem(container, position);

			// super.instantiateItem may return a fragment the manager already holds, so the
			// current URL is passed in again each time.
			fragment.setData(mArrayUri.get(position));

			return fragment;
		}

		@Override
		public int getItemPosition(Object object) {

			// 返回POSITION_NONE会导致 ViewPager 重新实例化各页
			return POSITION_NONE;
		}
		@Override
		public int getCount() {
			// The page count equals the list size, which is also the number of dots, so every page
			// has a matching dot.
			return mArrayUri.size();
		}
	}

}
