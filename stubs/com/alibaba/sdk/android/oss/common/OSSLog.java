// Stand-in for the Aliyun OSS Android SDK (com.alibaba.sdk.android.oss), which no registry
// serves: the SDK's log switch.
package com.alibaba.sdk.android.oss.common;

public final class OSSLog {
    private static boolean sEnabled;

    private OSSLog() {
    }

    public static void enableLog() {
        sEnabled = true;
    }
}
