/*
 * Builds one order row: it inflates the item_order layout, fills the logo, name, price and count
 * views from one order entity, and adds the result as this layout's only child. All of this
 * happens in the constructor, so the row shows the entity's values as they were at construction
 * time.
 */
package com.dradario.hzd.views.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradario.hzd.HzdApplication;
import com.dradario.hzd.R;
import com.dradario.hzd.models.PersonalOrderEntity;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 每个订单的内部展示layout
 *
 */
public class OrderLayout extends LinearLayout {

	private Context context;
	private PersonalOrderEntity.SmallEntity entity;

	public OrderLayout(Context context, PersonalOrderEntity.SmallEntity entity) {
		super(context);
		this.context = context;
		this.entity = entity;

		// The layout is inflated with a null parent, so the root layout attributes in item_order
		// are not applied when addView attaches it below.
		View myView = LayoutInflater.from(context).inflate(
				R.layout.item_order, null);

		ImageView goods_logo_iv = (ImageView) myView
				.findViewById(R.id.goods_logo_iv);
		TextView goods_name_tv = (TextView) myView
				.findViewById(R.id.goods_name_tv);
		TextView goods_price_tv = (TextView) myView
				.findViewById(R.id.goods_price_tv);
		TextView goods_count_tv = (TextView) myView
				.findViewById(R.id.goods_count_tv);

		ImageLoader.getInstance().displayImage(entity.getLogo(),
				goods_logo_iv, HzdApplication.options);
		
		goods_name_tv.setText(entity.getName());
		goods_price_tv.setText(entity.getPrice());
		goods_count_tv.setText(entity.getCount());
		addView(myView);
	}
	
	
}
