/*
 * Fills a list of personal orders, inflating one row per order with the buyer name, total, date
 * and status text, its detail items as OrderLayout children, and a row of buttons built from the
 * order's btn_list. Each button's click is dispatched on its numeric id: some open payment or
 * merchant screens, one opens a dial dialog, and two post an encrypted request. Order completion
 * and refund audit share one pattern: build JSON with the user's token, encrypt it, post it with
 * the session id and IV, then decrypt the reply and, on status 1, toast and call the owning
 * fragment's refresh().
 */
package com.dradario.hzd.views.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dradario.hzd.HzdApplication;
import com.dradario.hzd.R;
import com.dradario.hzd.activity.MerchantHomeActivity;
import com.dradario.hzd.activity.SelectPaymentActivity;
import com.dradario.hzd.fragment.MyAllOrdersFragment;
import com.dradario.hzd.models.OrderButton;
import com.dradario.hzd.models.PersonalOrderEntity;
import com.dradario.hzd.utils.DialogUtil;
import com.dradario.hzd.utils.HttpRequest;
import com.dradario.hzd.utils.LogUtil;
import com.dradario.hzd.utils.PublicUtils;
import com.dradario.hzd.utils.StringUtils;
import com.dradario.hzd.utils.http.ClientEncryptionPolicy;
import com.dradario.hzd.views.widgets.OrderLayout;

import in.srain.cube.request.FailData;
import in.srain.cube.request.JsonData;
import in.srain.cube.request.RequestJsonHandler;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MyAllOrderAdapter extends BaseAdapter {
	/**
	 * Held by reference, not copied, so getCount and getView always read whatever the caller's
	 * list holds at that moment.
	 */
	private ArrayList<PersonalOrderEntity> entities = null;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Owning fragment; its refresh() is called after a completion or refund audit returns status
	 * 1.
	 */
	private MyAllOrdersFragment myfragment;

	public MyAllOrderAdapter(Context context, ArrayList<PersonalOrderEntity> entities,MyAllOrdersFragment myfragment) {
		this.context = context;
		this.entities = entities;
		this.myfragment=myfragment;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return entities.size();
	}

	@Override
	public Object getItem(int i) {
		return entities.get(i);
	}

	@Override
	public long getItemId(int i) {
		// The position doubles as the id, so an id follows the row slot rather than the order.
		return i;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup viewGroup) {
		final PersonalOrderEntity entity = entities.get(position);
		final String status = entity.getStatus();

		// A new row is inflated on every call, so addorders_ll and add_button_ll start with only
		// their layout's own children and the views added below are never duplicated.
		View view = inflater.inflate(R.layout.item_one_orders, null);

		LinearLayout addorders_ll = (LinearLayout) view.findViewById(R.id.addorders_ll);
		TextView shop_name_tv = (TextView) view.findViewById(R.id.shop_name_tv);
		TextView goods_type_tv = (TextView) view.findViewById(R.id.goods_type_tv);
		TextView goods_money_total_tv = (TextView) view.findViewById(R.id.goods_money_total_tv);
		TextView order_data_tv = (TextView) view.findViewById(R.id.order_data_tv);

		LinearLayout add_button_ll = (LinearLayout) view.findViewById(R.id.add_button_ll);

		// 显示售后信息
		TextView moneyback_reason_tv = (TextView) view.findViewById(R.id.moneyback_reason_tv);
		LinearLayout show_moneybakc_reason_ll = (LinearLayout) view.findViewById(R.id.show_moneybakc_reason_ll);

		// A refund_apply_status of -1 means no refund request; any other value reveals the reason
		// block.
		if(entity.getRefund_apply_status()!=-1){
			// 有售后信息
			show_moneybakc_reason_ll.setVisibility(View.VISIBLE);
			moneyback_reason_tv.setText(entity.getRefund_reason());
		}

		// The buyer's name goes into the view named for the shop name; MyClosedAdapter puts the
		// store name there instead.
		shop_name_tv.setText(entity.getBuyer_name());
		goods_money_total_tv.setText(entity.getTotal());
		order_data_tv.setText(entity.getOrder_date());

		StringUtils.type_to_word(goods_type_tv,status,entity.getRefund_apply_status(),1);
		// 添加按钮区域
		addButtonAndAction(entity,add_button_ll,position);


		ArrayList<PersonalOrderEntity.SmallEntity> detail_list = entity.getDetail_list();

		// One OrderLayout per detail item, appended in list order; an empty detail_list leaves the
		// item area empty.
		for (int i = 0; i < detail_list.size(); i++) {
			PersonalOrderEntity.SmallEntity smallEntity = detail_list.get(i);
			OrderLayout orderLayout = new OrderLayout(context, smallEntity);
			addorders_ll.addView(orderLayout);
		}

		return view;
	}



	// 添加按钮及按钮事件方法
	public void addButtonAndAction(final PersonalOrderEntity entity, LinearLayout add_button_ll,final int position){
		// Builds one button per btn_list entry, in list order; an empty list leaves the button row
		// empty.
		for (int j=0;j<entity.getBtn_list().size();j++){
			final OrderButton orderButton=entity.getBtn_list().get(j);
			LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			// Margin and padding are scaled by HzdApplication.sScale; with sScale 2.0 the right
			// margin of 10 becomes 20 pixels and the padding becomes 16 by 10.
			lp.setMargins(0,0, (int) (10*HzdApplication.sScale),0);

			Button button=new Button(context);
			button.setText(orderButton.getName());
			button.setBackgroundResource(R.drawable.shape_smallcorner_yellow_button);
			button.setPadding((int) (8*HzdApplication.sScale), (int) (5*HzdApplication.sScale), (int) (8*HzdApplication.sScale), (int) (5*HzdApplication.sScale));
			button.setTextColor(Color.parseColor("#FFFFFF"));
			button.setLayoutParams(lp);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Dispatch goes by the OrderButton id, not its displayed name, so a changed
					// label keeps the same action.
					if(orderButton.getId()==1){
					}else if(orderButton.getId()==2){

					}else if(orderButton.getId()==3){

					}else if (orderButton.getId()==4){
						// 支付
						Intent intent = new Intent(context, SelectPaymentActivity.class);
						// The order total, number and id travel to SelectPaymentActivity under
						// these extra keys.
						intent.putExtra("moneyTotal", entity.getTotal());
						intent.putExtra("order_no", entity.getOrder_no());
						intent.putExtra("order_id", entity.getOrder_id());
						context.startActivity(intent);
					}else if(orderButton.getId()==5){

					}else if (orderButton.getId()==6) {

					}else if(orderButton.getId()==7){
						// Opens the merchant home for the logged-in user's own store id, not one
						// taken from the order, with status 1.
						context.startActivity(new Intent(context, MerchantHomeActivity.class)
								.putExtra("store_id", HzdApplication.getInstance().getUsers().getStore_id())
								.putExtra("status", 1));
					}else if(orderButton.getId()==8){
						// 完成订单
						completeOrders(entity.getOrder_id(),position);
					}else if(orderButton.getId()==9){
						// 联系电话
						showCallDialog(context,orderButton.getAttr().getValue());
					}else if(orderButton.getId()==12){
						// 同意售后
						 moneyBackDO(entity.getOrder_id(), HzdApplication.getInstance().getUsers().getStore_id(),1,"");
					}else if(orderButton.getId()==13){
						// 不同意售后

						DialogUtil.showUnMoneyBackEditDialog(context, new DialogUtil.DialogStringBack() {
							@Override
							public void clickOK(String noagreeRefundReason) {
								// Rejection sends agree_type 0 with the reason typed into the
								// dialog; id 12 sends 1 with an empty reason, which moneyBackDO
								// leaves out of the payload.
								moneyBackDO(entity.getOrder_id(), HzdApplication.getInstance().getUsers().getStore_id(), 0, noagreeRefundReason);
							}
							@Override
							public void clickNO(String noagreeRefundReason) {
							}
						});
					}
				}
			});
			add_button_ll.addView(button);
		}
	}

	// 售后处理
	private void moneyBackDO(Integer order_id,String shop_id,int agree_type,String noagreeRefundReason) {
		// Posts a refund decision for the order and shop; only when agree_type is 0 is
		// noagreeRefundReason added. The JSON is encrypted, URL-encoded as UTF-8 and sent as data
		// together with the session id and the IV.
		Map<String, Object> map = new HashMap<String, Object>();
		JSONObject json = new JSONObject();
		try {
			json.put("target_api", "http://203.0.113.10:8084/e/v/order/refundAudit");
			json.put("token", HzdApplication.getInstance().getUsers().getToken());
			json.put("order_id", order_id);
			json.put("shop_id", shop_id);
			json.put("agree_type", agree_type);
			if(agree_type==0){
				json.put("noagreeRefundReason", noagreeRefundReason);
			}

			// If encryption or encoding throws, the catch only logs it and the post below still
			// runs with whatever the map holds by then.
			String edata = URLEncoder.encode(ClientEncryptionPolicy.getInstance().encrypt(json), "utf-8");
			map.put("security_session_id", HzdApplication.getSession_id());
			map.put("iv", ClientEncryptionPolicy.getInstance().getIV());
			map.put("data", edata);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The target_api in the payload and the posted URL name the same endpoint.
		HttpRequest.post(map, "http://203.0.113.10:8084/e/v/order/refundAudit", new RequestJsonHandler() {
			@Override
			public void onRequestFinish(JsonData jsonData) {
				try {
					// The reply is itself encrypted: its data field is decrypted with the iv
					// returned alongside it, then parsed as JSON carrying a status field.
					String data = ClientEncryptionPolicy.getInstance().decrypt(jsonData.optString("data"), jsonData.optString("iv"));
					JSONObject responseJson = new JSONObject(data);
					// "data" may be missing; status 1 still shows the toast and refreshes.
					JSONObject dataJson = responseJson.optJSONObject("data");

					LogUtil.e("ME", responseJson.toString() + "完成订单");

					if (PublicUtils.shakeHandCheck(responseJson.getInt("status"))) {
					}
					// Only status 1 counts as success; any other status shows the text field from
					// the reply's data object.
					if (responseJson.getInt("status") == 1) {
						Toast.makeText(context, "操作成功!", Toast.LENGTH_LONG).show();
						myfragment.refresh();
					} else {
						Toast.makeText(context, dataJson.getString("text"), Toast.LENGTH_LONG).show();
					}

				} catch (Exception e) {
					// Decryption, parsing or field lookup errors end here and are only logged, so
					// the user sees no message.
					e.printStackTrace();
				}
			}

			@Override
			public void onRequestFail(FailData failData) {
				super.onRequestFail(failData);
				// Transport failures show the generic server-error string and log the error type.
				Toast.makeText(context, context.getResources().getString(R.string.server_error_please_aggin_later),
						Toast.LENGTH_LONG).show();
				Log.e("result", failData.getErrorType() + "失败");
			}
		});
	}


	// 显示联系电话
	public void showCallDialog(Context context, final String phoneNO) {
		// The context must be an Activity, since its inflater is taken by casting.
		View layout = ((Activity) context).getLayoutInflater().inflate(R.layout.dialog_call, null);
		TextView call_cancel_tv = (TextView) layout.findViewById(R.id.call_cancel_tv);
		TextView call_commit_tv = (TextView) layout.findViewById(R.id.call_commit_tv);

		// show() builds and displays the dialog at once; the returned dialog is kept so both
		// buttons can dismiss it.
		final AlertDialog show = new AlertDialog.Builder(context).setView(layout).show();
		show.setCancelable(true);

		call_commit_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 实现其打电话功能
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNO));
				// ACTION_DIAL opens the dialer with the number filled in rather than placing the
				// call itself.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				show.dismiss();
			}
		});
		call_cancel_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 取消
				show.dismiss();
			}
		});

	}

	/**
	 * 完成订单
	 */
	private void completeOrders(Integer order_id, int position) {
		// Marks the order complete by posting only its id and the user's token, then follows the
		// same encrypt, post, decrypt and status-1 refresh steps as moneyBackDO.
		Map<String, Object> map = new HashMap<String, Object>();
		JSONObject json = new JSONObject();
		try {
			json.put("target_api", "http://203.0.113.10:8084/e/v/personal/smgr/order/go");
			json.put("token", HzdApplication.getInstance().getUsers().getToken());
			json.put("order_id", order_id);

			String edata = URLEncoder.encode(ClientEncryptionPolicy.getInstance().encrypt(json), "utf-8");
			map.put("security_session_id", HzdApplication.getSession_id());
			map.put("iv", ClientEncryptionPolicy.getInstance().getIV());
			map.put("data", edata);
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpRequest.post(map,"http://203.0.113.10:8084/e/v/personal/smgr/order/go", new RequestJsonHandler() {
			@Override
			public void onRequestFinish(JsonData jsonData) {
				try {
					String data = ClientEncryptionPolicy.getInstance().decrypt(jsonData.optString("data"), jsonData.optString("iv"));
					JSONObject responseJson = new JSONObject(data);
					// optJSONObject yields null when the reply has no data object.
					JSONObject dataJson = responseJson.optJSONObject("data");

					LogUtil.e("ME", responseJson.toString() + "完成订单");

					if (PublicUtils.shakeHandCheck(responseJson.getInt("status"))) {
					}
					if (responseJson.getInt("status") == 1) {
						Toast.makeText(context, "操作成功!", Toast.LENGTH_LONG).show();
						myfragment.refresh();
					} else {
						Toast.makeText(context, dataJson.getString("text"), Toast.LENGTH_LONG).show();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onRequestFail(FailData failData) {
				super.onRequestFail(failData);
				Toast.makeText(context, context.getResources().getString(R.string.server_error_please_aggin_later),
						Toast.LENGTH_LONG).show();
				Log.e("result", failData.getErrorType() + "失败");
			}
		});
	}



}
