// Stand-in for the Aliyun OSS Android SDK (com.alibaba.sdk.android.oss), which no registry
// serves: the answer to an upload (nothing of it is read).
package com.alibaba.sdk.android.oss.model;

public class PutObjectResult {
}
