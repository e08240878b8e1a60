/*
 * Fills a list of orders with one row each, using the same row layout as MyAllOrderAdapter: the
 * store name, the order total and one OrderLayout per detail item. No date, status text or click
 * handling is set, and the two action buttons are looked up but left as the layout defines them.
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
import com.dradario.hzd.views.widgets.OrderLayout;

import java.util.ArrayList;

public class MyClosedAdapter extends BaseAdapter{
    /**
     * Held by reference; getCount and getView read the caller's list directly.
     */
    private ArrayList<PersonalOrderEntity> entities = null;
    private Context context;
    private LayoutInflater inflater;

    public MyClosedAdapter(Context context , ArrayList<PersonalOrderEntity> entities) {
        this.context = context;
        this.entities = entities;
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
        // The position is the id.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        final PersonalOrderEntity entity = entities.get(i);
        entity.getStatus();

        // A new row per call, so detail items are added to a container holding only its layout's
        // own children.
        View view=inflater.inflate(R.layout.item_one_orders, null);

        LinearLayout addorders_ll=(LinearLayout)view.findViewById(R.id.addorders_ll);
        TextView shop_name_tv= (TextView)view.findViewById(R.id.shop_name_tv);
        TextView  goods_type_tv=(TextView)view.findViewById(R.id.goods_type_tv);
        TextView  goods_money_total_tv=(TextView)view.findViewById(R.id.goods_money_total_tv);
        Button left_action_bt = (Button) view.findViewById(R.id.left_action_bt);
        Button right_action_bt = (Button) view.findViewById(R.id.right_action_bt);

        // The store name goes here, where MyAllOrderAdapter shows the buyer name.
        shop_name_tv.setText(entity.getStore_name());
        goods_money_total_tv.setText(entity.getTotal());

        ArrayList<PersonalOrderEntity.SmallEntity> buyer = entity.getDetail_list();

        // Items are appended in list order; an empty detail list leaves the area empty.
        for (int j = 0; j < buyer.size(); j++) {
            PersonalOrderEntity.SmallEntity smallEntity = buyer.get(j);
            OrderLayout orderLayout = new OrderLayout(context, smallEntity);
            addorders_ll.addView(orderLayout);
        }

        return view;
    }
}
