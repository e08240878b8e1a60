/*
 * Shows withdrawal history grouped by month. Each row gives the month and its total, then stacks
 * one GetMoneyItemLayout per cash entry of that month into a LinearLayout. The adapter reads the
 * list passed to the constructor directly and uses positions as ids.
 */
package com.dradario.hzd.views.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradario.hzd.HzdApplication;
import com.dradario.hzd.R;
import com.dradario.hzd.models.GetMoneyEntity;
import com.dradario.hzd.views.widgets.GetMoneyItemLayout;

import java.util.ArrayList;

public class GetMoneyHistoryAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private ArrayList<GetMoneyEntity> entitys;
	public GetMoneyHistoryAdapter(Context context,
			ArrayList<GetMoneyEntity> entitys) {
		super();
		this.context = context;
		this.entitys = entitys;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return entitys.size();
	}

	@Override
	public Object getItem(int position) {
		return entitys.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GetMoneyEntity getMoneyEntity = entitys.get(position);
		// A new row is inflated on every call and convertView is not reused. main_ll therefore
		// starts empty, and the entries added below never stack on top of an earlier month's
		// entries.
		View view = inflater.inflate(R.layout.item_getmoney, null);
		TextView month_tv = (TextView) view.findViewById(R.id.month_tv);
		TextView money_no_tv = (TextView) view.findViewById(R.id.money_no_tv);
		month_tv.setText(getMoneyEntity.getMonth());
		money_no_tv.setText("提现:"+getMoneyEntity.getTotal());
		LinearLayout main_ll = (LinearLayout) view.findViewById(R.id.main_ll);
		ArrayList<GetMoneyEntity.SmallEntity> list = getMoneyEntity.getCash_list();
		// An empty cash list leaves a row with only the month and the total.
		for(int i=0;i<list.size();i++){
			GetMoneyEntity.SmallEntity smallEntity = list.get(i);
			GetMoneyItemLayout layout = new GetMoneyItemLayout(context, smallEntity);
			// Each entry is HzdApplication.sWidthPix wide and as tall as its content.
			layout.setLayoutParams(new LinearLayout.LayoutParams(HzdApplication.sWidthPix,LinearLayout.LayoutParams.WRAP_CONTENT));
			main_ll.addView(layout);
		}
		return view;
	}

}
