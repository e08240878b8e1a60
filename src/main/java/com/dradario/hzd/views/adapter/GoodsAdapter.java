/*
 * Lists the merchant's goods with logo, name, price and category, plus either a time or an
 * off-shelf label. Each row has three actions: share, toggle shelf status, and open the edit
 * screen. Toggling first asks for confirmation through DialogUtil. goods_Up_Down then posts an
 * encrypted request and reports the outcome to the Handler given to the constructor, and the
 * adapter never edits infos itself. Rows are recycled through a ViewHold kept as the view's tag.
 */
package com.dradario.hzd.views.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradario.hzd.HzdApplication;
import com.dradario.hzd.R;
import com.dradario.hzd.activity.AlterGoodsActivity;
import com.dradario.hzd.models.GoodsDetailInfo;
import com.dradario.hzd.utils.DialogUtil;
import com.dradario.hzd.utils.HttpReturn;
import com.dradario.hzd.utils.HttpUtil;
import com.dradario.hzd.utils.LogUtil;
import com.dradario.hzd.utils.UmengShareUtil;
import com.dradario.hzd.utils.http.ClientEncryptionPolicy;
import com.dradario.hzd.views.widgets.RoundImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GoodsAdapter extends BaseAdapter {
	public Context context;
	public LayoutInflater inflater;
	public ArrayList<GoodsDetailInfo> infos;
	/**
	 * Receives the success and failure messages from goods_Up_Down; it is supplied by whoever owns
	 * the list.
	 */
	public Handler mHandler;

	public GoodsAdapter(Context context, ArrayList<GoodsDetailInfo> infos,
			Handler mHandler) {
		super();
		this.context = context;
		this.infos = infos;
		this.mHandler = mHandler;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return infos.size();
	}

	@Override
	public Object getItem(int position) {
		return infos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final GoodsDetailInfo info = infos.get(position);
		ViewHold viewHold;
		// On a row's first use, the child views are looked up once and cached in a ViewHold tag,
		// so later binds skip findViewById.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_goods_list, null);
			viewHold = new ViewHold();
			viewHold.altergoods_iv = (ImageView) convertView
					.findViewById(R.id.altergoods_iv);
			viewHold.goodslogo_iv = (RoundImageView) convertView
					.findViewById(R.id.goodslogo_iv);
			viewHold.selloutgoods_iv = (ImageView) convertView
					.findViewById(R.id.selloutgoods_iv);
			viewHold.sharegoods_iv = (ImageView) convertView
					.findViewById(R.id.sharegoods_iv);
			viewHold.goods_name_tv = (TextView) convertView
					.findViewById(R.id.goods_name_tv);
			viewHold.goods_price_tv = (TextView) convertView
					.findViewById(R.id.goods_price_tv);
			viewHold.goods_time_tv = (TextView) convertView
					.findViewById(R.id.goods_time_tv);
			viewHold.goods_category_tv = (TextView) convertView
					.findViewById(R.id.goods_category_tv);
			convertView.setTag(viewHold);
		} else {
			viewHold = (ViewHold) convertView.getTag();
		}

		// All listeners are reattached on every bind. Otherwise a recycled row would act on the
		// item it showed before. Each one captures this call's final info and position.
		viewHold.sharegoods_iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String goods_name = info.getServer_name();
				UmengShareUtil.showSharePop(context, goods_name);
				 
			}
		});
		viewHold.selloutgoods_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Status 1 counts as on the shelf: the dialog asks to take it down and confirming
				// sends type "0". Any other status asks to put it up and sends "1".
				final int status = info.getStatus();
				String title = "";
				if (status == 1) {
					title = "对商品进行下架？";
				} else {
					title = "对商品进行上架？";
				}
				DialogUtil.showPublicDialog(context, title, true,
						new DialogUtil.DialogBack() {

							@Override
							public void clickOK() {
								if (status == 1) {
									goods_Up_Down(info.getServer_id(), "0",
											position);
								} else {
									goods_Up_Down(info.getServer_id(), "1",
											position);
								}
							}

							@Override
							public void clickNO() {

							}
						});
			}
		});
		viewHold.altergoods_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The edit screen gets the item's fields as extras keyed by field name.
				Intent intent = new Intent(context,
						AlterGoodsActivity.class);
				intent.putExtra("server_id", info.getServer_id());
				intent.putExtra("server_name", info.getServer_name());
				intent.putExtra("logo_url", info.getLogo_url());
				intent.putExtra("desc", info.getDesc());
				intent.putExtra("price", info.getPrice());
				intent.putExtra("category_id", info.getCategory_id());
				intent.putExtra("category_name", info.getCategory_name());
				LogUtil.e("ME","测试》"+info.getServer_id());
				context.startActivity(intent);
			}
		});
		// A placeholder is set before the asynchronous load, so a recycled row does not keep
		// showing the previous item's logo while the new one loads.
		viewHold.goodslogo_iv.setImageResource(R.mipmap.myempty);
		ImageLoader.getInstance().displayImage(info.getLogo_url(),
				viewHold.goodslogo_iv, HzdApplication.options);
		viewHold.goods_name_tv.setText(info.getServer_name());
		viewHold.goods_price_tv.setText(info.getPrice() + "");
		viewHold.goods_category_tv.setText(info.getCategory_name());
		// Only status 1 shows info.time; every other status shows the fixed off-shelf label.
		if (info.getStatus() == 1) {
			viewHold.goods_time_tv.setText(info.time);
		} else {
			viewHold.goods_time_tv.setText("已下架");
		}

		return convertView;
	}

	/**
	 * Holds one row's child views, so rebinding a recycled row needs no lookups.
	 */
	class ViewHold {
		ImageView sharegoods_iv;
		RoundImageView goodslogo_iv;
		TextView goods_name_tv;
		TextView goods_time_tv;
		TextView goods_category_tv;
		TextView goods_price_tv;
		ImageView selloutgoods_iv;
		ImageView altergoods_iv;
	}

	public void goods_Up_Down(String service_id, final String type,
			final int item) {
		// The JSON carries target_api, service_id, type and the current user's token. It is
		// encrypted, URL-encoded as UTF-8 and posted together with the session id and IV. If any
		// step in the try block throws, the exception is only printed, and the request is still
		// posted with whatever map entries were put before the failure.
		HashMap<String, String> map = new HashMap<String, String>();
		JSONObject json = new JSONObject();
		try {
			json.put("target_api", "http://203.0.113.10:8084/e/v/personal/smgr/service_shelf");
			json.put("service_id", service_id);
			json.put("type", type);
			json.put("token", HzdApplication.getInstance().getUsers()
					.getToken());
			String edata = ClientEncryptionPolicy.getInstance().encrypt(json);
			String edata1 = URLEncoder.encode(edata, "utf-8");
			map.put("security_session_id", HzdApplication.getSession_id());
			map.put("data", edata1);
			map.put("iv", ClientEncryptionPolicy.getInstance().getIV());
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpUtil.PostRequest("http://203.0.113.10:8084/e/v/personal/smgr/service_shelf", map, null,
				new HttpReturn() {

					@Override
					public void SuccessReturn(String result)
							throws JSONException {
						// On success the message holds the raw result, the row position in arg1
						// and the new type as an int in arg2, under what 117. The type is 0 or 1
						// when it comes from the dialog; a non-numeric type would throw in
						// Integer.valueOf.
						Message message = mHandler.obtainMessage();
						message.obj = result;
						message.arg1 = item;
						message.arg2 = Integer.valueOf(type);
						message.what = 117;
						mHandler.sendMessage(message);
					}

					@Override
					public void FailReturn(String result) {
						// The failure message carries only the raw result under what 118, with no
						// position.
						Message message = mHandler.obtainMessage();
						message.obj = result;
						message.what = 118;
						mHandler.sendMessage(message);
					}
				});
	}
}
