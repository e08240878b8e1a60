/*
 * Generic BaseAdapter that keeps its rows in one list and leaves rendering to subclasses, with
 * getView forwarding straight to bindView. A null list passed in becomes a new empty ArrayList, so
 * getCount and the mutators never meet null. A non-null list is used directly, so changes made to
 * it elsewhere show up after notifyDataSetChanged. textRow is a shared helper that builds
 * single-TextView rows for the subclasses and for CitysExpandadbleListAdapter.
 */
package com.dradario.hzd.views.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器基类: 子类只实现 bindView, 数据放在 getList() 返回的列表里。
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

    protected Context mContext;
    protected LayoutInflater mInflater;
    private List<T> list;

    public BaseListAdapter(Context context, List<T> list) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.list = list != null ? list : new ArrayList<T>();
    }

    public List<T> getList() {
        return list;
    }

    /**
     * A null argument adds nothing but still triggers a refresh.
     */
    public void addAll(List<T> items) {
        if (items != null) {
            list.addAll(items);
        }
        notifyDataSetChanged();
    }

    public void remove(T item) {
        // Removes only the first element equal to item; the refresh runs even when nothing
        // matched.
        list.remove(item);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so ids shift when rows are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindView(position, convertView, parent);
    }

    public abstract View bindView(int position, View convertView, ViewGroup parent);

    /** 只有一行文字的列表项（黑字，四周留白，左边留 leftDp） */
    static View textRow(Context context, View convertView, String text, int leftDp, int paddingDp, int textSizeSp) {
        // convertView is cast straight to TextView, so recycled views must come from this helper;
        // styling is applied only to new views, and a recycled row keeps the style it was built
        // with.
        TextView textView = (TextView) convertView;
        if (textView == null) {
            textView = new TextView(context);
            float density = context.getResources().getDisplayMetrics().density;
            // Example: leftDp 36 on a density 2 screen gives 72 px of left padding; the int cast
            // drops fractions.
            int padding = (int) (paddingDp * density);
            textView.setPadding((int) (leftDp * density), padding, padding, padding);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
            textView.setTextColor(Color.BLACK);
        }
        textView.setText(text);
        return textView;
    }
}
