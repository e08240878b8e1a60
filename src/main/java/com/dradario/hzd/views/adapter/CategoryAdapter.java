/*
 * Shows merchant category titles in a list and highlights at most one position, giving it the
 * selected state and a left-hand icon.
 */
package com.dradario.hzd.views.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dradario.hzd.R;
import com.dradario.hzd.models.MerchantCategory;

import java.util.List;

public class CategoryAdapter extends BaseListAdapter<MerchantCategory> {
    /**
     * A value of -1 matches no position, so nothing is highlighted until a selection is made.
     */
    private int selectItem = -1;

    public CategoryAdapter(Context context, List<MerchantCategory> list) {
        super(context, list);
    }

    /**
     * This redraws the list at once, so the highlight moves without any call from the caller. The
     * tree calls it on every layout (through onScroll): an unchanged highlight asks for no new layout.
     */
    public void setSelectItem(int selectItem) {
        // Setting the same index twice leaves the list untouched, while any new index, even one
        // out of range, is stored and triggers a rebind.
        if (this.selectItem == selectItem) {
            return;
        }
        this.selectItem = selectItem;
        notifyDataSetChanged();
    }

    @Override
    public View bindView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.listitem_category_title_list, null);
        }
        final MerchantCategory merchantCategory = (MerchantCategory) getList().get(position);
        TextView category_title_tv = ViewHolder.get(convertView, R.id.category_title_tv);
        category_title_tv.setText(merchantCategory.getCategory_name());
        // Both branches set the selection and the drawable explicitly, because recycled rows keep
        // the state of whatever item they showed before.
        if (position == selectItem) {
            category_title_tv.setSelected(true);
            Drawable drawable = mContext.getResources().getDrawable(R.mipmap.tv_classify_drawable);
            // Bounds must be set before setCompoundDrawables, which otherwise draws nothing.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            category_title_tv.setCompoundDrawables(drawable, null, null, null);
        } else {
            category_title_tv.setSelected(false);
            category_title_tv.setCompoundDrawables(null, null, null, null);
        }
        return convertView;
    }
}
