// Stand-in for the Aliyun OSS Android SDK (com.alibaba.sdk.android.oss), which no registry
// serves: the client interface, with the one operation the app calls (app.oss.upload.OssUploadTask
// uploads a file with putObject).
package com.alibaba.sdk.android.oss;

import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

public interface OSS {
    /** Uploads the request's file as its object; blocks until the upload has ended. */
    PutObjectResult putObject(PutObjectRequest request) throws ClientException, ServiceException;
}
