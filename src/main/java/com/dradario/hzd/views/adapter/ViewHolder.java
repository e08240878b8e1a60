/*
 * Static helper that caches child-view lookups per row: the row's tag holds a SparseArray from
 * view id to child, so findViewById runs once per id per row.
 */
package com.dradario.hzd.views.adapter;

import android.util.SparseArray;
import android.view.View;

/**
 * 列表行的子控件缓存: 查找结果存放在行 view 的 tag 中。
 */
public final class ViewHolder {

    private ViewHolder() {
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T get(View view, int id) {
        // Assumes the row's tag is unset or was set here; a row that uses its tag for anything
        // else cannot use this helper.
        SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
        if (viewHolder == null) {
            viewHolder = new SparseArray<View>();
            view.setTag(viewHolder);
        }
        View childView = viewHolder.get(id);
        // A child that is not found is cached as null and so is looked up again on every call.
        if (childView == null) {
            childView = view.findViewById(id);
            viewHolder.put(id, childView);
        }
        return (T) childView;
    }
}
