/*
 * Carries one int page index, set once by the constructor and read back unchanged by getIndex.
 */
package com.dradario.hzd.utils.event;

/**
 * 让首页切换到 index 指定的页面（退出登录后发 1）。
 */
public class HomeEvent {

    private int index;

    public HomeEvent(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
