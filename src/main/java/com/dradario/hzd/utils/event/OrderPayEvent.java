/*
 * Carries one message string, stored by the constructor and returned as is by getMsg.
 */
package com.dradario.hzd.utils.event;

/**
 * 订单支付成功后发出（内容为 "paySuccess"）。
 */
public class OrderPayEvent {

    private String msg;

    public OrderPayEvent(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
