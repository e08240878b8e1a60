/*
 * Shows one service worker's head image and name, inflated from worker_popup_item and added as
 * this layout's child. Only the constructor that takes a MerchantServicePersonnel fills it; the
 * XML constructor leaves the layout empty and both view fields null.
 */
package com.dradario.hzd.views.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradario.hzd.HzdApplication;
import com.dradario.hzd.R;
import com.dradario.hzd.models.MerchantServicePersonnel;
import com.nostra13.universalimageloader.core.ImageLoader;

public class WorkerShowLinearLayout extends LinearLayout {
	private CircleImageView worker_head_pic_iv; // 工作人员头像
	private TextView worker_name_tv; // 工作人员名字

	public WorkerShowLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WorkerShowLinearLayout(Context context, MerchantServicePersonnel entity) {
		super(context);

		View view = LayoutInflater.from(context).inflate(
				R.layout.worker_popup_item, null);
		// The cast requires worker_head_pic_iv in the layout to be a CircleImageView; any other
		// view type throws ClassCastException.
		worker_head_pic_iv = (CircleImageView) view
				.findViewById(R.id.worker_head_pic_iv);
		worker_name_tv = (TextView) view
				.findViewById(R.id.worker_name_tv);
		
		
		// 填写展示数据
		ImageLoader.getInstance().displayImage(entity.getHead_img(), worker_head_pic_iv, HzdApplication.options);
		// The name is set directly, while the head image is requested through ImageLoader with the
		// shared application display options.
		worker_name_tv.setText(entity.getName());
	
		addView(view);
		}

}
