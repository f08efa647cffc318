package com.unionpay;

import android.app.Activity;

/**
 * Stand-in of the UnionPay payment control (billing), which no registry serves: it pays nothing.
 * The control is not started, no payment is made and no result comes back.
 */
public final class UPPayAssistEx {
    private UPPayAssistEx() {
    }

    public static void startPay(Activity activity, String spId, String sysProvider, String tn, String mode) {
    }
}
