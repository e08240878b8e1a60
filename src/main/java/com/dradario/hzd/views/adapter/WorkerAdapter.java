/*
 * Shows a list of workers. Each row has an avatar loaded by Universal Image Loader, the worker's
 * name, and a text label for the auth code. Rows are reused through the ViewHolder kept in each
 * view's tag, so getView inflates only when the list offers no recycled view.
 */
package com.dradario.hzd.views.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradario.hzd.HzdApplication;
import com.dradario.hzd.R;
import com.dradario.hzd.models.Worker;
import com.dradario.hzd.views.widgets.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class WorkerAdapter extends BaseAdapter
{
	private ArrayList<Worker> workers;
	private LayoutInflater inflater;
	private Context context;


	public WorkerAdapter(Context context,ArrayList<Worker> workers)
	{
		this.context = context;
		this.workers = workers;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount()
	{
		return workers.size();
	}

	@Override
	public Object getItem(int position)
	{
		return workers.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertview, ViewGroup viewGroup)
	{
		ViewHolder viewHolder = null;
		Worker worker = workers.get(position);
		// A recycled view already carries its ViewHolder in the tag; only a new inflation has to
		// look up the child views.
		if(convertview == null)
		{
			convertview = inflater.inflate(R.layout.item_worker,null);
			viewHolder = new ViewHolder();
			viewHolder.worker_civ = (CircleImageView) convertview.findViewById(R.id.worker_civ);
			viewHolder.alter_worker_iv = (ImageView) convertview.findViewById(R.id.alter_worker_iv);
			viewHolder.worker_name_tv = (TextView) convertview.findViewById(R.id.worker_name_tv);
			viewHolder.worker_auth_tv = (TextView) convertview.findViewById(R.id.worker_auth_tv);
			convertview.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertview.getTag();
		}
		// Each bound field is set again on every call, so a recycled row shows the current
		// worker's image request, name and label.
		ImageLoader.getInstance().displayImage(worker.getHead_img(),viewHolder.worker_civ, HzdApplication.options);
		viewHolder.worker_name_tv.setText(worker.getWaiter_name());
		viewHolder.worker_auth_tv.setText(authno2word(worker.getAuth()));
		return convertview;
	}
	public String authno2word(int authno)
	{
		// Codes 1, 2 and 3 map to fixed labels; any other code, such as 0, gives an empty string.
		return authno==1?"未认证":authno==2?"已认证":authno==3?"未通过":"";
	}

	public class ViewHolder
	{
		CircleImageView worker_civ;
		TextView worker_auth_tv;
		TextView worker_name_tv;
		ImageView alter_worker_iv;

	}
}
