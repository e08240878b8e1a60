/*
 * Builds one list row per order entity, filling in the store name and the total, adding one
 * OrderLayout per detail item, and setting two action buttons. The button labels and whether they
 * show depend on the adapter's fixed type (0 or 1) and on the entity's status string. Click
 * listeners capture that status and both buttons, re-apply a label and log the action. Entities
 * are read from the caller's list at call time.
 */
package com.dradario.hzd.views.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradario.hzd.R;
import com.dradario.hzd.models.PersonalOrderEntity;
import com.dradario.hzd.utils.LogUtil;
import com.dradario.hzd.views.widgets.OrderLayout;

import java.util.ArrayList;

public class OrderAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private ArrayList<PersonalOrderEntity> entities;
    /**
     * The default of -1 is always replaced by the constructor. Only 0 and 1 lead to any button
     * handling in getView or the listeners; any other value leaves the buttons as the layout
     * defines them.
     */
    private int type = -1;

    public OrderAdapter(Context context, int type, ArrayList<PersonalOrderEntity> entities) {
        this.context = context;
        this.type = type;
        // The list is stored by reference, not copied, so getCount and getView see later changes
        // the caller makes to it.
        this.entities = entities;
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
        // The position doubles as the id, so an id follows the slot, not the order, when the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The entity must be non-null here, because its status and detail list are read straight
        // away.
        PersonalOrderEntity entity = entities.get(position);
        final String status = entity.getStatus();
        // A new row is inflated on every call and convertView is ignored. Because each row is
        // fresh, the detail views added below never stack up on a reused row.
        View view = inflater.inflate(R.layout.item_one_orders, null);
        LinearLayout addorders_ll = (LinearLayout) view.findViewById(R.id.addorders_ll);
        TextView shop_name_tv = (TextView) view.findViewById(R.id.shop_name_tv);
        TextView goods_type_tv = (TextView) view.findViewById(R.id.goods_type_tv);
        TextView goods_money_total_tv = (TextView) view.findViewById(R.id.goods_money_total_tv);
        final Button left_action_bt = (Button) view.findViewById(R.id.left_action_bt);
        final Button right_action_bt = (Button) view.findViewById(R.id.right_action_bt);
        shop_name_tv.setText(entity.getStore_name());
        goods_money_total_tv.setText(entity.getTotal());
        // The detail list must be non-null for the loop. An empty list adds no item rows, leaving
        // addorders_ll empty.
        ArrayList<PersonalOrderEntity.SmallEntity> detail_list = entity.getDetail_list();
        for (int i = 0; i < detail_list.size(); i++) {
            PersonalOrderEntity.SmallEntity smallEntity = detail_list.get(i);
            OrderLayout orderLayout = new OrderLayout(context, smallEntity);
            addorders_ll.addView(orderLayout);
        }

        // For type 0, statuses "1", "2" and "4" each get their own pair of labels. Any other
        // status, such as "3" or "5", keeps the labels and visibility from the layout.
        if (type == 0) {
            // Status must be non-null here, since equals is called on it. The listeners below
            // compare the other way round and accept null.
            if (status.equals("1")) {

                left_action_bt.setText("取消订单");
                right_action_bt.setText("付款");
                goods_type_tv.setText("");
            } else if (status.equals("2")) {
                goods_type_tv.setText("");
                left_action_bt.setText("催单");
                right_action_bt.setText("服务完成");
            } else if (status.equals("4")) {
                goods_type_tv.setText("");
                left_action_bt.setText("删除订单");
                right_action_bt.setText("评价订单");
            }
        } else if (type == 1) {
            // For type 1, only status "2" keeps both buttons with labels. Statuses "1", "3", "4"
            // and "5" clear both labels and set the buttons to GONE, which also removes the space
            // they take. Example: type 1 with status "4" shows a row with no buttons.
            if (status.equals("2")) {
                goods_type_tv.setText("");
                left_action_bt.setText("联系买家");
                right_action_bt.setText("去服务");
            } else if (status.equals("1")) {
                right_action_bt.setText("");
                left_action_bt.setText("");
                goods_type_tv.setText("");
                left_action_bt.setVisibility(View.GONE);
                right_action_bt.setVisibility(View.GONE);
            } else if (status.equals("3")) {
                goods_type_tv.setText("");
                right_action_bt.setText("");
                left_action_bt.setText("");
                left_action_bt.setVisibility(View.GONE);
                right_action_bt.setVisibility(View.GONE);
            } else if (status.equals("4")) {
                goods_type_tv.setText("");
                right_action_bt.setText("");
                left_action_bt.setText("");
                left_action_bt.setVisibility(View.GONE);
                right_action_bt.setVisibility(View.GONE);
            } else if (status.equals("5")) {
                goods_type_tv.setText("");
                left_action_bt.setText("");
                right_action_bt.setText("");
                left_action_bt.setVisibility(View.GONE);
                right_action_bt.setVisibility(View.GONE);
            }
        }
        // The listener uses the status and buttons captured for this row, so each click acts on
        // the order shown when the row was built. For type 0 it sets the same label that getView
        // already gave the button.
        left_action_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == 0) {
                    if ("1".equals(status)) {
                        left_action_bt.setText("取消订单");
                        LogUtil.e("ME", "取消订单操作");
                    } else if ("2".equals(status)) {
                        left_action_bt.setText("催单");
                    } else if ("4".equals(status)) {
                        left_action_bt.setText("删除订单");
                    }
                } else if (type == 1) {
                    if ("2".equals(status)) {
                        left_action_bt.setText("联系买家");
                        LogUtil.e("ME", "联系买家操作");
                    } else if ("1".equals(status)) {
                        left_action_bt.setText("");
                        LogUtil.e("ME", "操作");
                    } else if ("3".equals(status)) {
                        left_action_bt.setText("");
                        LogUtil.e("ME", "操作");
                    } else if ("4".equals(status)) {
                        left_action_bt.setText("");
                        LogUtil.e("ME", "操作");
                    } else if ("5".equals(status)) {
                        left_action_bt.setText("");
                        // In this branch a click on the left button also changes the right
                        // button's label.
                        right_action_bt.setText("已评价");
                        LogUtil.e("ME", "操作");
                    }
                }
            }
        });

        // Works like the left listener, but for the right button, using the same type and status
        // checks.
        right_action_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == 0) {
                    if ("1".equals(status)) {
                        right_action_bt.setText("付款");
                        LogUtil.e("ME", "付款操作");
                    } else if ("2".equals(status)) {
                        right_action_bt.setText("服务完成");
                        LogUtil.e("ME", "服务完成操作");
                    } else if ("4".equals(status)) {
                        right_action_bt.setText("评价订单");
                        LogUtil.e("ME", "评价订单操作");
                    }
                } else if (type == 1) {
                    if ("2".equals(status)) {
                        right_action_bt.setText("去服务");
                        LogUtil.e("ME", "去服务操作");
                    } else if ("1".equals(status)) {
                        right_action_bt.setText("");
                        LogUtil.e("ME", "操作");
                    } else if ("3".equals(status)) {
                        right_action_bt.setText("");
                        LogUtil.e("ME", "操作");
                    } else if ("4".equals(status)) {
                        right_action_bt.setText("");
                        LogUtil.e("ME", "操作");
                    } else if ("5".equals(status)) {
                        right_action_bt.setText("已评价");
                        LogUtil.e("ME", "操作");
                    }
                }
            }
        });
        // The returned row holds its own listeners, so nothing here depends on the row being
        // reused later.
        return view;
    }
}
