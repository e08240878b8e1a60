/*
 * Shows a person's orders as list rows and runs the actions offered on each order. Each row shows
 * the store, a status word, the total, the date, an optional refund reason, one OrderLayout per
 * detail item, and one button per entry in the order's button list. A click is dispatched on the
 * button id: it dials a number, opens the payment, comment or merchant screen, or sends one of
 * several server requests. Every request builds a JSON body holding the endpoint, the user token
 * and the order fields, encrypts it with ClientEncryptionPolicy, URL-encodes it, and posts it with
 * the session id and IV. The reply is decrypted with the IV it carries. A status of 1 either
 * refreshes the owning fragment or removes the order from the list and redraws; any other status
 * toasts the server's text.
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
import com.dradario.hzd.activity.CommitServerActivity;
import com.dradario.hzd.activity.HuodongPastListActivity;
import com.dradario.hzd.activity.MerchantHomeActivity;
import com.dradario.hzd.activity.OrderAddCommentActivity;
import com.dradario.hzd.activity.SelectPaymentActivity;
import com.dradario.hzd.fragment.PersonalUnServerOrdersFragment;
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

/**
 * Reads every row from the list it is given and writes back to that list only when an order
 * completes.
 */
public class  PersonUnServerOrderAdapter extends BaseAdapter {

	/**
	 * The fragment whose refresh() reloads the list after a successful refund-help, refund or
	 * cancel request.
	 */
	private PersonalUnServerOrdersFragment myFragment;
	/**
	 * Held by reference from the constructor. getCount, getItem and getView all index into it, and
	 * the completion callbacks hand it to PersonalOrderEntity.remove.
	 */
	private ArrayList<PersonalOrderEntity> entities;
	/**
	 * Used to inflate rows, build buttons, start activities and show toasts. showCallDialog casts
	 * it to Activity, so a button with id 1 needs an Activity context here, or the cast throws
	 * ClassCastException.
	 */
	private Context context;
	private LayoutInflater inflater;

	public PersonUnServerOrderAdapter(Context context, ArrayList<PersonalOrderEntity> entities, PersonalUnServerOrdersFragment myFragment) {
		this.context = context;
		this.entities = entities;
		this.myFragment = myFragment;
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
		// The id is just the position, so it does not follow an order once rows are removed.
		return i;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup viewGroup) {
		final PersonalOrderEntity entity = entities.get(position);
		String status = entity.getStatus();
		// A fresh row is inflated on every call and convertView is ignored. This keeps
		// addorders_ll and add_button_ll empty before the loops below append to them; a reused row
		// would still hold the previous order's items and buttons.
		convertView = inflater.inflate(R.layout.item_one_orders,null);
		LinearLayout addorders_ll = (LinearLayout) convertView.findViewById(R.id.addorders_ll);
		TextView shop_name_tv = (TextView)convertView.findViewById(R.id.shop_name_tv);
		TextView goods_type_tv = (TextView)convertView.findViewById(R.id.goods_type_tv);
		TextView goods_money_total_tv = (TextView)convertView.findViewById(R.id.goods_money_total_tv);
		TextView order_data_tv = (TextView)convertView.findViewById(R.id.order_data_tv);
		LinearLayout add_button_ll = (LinearLayout) convertView.findViewById(R.id.add_button_ll);
		TextView moneyback_reason_tv = (TextView) convertView.findViewById(R.id.moneyback_reason_tv);
		LinearLayout show_moneybakc_reason_ll = (LinearLayout) convertView.findViewById(R.id.show_moneybakc_reason_ll);
		// Any refund status other than -1 shows the refund-reason block. With -1 the block keeps
		// whatever visibility the layout gives it.
		if (entity.getRefund_apply_status() != -1){
			show_moneybakc_reason_ll.setVisibility(View.VISIBLE);
			moneyback_reason_tv.setText(entity.getRefund_reason());
		}
		order_data_tv.setText(entity.getOrder_date());
		// Writes the status word into goods_type_tv from the order status and the refund status.
		StringUtils.type_to_word(goods_type_tv,status,entity.getRefund_apply_status(),0);
		addButtonAndAction(entity, add_button_ll, position);
		shop_name_tv.setText(entity.getStore_name());
		goods_money_total_tv.setText(entity.getTotal());
		ArrayList<PersonalOrderEntity.SmallEntity> detail_list = entity.getDetail_list();
		// Adds one OrderLayout per detail item, in list order. A null detail list would throw
		// here.
		for (int i = 0 ; i < detail_list.size() ; i ++){
			PersonalOrderEntity.SmallEntity smallEntity = detail_list.get(i);
			OrderLayout orderLayout = new OrderLayout(context, smallEntity);
			addorders_ll.addView(orderLayout);
		}
		return convertView;
	}

	/**
	 * Appends one styled button per OrderButton, left to right in list order. Each click handler
	 * captures the entity and position of this row.
	 */
	public void addButtonAndAction(final PersonalOrderEntity entity, LinearLayout add_button_ll, final int position) {
		for (int j = 0; j < entity.getBtn_list().size(); j++) {
			final OrderButton orderButton = entity.getBtn_list().get(j);
			Button button = new Button(context);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			// Sizes are scaled by HzdApplication.sScale and truncated by the int cast. With sScale
			// 1.5 the right margin is 15 px.
			lp.setMargins(0,0, (int)(10*HzdApplication.sScale),0);
			button.setBackgroundResource(R.drawable.shape_smallcorner_yellow_button);
			// With sScale 1.5 this gives 12 px padding left and right, and 7 px top and bottom,
			// since 7.5 is truncated.
			button.setPadding((int)(8* HzdApplication.sScale), (int)(5*HzdApplication.sScale), (int)(8*HzdApplication.sScale), (int)(5*HzdApplication.sScale));
			button.setTextColor(Color.parseColor("#FFFFFF"));
			button.setLayoutParams(lp);
			button.setText(orderButton.getName());
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The button id alone picks the action. An id without a matching branch makes
					// the click do nothing.
					if (orderButton.getId() == 1) {
						// Id 1 takes the phone number from the button's attribute value, not from
						// the order.
						showCallDialog(context, orderButton.getAttr().getValue());
					} else if (orderButton.getId() == 2) {
						cancelOrders(String.valueOf(entity.getOrder_id()), position);
					}  else if (orderButton.getId() == 3) {

					}  else if (orderButton.getId() == 4) {
						// Id 4 hands the payment screen the order's total, order number and order
						// id.
						Intent intent = new Intent(context, SelectPaymentActivity.class);
						intent.putExtra("moneyTotal", entity.getTotal());
						intent.putExtra("order_no", entity.getOrder_no());
						intent.putExtra("order_id", entity.getOrder_id());
						context.startActivity(intent);
					} else if (orderButton.getId() == 5) {
						// Id 5 completes the order. The ids are turned into strings by
						// concatenating them with an empty string.
						completeOrders(entity.getOrder_id()+"", entity.getShop_id()+"",position);
					} else if (orderButton.getId() == 6) {
						Intent intent = new Intent(context, OrderAddCommentActivity.class);
						intent.putExtra("order_id", entity.getOrder_id()+"");
						intent.putExtra("store_id",entity.getShop_id());
						context.startActivity(intent);
					} else if (orderButton.getId() == 7) {
						// Id 7 opens the merchant page with the shop id as a string and a fixed
						// status of 1.
						context.startActivity(new Intent(context, MerchantHomeActivity.class).putExtra("store_id", entity.getShop_id()+"").putExtra("status",1));
					} else if (orderButton.getId() == 10) {
						completeHuodongOrders(entity.getOrder_id() + "", entity.getShop_id() + "", position);

					} else if (orderButton.getId() == 11) {
						// Id 11 asks for a refund reason. Both dialog callbacks pass the string
						// they receive to applyMoneyBack, so either choice submits a refund
						// request.
						DialogUtil.chooseMoneyBackReasonDialog(context, new DialogUtil.DialogStringBack() {
							@Override
							public void clickOK(String string) {
								applyMoneyBack(entity.getOrder_id()+"",string);
							}

							@Override
							public void clickNO(String str) {
								applyMoneyBack(entity.getOrder_id()+"",str);
							}
						});

					} else if (orderButton.getId() == 14) {
						// Id 14 acts only after confirmation. Confirming opens the dialer with a
						// fixed number and then reports the order through changeOrderStatus;
						// cancelling does nothing.
						DialogUtil.showPublicDialog(context, "确定联系客服吗？", true, new DialogUtil.DialogBack() {
							@Override
							public void clickOK() {
								Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:" + "4000000000"));
								// FLAG_ACTIVITY_NEW_TASK lets startActivity succeed even when the
								// context is not an Activity.
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								context.startActivity(intent);
								changeOrderStatus(entity.getOrder_id()+"",entity.getShop_id()+"");
							}

							@Override
							public void clickNO() {

							}
						});

					}
				}
			});

			add_button_ll.addView(button);
		}
	}

	/**
	 * Sends the order and shop ids to the refund-for-help endpoint. On status 1 it refreshes the
	 * fragment instead of editing the list locally.
	 */
	private void changeOrderStatus(String order_id,String shop_id) {
		Map<String, Object> map = new HashMap<>();
		JSONObject json = new JSONObject();
		try {
			// The encrypted body names the same endpoint that the post goes to.
			json.put("target_api", "http://203.0.113.10:8084/e/v/order/refundForHelp");
			json.put("token", HzdApplication.getInstance().getUsers().getToken());
			json.put("order_id", order_id);
			json.put("shop_id", shop_id);
			// The body is encrypted first and the ciphertext is then URL-encoded as UTF-8. If any
			// step in this try throws, the map stays partly filled or empty, and the post below is
			// still sent.
			String edata1 = URLEncoder.encode(ClientEncryptionPolicy.getInstance().encrypt(json), "utf-8");
			map.put("security_session_id", HzdApplication.getSession_id());
			map.put("iv", ClientEncryptionPolicy.getInstance().getIV());
			map.put("data", edata1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpRequest.post(map, "http://203.0.113.10:8084/e/v/order/refundForHelp", new RequestJsonHandler() {
			@Override
			public void onRequestFinish(JsonData jsonData) {
				try {
					// optString returns an empty string for a missing key. A reply that then fails
					// to decrypt or parse ends in the catch, and the user sees nothing.
					final String data = jsonData.optString("data");
					final String iv = jsonData.optString("iv");
					final String decryptString = ClientEncryptionPolicy.getInstance().decrypt(data, iv);
					JSONObject jSONObject = new JSONObject(decryptString);
					// The data object is read before the status is checked, so a reply with no
					// data object throws and skips even the success branch.
					final JSONObject jsonObjectData = jSONObject.getJSONObject("data");
					LogUtil.e("ME", jSONObject.toString() + "平台介入");
					// Only status 1 counts as success. Any other value shows the server's text
					// from the data object.
					if (jSONObject.getInt("status") == 1) {
						myFragment.refresh();
					} else {
						Toast.makeText(context, jsonObjectData.getString("text"), Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onRequestFail(FailData failData) {
				// A transport failure shows the generic server-error string and logs the error
				// type.
				super.onRequestFail(failData);
				Toast.makeText(context, context.getResources().getString(R.string.server_error_please_aggin_later), Toast.LENGTH_LONG).show();
				Log.i("result",failData.getErrorType() +"失败");
			}
		});
	}

	/**
	 * Submits the chosen refund reason for the order. On status 1 it toasts success and refreshes
	 * the fragment so that the row shows the new refund state.
	 */
	private void applyMoneyBack(String order_id,String refund_reason) {
		Map<String, Object> map = new HashMap<>();
		JSONObject json = new JSONObject();
		try {
			json.put("target_api", "http://203.0.113.10:8084/e/v/order/refundApply");
			json.put("token", HzdApplication.getInstance().getUsers().getToken());
			json.put("order_id", order_id);
			json.put("refund_reason", refund_reason);
			String edata1 = URLEncoder.encode(ClientEncryptionPolicy.getInstance().encrypt(json), "utf-8");
			map.put("security_session_id", HzdApplication.getSession_id());
			map.put("iv", ClientEncryptionPolicy.getInstance().getIV());
			map.put("data", edata1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpRequest.post(map, "http://203.0.113.10:8084/e/v/order/refundApply", new RequestJsonHandler() {
			@Override
			public void onRequestFinish(JsonData jsonData) {
				try {
					final String data = jsonData.optString("data");
					final String iv = jsonData.optString("iv");
					final String decryptString = ClientEncryptionPolicy.getInstance().decrypt(data, iv);
					JSONObject jSONObject = new JSONObject(decryptString);
					final JSONObject jsonObjectData = jSONObject.getJSONObject("data");
					LogUtil.e("ME", jSONObject.toString() + "请求退款");
						if (PublicUtils.shakeHandCheck(jSONObject.getInt("status"))) {
						}
					if (jSONObject.getInt("status") == 1) {
						Toast.makeText(context, "操作成功!", Toast.LENGTH_LONG).show();
						myFragment.refresh();
					} else {
						Toast.makeText(context, jsonObjectData.getString("text"), Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onRequestFail(FailData failData) {
				super.onRequestFail(failData);
				Toast.makeText(context, context.getResources().getString(R.string.server_error_please_aggin_later), Toast.LENGTH_LONG).show();
				Log.i("result",failData.getErrorType() +"失败");
			}
		});
	}

	/**
	 * The context parameter shadows the field, and this method uses only the parameter. The dialog
	 * uses a custom layout with a confirm view and a cancel view.
	 */
	public void showCallDialog(Context context, final String phoneNO) {
		LayoutInflater inflater = ((Activity) context).getLayoutInflater();
		View layout = inflater.inflate(R.layout.dialog_call, null);
		TextView call_cancel_tv = ((TextView) layout.findViewById(R.id.call_cancel_tv));
		TextView call_commit_tv = ((TextView) layout.findViewById(R.id.call_commit_tv));
		// show() returns the dialog, so both click handlers can dismiss the same instance.
		final AlertDialog show = new AlertDialog.Builder(context).setView(layout).show();
		show.setCancelable(true);

		call_commit_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_DIAL opens the dialer with the number filled in but does not place the
				// call itself.
				Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:" + phoneNO));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				show.dismiss();
			}
		});
		call_cancel_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				show.dismiss();
			}
		});
	}

	/**
	 * Cancels the order on the server. On status 1 it toasts success and reloads through the
	 * fragment rather than removing the row here.
	 */
	private void cancelOrders(String order_id, final int position) {
			Map<String, Object> map = new HashMap<>();
			JSONObject json = new JSONObject();
			try {
				json.put("target_api", "http://203.0.113.10:8084/e/v/order/cancel");
				json.put("token", HzdApplication.getInstance().getUsers().getToken());
				json.put("order_id", order_id);
				String edata1 = URLEncoder.encode(ClientEncryptionPolicy.getInstance().encrypt(json), "utf-8");
				map.put("security_session_id", HzdApplication.getSession_id());
				map.put("iv", ClientEncryptionPolicy.getInstance().getIV());
				map.put("data", edata1);
			} catch (Exception e) {
				e.printStackTrace();
			}
			HttpRequest.post(map, "http://203.0.113.10:8084/e/v/order/cancel", new RequestJsonHandler() {
				@Override
				public void onRequestFinish(JsonData jsonData) {
					try {
						final String data = jsonData.optString("data");
						final String iv = jsonData.optString("iv");
						final String decryptString = ClientEncryptionPolicy.getInstance().decrypt(data, iv);
						JSONObject jSONObject = new JSONObject(decryptString);
						final JSONObject jsonObjectData = jSONObject.getJSONObject("data");
						LogUtil.e("ME", jSONObject.toString() + "取消订单");
						if (PublicUtils.shakeHandCheck(jSONObject.getInt("status"))) {
						}
						if (jSONObject.getInt("status") == 1) {
							Toast.makeText(context, "操作成功!", Toast.LENGTH_LONG).show();
							myFragment.refresh();
						} else {
							Toast.makeText(context, jsonObjectData.getString("text"), Toast.LENGTH_LONG).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onRequestFail(FailData failData) {
					super.onRequestFail(failData);
					Toast.makeText(context, context.getResources().getString(R.string.server_error_please_aggin_later), Toast.LENGTH_LONG).show();
					Log.i("result",failData.getErrorType() +"失败");
				}
			});
	}

	/**
	 * Marks the order finished. On success it drops the order from the local list instead of
	 * refreshing, then opens CommitServerActivity with the order and store ids.
	 */
	private void completeOrders(final String order_id , final String shop_id, final int position) {
			Map<String, Object> map = new HashMap<>();
			JSONObject json = new JSONObject();
			try {
				json.put("target_api", "http://203.0.113.10:8084/e/v/order/finish");
				json.put("token", HzdApplication.getInstance().getUsers().getToken());
				json.put("order_id", order_id);
				String edata1 = URLEncoder.encode(ClientEncryptionPolicy.getInstance().encrypt(json), "utf-8");
				map.put("security_session_id", HzdApplication.getSession_id());
				map.put("iv", ClientEncryptionPolicy.getInstance().getIV());
				map.put("data", edata1);
			} catch (Exception e) {
				e.printStackTrace();
			}
			HttpRequest.post(map, "http://203.0.113.10:8084/e/v/order/finish", new RequestJsonHandler() {
				@Override
				public void onRequestFinish(JsonData jsonData) {
					try {
						final String data = jsonData.optString("data");
						final String iv = jsonData.optString("iv");
						final String decryptString = ClientEncryptionPolicy.getInstance().decrypt(data, iv);
						JSONObject jSONObject = new JSONObject(decryptString);
						final JSONObject jsonObjectData = jSONObject.getJSONObject("data");
						LogUtil.e("ME", jSONObject.toString() + "完成订单");
						if (PublicUtils.shakeHandCheck(jSONObject.getInt("status"))) {
						}
						if (jSONObject.getInt("status") == 1) {
							Toast.makeText(context, "操作成功!", Toast.LENGTH_LONG).show();
							// Removes the row holding this order, and notifyDataSetChanged then
							// redraws every row.
							PersonalOrderEntity.remove(entities, order_id);
							notifyDataSetChanged();
							// The new screen gets the ids as strings, the same strings that were
							// sent in the request.
							Intent intent = new Intent(context, CommitServerActivity.class);
							intent.putExtra("order_id", order_id);
							intent.putExtra("store_id", shop_id);
							context.startActivity(intent);
						} else {
							Toast.makeText(context, jsonObjectData.getString("text"), Toast.LENGTH_LONG).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onRequestFail(FailData failData) {
					super.onRequestFail(failData);
					Toast.makeText(context, context.getResources().getString(R.string.server_error_please_aggin_later), Toast.LENGTH_LONG).show();
					Log.e("ME", failData.getErrorType() +"失败");
				}
			});
	}

	/**
	 * Posts to the same finish endpoint as completeOrders and differs only in what follows
	 * success. It opens HuodongPastListActivity, starts it before the order is removed, and passes
	 * that screen no extras.
	 */
	private void completeHuodongOrders(final String order_id , final String shop_id , final int position) {
		Map<String, Object> map = new HashMap<>();
		JSONObject json = new JSONObject();
		try {
			json.put("target_api", "http://203.0.113.10:8084/e/v/order/finish");
			json.put("token", HzdApplication.getInstance().getUsers().getToken());
			json.put("order_id", order_id);
			String edata1 = URLEncoder.encode(ClientEncryptionPolicy.getInstance().encrypt(json), "utf-8");
			map.put("security_session_id", HzdApplication.getSession_id());
			map.put("iv", ClientEncryptionPolicy.getInstance().getIV());
			map.put("data", edata1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpRequest.post(map, "http://203.0.113.10:8084/e/v/order/finish", new RequestJsonHandler() {
			@Override
			public void onRequestFinish(JsonData jsonData) {
				try {
					final String data = jsonData.optString("data");
					final String iv = jsonData.optString("iv");
					final String decryptString = ClientEncryptionPolicy.getInstance().decrypt(data, iv);
					JSONObject jSONObject = new JSONObject(decryptString);
					final JSONObject jsonObjectData = jSONObject.getJSONObject("data");
					LogUtil.e("ME", jSONObject.toString() + "完成订单");
					if (PublicUtils.shakeHandCheck(jSONObject.getInt("status"))) {
					}
					if (jSONObject.getInt("status") == 1) {
						Toast.makeText(context, "操作成功!", Toast.LENGTH_LONG).show();
						// The activity is launched before the list is changed, so both happen in
						// the same callback.
						context.startActivity(new Intent(context,HuodongPastListActivity.class));
						// The same local removal and redraw as in completeOrders; the fragment is
						// not refreshed.
						PersonalOrderEntity.remove(entities, order_id);
						notifyDataSetChanged();

					} else {
						Toast.makeText(context, jsonObjectData.getString("text"), Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onRequestFail(FailData failData) {
				super.onRequestFail(failData);
				Toast.makeText(context, context.getResources().getString(R.string.server_error_please_aggin_later), Toast.LENGTH_LONG).show();
				Log.e("ME", failData.getErrorType() +"失败");
			}
		});
	}

}
