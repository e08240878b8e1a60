/*
 * Adapter that shows each Area by name in a single text row from textRow, with 12 dp padding on
 * all sides and 16 sp text.
 */
package com.dradario.hzd.views.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dradario.hzd.models.Area;

import java.util.List;

/**
 * 省/市选择列表: 每行显示一个地区名称, 点击由调用方按下标处理。
 */
public class MapAdapter extends BaseListAdapter<Area> {

    public MapAdapter(Context context, List<Area> areas) {
        super(context, areas);
    }

    @Override
    public View bindView(int position, View convertView, ViewGroup parent) {
        return textRow(mContext, convertView, getItem(position).getName(), 12, 12, 16);
    }
}
