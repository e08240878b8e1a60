/*
 * Immutable name and id pair for a merchant category; both values come from the constructor and
 * cannot change afterwards.
 */
package com.dradario.hzd.models;

/**
 * 商家分类：名称和编号（来自 R.array.classify / classify_tag）。
 */
public class Category {
    private String categoryName;
    private int categoryId;

    public Category(String categoryName, int categoryId) {
        this.categoryName = categoryName;
        this.categoryId = categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public int getCategoryId() {
        return categoryId;
    }
}
