/*
 * Draws a row of small dots, one per page of a ViewPager, with the current page's dot using the
 * selected image. setViewPage sizes the row from the pager adapter's count and registers this view
 * as the page listener. After that, onPageSelected calls setIndex on each page change. setCount
 * rebuilds the dots, while setIndex only changes their backgrounds.
 */
package com.dradario.hzd.views.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.dradario.hzd.R;
import com.dradario.hzd.utils.PixelUtil;

import java.util.ArrayList;

public class IndexView extends LinearLayout implements
		ViewPager.OnPageChangeListener {
	/**
	 * Static, so every IndexView shares one LayoutParams, which is replaced whenever another
	 * instance is constructed.
	 */
	private static LayoutParams params;
	private ArrayList<View> list;
	private ViewPager vp;
	private final Context context;
	private int img1 = R.mipmap.dot_0;
	private int img2 = R.mipmap.dot_1;

	public IndexView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		params = new LayoutParams(PixelUtil.dp2px(5),
				PixelUtil.dp2px(5));
		// These margins of 5 are raw pixels, while the dot size of 5 is in dp.
		params.setMargins(5, 0, 5, 0);
		list = new ArrayList<View>();
		// Until setCount or setViewPage runs, five placeholder dots are shown, all with the
		// selected image.
		for (int x = 0; x < 5; x++) {
			View v = new View(context);
			v.setLayoutParams(params);
			v.setBackgroundResource(img2);
			list.add(v);
			addView(v);
		}

	}

	public void setCount(int count) {
		removeAllViews();
		list = new ArrayList<View>();
		for (int x = 0; x < count; x++) {
			View v = new View(context);
			v.setLayoutParams(params);
			if (x == 0) {
				v.setBackgroundResource(img2);
			} else {
				v.setBackgroundResource(img1);
			}
			list.add(v);
			addView(v);
		}
	}

	public void setCount(int count ,int default_img , int select_img) {
		img1 = default_img;
		img2 = select_img;
		removeAllViews();
		list = new ArrayList<View>();
		for (int x = 0; x < count; x++) {
			View v = new View(context);
			v.setLayoutParams(params);
			if (x == 0) {
				v.setBackgroundResource(img2);
			} else {
				v.setBackgroundResource(img1);
			}
			list.add(v);
			addView(v);
		}
	}
	public void setIndex(int index) {
		for (int x = 0; x < list.size(); x++) {
			// An index outside 0 to size-1 leaves every dot unselected.
			if (x == index) {
				list.get(x).setBackgroundResource(img2);
			} else {
				list.get(x).setBackgroundResource(img1);
			}
		}
	}

	public void setViewPage(ViewPager vp) {
		this.vp = vp;
		// The pager must have its adapter set before this call; the count is read only once, so a
		// later change in page count needs another setCount call.
		setCount(vp.getAdapter().getCount());
		vp.setOnPageChangeListener(this);
	}

	public void setViewPage(ViewPager vp, int default_img, int select_img) {
		this.img1 = default_img;
		this.img2 = select_img;
		this.vp = vp;
		setCount(vp.getAdapter().getCount());
		vp.setOnPageChangeListener(this);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int arg0) {
		setIndex(arg0);
	}
}
