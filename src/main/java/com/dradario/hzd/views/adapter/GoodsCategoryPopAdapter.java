/*
 * Lists categories for a picker. Entries whose isCheck() is true show a visible check icon and a
 * highlight text color; the others hide the icon and use another text color. Selection state lives
 * in the GoodsCategory objects and is only read here, so whoever owns the list changes the flags
 * and redraws the list.
 */
package com.dradario.hzd.views.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradario.hzd.R;
import com.dradario.hzd.models.GoodsCategory;

import java.util.ArrayList;

public class GoodsCategoryPopAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<GoodsCategory> all_goods_categorys;
	private LayoutInflater inflater;

	public GoodsCategoryPopAdapter(Context context,
			ArrayList<GoodsCategory> all_goods_categorys) {
		super();
		this.context = context;
		this.all_goods_categorys = all_goods_categorys;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return all_goods_categorys.size();
	}

	@Override
	public Object getItem(int position) {
		return all_goods_categorys.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GoodsCategory goodsCategory = all_goods_categorys.get(position);
		// A new row is inflated on every call. Both branches below set the icon visibility and the
		// text color anyway, so no earlier state can carry over.
		View view = inflater.inflate(R.layout.item_goodscategory_pop, null);
		TextView pop_goodscategory_tv = (TextView) view
				.findViewById(R.id.pop_goodscategory_tv);
		ImageView pop_ischeck_iv = (ImageView) view
				.findViewById(R.id.pop_ischeck_iv);
		if (goodsCategory.isCheck()) {
			pop_ischeck_iv.setVisibility(View.VISIBLE);
			pop_goodscategory_tv.setTextColor(Color.parseColor("#EBA123"));
		} else {
			pop_ischeck_iv.setVisibility(View.GONE);
			pop_goodscategory_tv.setTextColor(Color.parseColor("#5F5F5F"));
		}
		pop_goodscategory_tv.setText(goodsCategory.getName());
		return view;
	}

}
