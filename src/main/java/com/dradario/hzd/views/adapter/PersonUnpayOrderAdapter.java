/*
 * Lists a user's orders, one row per PersonalOrderEntity, and turns each order's server-sent
 * button list into clickable actions. getView builds the row, and addButtonAndAction attaches one
 * button per entry, with the button's numeric id choosing its action. cancelOrders sends an
 * encrypted cancel request. When the cancel succeeds, the matching entity is removed from the
 * entities list and the adapter redraws. The list passed to the constructor is held by reference
 * and changed in place, so the caller sees the removal too.
 */
package com.dradario.hzd.views.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import com.dradario.hzd.activity.OrderAddCommentActivity;
import com.dradario.hzd.activity.SelectPaymentActivity;
import com.dradario.hzd.models.OrderButton;
import com.dradario.hzd.models.PersonalOrderEntity;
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

//个人模块 ：未支付订单
public class PersonUnpayOrderAdapter extends BaseAdapter
{

	private Context context;
	/**
	 * The caller's own list: cancelOrders removes entries from it directly.
	 */
	private ArrayList<PersonalOrderEntity> entities;
	private LayoutInflater inflater;

	public PersonUnpayOrderAdapter(Context context, ArrayList<PersonalOrderEntity> entities)
	{
		this.context = context;
		this.entities = entities;
		inflater = LayoutInflater.from(context);
	}


	@Override
	public int getCount()
	{
		return entities.size();
	}

	@Override
	public Object getItem(int position)
	{
		return entities.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup)
	{
		final PersonalOrderEntity entity = entities.get(position);
		final String  status = entity.getStatus();
		int refund_apply_status = entity.getRefund_apply_status();
		// A fresh row is inflated on every call and convertView is not reused, which is why the
		// detail and button containers below can be appended to without first being cleared.
		convertView = inflater.inflate(R.layout.item_one_orders, null);
		LinearLayout addorders_ll = (LinearLayout) convertView.findViewById(R.id.addorders_ll);
		TextView shop_name_tv = (TextView) convertView.findViewById(R.id.shop_name_tv);
		final TextView goods_type_tv = (TextView) convertView.findViewById(R.id.goods_type_tv);
		TextView goods_money_total_tv = (TextView) convertView.findViewById(R.id.goods_money_total_tv);
		TextView order_data_tv = (TextView) convertView.findViewById(R.id.order_data_tv);
		LinearLayout add_button_ll = (LinearLayout) convertView.findViewById(R.id.add_button_ll);
		TextView moneyback_reason_tv = (TextView) convertView.findViewById(R.id.moneyback_reason_tv);
		LinearLayout show_moneybakc_reason_ll = (LinearLayout) convertView.findViewById(R.id.show_moneybakc_reason_ll);
		// -1 marks an order with no refund request; any other value shows the refund reason block,
		// which otherwise keeps the visibility set in the layout.
		if (entity.getRefund_apply_status() != -1) {
			show_moneybakc_reason_ll.setVisibility(View.VISIBLE);
			moneyback_reason_tv.setText(entity.getRefund_reason());
		}

		order_data_tv.setText(entity.getOrder_date());
		// StringUtils.type_to_word writes the status text straight into goods_type_tv, working
		// from the order status and the refund status.
		StringUtils.type_to_word(goods_type_tv, status, refund_apply_status, 0);

		addButtonAndAction(entity, add_button_ll, position);
		shop_name_tv.setText(entity.getStore_name());
		goods_money_total_tv.setText(entity.getTotal());
		ArrayList<PersonalOrderEntity.SmallEntity> detail_list = entity.getDetail_list();
		// Each detail entry becomes its own OrderLayout child, so an order with three items gets
		// three stacked rows.
		for (int i = 0; i < detail_list.size(); i++)
		{
			final PersonalOrderEntity.SmallEntity smallEntity = detail_list.get(i);
			OrderLayout orderLayout = new OrderLayout(context,smallEntity);
			addorders_ll.addView(orderLayout);
		}
		return convertView;
	}

	//添加按钮并设置事件
	public void addButtonAndAction(final PersonalOrderEntity entity, LinearLayout add_button_ll, final int position) {
		// The buttons come from each order's btn_list, so rows may differ; an empty list leaves
		// the row with no buttons.
		for(int j=0;j<entity.getBtn_list().size();j++)
		{
			final OrderButton orderButton = (OrderButton) entity.getBtn_list().get(j);
			Button button = new Button(context);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// Sizes are multiplied by HzdApplication.sScale; with a scale of 2.0 the right margin
			// is 20 px and the padding is 16 px horizontally and 10 px vertically.
			lp.setMargins(0, 0, (int) (10 * HzdApplication.sScale), 0);
			button.setBackgroundResource(R.drawable.shape_smallcorner_yellow_button);
			button.setPadding((int) (8*HzdApplication.sScale),(int)(5*HzdApplication.sScale),(int)(8*HzdApplication.sScale),(int)(5*HzdApplication.sScale));
			button.setTextColor(Color.parseColor("#FFFFFF"));
			button.setLayoutParams(lp);
			button.setText(orderButton.getName());
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The button id, not its label, picks the action: 2 cancels, 4 opens payment,
					// 6 opens commenting, 7 opens the merchant page, and 11 and 14 only show a
					// toast.
					if(orderButton.getId()==1)
					{

					}
					else if(orderButton.getId()==2)
					{
						// The position is the one captured when the row was bound; on success
						// cancelOrders removes the entry whose order id matches.
						cancelOrders(String.valueOf(entity.getOrder_id()),position);
					}
					else if(orderButton.getId()==3)
					{

					}
					else if(orderButton.getId()==4)
					{
						Intent intent = new Intent(context, SelectPaymentActivity.class);
						// SelectPaymentActivity gets the total, order number and order id as they
						// are on the entity; for id 6 below, order_id is sent as a String instead.
						intent.putExtra("moneyTotal", entity.getTotal());
						intent.putExtra("order_no", entity.getOrder_no());
						intent.putExtra("order_id", entity.getOrder_id());
						context.startActivity(intent);
					}
					else if(orderButton.getId()==5)
					{

					}
					else if(orderButton.getId()==6)
					{
						Intent intent = new Intent(context, OrderAddCommentActivity.class);
						intent.putExtra("order_id", entity.getOrder_id() + "");
						intent.putExtra("store_id", entity.getShop_id());
						context.startActivity(intent);
					}
					else if(orderButton.getId()==7)
					{
						// Here store_id is sent as a String and status as the int 1.
						context.startActivity(new Intent(context, MerchantHomeActivity.class).putExtra("store_id", entity.getShop_id() + "").putExtra("status", 1));
					}
					else if(orderButton.getId()==11)
					{
						Toast.makeText(context, "申请退款", Toast.LENGTH_SHORT).show();
					}
					else if(orderButton.getId()==14)
					{
						Toast.makeText(context, "后台介入", Toast.LENGTH_SHORT).show();
					}
				}
			});
			add_button_ll.addView(button);
		}
	}

	//取消订单
	private void cancelOrders(final String order_id, final int position) {
		// The request body is a JSON object encrypted by ClientEncryptionPolicy and URL-encoded.
		// It is sent as the data field, together with the session id and the IV used for
		// encryption.
		Map<String, Object> map = new HashMap<>();
		JSONObject json = new JSONObject();
		String encryptedData;
		try {
			// The endpoint is repeated inside the encrypted payload under target_api, and the
			// user's token travels inside the payload rather than as a plain form field.
			json.put("target_api", "http://203.0.113.10:8084/e/v/order/cancel");
			json.put("token", HzdApplication.getInstance().getUsers().getToken());
			json.put("order_id",order_id);
			encryptedData = ClientEncryptionPolicy.getInstance().encrypt(json);
			encryptedData = URLEncoder.encode(encryptedData, "utf-8");
			map.put("security_session_id", HzdApplication.getSession_id());
			map.put("iv", ClientEncryptionPolicy.getInstance().getIV());
			map.put("data", encryptedData);
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpRequest.post(map, "http://203.0.113.10:8084/e/v/order/cancel", new RequestJsonHandler() {
			@Override
			public void onRequestFinish(JsonData jsonData) {
				try {
					// The response is decrypted with the data and iv fields it carries; a
					// decryption or JSON parse failure lands in the catch below and shows the
					// generic server-error toast.
					String data = ClientEncryptionPolicy.getInstance().decrypt(jsonData.optString("data"), jsonData.optString("iv"));
					JSONObject result = new JSONObject(data);
					// "data" may be missing on success; the row is still removed.
					JSONObject jsonDataData = result.optJSONObject("data");
					LogUtil.e("ME", result.toString() + "取消订单");
					if (PublicUtils.shakeHandCheck(result.getInt("status"))) {

					}
					// Status 1 means cancelled; any other status shows the text field from the
					// decrypted data object.
					if (result.getInt("status") == 1) {
						Toast.makeText(context, "操作成功!", Toast.LENGTH_LONG).show();
						 // This removes the entry with the cancelled order id, wherever it now sits.
						 PersonalOrderEntity.remove(entities, order_id);
						// notifyDataSetChanged makes the list call getCount and getView again, so
						// the removed order's row disappears.
						PersonUnpayOrderAdapter.this.notifyDataSetChanged();
					} else {
						Toast.makeText(context,jsonDataData.getString("text"),Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(context, context.getResources().getString(R.string.server_error_please_aggin_later), Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onRequestFail(FailData failData) {
				super.onRequestFail(failData);
				// A request failure only informs the user and logs the error type; the list is
				// left unchanged.
				Toast.makeText(context, context.getResources().getString(R.string.server_error_please_aggin_later), Toast.LENGTH_LONG).show();
				Log.i("result", failData.getErrorType() + "失败");
			}
		});
	}


}
