/*
 * Fills each row of a category list with the category's name and a background image taken from a
 * resource array at the row's position. A recycled row view is reused when the list passes one in.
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

import java.util.List;

public class HomeClassifyAdapter extends BaseListAdapter<Category> {
    /**
     * Indexed in step with the category list: entry i holds the image for the category at position
     * i.
     */
    private TypedArray imgArray;
    public HomeClassifyAdapter(Context context, List<Category> list,TypedArray imgArray) {
        super(context, list);
        this.imgArray=imgArray;
    }

    @Override
    public View bindView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.listitem_home_classify_list,null);
        }

        Category category = (Category) this.getItem(position);

        SimpleDraweeView classify_top_im=ViewHolder.get(convertView, R.id.classify_top_im);
        TextView classify_title_tv=ViewHolder.get(convertView, R.id.classify_title_tv);
        classify_title_tv.setText(category.getCategoryName());

        // A position with no resource in the array yields id 0, which clears the background
        // instead of throwing.
        classify_top_im.setBackgroundResource(imgArray.getResourceId((position), 0));

        return convertView;
    }
}
