/*
 * Drives a list of orders. Each row shows the shop, a status text, the date, the total, a refund
 * reason when one exists, and one line per order item. It also builds a row of action buttons from
 * the order's own button list. A button either opens another screen, shows a dialog, or sends an
 * encrypted request to the order service. Every request follows the same steps: a JSON body
 * holding the target API, the user token and the order fields is encrypted and URL-encoded, then
 * posted with the session id and the IV. The reply is decrypted and checked for status 1. On
 * success most actions ask the owning fragment to reload, while delete removes the row locally.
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
import com.dradario.hzd.fragment.PersonalMoneyBackFragment;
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

public class PersonMoneyBackOrderAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context context;
	/**
	 * The caller's list is kept by reference, not copied, so the removal after a successful delete
	 * also shrinks the list the caller holds.
	 */
	private ArrayList<PersonalOrderEntity> entities;
	/**
	 * Reloaded after successful cancel, finish, refund and help requests, so it must still be
	 * usable when those replies arrive.
	 */
	PersonalMoneyBackFragment myFragment;

	public PersonMoneyBackOrderAdapter(Context context,
			ArrayList<PersonalOrderEntity> entities,
			PersonalMoneyBackFragment fragment) {
		super();
		this.context = context;
		this.entities = entities;
		this.myFragment = fragment;
		// Built once from the constructor context and reused for every row.
		inflater = LayoutInflater.from(this.context);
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
		// The position doubles as the id, so an id points to a different order once a row before
		// it is deleted.
		return i;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup viewGroup) {
		final PersonalOrderEntity entity = entities.get(position);
		String status = entity.getStatus();
		int refund_apply_status = entity.getRefund_apply_status();
		// A new row is inflated on every call and convertView is not used, so the item container
		// filled below always starts empty and items are never appended twice.
		View view = inflater.inflate(R.layout.item_one_orders, null);
		LinearLayout addorders_ll = (LinearLayout) view
				.findViewById(R.id.addorders_ll);
		TextView shop_name_tv = (TextView) view
				.findViewById(R.id.shop_name_tv);
		TextView goods_type_tv = (TextView) view
				.findViewById(R.id.goods_type_tv);
		TextView goods_money_total_tv = (TextView) view
				.findViewById(R.id.goods_money_total_tv);
		TextView order_data_tv = (TextView) view.findViewById(R.id.order_data_tv);
		LinearLayout add_button_ll = (LinearLayout) view.findViewById(R.id.add_button_ll);
		TextView moneyback_reason_tv = (TextView) view.findViewById(R.id.moneyback_reason_tv);
		LinearLayout show_moneybakc_reason_ll = (LinearLayout) view.findViewById(R.id.show_moneybakc_reason_ll);
		// Any refund apply status other than -1 shows the reason block with the stored reason;
		// with -1 the block keeps the visibility the layout gives it.
		if (entity.getRefund_apply_status() != -1){//判断退款的情况
			show_moneybakc_reason_ll.setVisibility(View.VISIBLE);
			moneyback_reason_tv.setText(entity.getRefund_reason());
		}
		order_data_tv.setText(entity.getOrder_date());
		// Fills the status label from the order status and the refund apply status together, so
		// the same status can read differently once a refund has been applied for.
		StringUtils.type_to_word(goods_type_tv, status,
				refund_apply_status,0);
		// Buttons are added before the shop name and total are set; neither depends on the other.
		addButtonAndAction(entity,add_button_ll,position);
		shop_name_tv.setText(entity.getStore_name());
		goods_money_total_tv.setText(entity.getTotal());
		ArrayList<PersonalOrderEntity.SmallEntity> ary = entity.getDetail_list();
		// Adds one OrderLayout per item in list order; an empty detail list leaves the container
		// with no item lines.
		for (int i = 0; i < ary.size(); i++) {
			PersonalOrderEntity.SmallEntity smallEntity = ary.get(i);
			OrderLayout orderView = new OrderLayout(context, smallEntity);
			addorders_ll.addView(orderView);
		}

		return view;
	}
	/**
	 * Turns each OrderButton of the order into a styled Button inside add_button_ll and wires its
	 * click to an action chosen by the button id; position and entity are final because the click
	 * listeners capture them.
	 */
	public void addButtonAndAction(final PersonalOrderEntity entity,LinearLayout add_button_ll,final int position){
		// Each entry becomes one button, in list order, so an empty button list leaves the row
		// with no actions.
		for (int j = 0; j < entity.getBtn_list().size(); j++) {
			final OrderButton orderButton = (OrderButton) entity.getBtn_list()
					.get(j);
			Button button = new Button(context);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// Sizes are scaled by HzdApplication.sScale and truncated to int: with sScale 1.5 the
			// right margin is 15, and the padding is 12 left and right and 7 top and bottom, since
			// 5 × 1.5 = 7.5 drops to 7.
			lp.setMargins(0, 0, (int) (10 * HzdApplication.sScale), 0);
			button.setBackgroundResource(R.drawable.shape_smallcorner_yellow_button);
			button.setPadding((int) (8 * HzdApplication.sScale),  
		            (int) (5 * HzdApplication.sScale),  
		            (int) (8 * HzdApplication.sScale),  
		            (int) (5 * HzdApplication.sScale));
			button.setTextColor(Color.parseColor("#FFFFFF"));
			button.setLayoutParams(lp);
			button.setText(orderButton.getName());
			button.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The id picks the action; ids outside 1 to 7, 10, 11 and 14 get a button that
					// does nothing when clicked.
					if (orderButton.getId() == 1){//拨打电话
						// The button's attribute value is used as the phone number to dial.
						showCallDialog(context, orderButton.getAttr().getValue());
					}else if (orderButton.getId() == 2){//取消订单
						// Cancel and delete both send the order id as a String; the position is
						// passed along, but the cancel reply reloads the whole fragment instead of
						// using it.
						cancelOrders(String.valueOf(entity.getOrder_id()),position);
					}else if (orderButton.getId() == 3){//删除订单
						deleteOrders(String.valueOf(entity.getOrder_id()),position);
					}else if (orderButton.getId() == 4){//去付款
						// Here order_id is put with whatever type getOrder_id returns, while the
						// comment screen below gets it as a String, so each receiving screen must
						// read the matching type.
						Intent intent = new Intent(context, SelectPaymentActivity.class);
						intent.putExtra("moneyTotal",entity.getTotal());
						intent.putExtra("order_no", entity.getOrder_no());
						intent.putExtra("order_id", entity.getOrder_id());
						context.startActivity(intent);
					}else if (orderButton.getId() == 5){//完成订单
						// Both ids are turned into Strings because completeOrders later passes
						// them on as String extras to the next screen.
						completeOrders(entity.getOrder_id()+"",entity.getShop_id()+"");
					}else if (orderButton.getId() == 6){//立即评价
						Intent intent = new Intent(context,OrderAddCommentActivity.class);
						intent.putExtra("order_id", entity.getOrder_id()+"");
						intent.putExtra("store_id", entity.getShop_id());
						context.startActivity(intent);
					}else if (orderButton.getId() == 7){//再次购买
						Intent intent = new Intent(context,MerchantHomeActivity.class);
						// The store id goes as a String along with status 1, which
						// MerchantHomeActivity reads on start.
						context.startActivity(intent.putExtra("store_id", entity.getShop_id()+"").putExtra("status", 1));
					}else if (orderButton.getId() == 10){//完成活动订单
						completeHuodongOrders(entity.getOrder_id()+"",entity.getShop_id()+"");
					}else if (orderButton.getId() == 11){
						// Both dialog callbacks submit the chosen reason, so either button of the
						// reason dialog sends a refund application.
						DialogUtil.chooseMoneyBackReasonDialog(context, new DialogUtil.DialogStringBack() {
							
							@Override
							public void clickOK(String reason) {
								applyMoneyBack(entity.getOrder_id()+"",reason);
							}
							
							@Override
							public void clickNO(String reason) {
								applyMoneyBack(entity.getOrder_id()+"",reason);
								
							}

						});
					}else if (orderButton.getId() == 14){
						// Only after the user confirms does the code open the dialer and report
						// the order for help; clickNO leaves everything unchanged.
						DialogUtil.showPublicDialog(context, "确定联系客服吗？", true, new DialogUtil.DialogBack() {
							
							@Override
							public void clickOK() {
								Intent dialIntent =  new Intent("android.intent.action.DIAL",Uri.parse("tel:4000000000"));
								// NEW_TASK lets the dial screen start even when context is not an
								// Activity.
								dialIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								context.startActivity(dialIntent);
								// The help request is sent right after the dialer opens and does
								// not wait for any call to take place.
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
	 * Posts an order and shop id to the help endpoint; on status 1 the fragment reloads, and
	 * otherwise the server's text is shown.
	 */
	private void changeOrderStatus(String order_id, String shop_id) {
		Map<String, Object> data = new HashMap<String, Object>();
		JSONObject requestData = new JSONObject();
		try {
			requestData.put("target_api", "http://203.0.113.10:8084/e/v/order/refundForHelp");
			requestData.put("token", HzdApplication.getInstance().getUsers().getToken());
			requestData.put("order_id", order_id);
			requestData.put("shop_id", shop_id);
			// The policy singleton encrypts the whole JSON body, and the IV sent with it is read
			// from that same instance afterwards.
			String tempContent = ClientEncryptionPolicy.getInstance().encrypt(requestData);
			// URL-encoding keeps the ciphertext intact as a single form field.
			String postContent = URLEncoder.encode(tempContent,  
	                "utf-8");
			data.put("security_session_id", HzdApplication.getSession_id());
			data.put("iv", ClientEncryptionPolicy.getInstance().getIV());
			data.put("data", postContent);
		}catch (Exception e) {
			e.printStackTrace();
		}
		// The target API appears both inside the encrypted body and as the post address, so a
		// change to one must be made to the other as well.
		HttpRequest.post(data, "http://203.0.113.10:8084/e/v/order/refundForHelp", new RequestJsonHandler() {
			@Override
			public void onRequestFinish(JsonData responseData) {
				try {
					JSONObject jsonObject = null;
                    // The reply carries its own IV, which decrypt uses instead of the one sent
                    // with the request.
                    String decryptResult = ClientEncryptionPolicy.getInstance().decrypt(responseData.optString("data"), responseData.optString("iv"));
                    jsonObject = new JSONObject(decryptResult);
                    // The nested data object is read before status is checked, so a reply without
                    // it throws and is only printed, with no toast on either branch.
                    JSONObject dataObject = jsonObject.getJSONObject("data");
					LogUtil.e("ME", jsonObject.toString()+"平台介入");
					if (jsonObject.getInt("status") == 1) {
						myFragment.refresh();
					} else {
						Toast.makeText(context, dataObject.getString("text"), Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onRequestFail(FailData failData) {
				// A transport failure keeps the library's default handling and then shows the
				// generic server-error text.
				super.onRequestFail(failData);
				Toast.makeText(context, context.getResources().getString(R.string.server_error_please_aggin_later), Toast.LENGTH_LONG).show();
				Log.i("result", failData.getErrorType() + "失败");
			}
		});

	}
	/**
	 * Sends a refund application carrying the reason from the dialog; on status 1 it confirms with
	 * a toast and reloads the fragment.
	 */
	private void applyMoneyBack(String order_id,String refund_reason){
		Map<String, Object> data = new HashMap<String, Object>();
		JSONObject requestData = new JSONObject();
		try {
			requestData.put("target_api", "http://203.0.113.10:8084/e/v/order/refundApply");
			requestData.put("token", HzdApplication.getInstance().getUsers().getToken());
			requestData.put("order_id", order_id);
			requestData.put("refund_reason", refund_reason);
			String tempContent = ClientEncryptionPolicy.getInstance().encrypt(requestData);
			String postContent = URLEncoder.encode(tempContent,  
	                "utf-8");
			data.put("security_session_id", HzdApplication.getSession_id());
			data.put("iv", ClientEncryptionPolicy.getInstance().getIV());
			data.put("data", postContent);
		}catch (Exception e) {
			e.printStackTrace();
		}
		HttpRequest.post(data, "http://203.0.113.10:8084/e/v/order/refundApply", new RequestJsonHandler() {
			@Override
			public void onRequestFinish(JsonData responseData) {
				try {
					JSONObject jsonObject = null;
                    String decryptResult = ClientEncryptionPolicy.getInstance().decrypt(responseData.optString("data"), responseData.optString("iv"));
                    jsonObject = new JSONObject(decryptResult);
                    JSONObject dataObject = jsonObject.getJSONObject("data");
					LogUtil.e("ME", jsonObject.toString()+"请求退款");
					if(PublicUtils.shakeHandCheck(jsonObject.getInt("status"))){
						
					}
					// Status 1 means success; any other status shows the text from the server's
					// data object.
					if (jsonObject.getInt("status") == 1) {
						Toast.makeText(context, "操作成功!", Toast.LENGTH_LONG).show();
						myFragment.refresh();
					} else {
						Toast.makeText(context, dataObject.getString("text"), Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onRequestFail(FailData failData) {
				super.onRequestFail(failData);
				Toast.makeText(context, context.getResources().getString(R.string.server_error_please_aggin_later), Toast.LENGTH_LONG).show();
				Log.i("result", failData.getErrorType() + "失败");
			}
		});
	}
	/**
	 * 拨打电话框
	 */
	public void showCallDialog(final Context context,final String phoneNO) {
		// Casts the context to Activity, so this must be called with an Activity context or it
		// throws ClassCastException.
		LayoutInflater inflater = ((Activity) context).getLayoutInflater();
		View dialog_view = inflater.inflate(R.layout.dialog_call, null);
		TextView call_cancel_tv = (TextView) dialog_view.findViewById(R.id.call_cancel_tv);
		TextView call_commit_tv = (TextView) dialog_view.findViewById(R.id.call_commit_tv);
		// show() both displays the dialog and returns it, so the two click listeners can dismiss
		// the same instance.
		final AlertDialog show = new AlertDialog.Builder(context)
				.setView(dialog_view).show();
		show.setCancelable(true);
		call_commit_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the dialer with the number filled in rather than calling directly, so the
				// user still places the call.
				Intent intent_phone = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNO));
				intent_phone.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent_phone);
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
	 * Cancels the order on the server; success reloads the whole fragment, so the row list is
	 * rebuilt from fresh data instead of being edited in place.
	 */
	private void cancelOrders(String order_id,final int position) {
		Map<String, Object> data = new HashMap<String, Object>();
		JSONObject requestData = new JSONObject();
		try {
			requestData.put("target_api", "http://203.0.113.10:8084/e/v/order/cancel");
			requestData.put("token", HzdApplication.getInstance().getUsers().getToken());
			requestData.put("order_id", order_id);
			String tempContent = ClientEncryptionPolicy.getInstance().encrypt(requestData);
			String postContent = URLEncoder.encode(tempContent,
					"utf-8");
			data.put("security_session_id", HzdApplication.getSession_id());
			data.put("iv", ClientEncryptionPolicy.getInstance().getIV());
			data.put("data", postContent);
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpRequest.post(data, "http://203.0.113.10:8084/e/v/order/cancel", new RequestJsonHandler() {
			@Override
			public void onRequestFinish(JsonData responseData) {
				try {
					JSONObject jsonObject = null;
					String decryptResult = ClientEncryptionPolicy.getInstance().decrypt(responseData.optString("data"), responseData.optString("iv"));
					jsonObject = new JSONObject(decryptResult);
					JSONObject dataObject = jsonObject.getJSONObject("data");
					LogUtil.e("ME", jsonObject.toString() + "取消订单");
					if(PublicUtils.shakeHandCheck(jsonObject.getInt("status"))){

					}
					if (jsonObject.getInt("status") == 1) {
						Toast.makeText(context, "操作成功!", Toast.LENGTH_LONG).show();
						myFragment.refresh();
					} else {
						Toast.makeText(context, dataObject.getString("text"), Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onRequestFail(FailData failData) {
				super.onRequestFail(failData);
				Toast.makeText(context, context.getResources().getString(R.string.server_error_please_aggin_later), Toast.LENGTH_LONG).show();
				Log.i("result", failData.getErrorType() + "失败");
			}
		});
	}
	/**
	 * Deletes the order on the server and, unlike the other actions, updates the list locally
	 * instead of reloading the fragment.
	 */
	private void deleteOrders(String order_id,final int position) {
		Map<String, Object> data = new HashMap<String, Object>();
		JSONObject requestData = new JSONObject();
		try {
			requestData.put("target_api", "http://203.0.113.10:8084/e/v/order/delete");
			requestData.put("token", HzdApplication.getInstance().getUsers().getToken());
			requestData.put("order_id", order_id);
			String tempContent = ClientEncryptionPolicy.getInstance().encrypt(requestData);
			String postContent = URLEncoder.encode(tempContent,
					"utf-8");
			data.put("security_session_id", HzdApplication.getSession_id());
			data.put("iv", ClientEncryptionPolicy.getInstance().getIV());
			data.put("data", postContent);
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpRequest.post(data, "http://203.0.113.10:8084/e/v/order/delete", new RequestJsonHandler() {
			@Override
			public void onRequestFinish(JsonData responseData) {
				try {
					JSONObject jsonObject = null;
					String decryptResult = ClientEncryptionPolicy.getInstance().decrypt(responseData.optString("data"), responseData.optString("iv"));
					jsonObject = new JSONObject(decryptResult);
					JSONObject dataObject = jsonObject.getJSONObject("data");
					LogUtil.e("ME", jsonObject.toString() + "删除订单");
					if(PublicUtils.shakeHandCheck(jsonObject.getInt("status"))){

					}
					if (jsonObject.getInt("status") == 1) {
						Toast.makeText(context, "操作成功!", Toast.LENGTH_LONG).show();
						// Removes the entry with the deleted order id, wherever it now sits.
						PersonalOrderEntity.remove(entities, order_id);
						// Needed so the ListView redraws without the removed entry; without it,
						// the stale row stays on screen until the next reload.
						notifyDataSetChanged();
					} else {
						Toast.makeText(context, dataObject.getString("text"), Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onRequestFail(FailData failData) {
				super.onRequestFail(failData);
				Toast.makeText(context, context.getResources().getString(R.string.server_error_please_aggin_later), Toast.LENGTH_LONG).show();
				Log.i("result", failData.getErrorType() + "失败");
			}
		});
	}
	/**
	 * Finishes a normal order; on success it opens CommitServerActivity with the order and store
	 * ids before reloading the fragment.
	 */
	private void completeOrders(final String order_id,final String shop_id) {
		Map<String, Object> data = new HashMap<String, Object>();
		JSONObject requestData = new JSONObject();
		try {
			requestData.put("target_api", "http://203.0.113.10:8084/e/v/order/finish");
			requestData.put("token", HzdApplication.getInstance().getUsers().getToken());
			requestData.put("order_id", order_id);
			String tempContent = ClientEncryptionPolicy.getInstance().encrypt(requestData);
			String postContent = URLEncoder.encode(tempContent,
					"utf-8");
			data.put("security_session_id", HzdApplication.getSession_id());
			data.put("iv", ClientEncryptionPolicy.getInstance().getIV());
			data.put("data", postContent);
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpRequest.post(data, "http://203.0.113.10:8084/e/v/order/finish", new RequestJsonHandler() {
			@Override
			public void onRequestFinish(JsonData responseData) {
				try {
					JSONObject jsonObject = null;
					String decryptResult = ClientEncryptionPolicy.getInstance().decrypt(responseData.optString("data"), responseData.optString("iv"));
					jsonObject = new JSONObject(decryptResult);
					JSONObject dataObject = jsonObject.getJSONObject("data");
					LogUtil.e("ME", jsonObject.toString() + "完成订单");
					if(PublicUtils.shakeHandCheck(jsonObject.getInt("status"))){

					}
					if (jsonObject.getInt("status") == 1) {
						Toast.makeText(context, "操作成功!", Toast.LENGTH_LONG).show();
						// order_id and shop_id are final parameters so this callback can still
						// read them once the reply arrives.
						Intent intent = new Intent(context, CommitServerActivity.class);
						intent.putExtra("order_id", order_id);
						intent.putExtra("store_id", shop_id);
						context.startActivity(intent);
						myFragment.refresh();
					} else {
						Toast.makeText(context, dataObject.getString("text"), Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onRequestFail(FailData failData) {
				super.onRequestFail(failData);
				Toast.makeText(context, context.getResources().getString(R.string.server_error_please_aggin_later), Toast.LENGTH_LONG).show();
				Log.e("ME", failData.getErrorType() + "失败");
			}
		});
	}
	/**
	 * Sends the same finish request as completeOrders; only the success path differs, reloading
	 * first and then opening the past-activity list without any extras.
	 */
	private void completeHuodongOrders(final String order_id,final String shop_id) {
		Map<String, Object> data = new HashMap<String, Object>();
		JSONObject requestData = new JSONObject();
		try {
			requestData.put("target_api", "http://203.0.113.10:8084/e/v/order/finish");
			requestData.put("token", HzdApplication.getInstance().getUsers().getToken());
			requestData.put("order_id", order_id);
			String tempContent = ClientEncryptionPolicy.getInstance().encrypt(requestData);
			String postContent = URLEncoder.encode(tempContent,
					"utf-8");
			data.put("security_session_id", HzdApplication.getSession_id());
			data.put("iv", ClientEncryptionPolicy.getInstance().getIV());
			data.put("data", postContent);
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpRequest.post(data, "http://203.0.113.10:8084/e/v/order/finish", new RequestJsonHandler() {
			@Override
			public void onRequestFinish(JsonData responseData) {
				try {
					JSONObject jsonObject = null;
					String decryptResult = ClientEncryptionPolicy.getInstance().decrypt(responseData.optString("data"), responseData.optString("iv"));
					jsonObject = new JSONObject(decryptResult);
					JSONObject dataObject = jsonObject.getJSONObject("data");
					LogUtil.e("ME", jsonObject.toString() + "完成订单");
					if(PublicUtils.shakeHandCheck(jsonObject.getInt("status"))){

					}
					if (jsonObject.getInt("status") == 1) {
						Toast.makeText(context, "操作成功!", Toast.LENGTH_LONG).show();
						myFragment.refresh();
						// The started screen gets no order data, so it has to load its own list.
						context.startActivity(new Intent(context, HuodongPastListActivity.class));
					} else {
						Toast.makeText(context, dataObject.getString("text"), Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onRequestFail(FailData failData) {
				super.onRequestFail(failData);
				Toast.makeText(context, context.getResources().getString(R.string.server_error_please_aggin_later), Toast.LENGTH_LONG).show();
				Log.e("ME", failData.getErrorType() + "失败");
			}
		});
	}

}
