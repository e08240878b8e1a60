/*
 * Carries one message string, stored by the constructor and returned as is by getMsg.
 */
package com.dradario.hzd.utils.event;

/**
 * 订单评价成功后发出（内容为 "contentSuccess"）。
 */
public class OrderContentEvent {

    private String msg;

    public OrderContentEvent(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
