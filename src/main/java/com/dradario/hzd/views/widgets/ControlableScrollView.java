/*
 * ScrollView that calls its listener when a downward scroll reaches the bottom of its first child.
 */
package com.dradario.hzd.views.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * 滚动到底部时回调 OnScrollListener.onScroll 的 ScrollView (用于加载更多)。
 */
public class ControlableScrollView extends ScrollView {

	private OnScrollListener onScrollListener;

	public interface OnScrollListener {
		void onScroll(ControlableScrollView v);
	}

	public ControlableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollListener(OnScrollListener l) {
		this.onScrollListener = l;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		View child = getChildAt(0);
		// Fires only when the offset grows and t plus the view height reaches the child's height;
		// a 2000 px child in an 800 px view fires once t reaches 1200.
		if (onScrollListener != null && child != null && t > oldt
				&& t + getHeight() >= child.getMeasuredHeight()) {
			onScrollListener.onScroll(this);
		}
	}
}
