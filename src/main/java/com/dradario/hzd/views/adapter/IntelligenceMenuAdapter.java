/*
 * Renders a vertical menu of category names in which one row, tracked by index, is highlighted
 * with a visible marker icon and a different text colour. The highlighted index starts at 0 and
 * changes only through setSelectItem.
 */
package com.dradario.hzd.views.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradario.hzd.R;
import com.dradario.hzd.models.Category;

import java.util.List;

public class IntelligenceMenuAdapter extends BaseListAdapter<Category> {
    private int selectItem;

    public IntelligenceMenuAdapter(Context context, List<Category> list) {
        super(context, list);
        selectItem=0;
    }

    @Override
    public View bindView(int position, View convertView, ViewGroup parent) {
        if (convertView==null){
            convertView=mInflater.inflate(R.layout.listitem_intelligence_menu_list,null);
        }

        TextView intelligence_menu_tv=ViewHolder.get(convertView,R.id.intelligence_menu_tv);
        ImageView ib_menu=ViewHolder.get(convertView,R.id.intelligence_menu_im);

        Category category=(Category) this.getItem(position);

        intelligence_menu_tv.setText(category.getCategoryName());

        // Both branches set visibility, colour and size, so a recycled row never keeps the
        // highlight of the row it showed before; the size is the same in each.
        if (position==selectItem){
            ib_menu.setVisibility(View.VISIBLE);
            intelligence_menu_tv.setTextColor(mContext.getResources().getColor(R.color.text_yellow));
            intelligence_menu_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimensionPixelSize(R.dimen.font_normal));
        }else{
            ib_menu.setVisibility(View.GONE);
            intelligence_menu_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimensionPixelSize(R.dimen.font_normal));
            intelligence_menu_tv.setTextColor(mContext.getResources().getColor(R.color.gray_dark));
        }

        return convertView;
    }

    /**
     * Only stores the index; the caller has to call notifyDataSetChanged for the rows to redraw
     * with the new highlight.
     */
    public void setSelectItem(int selectItem) {
        this.selectItem = selectItem;
    }
}
