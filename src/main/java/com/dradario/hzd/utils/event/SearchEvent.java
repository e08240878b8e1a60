/*
 * Carries the keyword exactly as given, with no trimming or empty check, back through getKeyword.
 */
package com.dradario.hzd.utils.event;

/**
 * 搜索页发出的关键字。
 */
public class SearchEvent {

    private String keyword;

    public SearchEvent(String keyword) {
        this.keyword = keyword;
    }

    public String getKeyword() {
        return keyword;
    }
}
