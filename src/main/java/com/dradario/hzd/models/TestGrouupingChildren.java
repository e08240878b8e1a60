/*
 * Holds a single string item with a getter and setter and nothing else.
 */
package com.dradario.hzd.models;

public class TestGrouupingChildren {

    private String itemStr;

    public String getItemStr() {
        return itemStr;
    }

    public void setItemStr(String itemStr) {
        this.itemStr = itemStr;
    }
}
