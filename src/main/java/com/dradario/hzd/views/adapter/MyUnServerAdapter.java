/*
 * Lists order rows for a pending-order screen and runs each order's action buttons. getView fills
 * a row from a PersonalOrderEntity, and addButtonAndAction adds one button per OrderButton,
 * dispatching on the button id. Clicks start payment, open the seller's store, confirm receipt
 * through an encrypted server call, or open a call dialog for the buyer's phone. A successful
 * confirmation makes the owning MyUnServerOrdersFragment refresh its list.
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
import com.dradario.hzd.fragment.MyUnServerOrdersFragment;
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

public class MyUnServerAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<PersonalOrderEntity> entities;
    /**
     * Fragment whose refresh() is called after a successful receipt confirmation.
     */
    MyUnServerOrdersFragment myFragment;

    public MyUnServerAdapter(Context context, ArrayList<PersonalOrderEntity> entities,MyUnServerOrdersFragment myfragment) {
        this.context = context;
        // Kept by reference, so changes the caller makes to the list appear after the adapter is
        // notified.
        this.entities = entities;
        this.myFragment = myfragment;//调用刷新方法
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
        // Position doubles as the row id.
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        final PersonalOrderEntity entity = entities.get(position);
        String status = entity.getStatus();
        // A new row view is built on every call, so added buttons and item rows never stack on a
        // reused view.
        View view  = inflater.inflate(R.layout.item_one_orders,null);
        LinearLayout addorders_ll = (LinearLayout) view.findViewById(R.id.addorders_ll);
        TextView shop_name_tv = (TextView) view.findViewById(R.id.shop_name_tv);
        TextView goods_type_tv = (TextView) view.findViewById(R.id.goods_type_tv);
        TextView goods_money_total_tv = (TextView) view.findViewById(R.id.goods_money_total_tv);
        LinearLayout add_button_ll = (LinearLayout) view.findViewById(R.id.add_button_ll);
        TextView order_data_tv = (TextView) view.findViewById(R.id.order_data_tv);
        TextView moneyback_reason_tv = (TextView) view.findViewById(R.id.moneyback_reason_tv);
        LinearLayout show_moneybakc_reason_ll = (LinearLayout) view.findViewById(R.id.show_moneybakc_reason_ll);

        // The refund reason is shown only when the refund status is not -1.
        if (entity.getRefund_apply_status() != -1) {
            show_moneybakc_reason_ll.setVisibility(View.VISIBLE);
            moneyback_reason_tv.setText(entity.getRefund_reason());
        }
        order_data_tv.setText(entity.getOrder_date());
        StringUtils.type_to_word(goods_type_tv, status, entity.getRefund_apply_status(), 1);

        // Buttons are added before the name and total are set. Neither step depends on the other.
        addButtonAndAction(entity,add_button_ll,position);
        shop_name_tv.setText(entity.getBuyer_name());
        goods_money_total_tv.setText(entity.getTotal());

        ArrayList<PersonalOrderEntity.SmallEntity> detail_list = entity.getDetail_list();
        // One OrderLayout per line item. No rows are added for an empty list.
        for (int i = 0; i < detail_list.size(); i++) {
            PersonalOrderEntity.SmallEntity smallEntity = detail_list.get(i);
            OrderLayout orderLayout = new OrderLayout(context,smallEntity);
            addorders_ll.addView(orderLayout);
        }

        return  view;
    }


    /**
     * Creates a styled button for each OrderButton of the order and binds its click by id. Only
     * ids 4, 7, 8 and 9 act here. Ids 12 and 13 and any others produce inert buttons.
     */
    public void addButtonAndAction(final PersonalOrderEntity entity,LinearLayout add_button_ll,final int position) {
        for (int j =0;j< entity.getBtn_list().size();j++){

            final OrderButton orderButton = (OrderButton) entity.getBtn_list().get(j);
            Button button = new Button(context);
            LinearLayout.LayoutParams lp  = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // Sizes scale with HzdApplication.sScale and are truncated. For example, a scale of 2
            // gives a 20 px right margin and 16 by 10 px padding.
            lp.setMargins(0,0,(int)(10 * HzdApplication.sScale),0);
            button.setBackgroundResource(R.drawable.shape_smallcorner_yellow_button);
            button.setPadding((int)(8 * HzdApplication.sScale),
                    (int)(5 * HzdApplication.sScale),
                    (int)(8 * HzdApplication.sScale),
                    (int)(5 * HzdApplication.sScale));
            button.setTextColor(Color.parseColor("#FFFFFF"));
            button.setLayoutParams(lp);
            button.setText(orderButton.getName());
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (orderButton.getId() == 1){

                    }else if (orderButton.getId() == 2){

                    }else if (orderButton.getId() == 3){

                    }else if (orderButton.getId() == 4){//支付
                        // The payment screen receives the total, order number and order id.
                        Intent intent = new Intent(context,SelectPaymentActivity.class);
                        intent.putExtra("moneyTotal",entity.getTotal());
                        intent.putExtra("order_no",entity.getOrder_no());
                        intent.putExtra("order_id",entity.getOrder_id());
                        context.startActivity(intent);

                    }else if (orderButton.getId() == 5){

                    }else if (orderButton.getId() == 6){

                    }else if (orderButton.getId() == 7){//去购物
                        // The store id is taken from the order's shop and turned into a String by
                        // concatenation, so the extra is always a String.
                        context.startActivity(new Intent(context, MerchantHomeActivity.class)
                                .putExtra("store_id",""+entity.getShop_id())
                                .putExtra("status", 1));
                    }else if (orderButton.getId() == 8){
                        // Confirms receipt for this order on the server.
                        completeOrders(entity.getOrder_id(),position);
                    }else if (orderButton.getId() == 9){
                        // Dials the buyer phone stored on the order, not a number from the button.
                        showCallDialog(context,entity.getBuyer_phone());
                    }else if (orderButton.getId() == 12){

                    }else if (orderButton.getId() == 13){

                    }
                }
            });

            add_button_ll.addView(button);
        }
    }

    /**
     * Opens a call dialog. Confirm starts the dialer with phoneNO filled in, and either button
     * closes it.
     */
    public void showCallDialog(final Context context, final String phoneNO) {
        // Needs an Activity context, because the inflater is taken from the cast Activity.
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
                // ACTION_DIAL fills in the number in the dialer without placing the call.
                Intent intent = new Intent(Intent.ACTION_DIAL,
                        Uri.parse("tel:" + phoneNO));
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
     * Sends the order id and user token, encrypted and URL-encoded, with the session id and IV. It
     * then decrypts the reply using the IV returned by the server.
     */
    private void completeOrders(final Integer order_id, final int position) {

        Map<String, Object> map = new HashMap<String, Object>();
        String data = null;
        org.json.JSONObject json = new org.json.JSONObject();
        try {
            // Must match the URL passed to post below.
            json.put("target_api", "http://203.0.113.10:8084/e/v/personal/smgr/order/go");
            json.put("token", HzdApplication.getInstance().getUsers().getToken());
            json.put("order_id", order_id);
            // Encryption happens before URL encoding. The IV added next comes from the same policy
            // instance.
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
                    // The reply carries its own IV, which is used to decrypt its data field.
                    String data = ClientEncryptionPolicy.getInstance().decrypt(jsonData.optString("data"), jsonData.optString("iv"));
                    org.json.JSONObject object = null;
                    object = new org.json.JSONObject(data);
                    // A reply without a data object leaves jsonOBJ null; status 1 still succeeds.
                    JSONObject jsonOBJ = object.optJSONObject("data");
                    LogUtil.e("ME", object.toString() + "完成订单");
                    if (PublicUtils.shakeHandCheck(object.getInt("status"))){

                    }
                    // Status 1 shows success and makes the fragment reload. Any other status shows
                    // the text from the reply's data object.
                    if (object.getInt("status") == 1) {
                        Toast.makeText(context, "操作成功!", Toast.LENGTH_LONG).show();
                        myFragment.refresh();
                    }else {
                        Toast.makeText(context, jsonOBJ.getString("text"), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    // Failures to decrypt or parse the reply are only printed and show nothing to
                    // the user.
                    e.printStackTrace();
                }

            }

            @Override
            public void onRequestFail(FailData failData) {
                super.onRequestFail(failData);
                // A failed request shows the generic server error message and logs the error type.
                Toast.makeText(context, context.getResources().getString(R.string.server_error_please_aggin_later), Toast.LENGTH_LONG).show();
                Log.e("ME", failData.getErrorType() + "失败");


            }
        });
    }
}
