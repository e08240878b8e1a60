/*
 * Builds one row showing a GetMoneyEntity.SmallEntity record's amount, time and a status label.
 * Only the constructor that takes the entity inflates and fills the row; the two XML constructors
 * leave this LinearLayout empty.
 */
package com.dradario.hzd.views.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradario.hzd.R;
import com.dradario.hzd.models.GetMoneyEntity;

public class GetMoneyItemLayout extends LinearLayout
{

	public GetMoneyItemLayout(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}

	public GetMoneyItemLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs, 0);
	}

	public GetMoneyItemLayout(Context context,GetMoneyEntity.SmallEntity smallEntity)
	{
		super(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		// The inflated row becomes the single child of this LinearLayout.
		View view_layout = inflater.inflate(R.layout.item_getmoney_item,null);
		TextView get_count_tv = (TextView) view_layout.findViewById(R.id.get_count_tv);
		TextView get_time_tv = (TextView) view_layout.findViewById(R.id.get_time_tv);
		TextView get_statue_tv = (TextView) view_layout.findViewById(R.id.get_statue_tv);
		get_count_tv.setText(smallEntity.getMoney());
		get_time_tv.setText(smallEntity.getTime());
		get_statue_tv.setText(status2word(smallEntity.getStatus()));
		this.addView(view_layout);
	}
	public String status2word (int status)
	{
		// Codes 1, 2 and 3 map to fixed labels; other codes show an empty status.
		return status==1?"未审核":status==2?"成功":status==3?"审核不通过":"";
	}
}
