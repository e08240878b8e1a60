/*
 * Binds address records into list rows. It reuses a recycled row when one is supplied and inflates
 * the address item layout otherwise. Each row shows the contact name, the phone and the full
 * address, and marks the default address with a label and an icon.
 */
package com.dradario.hzd.views.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dradario.hzd.R;
import com.dradario.hzd.models.Address;

import java.util.List;

/**
 * 地址管理适配器
 */
public class AddressAdapter extends BaseListAdapter<Address> {

    public AddressAdapter(Context context, List<Address> list) {
        super(context, list);
    }

    @Override
    public View bindView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.listitem_address_list, null);
        }
        final Address address = (Address) getList().get(position);
        TextView address_name_tv = ViewHolder.get(convertView, R.id.address_name_tv);
        TextView address_phone_tv = ViewHolder.get(convertView, R.id.address_phone_tv);
        TextView address_tv = ViewHolder.get(convertView, R.id.address_tv);
        TextView default_tv = ViewHolder.get(convertView, R.id.default_tv);
        address_name_tv.setText(address.getContact_man());
        address_phone_tv.setText(address.getContact_phone());
        // The parts are joined with no separator, so province "P", city "C" and address "X" show
        // as "PCX".
        address_tv.setText(address.getProvince_name() + address.getCity_name() + address.getAddress());
        // Only a flag of exactly 1 counts as default. The else branch must clear both the label
        // and the icon, because a recycled row may still show them from an earlier item.
        if (address.getIsDefault() == 1) {
            default_tv.setVisibility(View.VISIBLE);
            Drawable drawable = mContext.getResources().getDrawable(R.mipmap.icon_classify_make);
            // setCompoundDrawables draws nothing unless the drawable has bounds, so they are set
            // to its minimum size first.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            address_tv.setCompoundDrawables(null, null, drawable, null);
        } else {
            default_tv.setVisibility(View.GONE);
            address_tv.setCompoundDrawables(null, null, null, null);
        }
        return convertView;
    }
}
