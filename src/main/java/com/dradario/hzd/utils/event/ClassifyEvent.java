/*
 * Holds one Category set at construction and returns it unchanged through getCategory, with no
 * validation or null check.
 */
package com.dradario.hzd.utils.event;

import com.dradario.hzd.models.Category;

/**
 * 搜索页选中某个分类后发出。
 */
public class ClassifyEvent {

    private Category category;

    public ClassifyEvent(Category category) {
        this.category = category;
    }

    public Category getCategory() {
        return category;
    }
}
