// Stand-in for the Alipay SDK (com.alipay.sdk), which no registry serves. Billing stand-in: no
// Alipay client runs here, so every payment ends unpaid with resultStatus 6001 (user cancelled).
// Only a test's own call to setResultStatusForTest can make it answer otherwise.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    private static final String VERSION = "15.0.0";
    private static String sResultStatus = "6001";

    public PayTask(Activity activity) {
    }

    /** For tests only: the resultStatus the next payments report; nothing in the app calls it. */
    public static void setResultStatusForTest(String resultStatus) {
        sResultStatus = resultStatus;
    }

    /** Blocks like the real call and returns "resultStatus={..};memo={..};result={..}". */
    public String pay(String orderInfo, boolean isShowPayLoading) {
        String status = sResultStatus;
        String memo = "6001".equals(status) ? "用户取消" : "";
        return "resultStatus={" + status + "};memo={" + memo + "};result={}";
    }

    public String getVersion() {
        return VERSION;
    }
}
