package com.dradario.hzd.views.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dradario.hzd.models.GoodsCategory;

import java.util.List;

/**
 * 商品分类弹出列表: 每行只显示分类名称。
 */
public class GoodsCategorySimpleAdapter extends BaseAdapter {

	private Context context;
	private List<GoodsCategory> list;

	public GoodsCategorySimpleAdapter(Context context, List<GoodsCategory> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView textView = (TextView) convertView;
		if (textView == null) {
			textView = new TextView(context);
			int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
					context.getResources().getDisplayMetrics());
			textView.setPadding(padding, padding, padding, padding);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			textView.setTextColor(Color.BLACK);
		}
		textView.setText(list.get(position).getName());
		return textView;
	}
}
