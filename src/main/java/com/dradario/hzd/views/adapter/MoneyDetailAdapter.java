/*
 * Binds account balance changes to rows showing a type label, time, remaining balance and a signed
 * amount. Rows keep their text views in a ViewHold tag set at inflation, so recycled rows are
 * refilled without new lookups. Type code 2 is the only one shown as money coming in; every other
 * code is shown as money going out.
 */
package com.dradario.hzd.views.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dradario.hzd.R;
import com.dradario.hzd.models.MoneyDetailEntity;

import java.util.ArrayList;

public class MoneyDetailAdapter extends BaseAdapter{
    private Context context;
    private ArrayList<MoneyDetailEntity> entities;
    LayoutInflater inflater;

    public MoneyDetailAdapter(Context cont, ArrayList<MoneyDetailEntity> entities) {
        context=cont;
        inflater=LayoutInflater.from(context);
        this.entities=entities;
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
        return position;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHold viewHold;
        MoneyDetailEntity entity=entities.get(position);
        if (convertView==null){
            convertView=inflater.inflate(R.layout.item_money_detail,null);
            viewHold=new ViewHold();
            viewHold.pay_type_tv=(TextView) convertView.findViewById(R.id.pay_type_tv);
            viewHold.pay_time_tv=(TextView) convertView.findViewById(R.id.pay_time_tv);
            viewHold.pay_remain_tv=(TextView) convertView.findViewById(R.id.pay_remain_tv);
            viewHold.pay_money_tv=(TextView) convertView.findViewById(R.id.pay_money_tv);
            convertView.setTag(viewHold);
        }else {
            viewHold=(ViewHold) convertView.getTag();
        }

        // Both branches set colour and text, so a recycled row never keeps the other sign; for
        // example, type 2 with 50 shows "+50" in one colour and type 3 with 50 shows "-50" in the
        // other.
        if (entity.getType()==2){
            viewHold.pay_money_tv.setTextColor(Color.parseColor("#FF432F"));
            viewHold.pay_money_tv.setText("+"+entity.getChanged_money());
        }else {
            viewHold.pay_money_tv.setTextColor(Color.parseColor("#FFB402"));
            viewHold.pay_money_tv.setText("-"+entity.getChanged_money());
        }

        viewHold.pay_type_tv.setText(type2word(entity.getType()));
        viewHold.pay_time_tv.setText(entity.getTime());
        viewHold.pay_remain_tv.setText(entity.getBalance());

        return convertView;
    }

    class ViewHold{
        TextView pay_type_tv,pay_time_tv,pay_remain_tv,pay_money_tv;
    }

    /**
     * Codes 1, 2, 3 and 6 have labels; any other code, such as 4 or 5, returns the empty string,
     * and the type field stays blank.
     */
    public String type2word(int type){
        String str="";

        if (type==1)return "在线支付";
        if (type==2)return "收入";
        if (type==3)return "提现";
        if (type==6)return "支出";
        return str;

    }
}
