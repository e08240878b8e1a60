/*
 * Lists bank cards with the bank name, the card number and a bank-type icon, using the holder
 * pattern. Child views are looked up once when a row is inflated and stored in its tag, then read
 * back from the tag when the row is recycled.
 */
package com.dradario.hzd.views.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradario.hzd.R;
import com.dradario.hzd.models.BankCardEntity;
import com.dradario.hzd.utils.ImageUtil;

import java.util.ArrayList;

public class BankcardAdapter extends BaseAdapter{
    private LayoutInflater inflater;
    private Context context;
    private ArrayList<BankCardEntity> banks;
    /**
     * Keeps the given list itself rather than a copy, so changes to it show once the list is
     * refreshed. It must not be null, since getCount calls size() on it.
     */
    public BankcardAdapter(Context context,ArrayList<BankCardEntity> banks){
        this.context = context;
        this.banks = banks;
        inflater = LayoutInflater.from(context);
    }
    @Override
    public int getCount() {
        return banks.size();
    }

    @Override
    public Object getItem(int i) {
        return banks.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so an item's id changes if items move.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        BankCardEntity bank = banks.get(i);
        ViewHold viewHold;

        if(convertView == null){
            convertView = inflater.inflate(R.layout.item_bankcard,null);
            viewHold = new ViewHold();
            viewHold.bank_name_tv = (TextView) convertView.findViewById(R.id.bank_name_tv);
            viewHold.bank_cardno_tv = (TextView) convertView.findViewById(R.id.bank_cardno_tv);
            viewHold.banktype_iv = (ImageView) convertView.findViewById(R.id.banktype_iv);
            convertView.setTag(viewHold);
        }else{
            viewHold = (ViewHold) convertView.getTag();
        }
        viewHold.bank_name_tv.setText(bank.getBank());
        viewHold.bank_cardno_tv.setText(bank.getCard_no());
        // The bank code is mapped to a drawable resource id for the icon.
        viewHold.banktype_iv.setImageResource(ImageUtil.getBankType(bank.getBank_code()));
        return convertView;
    }

    class ViewHold{
        TextView bank_name_tv;
        TextView bank_cardno_tv;
        ImageView banktype_iv;
    }
}
