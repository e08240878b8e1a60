/*
 * A single Handler drives the auto-advance: scrollTask moves to the next page, wrapping from the
 * last to the first, and reposts itself after interval ms. startAutoScroll removes any pending
 * task before posting, so calls from setAdapter, setInterval, attach and touch release keep just
 * one pending post. The loop stops on detach and while a finger is down.
 */
package com.dradario.hzd.views.widgets;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 定时自动翻页的 ViewPager: 每 interval 毫秒翻到下一页, 最后一页之后回到第一页;
 * 手指按下时暂停, 抬起后继续。
 * setSlideBorderMode(2): 在第一页右滑或最后一页左滑时把触摸交给父控件。
 */
public class AutoScrollViewPager extends ViewPager {

	// 边界滑动模式: 0 不处理, 2 交给父控件
	private static final int SLIDE_BORDER_MODE_TO_PARENT = 2;

	private long interval = 3000;
	private int slideBorderMode = 0;
	private float downX;
	private final Handler handler = new Handler();
	private final Runnable scrollTask = new Runnable() {
		@Override
		public void run() {
			PagerAdapter adapter = getAdapter();
			if (adapter != null && adapter.getCount() > 1) {
				// Example: with 4 pages, page 3 moves to (3 + 1) % 4 = 0.
				setCurrentItem((getCurrentItem() + 1) % adapter.getCount(), true);
			}
			// Reposts even with zero or one page, so pages added later start turning without a
			// restart.
			handler.postDelayed(this, interval);
		}
	};

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * A new interval takes effect at once by restarting the countdown, even before an adapter is
	 * set.
	 */
	public void setInterval(long interval) {
		this.interval = interval;
		startAutoScroll();
	}

	public void setSlideBorderMode(int mode) {
		this.slideBorderMode = mode;
	}

	@Override
	public void setAdapter(PagerAdapter adapter) {
		super.setAdapter(adapter);
		startAutoScroll();
	}

	private void startAutoScroll() {
		handler.removeCallbacks(scrollTask);
		handler.postDelayed(scrollTask, interval);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Restarts the loop that onDetachedFromWindow stopped, but only when an adapter is
		// present.
		if (getAdapter() != null) {
			startAutoScroll();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		handler.removeCallbacks(scrollTask);
		super.onDetachedFromWindow();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Cancels the pending advance so the page does not move under the finger.
			handler.removeCallbacks(scrollTask);
			downX = ev.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			if (slideBorderMode == SLIDE_BORDER_MODE_TO_PARENT && getAdapter() != null) {
				int count = getAdapter().getCount();
				int current = getCurrentItem();
				float dx = ev.getX() - downX;
				// Mode 2 only: a rightward drag (dx > 0) on the first page or a leftward drag on
				// the last page lets the parent intercept again and take over the gesture.
				if ((current == 0 && dx > 0) || (current == count - 1 && dx < 0)) {
					getParent().requestDisallowInterceptTouchEvent(false);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			startAutoScroll();
			break;
		}
		// The event is always passed on, so the pager still handles its own swipes.
		return super.dispatchTouchEvent(ev);
	}
}
