package com.dradario.hzd.utils.event;

/**
 * 微信支付的结果码（BaseResp.errCode）：0 成功，-1 失败，-2 取消。由 WXPayEntryActivity 发出。
 */
public class WXpayEvent {

    private int code;

    public WXpayEvent(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
