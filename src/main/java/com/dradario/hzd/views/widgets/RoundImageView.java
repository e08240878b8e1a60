/*
 * ImageView clipped to a rounded rectangle covering the whole view, with a 6 dp corner radius
 * converted to pixels once in the constructor.
 */
package com.dradario.hzd.views.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角 ImageView (圆角半径 6dp)。
 */
public class RoundImageView extends ImageView {

	private Path path = new Path();
	private RectF rect = new RectF();
	private float radius;

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Example: on a density 3 screen the radius is 18 px.
		radius = 6 * context.getResources().getDisplayMetrics().density;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The path is reset on each draw so a resized view never keeps an old outline.
		path.reset();
		rect.set(0, 0, getWidth(), getHeight());
		path.addRoundRect(rect, radius, radius, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(path);
		super.onDraw(canvas);
		canvas.restore();
	}
}
