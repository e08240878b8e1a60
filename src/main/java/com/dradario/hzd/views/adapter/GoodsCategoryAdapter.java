/*
 * Lists goods categories, each row with rename and delete actions. Delete calls
 * deleteGoodsCategory at once. Rename opens AlertGoodsCategoryDialog, which checks the new name,
 * dismisses itself and calls alertGoodsCategory. Both requests build, encrypt and post their
 * payload the same way, then pass the raw response to the constructor's Handler with a what code
 * per operation and outcome. On success they also pass the row position. The adapter never changes
 * goodsCategories itself.
 */
package com.dradario.hzd.views.adapter;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dradario.hzd.HzdApplication;
import com.dradario.hzd.R;
import com.dradario.hzd.models.GoodsCategory;
import com.dradario.hzd.utils.HttpReturn;
import com.dradario.hzd.utils.HttpUtil;
import com.dradario.hzd.utils.LogUtil;
import com.dradario.hzd.utils.http.ClientEncryptionPolicy;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class GoodsCategoryAdapter extends BaseAdapter {
	private ArrayList<GoodsCategory> goodsCategories;
	private LayoutInflater inflater;
	private Context context;
	private Handler mHandler;

	public GoodsCategoryAdapter(Context context,
			ArrayList<GoodsCategory> goodsCategories, Handler mHandler) {
		super();
		this.context = context;
		this.goodsCategories = goodsCategories;
		this.mHandler = mHandler;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return goodsCategories.size();
	}

	@Override
	public Object getItem(int position) {
		return goodsCategories.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final GoodsCategory goodsCategory = goodsCategories.get(position);
		// A fresh row is inflated on every call and convertView is ignored, so each row's
		// listeners only ever see this category.
		View view = inflater.inflate(R.layout.item_goods_category, null);
		TextView category_name_tv = (TextView) view
				.findViewById(R.id.category_name_tv);
		TextView category_alter_tv = (TextView) view
				.findViewById(R.id.category_alter_tv);
		TextView category_delete_tv = (TextView) view
				.findViewById(R.id.category_delete_tv);
		category_name_tv.setText(goodsCategory.getName());
		category_alter_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AlertGoodsCategoryDialog alertGoodsCategoryDialog = new AlertGoodsCategoryDialog(
						context, goodsCategory, position);
				alertGoodsCategoryDialog.show();
			}
		});
		// Deleting has no confirmation step; a tap posts the request at once, with the id
		// converted to a String.
		category_delete_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				deleteGoodsCategory(position,
						String.valueOf(goodsCategory.getCategory_id()));
			}
		});
		return view;
	}

	/**
	 * 删除分类
	 */
	public void deleteGoodsCategory(final int item, String category_id) {
		// The payload carries target_api, category_id and the user's token. It is encrypted,
		// URL-encoded as UTF-8 and posted with the session id and IV. An exception while building
		// it is only printed, and the request still goes out with whatever map entries were
		// already put.
		HashMap<String, String> map = new HashMap<String, String>();
		JSONObject json = new JSONObject();
		try {
			json.put("target_api", "http://203.0.113.10:8084/e/v/personal/smgr/s_category_delete");
			json.put("category_id", category_id);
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
		HttpUtil.PostRequest("http://203.0.113.10:8084/e/v/personal/smgr/s_category_delete", map, null,
				new HttpReturn() {

					@Override
					public void SuccessReturn(String result) {
						LogUtil.e("ME", result);
						// Success is sent as what 111 with the row in arg1. Failure is sent as
						// what 110 without a position. Both carry the raw result in obj.
						Message message = mHandler.obtainMessage();
						message.what = 111;
						message.arg1 = item;
						message.obj = result;
						mHandler.sendMessage(message);
					}

					@Override
					public void FailReturn(String result) {
						LogUtil.e("ME", result);
						Message message = mHandler.obtainMessage();
						message.what = 110;
						message.obj = result;
						mHandler.sendMessage(message);
					}
				});
	}

	/**
	 * 修改分类
	 */
	public void alertGoodsCategory(String Category_name, String category_id,
			final int positon) {
		// Uses the same pipeline as deleteGoodsCategory, with the new name added to the payload.
		HashMap<String, String> map = new HashMap<String, String>();
		JSONObject json = new JSONObject();
		try {
			json.put("target_api", "http://203.0.113.10:8084/e/v/personal/smgr/s_category_edit");
			json.put("name", Category_name);
			json.put("category_id", category_id);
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
		HttpUtil.PostRequest("http://203.0.113.10:8084/e/v/personal/smgr/s_category_edit", map, null,
				new HttpReturn() {

					@Override
					public void SuccessReturn(String result) {

						LogUtil.e("ME", result);
						// Success is sent as what 107 with the position in arg1. Failure is sent
						// as what 108 with only the result.
						Message message = mHandler.obtainMessage();
						message.what = 107;
						message.obj = result;
						message.arg1 = positon;
						mHandler.sendMessage(message);

					}

					@Override
					public void FailReturn(String result) {
						LogUtil.e("ME", result);
						Message message = mHandler.obtainMessage();
						message.what = 108;
						message.obj = result;
						mHandler.sendMessage(message);
					}
				});
	}

	/**
	 * 修改分类dialog
	 */
	public class AlertGoodsCategoryDialog extends Dialog {
		/**
		 * These hold the category being renamed and its row; they are passed on to
		 * alertGoodsCategory when the user confirms.
		 */
		Context context;
		GoodsCategory goodsCategory;
		int position;

		public AlertGoodsCategoryDialog(Context context,
				GoodsCategory goodsCategory, int position) {
			super(context, R.style.loadingDialogStyle);
			this.context = context;
			this.goodsCategory = goodsCategory;
			this.position = position;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			View layout = LayoutInflater.from(context).inflate(
					R.layout.dialog_addgoodscategory, null);
			setContentView(layout);
			final EditText alert_goods_category_et = (EditText) layout
					.findViewById(R.id.add_goods_category_et);
			Button add_goods_category_bt = (Button) layout
					.findViewById(R.id.add_goods_category_bt);
			// The field starts with the current name, so unchanged text resubmits the same name.
			alert_goods_category_et.setText(goodsCategory.getName());
			add_goods_category_bt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					String alert_goods_category = alert_goods_category_et
							.getText().toString().trim();
					// Because of trim(), a name made only of spaces counts as empty and is
					// rejected with a toast.
					if (alert_goods_category == null
							|| alert_goods_category.equals("")) {
						Toast.makeText(context, "分类名称不能为空", Toast.LENGTH_SHORT)
								.show();
					} else {
						// The dialog closes before the request; the result comes back only through
						// the adapter's Handler, tagged with this dialog's position.
						dismiss();
						alertGoodsCategory(
								alert_goods_category,
								String.valueOf(goodsCategory.getCategory_id()),
								position);
					}
				}
			});
			Window dialogWindow = getWindow();
			WindowManager m = dialogWindow.getWindowManager();
			Display d = m.getDefaultDisplay();
			WindowManager.LayoutParams p = getWindow().getAttributes();
			dialogWindow.setGravity(Gravity.CENTER);
			// The integer division runs before the multiplication. A 1920-pixel-high display gives
			// 1920/16 = 120, times 5 = 600 pixels. A 1080-pixel width gives 1080/6 = 180, times 5
			// = 900 pixels.
			p.height = d.getHeight() / 16 * 5;
			p.width = d.getWidth() / 6 * 5;
			dialogWindow.setAttributes(p);
			// A tap outside closes the dialog and sends nothing.
			setCanceledOnTouchOutside(true);
		}
	}
}
