/*
 * Lists order rows for a refund-related order screen and runs each order's action buttons. getView
 * builds one row per PersonalOrderEntity, and addButtonAndAction adds a clickable button for each
 * OrderButton the order carries. A click starts payment, reopens the store page, confirms receipt,
 * opens a call dialog, or approves or rejects a refund. completeOrders and moneyBackDO send an
 * encrypted request and decrypt the reply the same way. After a successful reply they ask the
 * owning MyMoneyBackOrderFragment to refresh, so the displayed list depends on that fragment
 * reloading the data.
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
import com.dradario.hzd.fragment.MyMoneyBackOrderFragment;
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

public class MyMoneyBackAdapter extends BaseAdapter {


    private Context context;
    private LayoutInflater inflater;
    private ArrayList<PersonalOrderEntity> entities;
    /**
     * Fragment that gets refresh() after the server accepts a receipt confirmation or a refund
     * decision.
     */
    private MyMoneyBackOrderFragment myfragment;

    /**
     * The list is stored by reference, so the adapter shows whatever the caller later puts in it.
     */
    public MyMoneyBackAdapter(Context context, ArrayList<PersonalOrderEntity> entities,MyMoneyBackOrderFragment myfragment) {
        this.context = context;
        this.entities = entities;
        this.myfragment = myfragment;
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
        // The row id is the position, not an order id.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        final PersonalOrderEntity entity = entities.get(position);
        String status = entity.getStatus();
        // A new row is inflated on every call and convertView is never reused. The buttons and
        // item rows appended below therefore start from the layout's own contents each time.
        View view  = inflater.inflate(R.layout.item_one_orders,null);
        LinearLayout addorders_ll = (LinearLayout) view.findViewById(R.id.addorders_ll);
        TextView shop_name_tv = (TextView) view.findViewById(R.id.shop_name_tv);
        TextView goods_type_tv = (TextView) view.findViewById(R.id.goods_type_tv);
        TextView goods_money_total_tv = (TextView) view.findViewById(R.id.goods_money_total_tv);
        TextView order_data_tv = (TextView) view.findViewById(R.id.order_data_tv);
        LinearLayout add_button_ll = (LinearLayout) view.findViewById(R.id.add_button_ll);
        TextView moneyback_reason_tv = (TextView) view.findViewById(R.id.moneyback_reason_tv);
        LinearLayout show_moneybakc_reason_ll = (LinearLayout) view.findViewById(R.id.show_moneybakc_reason_ll);

        // The refund reason row is made visible only when a refund status other than -1 is
        // present. Otherwise it keeps the visibility set in the layout.
        if (entity.getRefund_apply_status() != -1) {
            show_moneybakc_reason_ll.setVisibility(View.VISIBLE);
            moneyback_reason_tv.setText(entity.getRefund_reason());
        }

        shop_name_tv.setText(entity.getBuyer_name());
        goods_money_total_tv.setText(entity.getTotal());
        order_data_tv.setText(entity.getOrder_date());

        // Sets the status text from the order status and refund status, with the mode flag 1.
        StringUtils.type_to_word(goods_type_tv, status, entity.getRefund_apply_status(), 1);

        addButtonAndAction(entity, add_button_ll, position);

        // Adds one OrderLayout per line item. An empty detail list adds none.
        ArrayList<PersonalOrderEntity.SmallEntity> detail_list = entity.getDetail_list();
        for (int i = 0; i < detail_list.size(); i++) {
            PersonalOrderEntity.SmallEntity smallEntity = detail_list.get(i);
            OrderLayout orderLayout = new OrderLayout(context, smallEntity);
            addorders_ll.addView(orderLayout);
        }
        return view;
    }


    /**
     * Adds one button per entry of the order's button list, in list order, and binds its click to
     * the action chosen by the button id. The position argument is passed through to
     * completeOrders.
     */
    public void addButtonAndAction(final PersonalOrderEntity entity, LinearLayout add_button_ll, final int position) {
        for (int j = 0; j < entity.getBtn_list().size(); j++) {
            // The list element is cast to OrderButton, so every entry must be one.
            final OrderButton orderButton = (OrderButton) entity.getBtn_list().get(j);
            Button button = new Button(context);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // Sizes are multiplied by the app's scale and truncated to whole pixels. With sScale
            // 1.5, the right margin is 15, the side padding is 12 and the vertical padding is 7
            // (from 7.5).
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
                    // Only ids 4, 7, 8, 9, 12 and 13 do anything. Any other id gives a button that
                    // does nothing on click.
                    if (orderButton.getId() == 1) {

                    } else if (orderButton.getId() == 2) {

                    } else if (orderButton.getId() == 3) {

                    } else if (orderButton.getId() == 4) {//支付
                        // Opens payment with the order total, order number and order id as extras.
                        Intent intent = new Intent(context, SelectPaymentActivity.class);
                        intent.putExtra("moneyTotal", entity.getTotal());
                        intent.putExtra("order_no", entity.getOrder_no());
                        intent.putExtra("order_id", entity.getOrder_id());
                        context.startActivity(intent);
                    } else if (orderButton.getId() == 5) {

                    } else if (orderButton.getId() == 6) {

                    } else if (orderButton.getId() == 7) {//点击再次购买
                                // Opens the merchant home for the logged-in user's store id, with
                                // status 1.
                                context.startActivity(new Intent(context, MerchantHomeActivity.class)
                                        .putExtra("store_id", HzdApplication.getInstance().getUsers().getStore_id())
                                        .putExtra("status", 1));

                    } else if (orderButton.getId() == 8) {//确认收货，完成订单
                        // Confirms receipt on the server for this order.
                        completeOrders(entity.getOrder_id(), position);
                    } else if (orderButton.getId() == 9) {//联系卖家，打电话
                        // The number to dial comes from the button's own attribute value, not from
                        // the order.
                        showCallDialog(context, orderButton.getAttr().getValue());
                    } else if (orderButton.getId() == 12) {
                        /**
                         * 同意退款
                         */
                        moneyBackDO(entity.getOrder_id(),HzdApplication.getInstance().getUsers().getStore_id(),1,"");

                    } else if (orderButton.getId() == 13) {
                        /**
                         * 不同退款
                         */
                        DialogUtil.showUnMoneyBackEditDialog(context, new DialogUtil.DialogStringBack() {
                            @Override
                            public void clickOK(String edit) {
                                // Rejection sends agree_type 0 together with the text the user
                                // typed. Cancelling the dialog sends nothing.
                                moneyBackDO(entity.getOrder_id(),HzdApplication.getInstance().getUsers().getStore_id(),0,edit);
                            }

                            @Override
                            public void clickNO(String edit) {
                                //取消按钮
                            }
                        });
                    }
                }
            });

            add_button_ll.addView(button);
        }
    }

    /**
     * Sends a refund decision: agree_type 1 approves and 0 rejects. The body is a JSON object that
     * is encrypted and URL-encoded, then posted with the session id and IV. The reply is decrypted
     * with the IV it carries.
     */
    private void moneyBackDO(final Integer order_id,String shop_id,int agree_type,String noagreeRefundReason) {
        Map<String, Object> map = new HashMap<String, Object>();
        String data = null;
        org.json.JSONObject json = new org.json.JSONObject();
        try {
            // This address must stay the same as the one passed to post below.
            json.put("target_api", "http://203.0.113.10:8084/e/v/order/refundAudit");
            // The user's token authorises the call and goes inside the encrypted body.
            json.put("token", HzdApplication.getInstance().getUsers().getToken());
            json.put("order_id", order_id);
            json.put("shop_id", shop_id);
            json.put("agree_type", agree_type);
            // The rejection reason is included only for agree_type 0. For an approval the empty
            // string passed in is never sent.
            if (agree_type == 0){
                json.put("noagreeRefundReason",noagreeRefundReason);
            }
            // The JSON is encrypted first and then URL-encoded as UTF-8, so the ciphertext
            // survives as a form value.
            data = URLEncoder.encode(ClientEncryptionPolicy.getInstance().encrypt(json), "utf-8");
            map.put("security_session_id", HzdApplication.getSession_id());
            // The IV is read from the same policy instance that did the encryption, so it matches
            // this ciphertext.
            map.put("iv", ClientEncryptionPolicy.getInstance().getIV());
            map.put("data", data);
        } catch (Exception e) {
            e.printStackTrace();

        }

        HttpRequest.post(map, "http://203.0.113.10:8084/e/v/order/refundAudit", new RequestJsonHandler() {
            @Override
            public void onRequestFinish(JsonData jsonData) {
                try {
                    // Both the encrypted payload and its IV are read from the reply's data and iv
                    // fields.
                    String data = ClientEncryptionPolicy.getInstance().decrypt(jsonData.optString("data"), jsonData.optString("iv"));
                    org.json.JSONObject object = null;
                    object = new org.json.JSONObject(data);
                    // The data object may be missing on success. A reply that cannot be read
                    // shows the generic retry message.
                    JSONObject jsonOBJ = object.optJSONObject("data");
                    LogUtil.e("ME", object.toString() + "完成订单");
                    if (PublicUtils.shakeHandCheck(object.getInt("status"))){

                    }
                    // Status 1 means success: a toast is shown and the fragment reloads its list.
                    // Any other status shows the text field of the reply's data object.
                    if (object.getInt("status") == 1) {
                        Toast.makeText(context, "操作成功!", Toast.LENGTH_LONG).show();
                        myfragment.refresh();
                    } else {
                        Toast.makeText(context, jsonOBJ.getString("text"), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(context, context.getResources().getString(R.string.server_error_please_aggin_later), Toast.LENGTH_LONG).show();
                }

            }

            @Override
            public void onRequestFail(FailData failData) {
                super.onRequestFail(failData);
                // A transport failure shows the same generic retry message and logs the error
                // type.
                Toast.makeText(context, context.getResources().getString(R.string.server_error_please_aggin_later), Toast.LENGTH_LONG).show();
                Log.e("result", failData.getErrorType() + "失败");


            }
        });


    }

    /**
     * Shows a two-button dialog. Confirming opens the dialer with phoneNO filled in, and both
     * buttons close the dialog.
     */
    public void showCallDialog(final Context context, final String phoneNO) {
        // The context is cast to Activity to get its inflater, so this must be called with an
        // Activity context.
        View layout = ((Activity) (context)).getLayoutInflater().inflate(
                R.layout.dialog_call, null);
        TextView cancel_tv = (TextView) layout.findViewById(R.id.call_cancel_tv);
        TextView commit_tv = (TextView) layout.findViewById(R.id.call_commit_tv);

        final AlertDialog show = new AlertDialog.Builder(
                context).setView(layout).show();
        show.setCancelable(true);

        commit_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_DIAL only opens the dialer with the number filled in, so no call
                // permission is needed.
                Intent intent = new Intent(Intent.ACTION_DIAL,
                        Uri.parse("tel:" + phoneNO));
                // The new-task flag lets the dialer start even when the context is not an
                // activity's own task.
                intent.setFlags(intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                show.dismiss();
            }
        });

        cancel_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                show.dismiss();
            }
        });
    }

    /**
     * Tells the server the buyer has received the order, using the same encrypted request format
     * as moneyBackDO.
     */
    private void completeOrders(final Integer order_id, final int position) {

        Map<String, Object> map = new HashMap<String, Object>();
        String data = null;
        org.json.JSONObject json = new org.json.JSONObject();
        try {
            json.put("target_api", "http://203.0.113.10:8084/e/v/personal/smgr/order/go");
            json.put("token", HzdApplication.getInstance().getUsers().getToken());
            json.put("order_id", order_id);
            data = URLEncoder.encode(ClientEncryptionPolicy.getInstance().encrypt(json), "utf-8");
            map.put("security_session_id", HzdApplication.getSession_id());
            map.put("iv", ClientEncryptionPolicy.getInstance().getIV());
            map.put("data", data);
        } catch (Exception e) {
            e.printStackTrace();

        }

        HttpRequest.post(map, "http://203.0.113.10:8084/e/v/personal/smgr/order/go", new RequestJsonHandler() {
            @Override
            public void onRequestFinish(JsonData jsonData) {
                try {
                    String data = ClientEncryptionPolicy.getInstance().decrypt(jsonData.optString("data"), jsonData.optString("iv"));
                    org.json.JSONObject object = null;
                    object = new org.json.JSONObject(data);
                    // Read before the status check, so on a non-1 status a missing data object
                    // leads to the catch below.
                    JSONObject jsonOBJ = object.optJSONObject("data");
                    LogUtil.e("ME", object.toString() + "完成订单");
                    if (PublicUtils.shakeHandCheck(object.getInt("status"))){

                    }
                    // Status 1 shows success and refreshes the fragment. Any other status shows
                    // the server's text.
                    if (object.getInt("status") == 1) {
                        Toast.makeText(context, "操作成功!", Toast.LENGTH_LONG).show();
                            myfragment.refresh();
                    }else {
                        Toast.makeText(context, jsonOBJ.getString("text"), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    // A reply that cannot be decrypted or parsed is only printed, and the user
                    // sees no message.
                    e.printStackTrace();
                }

            }

            @Override
            public void onRequestFail(FailData failData) {
                super.onRequestFail(failData);
                Toast.makeText(context, context.getResources().getString(R.string.server_error_please_aggin_later), Toast.LENGTH_LONG).show();
                Log.e("result", failData.getErrorType() + "失败");


            }
        });
    }

}
