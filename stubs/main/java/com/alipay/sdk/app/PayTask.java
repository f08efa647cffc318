/*
 * Stand-in of the Alipay SDK's PayTask (the served SDK needs the Alipay app): answers not paid
 * unless a test sets paid.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in of the Alipay SDK's PayTask (com.alipay.sdk:alipaysdk-android): the served SDK needs the
 * Alipay app; without it payV2 blocks for half a minute on Alipay's servers and answers unpaid. This
 * one answers at once: not paid (resultStatus 4000) unless a test has called {@link #setPaid}, then
 * paid (9000).
 */
public class PayTask {
    private static volatile boolean paid;

    public PayTask(Activity activity) {
    }

    /** Called by tests only: whether the following payments succeed. */
    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    public synchronized Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<String, String>();
        if (paid) {
            result.put("resultStatus", "9000");
            result.put("result", orderInfo);
            result.put("memo", "");
        } else {
            result.put("resultStatus", "4000");
            result.put("result", "");
            result.put("memo", "支付未完成");
        }
        return result;
    }
}
