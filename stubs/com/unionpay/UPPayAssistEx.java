// Stand-in for the UnionPay payment plugin SDK (com.unionpay), which no registry serves. Billing
// stand-in: the UnionPay plugin is not installed here, so startPay starts nothing and reports
// PLUGIN_NOT_FOUND; no payment result ever arrives.
package com.unionpay;

import android.content.Context;

public class UPPayAssistEx {
    public static final int PLUGIN_VALID = 0;
    public static final int PLUGIN_NOT_FOUND = -1;

    public static int startPay(Context context, String spId, String sysProvider, String orderInfo, String mode) {
        return PLUGIN_NOT_FOUND;
    }
}
