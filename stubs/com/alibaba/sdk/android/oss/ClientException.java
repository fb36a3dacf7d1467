// Stand-in for the Aliyun OSS Android SDK (com.alibaba.sdk.android.oss), which no registry
// serves: a request that failed on this side (file, network).
package com.alibaba.sdk.android.oss;

public class ClientException extends Exception {
    public ClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
