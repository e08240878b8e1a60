/*
 * Horizontal strip that builds one equal-width TextView tab per pager page in setViewPager, which
 * must be called after the pager has its adapter. It installs its own page change listener: scroll
 * progress moves the indicator and page selection recolours the tabs. onDraw paints a light gray
 * underline along the bottom and then the indicator bar in the selected colour.
 */
package com.dradario.hzd.views.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradario.hzd.R;

/**
 * 跟随 ViewPager 的标签栏: 每页一个等宽标签(标题取自 adapter.getPageTitle),
 * 当前标签文字变黄, 下方指示条随翻页滑动; 底部还有一条分隔线(高度 setUnderlineHeight)。
 */
public class WechatTab extends LinearLayout {

	private ViewPager pager;
	private int currentPosition;
	private float currentPositionOffset;
	private int indicatorHeight;
	private int underlineHeight;
	private int selectedColor;
	private int normalColor;
	private Paint paint = new Paint();

	public WechatTab(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		// LinearLayout skips onDraw by default, so this is needed for the underline and indicator
		// to appear.
		setWillNotDraw(false);
		float density = getResources().getDisplayMetrics().density;
		indicatorHeight = (int) (3 * density);
		underlineHeight = (int) (1 * density);
		selectedColor = getResources().getColor(R.color.yellow);
		normalColor = getResources().getColor(R.color.gray_dark);
	}

	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		// Old tabs are cleared, so calling again rebuilds the strip for the new pager.
		removeAllViews();
		PagerAdapter adapter = pager.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setText(adapter.getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each tab selects the page whose index was captured when the tab was created.
					WechatTab.this.pager.setCurrentItem(position);
				}
			});
			// Width 0 with weight 1 splits the strip evenly; four tabs each get a quarter.
			addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
		// The pager keeps one listener this way, so this replaces any set before it and is
		// replaced by any set later.
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// position is the left page of the pair in view and positionOffset its fraction of
				// the way to the next one.
				currentPosition = position;
				currentPositionOffset = positionOffset;
				invalidate();
			}

			@Override
			public void onPageSelected(int position) {
				updateTabColors(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		// Starts from the pager's current item so the indicator and colours are right before any
		// scroll happens.
		currentPosition = pager.getCurrentItem();
		currentPositionOffset = 0;
		updateTabColors(currentPosition);
	}

	public void setUnderlineHeight(int px) {
		this.underlineHeight = px;
		invalidate();
	}

	private void updateTabColors(int selected) {
		for (int i = 0; i < getChildCount(); i++) {
			((TextView) getChildAt(i)).setTextColor(i == selected ? selectedColor : normalColor);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight();
		if (underlineHeight > 0) {
			paint.setColor(Color.LTGRAY);
			// The underline is drawn first, so the indicator paints over it where they overlap.
			canvas.drawRect(0, height - underlineHeight, getWidth(), height, paint);
		}
		if (getChildCount() == 0) {
			return;
		}
		// 指示条位置在当前标签和下一个标签之间按翻页进度插值
		View currentTab = getChildAt(currentPosition);
		float left = currentTab.getLeft();
		float right = currentTab.getRight();
		// Example: current tab spans 0 to 100, next spans 100 to 200, and offset 0.25 gives an
		// indicator from 25 to 125.
		if (currentPositionOffset > 0 && currentPosition < getChildCount() - 1) {
			View nextTab = getChildAt(currentPosition + 1);
			left += (nextTab.getLeft() - left) * currentPositionOffset;
			right += (nextTab.getRight() - right) * currentPositionOffset;
		}
		paint.setColor(selectedColor);
		canvas.drawRect(left, height - indicatorHeight, right, height, paint);
	}
}
