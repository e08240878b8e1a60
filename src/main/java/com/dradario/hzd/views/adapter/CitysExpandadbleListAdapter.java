/*
 * Two-level adapter over a provinces list and a map from province code to its cities; getCitys
 * finds a group's children through the code of the province at that position. Both collections are
 * held by reference, not copied. Rows come from BaseListAdapter.textRow, with cities indented
 * further than provinces.
 */
package com.dradario.hzd.views.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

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
        // Returns null when the map has no entry for that province's code.
        return citys.get(provinces.get(groupPosition).getCode());
    }

    @Override
    public int getGroupCount() {
        return provinces.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        ArrayList<Area> list = getCitys(groupPosition);
        // A province missing from the map counts as having zero cities instead of failing.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return provinces.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // getChild and getChildView use the looked-up list without a null check, so they rely on
        // child positions below getChildrenCount.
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
        // Ids are plain positions and change with the data, which returning false declares.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Provinces get a 36 dp left inset and cities 56 dp, so each city sits 20 dp further in
        // than its province.
        return BaseListAdapter.textRow(context, convertView, provinces.get(groupPosition).getName(), 36, 10, 16);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        return BaseListAdapter.textRow(context, convertView, getCitys(groupPosition).get(childPosition).getName(), 56, 10, 16);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
