/*
 * Immutable pair of a region's display name and code, set once in the constructor and never
 * changed, since no setters exist.
 */
package com.dradario.hzd.models;

/**
 * 省或市：name 是名称，code 是编码（读自 assets/area.json）。
 */
public class Area {
    private String name;
    private String code;

    public Area(String name, String code) {
        this.name = name;
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }
}
