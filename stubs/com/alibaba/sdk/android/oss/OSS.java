// Stand-in for the Aliyun OSS Android SDK (com.alibaba.sdk.android.oss), which no registry
// serves: the client interface. The app calls nothing on it yet (its upload task is not in the
// sources), so it declares no operation.
package com.alibaba.sdk.android.oss;

public interface OSS {
}
