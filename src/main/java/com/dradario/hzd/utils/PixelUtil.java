/*
 * Converts dp to pixels and reads display density and width.
 */
package com.dradario.hzd.utils;

import android.content.Context;
import android.content.res.Resources;

/**
 * 像素转换工具
 */
public class PixelUtil {

	public static int dp2px(float dp) {
		// Uses the system display rather than a Context. Adding 0.5 rounds positive values: 10 dp
		// at density 2.625 is 26.25, plus 0.5 is 26.75, cast to 26.
		return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * 屏幕密度
	 */
	public static float getMyScale(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}

	/**
	 * 屏幕宽度(px)
	 */
	public static int getWindowWid(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
