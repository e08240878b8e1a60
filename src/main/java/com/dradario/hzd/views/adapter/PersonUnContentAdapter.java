/*
 * Shows a user's orders as list rows and runs the order actions offered on each row. getView
 * builds a new row for each position from a PersonalOrderEntity: store name, total, date, refund
 * reason, one OrderLayout per detail item, and one button per entry in the entity's button list. A
 * button's numeric id decides the action. It can open the dial dialog or another screen, or call
 * cancelOrders, deleteOrders or completeOrders. Those three share one request pattern: encrypt a
 * JSON payload holding the target path, the user token and the order id, post it with the session
 * id and IV, decrypt the reply, and treat status 1 as success. After a successful cancel or finish
 * the owning fragment is asked to refresh; a successful delete removes the row from the shared
 * list and redraws.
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
import com.dradario.hzd.activity.MerchantHomeActivity;
import com.dradario.hzd.activity.OrderAddCommentActivity;
import com.dradario.hzd.activity.SelectPaymentActivity;
import com.dradario.hzd.fragment.PersonalUnContentOrdersFragment;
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

public class PersonUnContentAdapter extends BaseAdapter {
	/**
	 * Used to inflate rows, start activities and show toasts. showCallDialog casts it to Activity,
	 * so the adapter must be built with an Activity context or the dial button throws
	 * ClassCastException.
	 */
	private Context context;
    private LayoutInflater inflater;
    /**
     * Kept by reference, not copied, so getCount and getItem always reflect the caller's list, and
     * deleteOrders' removal changes that same list.
     */
    private ArrayList<PersonalOrderEntity> entities;
    /**
     * Receives refresh() after a successful cancel or finish, so the fragment can reload its
     * orders instead of this adapter editing the list.
     */
    PersonalUnContentOrdersFragment myFragment;

    public PersonUnContentAdapter(Context context,
                                  ArrayList<PersonalOrderEntity> entities,
            PersonalUnContentOrdersFragment myFragment) {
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
    public Object getItem(int i) {
        return entities.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so after a delete every later row's id shifts down by one.
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        final PersonalOrderEntity entity1 = entities.get(position);
        String status = entity1.getStatus();
        // convertView is ignored and a fresh row is inflated on every call. The loops below append
        // children to addorders_ll and add_button_ll, so a reused row would keep the previous
        // order's items and buttons.
        View view = inflater.inflate(R.layout.item_one_orders, null);
		LinearLayout addorders_ll = (LinearLayout) view.findViewById(R.id.addorders_ll);
		TextView shop_name_tv = (TextView) view.findViewById(R.id.shop_name_tv);
		TextView goods_type_tv = (TextView) view.findViewById(R.id.goods_type_tv);
		TextView goods_money_total_tv = (TextView) view
				.findViewById(R.id.goods_money_total_tv);
		Button left_action_bt = (Button) view.findViewById(R.id.left_action_bt);
		Button right_action_bt = (Button) view
				.findViewById(R.id.right_action_bt);
        TextView order_data_tv= (TextView) view.findViewById(R.id.order_data_tv);

        LinearLayout add_button_ll= (LinearLayout) view.findViewById(R.id.add_button_ll);
        TextView moneyback_reason_tv= (TextView) view.findViewById(R.id.moneyback_reason_tv);
        LinearLayout show_moneybakc_reason_ll= (LinearLayout) view.findViewById(R.id.show_moneybakc_reason_ll);
        // Any refund_apply_status other than -1 reveals the refund reason block. With -1 the block
        // keeps the visibility set in the layout.
        if(entity1.getRefund_apply_status()!=-1){
            show_moneybakc_reason_ll.setVisibility(View.VISIBLE);
            moneyback_reason_tv.setText(entity1.getRefund_reason());
        }
        order_data_tv.setText(entity1.getOrder_date());

        // The status string, the refund status and a 0 go to StringUtils.type_to_word, which
        // writes into goods_type_tv.
        StringUtils.type_to_word(goods_type_tv,status,entity1.getRefund_apply_status(),0);
        addButtonAndAction(entity1,add_button_ll,position);

            // The left button gets a label but is hidden, so only the right button and the
            // generated buttons take taps.
            left_action_bt.setText("删除订单");
            left_action_bt.setVisibility(View.GONE);

            right_action_bt.setText("评论订单");
        // The fixed right button opens the comment screen with the same extras as generated button
        // id 6: order_id as a string and store_id from getShop_id().
        right_action_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, OrderAddCommentActivity.class);
                intent.putExtra("order_id", entity1.getOrder_id() + "");
                intent.putExtra("store_id", entity1.getShop_id());
                context.startActivity(intent);
            }
        });


		shop_name_tv.setText(entity1.getStore_name());
		goods_money_total_tv.setText(entity1.getTotal());
		// Adds one OrderLayout per detail entry in list order. An empty list leaves the block
		// empty; a null list throws here and no row is returned.
		ArrayList<PersonalOrderEntity.SmallEntity> detail_list = entity1
				.getDetail_list();
		for (int i = 0; i < detail_list.size(); i++) {
			PersonalOrderEntity.SmallEntity smallEntity = detail_list.get(i);
			OrderLayout orderLayout = new OrderLayout(context, smallEntity);
			addorders_ll.addView(orderLayout);
		}
        return view;
	}




    /**
     * Adds one Button per btn_list entry, in list order, to the given container. Each button
     * shares this row's entity and position through its click listener. Entries are cast to
     * OrderButton, so any other type in the list throws ClassCastException.
     */
    public void addButtonAndAction(final PersonalOrderEntity entity1, LinearLayout add_button_ll, final int position){
        for(int j=0;j<entity1.getBtn_list().size();j++) {
            final OrderButton orderButton = (OrderButton) entity1.getBtn_list().get(j);
            Button button = new Button(context);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // Sizes scale with HzdApplication.sScale. For example, with sScale 2.0 the right
            // margin is 20 px and the padding is 16 px left and right and 10 px top and bottom;
            // the int casts drop fractions, so 1.5 gives a 15 px margin and 7 px vertical padding.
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
                    // Id 1 dials, 2 cancels, 3 deletes, 4 opens payment, 5 finishes, 6 opens
                    // comments and 7 opens the merchant home. Ids 11 and 14 match empty branches,
                    // and any other id falls through, so none of these do anything on tap.
                    if (orderButton.getId() == 1) {
                        showCallDialog(context, entity1.getStore_phone());
                    } else if (orderButton.getId() == 2) {
                        cancelOrders(String.valueOf(entity1.getOrder_id()),position);
                    } else if (orderButton.getId() == 3) {
                        deleteOrders(String.valueOf(entity1.getOrder_id()),position);

                    } else if (orderButton.getId() == 4) {
                        Intent intent = new Intent(context, SelectPaymentActivity.class);
                        intent.putExtra("moneyTotal", entity1.getTotal());
                        intent.putExtra("order_no", entity1.getOrder_no());
                        // Unlike the id 6 branch, order_id goes in with the getter's own type
                        // rather than as a string, so SelectPaymentActivity must read it back with
                        // that type.
                        intent.putExtra("order_id", entity1.getOrder_id());
                        context.startActivity(intent);

                    } else if (orderButton.getId() == 5) {
                        // Both ids are turned into strings here because completeOrders later
                        // passes them on as string extras to CommitServerActivity.
                        completeOrders("" + entity1.getOrder_id(), "" + entity1.getShop_id());

                    } else if (orderButton.getId() == 6) {
                        Intent intent = new Intent(context, OrderAddCommentActivity.class);
                        intent.putExtra("order_id", entity1.getOrder_id() + "");
                        intent.putExtra("store_id", entity1.getShop_id());
                        context.startActivity(intent);


                    } else if (orderButton.getId() == 7) {
                        // store_id goes in as a string and status as int 1 here, whereas the
                        // comment screens receive getShop_id() unconverted.
                        context.startActivity(new Intent(context, MerchantHomeActivity.class)
                                .putExtra("store_id", "" + entity1.getShop_id()).putExtra("status", 1));

                    } else if (orderButton.getId() == 11) {

                    } else if (orderButton.getId() == 14) {

                    }
                }
            });

            add_button_ll.addView(button);
        }
    }



    /**
     * Inflates dialog_call through the Activity's inflater and shows it at once. Confirm opens the
     * dialer with the number filled in, without placing the call; cancel only closes the dialog. A
     * null phoneNO becomes the text "tel:null".
     */
    public void showCallDialog(final Context context, final String phoneNO) {
        View layout = ((Activity) context).getLayoutInflater().inflate(
                R.layout.dialog_call, null);
        TextView call_cancel_tv = (TextView) layout
                .findViewById(R.id.call_cancel_tv);
        TextView call_commit_tv = (TextView) layout
                .findViewById(R.id.call_commit_tv);
        // show() both displays the dialog and returns it. That handle is what both click listeners
        // use to dismiss it.
        final AlertDialog show = new AlertDialog.Builder(context).setView(layout)
                .show();
        show.setCancelable(true);
        call_commit_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri
                        .parse("tel:" + phoneNO));
                // NEW_TASK lets the dial intent start even when the context passed in is not the
                // one the list was built with.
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
     * Asks the server to cancel one order. position is passed in but the success path ignores it:
     * it calls myFragment.refresh() and leaves the list alone.
     */
    private void cancelOrders(String order_id, final int position) {
        Map<String, Object> map = new HashMap<String, Object>();
        JSONObject json = new JSONObject();
        try {
            // The target path inside the encrypted payload matches the endpoint posted to below.
            json.put("target_api",
                    "http://203.0.113.10:8084/e/v/order/cancel");
            json.put("token", HzdApplication.getInstance().getUsers().getToken());
            json.put("order_id", order_id);
            // The ciphertext is URL-encoded as UTF-8 before going into the form map. The IV is
            // sent next to it because the server needs it to decrypt.
            String encrypt = ClientEncryptionPolicy.getInstance().encrypt(json);
            String edata1 = URLEncoder.encode(encrypt, "utf-8");

            map.put("security_session_id", HzdApplication.getSession_id());
            map.put("iv", ClientEncryptionPolicy.getInstance().getIV());
            map.put("data", edata1);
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
                            // The reply carries its own data and iv. Decrypting them yields JSON
                            // text with an integer status and a data object.
                            String result = jsonData.optString("data");
                            String iv = jsonData.optString("iv");
                            String data = ClientEncryptionPolicy.getInstance()
                                    .decrypt(result, iv);
                            JSONObject jsonObject = new JSONObject(data);
                            // getJSONObject throws when data is missing. Control then jumps to the
                            // catch, so even a status-1 reply without data shows no toast and
                            // triggers no refresh.
                            JSONObject jsonObjectData = jsonObject
                                    .getJSONObject("data");
                            LogUtil.e("ME",
                                    jsonObject.toString() + "取消订单");
                            boolean check = PublicUtils
                                    .shakeHandCheck(jsonObject.getInt("status"));
                            if (check) {
                            }

                            // Status 1 means success. Any other status shows the server's
                            // data.text message, and a missing text key lands in the catch and
                            // shows nothing.
                            if (jsonObject.getInt("status") == 1) {
                                Toast.makeText(context,
                                        "操作成功!", Toast.LENGTH_LONG)
                                        .show();
                                myFragment.refresh();
                            } else  {
                                Toast.makeText(context,
                                        jsonObjectData.getString("text"),
                                        Toast.LENGTH_LONG).show();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onRequestFail(FailData failData) {
                        // Transport failures show the generic server-error string from resources
                        // and log the error type. The list and fragment are left untouched.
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
     * Same request and reply handling as cancelOrders, against the delete endpoint. The difference
     * is the success path, which edits the local list instead of asking the fragment to reload.
     * order_id is final because that callback uses it to find the row.
     */
    private void deleteOrders(final String order_id, final int position) {
        Map<String, Object> map = new HashMap<String, Object>();
        JSONObject json = new JSONObject();
        try {
            json.put("target_api",
                    "http://203.0.113.10:8084/e/v/order/delete");
            json.put("token", HzdApplication.getInstance().getUsers().getToken());
            json.put("order_id", order_id);
            String encrypt = ClientEncryptionPolicy.getInstance().encrypt(json);
            String edata1 = URLEncoder.encode(encrypt, "utf-8");

            map.put("security_session_id", HzdApplication.getSession_id());
            map.put("iv", ClientEncryptionPolicy.getInstance().getIV());
            map.put("data", edata1);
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
                            String result = jsonData.optString("data");
                            String iv = jsonData.optString("iv");
                            String data = ClientEncryptionPolicy.getInstance()
                                    .decrypt(result, iv);
                            JSONObject jsonObject = new JSONObject(data);
                            JSONObject jsonObjectData = jsonObject
                                    .getJSONObject("data");
                            LogUtil.e("ME",
                                    jsonObject.toString() + "删除订单");
                            boolean check = PublicUtils
                                    .shakeHandCheck(jsonObject.getInt("status"));
                            if (check) {
                            }

                            if (jsonObject.getInt("status") == 1) {
                                Toast.makeText(context,
                                        "操作成功!", Toast.LENGTH_LONG)
                                        .show();
                                // Removes the row whose order id matches, then
                                // redraws. The list is the caller's own instance, since the
                                // constructor stores it without copying, so the caller sees the
                                // removal too.
                                PersonalOrderEntity.remove(entities, order_id);
                                notifyDataSetChanged();
                            } else  {
                                Toast.makeText(context,
                                        jsonObjectData.getString("text"),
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
     * 完成订单
     *
     * @param shop_id
     */
    private void completeOrders(final String order_id, final String shop_id) {

        // Posts a finish request for the order. shop_id is not part of the payload; it is only
        // carried through to the follow-up screen.
        Map<String, Object> map = new HashMap<String, Object>();
        JSONObject json = new JSONObject();
        try {
            json.put("target_api", "http://203.0.113.10:8084/e/v/order/finish");
            json.put("token", HzdApplication.getInstance().getUsers().getToken());
            json.put("order_id", order_id);
            String encrypt = ClientEncryptionPolicy.getInstance().encrypt(json);
            String edata1 = URLEncoder.encode(encrypt, "utf-8");

            map.put("security_session_id", HzdApplication.getSession_id());
            map.put("iv", ClientEncryptionPolicy.getInstance().getIV());
            map.put("data", edata1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpRequest.post(map,
                "http://203.0.113.10:8084/e/v/order/finish",
                new RequestJsonHandler() {
                    @Override
                    public void onRequestFinish(JsonData jsonData) {
                        try {
                            String result = jsonData.optString("data");
                            String iv = jsonData.optString("iv");
                            String data = ClientEncryptionPolicy.getInstance().decrypt(result, iv);
                            JSONObject jsonObject = new JSONObject(data);
                            JSONObject jsonObjectData = jsonObject
                                    .getJSONObject("data");
                            LogUtil.e("ME", jsonObject.toString() + "完成订单");
                            boolean check = PublicUtils
                                    .shakeHandCheck(jsonObject.getInt("status"));
                            if (check) {
                            }

                            // On success the service-review screen starts before the fragment
                            // refreshes. Both ids go to it as the strings getView built, so it
                            // must read them as strings.
                            if (jsonObject.getInt("status") == 1) {
                                Toast.makeText(context, "操作成功!",
                                        Toast.LENGTH_LONG).show();

                                // 跳转到评价店铺服务页面
                                Intent intent = new Intent(context,
                                        CommitServerActivity.class);
                                intent.putExtra("order_id", order_id);
                                intent.putExtra("store_id", shop_id);
                                context.startActivity(intent);
                                myFragment.refresh();
                            } else {
                                Toast.makeText(context,
                                        jsonObjectData.getString("text"),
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
                                context.getResources()
                                        .getString(
                                                R.string.server_error_please_aggin_later),
                                Toast.LENGTH_LONG).show();
                        // Unlike the other two requests, the failure is logged at error level
                        // under the ME tag, the same tag the success replies use.
                        Log.e("ME", failData.getErrorType() + "失败");
                    }
                });


    }
}
