/*
 * TextView that centres its left icon and text as one block by shifting the canvas in onDraw.
 */
package com.dradario.hzd.views.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 左边图标和文字一起居中显示的 TextView。
 */
public class DrawableCenterTextView extends TextView {

	public DrawableCenterTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// onDraw 自己居中, 所以内容从左边开始排
		setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawableLeft = getCompoundDrawables()[0];
		if (drawableLeft != null) {
			// 图标宽 + 间距 + 文字宽 = 内容总宽, 平移到中间
			float textWidth = getPaint().measureText(getText().toString());
			float bodyWidth = drawableLeft.getIntrinsicWidth() + getCompoundDrawablePadding() + textWidth;
			// Example: width 300, icon 24, padding 8 and text 100 give a body of 132, shifted by
			// (300 - 132) / 2 - paddingLeft = 84 - paddingLeft; the whole text is measured as one
			// line.
			canvas.translate((getWidth() - bodyWidth) / 2 - getPaddingLeft(), 0);
		}
		super.onDraw(canvas);
	}
}
