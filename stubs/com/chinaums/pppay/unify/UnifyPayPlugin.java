// Stand-in for the ChinaUMS unified payment SDK (com.chinaums.pppay), which no registry serves.
// Billing stand-in: no payment client runs here, so sendPayRequest starts nothing and the payment
// stays unpaid.
package com.chinaums.pppay.unify;

import android.content.Context;
import android.util.Log;

public class UnifyPayPlugin {
    private static UnifyPayPlugin sInstance;

    private UnifyPayPlugin() {
    }

    public static synchronized UnifyPayPlugin getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new UnifyPayPlugin();
        }
        return sInstance;
    }

    public void sendPayRequest(UnifyPayRequest request) {
        Log.i("UnifyPayPlugin", "payment channel " + request.payChannel + " is not available, request stays unpaid");
    }
}
