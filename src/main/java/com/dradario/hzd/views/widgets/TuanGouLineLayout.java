/*
 * Draws a group-buy ladder: a row of point buttons labelled with quantities, a row of prices
 * beneath them, and a yellow progress bar for the join count. Positions scale linearly with
 * quantity, and spacer views place each button's center at its quantity times the pixel unit. Only
 * the three-argument constructor builds content; the other constructors leave the layout empty.
 */
package com.dradario.hzd.views.widgets;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradario.hzd.HzdApplication;
import com.dradario.hzd.R;
import com.dradario.hzd.models.TuanGouPoint;
import com.dradario.hzd.utils.LogUtil;
import com.dradario.hzd.utils.PixelUtil;

import java.util.ArrayList;

public class TuanGouLineLayout extends LinearLayout {

	public TuanGouLineLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

	public TuanGouLineLayout(Context context) {
		super(context);
	}

	/**
	 * @param points
	 *            节点的数组
	 * @param join_count
	 *            已经参加人数
	 */
	public TuanGouLineLayout(Context context, ArrayList<TuanGouPoint> points,
			int join_count) {
		// points must not be empty, because the last element is read to size the scale, and it
		// should be ordered by ascending getNum() so that each gap between neighbours stays
		// positive.
		super(context);

		View myview = LayoutInflater.from(context).inflate(
				R.layout.tuangou_linelayout, null);
		LinearLayout img_layout = (LinearLayout) myview
				.findViewById(R.id.img_layout);
		LinearLayout text_layout = (LinearLayout) myview
				.findViewById(R.id.text_layout);
		View yellow_v = myview.findViewById(R.id.yellow_v);

		// unit is pixels per quantity: the usable width (sWidthPix minus sScale×20) divided by the
		// last point's num plus 100, which leaves headroom to the right of the last point. For
		// example, 1080 − 3×20 = 1020 over 400 + 100 gives 2.04 px.
		int count = points.size();
		// 计算屏幕自拟的单位展示
		double unit = 1.0 * (HzdApplication.sWidthPix - HzdApplication.sScale
				* 20)
				/ (points.get(count - 1).getNum() + 100);
		LogUtil.e("ME", "屏幕宽度=" + HzdApplication.sWidthPix);
		LogUtil.e("ME", "屏幕宽度=" + (points.get(count - 1).getNum() + 50));
		LogUtil.e("ME", "自拟单位=" + unit);
		for (int i = 0; i < count; i++) {
			// The first gap subtracts only half a button width (60×scale / 2), so the button's
			// center falls at num×unit. With num 100, unit 2.04 and scale 3, that is 204 − 90 =
			// 114 px.
			if (i == 0) {
				// 0点的处理
				// 间隔
				View view0 = new View(context);
				view0.setLayoutParams(new LinearLayout.LayoutParams(
						(int) ((points.get(0).getNum() * unit) - 60
								* PixelUtil.getMyScale(context) / 2), 1));
				img_layout.addView(view0);
				
				LogUtil.e("ME", "0间距="+((points.get(0).getNum() * unit) - 60
						* PixelUtil.getMyScale(context) / 2));

				// 按钮
				Button add_bt = new Button(context);
				add_bt.setLayoutParams(new LinearLayout.LayoutParams(
						(int) (PixelUtil.getMyScale(context) * 60),
						(int) (PixelUtil.getMyScale(context) * 72)));
				add_bt.setBackgroundResource(R.mipmap.tuangou_point_img);
				add_bt.setText(points.get(i).getNum() + "\n盒起");
				add_bt.setTextSize(10);
				img_layout.addView(add_bt);

				// 间隔
				View view1 = new View(context);
				view1.setLayoutParams(new LinearLayout.LayoutParams(
						(int) ((points.get(0).getNum() * unit) - 60
								* PixelUtil.getMyScale(context) / 2), 1));
				// The price row uses the same gap and the same 60×scale width as the button row,
				// so each price sits directly under its button.
				text_layout.addView(view1);

				// 价格
				TextView price_tv = new TextView(context);
				price_tv.setLayoutParams(new LinearLayout.LayoutParams(
						(int) (PixelUtil.getMyScale(context) * 60),
						LinearLayout.LayoutParams.WRAP_CONTENT));
				// The price is cast to int, so 29.9 shows as ￥29.
				price_tv.setText("￥" + (int) (points.get(i).getPrice()));
				price_tv.setTextSize(10);
				price_tv.setTextColor(Color.parseColor("#322C2C"));
				price_tv.setGravity(Gravity.CENTER_HORIZONTAL
						| Gravity.TOP);
				text_layout.addView(price_tv);

			} else {
				// 间隔
				View view0 = new View(context);
				// Later gaps subtract a full button width, because the previous button's right
				// half and this button's left half both lie between their centers. For example,
				// nums 100 and 200 give 204 − 180 = 24 px.
				view0.setLayoutParams(new LinearLayout.LayoutParams(
						(int) (((points.get(i).getNum() - points.get(i - 1)
								.getNum()) * unit) - 60
								* PixelUtil.getMyScale(context)), 1));
				img_layout.addView(view0);
				
				LogUtil.e("ME", "1间距="+(((points.get(i).getNum() - points.get(i - 1)
						.getNum()) * unit) - 60
						* PixelUtil.getMyScale(context)));

				// 按钮
				Button add_bt = new Button(context);
				add_bt.setLayoutParams(new LinearLayout.LayoutParams(
						(int) (PixelUtil.getMyScale(context) * 60),
						(int) (PixelUtil.getMyScale(context) * 72)));
				add_bt.setBackgroundResource(R.mipmap.tuangou_point_img);
				add_bt.setText(points.get(i).getNum() + "\n盒起");
				add_bt.setTextSize(10);
				img_layout.addView(add_bt);

				// 间隔
				View view1 = new View(context);
				view1.setLayoutParams(new LinearLayout.LayoutParams(
						(int) (((points.get(i).getNum() - points.get(i - 1)
								.getNum()) * unit) - 60
								* PixelUtil.getMyScale(context)), 1));
				text_layout.addView(view1);

				// 价格
				TextView price_tv = new TextView(context);
				price_tv.setLayoutParams(new LinearLayout.LayoutParams(
						(int) (PixelUtil.getMyScale(context) * 60),
						LinearLayout.LayoutParams.WRAP_CONTENT));
				price_tv.setText("￥" + (int) (points.get(i).getPrice()));
				price_tv.setTextSize(10);
				price_tv.setTextColor(Color.parseColor("#322C2C"));
				price_tv.setGravity(Gravity.CENTER_HORIZONTAL
						| Gravity.TOP);
				text_layout.addView(price_tv);
			}
		}
		// 进度线
		if ((join_count + 20) * unit < HzdApplication.sWidthPix
				- HzdApplication.sScale * 20) {
			yellow_v.setLayoutParams(new LinearLayout.LayoutParams(
					(int) ((join_count + 20) * unit),
					(int) (PixelUtil.getMyScale(context) * 10)));
		} else {
			yellow_v.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT,
					(int) (PixelUtil.getMyScale(context) * 10)));
		}
		addView(myview);
	}

}
