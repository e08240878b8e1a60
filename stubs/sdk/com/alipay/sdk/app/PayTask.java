// Stand-in for the Alipay SDK (com.alipay.sdk, not served by any registry): billing that answers unpaid (a cancelled result).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    public PayTask(Activity activity) {
    }

    /** Answers at once; the caller runs it on a worker thread. */
    public String pay(String payInfo) {
        return "resultStatus={6001};result={};memo={用户取消}";
    }
}
