/*
 * A row of five 10 dp star views that shows a score: stars below the given count are bright and
 * the rest are dark. The constructor builds the stars and starts at a score of 3.
 */
package com.dradario.hzd.views.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.dradario.hzd.R;
import com.dradario.hzd.utils.PixelUtil;

import java.util.ArrayList;

/**
 * 评分Layout
 */
public class ScoreView extends LinearLayout {

	private final Context context;
	/**
	 * Static, so one instance is shared by every ScoreView, and each construction replaces it.
	 */
	private static LayoutParams params;
	private final ArrayList<View> list;

	public ScoreView(Context context, AttributeSet attrs) {

		super(context, attrs);
		this.context = context;
		params = new LayoutParams(PixelUtil.dp2px(10), PixelUtil.dp2px(10));
		params.setMargins(3, 0, 3, 0);

		list = new ArrayList<View>();
		for (int x = 0; x < 5; x++) {
			View v = new View(context);
			v.setLayoutParams(params);
			v.setBackgroundResource(R.mipmap.star_bright);
			list.add(v);
			addView(v);
		}
		setScore(3);
	}

	/**
	 * index is the number of bright stars. For example, 2 lights stars 0 and 1; 0 or less darkens
	 * them all, and 5 or more lights them all.
	 */
	public void setScore(int index) {
		for (int x = 0; x < list.size(); x++) {
			if (x < index) {
				list.get(x).setBackgroundResource(R.mipmap.star_bright);
			} else {
				list.get(x).setBackgroundResource(R.mipmap.star_dark);
			}
		}
	}

}
