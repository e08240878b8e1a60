/*
 * Fills a grid of categories with names and icons, giving the selected category a distinct icon.
 */
package com.dradario.hzd.views.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dradario.hzd.R;
import com.dradario.hzd.models.Category;
import com.dradario.hzd.utils.PublicUtils;

import java.util.List;

//简洁类型菜单
public class ClassifyMenuAdapter extends BaseListAdapter<Category> {
    /**
     * Compared against category ids, not positions, so the starting value 0 selects whichever
     * category has id 0, if any.
     */
    private int selectItem = 0;
    private TypedArray imgArray;

    public ClassifyMenuAdapter(Context context, List<Category> list, TypedArray imgArray) {
        super(context, list);
        this.imgArray = imgArray;
    }

    @Override
    public View bindView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.griditem_classify_menu_grid, null);
        }
        final Category category = (Category) getItem(position);
        SimpleDraweeView classify_menu_im = (SimpleDraweeView) ViewHolder.get(convertView, R.id.classify_menu_im);
        TextView classify_menu_tv = (TextView) ViewHolder.get(convertView, R.id.classify_menu_tv);
        classify_menu_tv.setText(category.getCategoryName());
        // The selected icon is looked up from the id. Other icons come from the array by position,
        // falling back to resource 0 when the entry has none.
        if (category.getCategoryId() == selectItem) {
            classify_menu_im.setBackgroundResource(PublicUtils.classifyPopSelected(selectItem));
        } else {
            classify_menu_im.setBackgroundResource(imgArray.getResourceId(position, 0));
        }

        return convertView;
    }

    /**
     * Stores the id without notifying the adapter, so the grid changes only after the caller
     * triggers a rebind.
     */
    public void setSelectItem(int selectItem) {
        this.selectItem = selectItem;
    }
}
