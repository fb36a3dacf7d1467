// Stand-in for the JD Pay SDK (com.jdpaysdk.author), which no registry serves. Billing stand-in:
// no JD Pay client runs here, so author() starts no payment screen and no paid result ever
// arrives.
package com.jdpaysdk.author;

import android.app.Activity;
import android.util.Log;

public class JDPayAuthor {
    public void author(Activity activity, String orderId, String merchant, String appId, String signData) {
        Log.i("JDPayAuthor", "JD Pay is not available, order " + orderId + " stays unpaid");
    }
}
