/*
 * ExpandableListView that draws a pinned group header over its first visible row. On each scroll
 * and layout, configureHeaderView turns the first visible flat position into group and child, asks
 * the adapter, which must implement CategoryTreeHeaderAdapter, for a state, lets it fill the
 * header, and lays the header out at a top offset; dispatchDraw then paints it over the list's
 * rows. A tap on the header becomes a cancel for the list plus an expand or collapse of that
 * group. The view registers itself as its scroll listener and forwards to any listener set from
 * outside.
 */
package com.dradario.hzd.views.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * 组标题悬停的 ExpandableListView: 列表顶部固定显示当前组的标题(setHeaderView),
 * 下一组标题到达时把它往上推; 点击悬停标题展开/收起该组。
 * 适配器须实现 CategoryTreeHeaderAdapter。
 */
public class CategoryTreeView extends ExpandableListView implements AbsListView.OnScrollListener {

	/**
	 * configureTreeHeader receives the header to fill and an alpha from 0 to 255;
	 * getHeadViewClickStatus returning 1 means the group counts as expanded, any other value as
	 * collapsed.
	 */
	public interface CategoryTreeHeaderAdapter {
		/**
		 * 悬停标题的状态: 0 不显示, 1 显示, 2 正被下一组往上推; childPosition 为 -1 表示组行本身
		 */
		int getTreeHeaderState(int groupPosition, int childPosition);

		void configureTreeHeader(View header, int groupPosition, int childPosition, int alpha);

		void onHeadViewClick(int groupPosition, int status);

		int getHeadViewClickStatus(int groupPosition);
	}

	private static final int MAX_ALPHA = 255;

	private View mHeaderView;
	private boolean mHeaderVisible;
	private OnScrollListener mOnScrollListener;
	private float mDownX;
	private float mDownY;
	private int mTouchSlop;

	public CategoryTreeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// Calls super directly because the overridden setOnScrollListener only stores the outside
		// listener; this keeps the view's own onScroll in the chain.
		super.setOnScrollListener(this);
	}

	public void setHeaderView(View view) {
		mHeaderView = view;
		// Fading edge is turned off, and a layout is requested so onLayout measures and places the
		// new header.
		setFadingEdgeLength(0);
		requestLayout();
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		mOnScrollListener = l;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (mHeaderView != null) {
			// Width is forced to the list's width; height is whatever the header asks for.
			mHeaderView.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			mHeaderView.layout(0, 0, getWidth(), mHeaderView.getMeasuredHeight());
			configureHeaderView(getFirstVisiblePosition());
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// Drawn after the rows so the header covers them; the canvas is shifted by the header's
		// top so a pushed-up header moves with it.
		if (mHeaderVisible) {
			canvas.save();
			canvas.translate(0, mHeaderView.getTop());
			mHeaderView.draw(canvas);
			canvas.restore();
		}
	}

	/**
	 * 按第一个可见行更新悬停标题的内容和位置
	 */
	private void configureHeaderView(int firstVisiblePosition) {
		ExpandableListAdapter listAdapter = getExpandableListAdapter();
		if (mHeaderView == null || !(listAdapter instanceof CategoryTreeHeaderAdapter)
				|| listAdapter.getGroupCount() == 0) {
			mHeaderVisible = false;
			return;
		}
		long packed = getExpandableListPosition(firstVisiblePosition);
		int groupPosition = getPackedPositionGroup(packed);
		int childPosition = getPackedPositionChild(packed);
		// When the first visible position resolves to no group, the group index is negative and
		// the header is hidden.
		if (groupPosition < 0) {
			mHeaderVisible = false;
			return;
		}
		CategoryTreeHeaderAdapter adapter = (CategoryTreeHeaderAdapter) listAdapter;
		int state = adapter.getTreeHeaderState(groupPosition, childPosition);
		int headerHeight = mHeaderView.getHeight();
		int top = 0;
		int alpha = MAX_ALPHA;
		if (state == 0) {
			mHeaderVisible = false;
			return;
		} else if (state == 2) {
			// 组的最后一行底部进入标题高度之内时, 标题跟着往上移
			View firstView = getChildAt(0);
			if (firstView != null && firstView.getBottom() < headerHeight) {
				// Example: header 60 px and first row bottom at 20 px give top = -40 and alpha =
				// 255 * 20 / 60 = 85, so the header slides up and fades.
				top = firstView.getBottom() - headerHeight;
				alpha = MAX_ALPHA * (headerHeight + top) / headerHeight;
			}
		}
		adapter.configureTreeHeader(mHeaderView, groupPosition, childPosition, alpha);
		// configureTreeHeader may change the header's content, so it is measured again if it asked
		// for layout before being placed at top.
		if (mHeaderView.isLayoutRequested()) {
			mHeaderView.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			headerHeight = mHeaderView.getMeasuredHeight();
		}
		mHeaderView.layout(0, top, getWidth(), top + headerHeight);
		mHeaderVisible = true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mHeaderVisible) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = ev.getX();
				mDownY = ev.getY();
				break;
			case MotionEvent.ACTION_UP:
				// 在悬停标题上轻点: 取消列表自己的点击, 交给标题处理
				if (mDownY <= mHeaderView.getBottom() && ev.getY() <= mHeaderView.getBottom()
						&& Math.abs(ev.getX() - mDownX) < mTouchSlop
						&& Math.abs(ev.getY() - mDownY) < mTouchSlop) {
					// The list gets a cancelled copy of the event so it drops any pressed row or
					// pending item click; the copy is recycled afterwards.
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.onTouchEvent(cancel);
					cancel.recycle();
					headerViewClick();
					return true;
				}
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

	private void headerViewClick() {
		// The group is worked out again from the first visible row, matching what the header
		// shows.
		int groupPosition = getPackedPositionGroup(getExpandableListPosition(getFirstVisiblePosition()));
		if (groupPosition < 0) {
			return;
		}
		CategoryTreeHeaderAdapter adapter = (CategoryTreeHeaderAdapter) getExpandableListAdapter();
		// Status 1 collapses the group and reports 0; any other status expands it and reports 1;
		// setSelectedGroup then brings that group's row to the top.
		if (adapter.getHeadViewClickStatus(groupPosition) == 1) {
			collapseGroup(groupPosition);
			adapter.onHeadViewClick(groupPosition, 0);
		} else {
			expandGroup(groupPosition);
			adapter.onHeadViewClick(groupPosition, 1);
		}
		setSelectedGroup(groupPosition);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mOnScrollListener != null) {
			mOnScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mHeaderView != null) {
			// The header is updated before forwarding, and invalidate makes dispatchDraw repaint
			// it in its new place.
			configureHeaderView(firstVisibleItem);
			invalidate();
		}
		if (mOnScrollListener != null) {
			mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
}
