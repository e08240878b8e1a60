/*
 * One action button for an order: a numeric id, a label and an optional Attr holding its own name
 * and value pair. Both the outer class and Attr skip unknown JSON keys.
 */
package com.dradario.hzd.models;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * 订单按钮：id 是动作编号（1 联系卖家 … 14 平台介入），name 是按钮文字，attr.value 是联系电话等附加值。
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderButton {
    /**
     * Defaults to 0 when absent, which matches none of the listed action ids.
     */
    private int id;
    private String name;
    /**
     * Null when the data has no attr object, so reading attr.value needs a null check first.
     */
    private Attr attr;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Attr getAttr() {
        return attr;
    }

    public void setAttr(Attr attr) {
        this.attr = attr;
    }

    /**
     * 非静态内部类：调用处用 orderButton.new Attr() 创建。
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public class Attr {
        private String name;
        private String value;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }
}
