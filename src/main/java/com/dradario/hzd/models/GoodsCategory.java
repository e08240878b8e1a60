/*
 * Category entry for goods with a fixed id and name plus a selection flag, the only field that has
 * a setter.
 */
package com.dradario.hzd.models;

/**
 * 商品分类；isCheck 表示在弹出列表里是否选中。
 */
public class GoodsCategory {
    private int category_id;
    private String name;
    private boolean isCheck;

    public GoodsCategory(int category_id, String name, boolean isCheck) {
        this.category_id = category_id;
        this.name = name;
        this.isCheck = isCheck;
    }

    public int getCategory_id() {
        return category_id;
    }

    public String getName() {
        return name;
    }

    public boolean isCheck() {
        return isCheck;
    }

    /**
     * Changes only this object's flag; nothing here clears the flag on other entries, so single
     * selection must be kept by the caller.
     */
    public void setIsCheck(boolean isCheck) {
        this.isCheck = isCheck;
    }
}
