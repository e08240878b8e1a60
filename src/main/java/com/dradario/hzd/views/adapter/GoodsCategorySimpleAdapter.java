/*
 * List adapter that renders each GoodsCategory as a single text row showing its name, built by
 * BaseListAdapter's textRow.
 */
package com.dradario.hzd.views.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dradario.hzd.models.GoodsCategory;

import java.util.List;

/**
 * 商品分类弹出列表: 每行只显示分类名称。
 */
public class GoodsCategorySimpleAdapter extends BaseListAdapter<GoodsCategory> {

	public GoodsCategorySimpleAdapter(Context context, List<GoodsCategory> list) {
		super(context, list);
	}

	@Override
	public View bindView(int position, View convertView, ViewGroup parent) {
		// 10 dp on every side and 15 sp text, one size below the 16 sp of the area lists.
		return textRow(mContext, convertView, getItem(position).getName(), 10, 10, 15);
	}
}
