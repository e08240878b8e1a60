// Stand-in for the Alipay SDK (com.alipay.sdk, not served by any registry): billing that answers unpaid (a cancelled result), unless a test's own call to answerPaidForTest(true) made it answer paid.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    private static volatile boolean answerPaid;

    public PayTask(Activity activity) {
    }

    /** Only tests call this: true makes pay() answer paid (9000), false cancelled again. */
    public static void answerPaidForTest(boolean paid) {
        answerPaid = paid;
    }

    /** Answers at once; the caller runs it on a worker thread. */
    public String pay(String payInfo) {
        if (answerPaid) {
            return "resultStatus={9000};result={};memo={}";
        }
        return "resultStatus={6001};result={};memo={用户取消}";
    }
}
