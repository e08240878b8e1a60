/*
 * Renders a list of the user's orders and runs the action buttons attached to each order. getView
 * inflates a fresh row per order, fills in the text fields and the order's detail lines, then
 * calls addButtonAndAction to build one button per entry of the order's button list. Button clicks
 * either open another activity or dialog, or call one of the private request methods. Each request
 * method follows the same steps: build a JSON body with the user's token, encrypt and URL-encode
 * it, post it with the session id and IV, then decrypt the reply and act on its status. A status
 * of 1 either refreshes the owning fragment or, for deletion, edits the shared list in place.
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
import com.dradario.hzd.fragment.PersonalAllOrdersFragment;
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

public class PersonAllOrderAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<PersonalOrderEntity> entities;
	private LayoutInflater inflater;
	/**
	 * Owning fragment; most successful server actions call its refresh() so the list is reloaded
	 * instead of patched locally.
	 */
	PersonalAllOrdersFragment myFragment;

	/**
	 * Keeps the list reference it is given rather than a copy, so deleteOrders removing from
	 * entities also changes the caller's list.
	 */
	public PersonAllOrderAdapter(Context context,
			ArrayList<PersonalOrderEntity> entities, PersonalAllOrdersFragment myFragment) {
		this.context = context;
		this.entities = entities;
		this.myFragment=myFragment;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return entities.size();
	}

	@Override
	public Object getItem(int position) {
		return entities.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row id is just the position, so ids change whenever an order is removed from the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final PersonalOrderEntity entity = entities.get(position);

		String status = entity.getStatus();
		// A new row is inflated on every call and convertView is ignored. As a result addorders_ll
		// and add_button_ll always start empty, so the loops below never add children twice.
		convertView = inflater.inflate(R.layout.item_one_orders, null);

		LinearLayout addorders_ll = (LinearLayout) convertView
				.findViewById(R.id.addorders_ll);
		TextView shop_name_tv = (TextView) convertView
				.findViewById(R.id.shop_name_tv);
		TextView goods_type_tv = (TextView) convertView
				.findViewById(R.id.goods_type_tv);
		TextView goods_money_total_tv = (TextView) convertView
				.findViewById(R.id.goods_money_total_tv);
		TextView order_data_tv = (TextView) convertView
				.findViewById(R.id.order_data_tv);
		LinearLayout add_button_ll = (LinearLayout) convertView
				.findViewById(R.id.add_button_ll);

		TextView moneyback_reason_tv = (TextView) convertView
				.findViewById(R.id.moneyback_reason_tv);
		LinearLayout show_moneybakc_reason_ll = (LinearLayout) convertView
				.findViewById(R.id.show_moneybakc_reason_ll);

		// A refund status of -1 means no refund request, so the reason row keeps its layout
		// default visibility. Any other value shows the row with entity.getRefund_reason().
		if (entity.getRefund_apply_status() != -1) {
			show_moneybakc_reason_ll.setVisibility(View.VISIBLE);
			moneyback_reason_tv.setText(entity.getRefund_reason());
		}

		order_data_tv.setText(entity.getOrder_date());
		// StringUtils.type_to_word gets both the order status and the refund status, so the shown
		// word depends on both values.
		StringUtils.type_to_word(goods_type_tv, status,
				entity.getRefund_apply_status(), 0);

		// Buttons are added before the detail lines. The two loops fill separate containers, so
		// this order does not affect layout.
		addButtonAndAction(entity, add_button_ll, position);

		shop_name_tv.setText(entity.getStore_name());
		goods_money_total_tv.setText(entity.getTotal());

		PersonalOrderEntity.SmallEntity childEntity;
		ArrayList<PersonalOrderEntity.SmallEntity> detail_list = entity
				.getDetail_list();
		// Expects a non-null detail list; an empty list just leaves addorders_ll empty.
		for (int i = 0; i < detail_list.size(); i++) {
			childEntity = detail_list.get(i);
			OrderLayout orderLayout = new OrderLayout(context, childEntity);
			addorders_ll.addView(orderLayout);
		}

		return convertView;
	}

	/**
	 * Adds one yellow button per OrderButton in the order's button list, in list order, and sends
	 * each click by the button id. Ids handled are 1 to 7, 10, 11 and 14; a button with any other
	 * id is still shown but does nothing when clicked.
	 */
	public void addButtonAndAction(final PersonalOrderEntity entity,
			LinearLayout add_button_ll, int position) {
		for (int j = 0; j < entity.getBtn_list().size(); j++) {
			final OrderButton orderButton = (OrderButton) entity.getBtn_list()
					.get(j);
			final Button button = new Button(context);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// Sizes are scaled by HzdApplication.sScale and then truncated by the int cast. For
			// example, with a scale of 1.5 the right margin is 15 px, the horizontal padding is 12
			// px and the vertical padding is 7 px.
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
					// Ids are checked in an else-if chain, so each click runs only the first
					// matching branch.
					if (orderButton.getId() == 1) {
						// The phone number comes from the button's own attribute value, not from
						// the order.
						showCallDialog(context, orderButton.getAttr().getValue());
					} else if (orderButton.getId() == 2) {
						cancelOrders(String.valueOf(entity.getOrder_id()),
								position);
					} else if (orderButton.getId() == 3) {
						deleteOrders(String.valueOf(entity.getOrder_id()),
								position);
					} else if (orderButton.getId() == 4) {
						Intent mIntent = new Intent(context,
								SelectPaymentActivity.class);
						// Payment gets the total, the order number and the order id in the type
						// getOrder_id returns. The comment screen (id 6) gets the id as a String,
						// so each receiver has to read its extra with the matching type.
						mIntent.putExtra("moneyTotal", entity.getTotal());
						mIntent.putExtra("order_no", entity.getOrder_no());
						mIntent.putExtra("order_id", entity.getOrder_id());
						context.startActivity(mIntent);
					} else if (orderButton.getId() == 5) {
						// Both ids are turned into Strings by concatenating them with "".
						// completeOrders forwards shop_id to the follow-up screen only after a
						// successful reply.
						completeOrders("" + entity.getOrder_id(), ""
								+ entity.getShop_id());
					} else if (orderButton.getId() == 6) {// 已完成订单的评价
						Intent mIntent = new Intent(context,
								OrderAddCommentActivity.class);
						mIntent.putExtra("order_id", "" + entity.getOrder_id());
						mIntent.putExtra("store_id", entity.getShop_id());
						context.startActivity(mIntent);
					} else if (orderButton.getId() == 7) {
						// Opens the merchant page with store_id as a String and an int status
						// extra of 1.
						context.startActivity(new Intent(context,
								MerchantHomeActivity.class)
								.putExtra("store_id", "" + entity.getShop_id())
								.putExtra("status", 1));
					} else if (orderButton.getId() == 10) {// 完成活动
						completeHuodongOrders("" + entity.getOrder_id(), ""
								+ entity.getShop_id());
					} else if (orderButton.getId() == 11) {// 申请退款
						// The refund reason is picked in a dialog. Both clickOK and clickNO send
						// the chosen content to applyMoneyBack, so either button submits a refund
						// request with whatever text the dialog returns.
						DialogUtil
								.chooseMoneyBackReasonDialog(
										context,
										new DialogUtil.DialogStringBack() {

											@Override
											public void clickOK(String content) {
												applyMoneyBack(
														""
																+ entity.getOrder_id(),
														content);
											}

											@Override
											public void clickNO(String content) {
												applyMoneyBack(
														""
																+ entity.getOrder_id(),
														content);
											}
										});
					} else if (orderButton.getId() == 14) {// 联系客服
						// The order's status is only changed after the user confirms this dialog;
						// clickNO does nothing.
						DialogUtil
								.showPublicDialog(
										context,
										"确定联系客服吗？",
										true, new DialogUtil.DialogBack() {

											@Override
											public void clickOK() {
												Intent mIntent = new Intent(
														Intent.ACTION_DIAL,
														Uri.parse("tel:"
																+ "4000000000"));
												// FLAG_ACTIVITY_NEW_TASK allows the dial intent to
												// be started from any Context the adapter holds.
												mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
												context.startActivity(mIntent);
												// The status request is sent right after the dialer
												// is launched, without waiting for a call to happen,
												// and it includes both order and shop ids.
												changeOrderStatus("" + entity.getOrder_id(), ""+entity.getShop_id());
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
	 * Posts the order and shop ids with the user's token to the endpoint named in target_api. On
	 * status 1 it only refreshes the fragment with no toast; any other status shows the server's
	 * text.
	 */
	private void changeOrderStatus(String order_id, String shop_id) {
		final Map<String, Object> map = new HashMap<String, Object>();
		JSONObject json = new JSONObject();
		try {
			// The target endpoint goes both inside the encrypted body as target_api and in the
			// post call itself; the two must stay the same.
			json.put("target_api",
					"http://203.0.113.10:8084/e/v/order/refundForHelp");
			json.put("token", HzdApplication.getInstance().getUsers().getToken());
			json.put("order_id", order_id);
			json.put("shop_id", shop_id);
			// The encrypted JSON is URL-encoded as UTF-8 before it goes into the form map. The IV
			// read next from the same ClientEncryptionPolicy instance is sent alongside it.
			String edata = URLEncoder.encode(ClientEncryptionPolicy
					.getInstance().encrypt(json), "utf-8");
			map.put("security_session_id", HzdApplication.getSession_id());
			map.put("iv", ClientEncryptionPolicy.getInstance().getIV());
			map.put("data", edata);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The request is asynchronous; the handler below runs once the reply or the failure
		// arrives.
		HttpRequest.post(
				map,
				"http://203.0.113.10:8084/e/v/order/refundForHelp",
				new RequestJsonHandler() {
					@Override
					public void onRequestFinish(JsonData jsonData) {
						try {
							// The reply carries its own data and iv fields, which are decrypted
							// back into a JSON string before parsing.
							String data = ClientEncryptionPolicy.getInstance()
									.decrypt(jsonData.optString("data"),
											jsonData.optString("iv"));
							JSONObject json = new JSONObject(data);
							// getJSONObject throws if the reply has no data object. The catch
							// below then only prints the trace, so no toast is shown and the list
							// is not refreshed.
							JSONObject dataObject = json.getJSONObject("data");
							LogUtil.e("ME", json.toString() + "平台介入");
							// Only status 1 counts as success; every other value shows
							// dataObject's text as a long toast.
							if (json.getInt("status") == 1) {
								//更新订单列表
								myFragment.refresh();
							} else {
								Toast.makeText(context,
										dataObject.getString("text"),
										Toast.LENGTH_LONG).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onRequestFail(FailData failData) {
						super.onRequestFail(failData);
						Toast.makeText(
								context,
								context.getResources().getString(
										R.string.server_error_please_aggin_later),
								Toast.LENGTH_LONG).show();
						LogUtil.e("ME", failData.getErrorType() + "失败");
					}
				});
	}

	/**
	 * Sends a refund request with the reason chosen in the dialog. On status 1 it shows a toast
	 * and refreshes the fragment so the row picks up its new refund status and reason.
	 */
	private void applyMoneyBack(String order_id, String refund_reason) {
		final Map<String, Object> map = new HashMap<String, Object>();
		JSONObject json = new JSONObject();
		try {
			json.put("target_api",
					"http://203.0.113.10:8084/e/v/order/refundApply");
			json.put("token", HzdApplication.getInstance().getUsers().getToken());
			json.put("order_id", order_id);
			// The reason text is put into the body exactly as it comes from the dialog callback.
			json.put("refund_reason", refund_reason);
			String edata = URLEncoder.encode(ClientEncryptionPolicy
					.getInstance().encrypt(json), "utf-8");
			map.put("security_session_id", HzdApplication.getSession_id());
			map.put("iv", ClientEncryptionPolicy.getInstance().getIV());
			map.put("data", edata);
		} catch (Exception e) {
			e.printStackTrace();
		}

		HttpRequest.post(
				map,
				"http://203.0.113.10:8084/e/v/order/refundApply",
				new RequestJsonHandler() {
					@Override
					public void onRequestFinish(JsonData jsonData) {
						try {
							String data = ClientEncryptionPolicy.getInstance()
									.decrypt(jsonData.optString("data"),
											jsonData.optString("iv"));
							JSONObject json = new JSONObject(data);
							JSONObject dataObject = json.getJSONObject("data");
							LogUtil.e("ME", json.toString() + "请求退款");
							// The shakeHandCheck call runs for its side effects only, because its
							// result guards an empty statement. The branch on the next line
							// decides the outcome.
							if (PublicUtils.shakeHandCheck(json.getInt("status")));
							if (json.getInt("status") == 1) {
								Toast.makeText(context, "操作成功!",
										Toast.LENGTH_LONG).show();
								//更新订单列表
								myFragment.refresh();
							} else {
								Toast.makeText(context,
										dataObject.getString("text"),
										Toast.LENGTH_LONG).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onRequestFail(FailData failData) {
						super.onRequestFail(failData);
						Toast.makeText(
								context,
								context.getResources().getString(
										R.string.server_error_please_aggin_later),
								Toast.LENGTH_LONG).show();
						Log.i("result", failData.getErrorType() + "失败");
					}
				});
	}

	/**
	 * Shows a custom call dialog; confirming opens the dialer with the number already filled in,
	 * and both buttons dismiss it.
	 */
	public void showCallDialog(final Context context, final String phoneNO) {
		// The context parameter shadows the field and is cast to Activity, so callers must pass an
		// Activity or this throws ClassCastException.
		LayoutInflater factory = ((Activity) context).getLayoutInflater();
		View layout = factory.inflate(R.layout.dialog_call, null);

		final TextView call_cancel_tv = (TextView) layout
				.findViewById(R.id.call_cancel_tv);
		final TextView call_commit_tv = (TextView) layout
				.findViewById(R.id.call_commit_tv);

		// show() makes and displays the dialog in one step; the returned reference is kept so the
		// click handlers can dismiss it.
		final AlertDialog show = new AlertDialog.Builder(context).setView(
				layout).show();
		show.setCancelable(true);

		call_commit_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(Intent.ACTION_DIAL,
						Uri.parse("tel:" + phoneNO));
				// The dialer needs no call permission because ACTION_DIAL only fills in the number
				// and the user places the call.
				mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(mIntent);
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
	 * Cancels an order on the server, then shows a toast and refreshes the fragment on status 1.
	 */
	private void cancelOrders(String order_id, final int position) {
		final Map<String, Object> map = new HashMap<String, Object>();
		JSONObject json = new JSONObject();
		try {
			json.put("target_api",
					"http://203.0.113.10:8084/e/v/order/cancel");
			json.put("token", HzdApplication.getInstance().getUsers().getToken());
			json.put("order_id", order_id);
			String edata = URLEncoder.encode(ClientEncryptionPolicy
					.getInstance().encrypt(json), "utf-8");
			map.put("security_session_id", HzdApplication.getSession_id());
			map.put("iv", ClientEncryptionPolicy.getInstance().getIV());
			map.put("data", edata);
		} catch (Exception e) {
			e.printStackTrace();
		}

		HttpRequest.post(
				map,
				"http://203.0.113.10:8084/e/v/order/cancel",
				new RequestJsonHandler() {
					@Override
					public void onRequestFinish(JsonData jsonData) {
						try {
							String data = ClientEncryptionPolicy.getInstance()
									.decrypt(jsonData.optString("data"),
											jsonData.optString("iv"));
							JSONObject json = new JSONObject(data);
							JSONObject dataObject = json.getJSONObject("data");
							LogUtil.e("ME", json.toString() + "取消订单");
							if (PublicUtils.shakeHandCheck(json.getInt("status")));
							if (json.getInt("status") == 1) {
								Toast.makeText(context, "操作成功!",
										Toast.LENGTH_LONG).show();
								//更新订单列表
								myFragment.refresh();
							} else {
								Toast.makeText(context,
										dataObject.getString("text"),
										Toast.LENGTH_LONG).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onRequestFail(FailData failData) {
						super.onRequestFail(failData);
						Toast.makeText(
								context,
								context.getResources().getString(
										R.string.server_error_please_aggin_later),
								Toast.LENGTH_LONG).show();
						Log.i("result", failData.getErrorType() + "失败");
					}
				});
	}

	/**
	 * Deletes an order on the server. On success it removes the order from the local list by id
	 * and redraws, and does not reload the list.
	 */
	private void deleteOrders(String order_id, final int position) {
		final Map<String, Object> map = new HashMap<String, Object>();
		JSONObject json = new JSONObject();
		try {
			json.put("target_api",
					"http://203.0.113.10:8084/e/v/order/delete");
			json.put("token", HzdApplication.getInstance().getUsers().getToken());
			json.put("order_id", order_id);
			String edata = URLEncoder.encode(ClientEncryptionPolicy
					.getInstance().encrypt(json), "utf-8");
			map.put("security_session_id", HzdApplication.getSession_id());
			map.put("iv", ClientEncryptionPolicy.getInstance().getIV());
			map.put("data", edata);
		} catch (Exception e) {
			e.printStackTrace();
		}

		HttpRequest.post(
				map,
				"http://203.0.113.10:8084/e/v/order/delete",
				new RequestJsonHandler() {
					@Override
					public void onRequestFinish(JsonData jsonData) {
						try {
							String data = ClientEncryptionPolicy.getInstance()
									.decrypt(jsonData.optString("data"),
											jsonData.optString("iv"));
							JSONObject json = new JSONObject(data);
							JSONObject dataObject = json.getJSONObject("data");
							LogUtil.e("ME", json.toString() + "删除订单");
							if (PublicUtils.shakeHandCheck(json.getInt("status")));
							if (json.getInt("status") == 1) {
								Toast.makeText(context, "操作成功!",
										Toast.LENGTH_LONG).show();
								//更新订单列表
								PersonalOrderEntity.remove(entities, order_id);
								notifyDataSetChanged();
							} else {
								Toast.makeText(context,
										dataObject.getString("text"),
										Toast.LENGTH_LONG).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onRequestFail(FailData failData) {
						super.onRequestFail(failData);
						Toast.makeText(
								context,
								context.getResources().getString(
										R.string.server_error_please_aggin_later),
								Toast.LENGTH_LONG).show();
						Log.i("result", failData.getErrorType() + "失败");
					}
				});
	}

	/**
	 * Marks an order finished. On status 1 it opens CommitServerActivity with the order and store
	 * ids, then refreshes the fragment.
	 */
	private void completeOrders(String order_id, final String shop_id) {
		final Map<String, Object> map = new HashMap<String, Object>();
		JSONObject json = new JSONObject();
		try {
			json.put("target_api",
					"http://203.0.113.10:8084/e/v/order/finish");
			json.put("token", HzdApplication.getInstance().getUsers().getToken());
			json.put("order_id", order_id);
			String edata = URLEncoder.encode(ClientEncryptionPolicy
					.getInstance().encrypt(json), "utf-8");
			map.put("security_session_id", HzdApplication.getSession_id());
			map.put("iv", ClientEncryptionPolicy.getInstance().getIV());
			map.put("data", edata);
		} catch (Exception e) {
			e.printStackTrace();
		}

		HttpRequest.post(
				map,
				"http://203.0.113.10:8084/e/v/order/finish",
				new RequestJsonHandler() {
					@Override
					public void onRequestFinish(JsonData jsonData) {
						try {
							String data = ClientEncryptionPolicy.getInstance()
									.decrypt(jsonData.optString("data"),
											jsonData.optString("iv"));
							JSONObject json = new JSONObject(data);
							JSONObject dataObject = json.getJSONObject("data");
							LogUtil.e("ME", json.toString() + "完成订单");
							if (PublicUtils.shakeHandCheck(json.getInt("status")));
							if (json.getInt("status") == 1) {
								Toast.makeText(context, "操作成功!",
										Toast.LENGTH_LONG).show();
								// store_id is sent as the String built from getShop_id in the
								// click handler.
								Intent mIntent = new Intent(context,
										CommitServerActivity.class);
								mIntent.putExtra("order_id", order_id);
								mIntent.putExtra("store_id", shop_id);
								context.startActivity(mIntent);
								//更新订单列表
								myFragment.refresh();
							} else {
								Toast.makeText(context,
										dataObject.getString("text"),
										Toast.LENGTH_LONG).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onRequestFail(FailData failData) {
						super.onRequestFail(failData);
						Toast.makeText(
								context,
								context.getResources().getString(
										R.string.server_error_please_aggin_later),
								Toast.LENGTH_LONG).show();
						Log.e("ME", failData.getErrorType() + "失败");
					}
				});
	}

	/**
	 * Uses the same finish endpoint and body as completeOrders. It differs only in the follow-up:
	 * on success it opens HuodongPastListActivity, and shop_id is not used.
	 */
	private void completeHuodongOrders(String order_id, final String shop_id) {
		final Map<String, Object> map = new HashMap<String, Object>();
		JSONObject json = new JSONObject();
		try {
			json.put("target_api",
					"http://203.0.113.10:8084/e/v/order/finish");
			json.put("token", HzdApplication.getInstance().getUsers().getToken());
			json.put("order_id", order_id);
			String edata = URLEncoder.encode(ClientEncryptionPolicy
					.getInstance().encrypt(json), "utf-8");
			map.put("security_session_id", HzdApplication.getSession_id());
			map.put("iv", ClientEncryptionPolicy.getInstance().getIV());
			map.put("data", edata);
		} catch (Exception e) {
			e.printStackTrace();
		}

		HttpRequest.post(
				map,
				"http://203.0.113.10:8084/e/v/order/finish",
				new RequestJsonHandler() {
					@Override
					public void onRequestFinish(JsonData jsonData) {
						try {
							String data = ClientEncryptionPolicy.getInstance()
									.decrypt(jsonData.optString("data"),
											jsonData.optString("iv"));
							JSONObject json = new JSONObject(data);
							JSONObject dataObject = json.getJSONObject("data");
							LogUtil.e("ME", json.toString() + "完成订单");
							if (PublicUtils.shakeHandCheck(json.getInt("status")));
							if (json.getInt("status") == 1) {
								Toast.makeText(context, "操作成功!",
										Toast.LENGTH_LONG).show();
								//更新订单列表
								myFragment.refresh();
								// The fragment refresh is requested before the new screen starts,
								// so the list reloads behind it.
								context.startActivity(new Intent(
										context,
										HuodongPastListActivity.class));
							} else {
								Toast.makeText(context,
										dataObject.getString("text"),
										Toast.LENGTH_LONG).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onRequestFail(FailData failData) {
						super.onRequestFail(failData);
						Toast.makeText(
								context,
								context.getResources().getString(
										R.string.server_error_please_aggin_later),
								Toast.LENGTH_LONG).show();
						Log.e("ME", failData.getErrorType() + "失败");
					}
				});
	}
}
