package com.dradario.hzd.views.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.dradario.hzd.models.Area;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 省(组)/市(子项)两级列表: 第 g 组的子项是 citys.get(provinces.get(g).getCode())。
 */
public class CitysExpandadbleListAdapter extends BaseExpandableListAdapter {

    private Context context;
    private ArrayList<Area> provinces;
    private HashMap<String, ArrayList<Area>> citys;

    public CitysExpandadbleListAdapter(Context context, ArrayList<Area> provinces,
                                       HashMap<String, ArrayList<Area>> citys) {
        this.context = context;
        this.provinces = provinces;
        this.citys = citys;
    }

    private ArrayList<Area> getCitys(int groupPosition) {
        return citys.get(provinces.get(groupPosition).getCode());
    }

    @Override
    public int getGroupCount() {
        return provinces.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        ArrayList<Area> list = getCitys(groupPosition);
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return provinces.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getCitys(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        TextView textView = getTextView(convertView, 36);
        textView.setText(provinces.get(groupPosition).getName());
        return textView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        TextView textView = getTextView(convertView, 56);
        textView.setText(getCitys(groupPosition).get(childPosition).getName());
        return textView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    // 组和子项都用一个 TextView 显示名称, leftDp 为左边距(子项缩进更多)
    private TextView getTextView(View convertView, int leftDp) {
        TextView textView = (TextView) convertView;
        if (textView == null) {
            textView = new TextView(context);
            float density = context.getResources().getDisplayMetrics().density;
            int padding = (int) (10 * density);
            textView.setPadding((int) (leftDp * density), padding, padding, padding);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            textView.setTextColor(Color.BLACK);
        }
        return textView;
    }
}
