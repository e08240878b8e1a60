/*
 * Feeds a grid of six fixed service tiles, each showing a title and a remote image loaded through
 * Fresco. The titles and image addresses are two parallel arrays held in the adapter, so the grid
 * never depends on outside data. Row count, item and label all come from the title array, and the
 * image for tile i comes from the same index of the address array.
 */
package com.dradario.hzd.views.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.dradario.hzd.R;

public class HomeHuodongAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Drives getCount, so the image array must hold at least as many entries, or getView indexes
	 * past its end.
	 */
	private String[] titls={"外卖","送水","家政","汽车服务","美容美甲","代驾"};
	private String[] imgs={"http://img3.imgtn.bdimg.com/it/u=1309371427,270561068&fm=21&gp=0.jpg",
			"http://img0.imgtn.bdimg.com/it/u=3788730472,3084256332&fm=21&gp=0.jpg",
			"http://img3.imgtn.bdimg.com/it/u=1309371427,270561068&fm=21&gp=0.jpg",
			"http://img4.imgtn.bdimg.com/it/u=3362562960,3997725344&fm=21&gp=0.jpg",
			"http://img3.imgtn.bdimg.com/it/u=1309371427,270561068&fm=21&gp=0.jpg",
			"http://img0.imgtn.bdimg.com/it/u=3788730472,3084256332&fm=21&gp=0.jpg"};
	public HomeHuodongAdapter(Context context) {
		this.mContext=context;
		mInflater=LayoutInflater.from(mContext);
	}
	@Override
	public int getCount() {
		return titls.length;
	}

	@Override
	public Object getItem(int position) {
		return titls[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView==null){
			convertView=mInflater.inflate(R.layout.griditem_huodong_grid,null);
		}
		SimpleDraweeView huodong_head_img=ViewHolder.get(convertView,R.id.huodong_head_img);
		TextView huodong_name_tv=ViewHolder.get(convertView,R.id.huodong_name_tv);
		huodong_name_tv.setText(titls[position]);

		Uri uri = Uri.parse(imgs[position]);
		// A new controller is built on every bind, so a recycled tile switches to the image of its
		// new position and does not keep the old one.
		DraweeController draweeController = Fresco.newDraweeControllerBuilder().setUri(uri).setAutoPlayAnimations(true).build(); // 自动播放gif动画
		huodong_head_img.setController(draweeController);

		return convertView;
	}
}
