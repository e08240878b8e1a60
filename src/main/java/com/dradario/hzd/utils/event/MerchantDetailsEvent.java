/*
 * Wraps one MerchantDetails object so it can travel as an event; the constructor stores the
 * reference and getMerchantDetails returns that same reference, null included.
 */
package com.dradario.hzd.utils.event;

import com.dradario.hzd.models.MerchantDetails;

/**
 * 商家详情加载完后发出，带着详情。
 */
public class MerchantDetailsEvent {

    private MerchantDetails merchantDetails;

    public MerchantDetailsEvent(MerchantDetails merchantDetails) {
        this.merchantDetails = merchantDetails;
    }

    public MerchantDetails getMerchantDetails() {
        return merchantDetails;
    }
}
