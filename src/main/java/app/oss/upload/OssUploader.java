/*
 * Wraps an object storage client for file uploads to one bucket. initialize stores the bucket name
 * and builds the client from the current timeout, concurrency and retry fields, so the setters
 * only take effect if they are called before initialize. upload then hands each file to an
 * OssUploadTask together with the caller's UploadListener.
 */
package app.oss.upload;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;

import java.io.IOException;

public class OssUploader {

    private final String endpoint = "https://oss-cn-hangzhou.aliyuncs.com";
    private String bucketName;
    private int maxConcurrentRequests = 5; // 最大并发请求数
    /**
     * Seconds; createClient multiplies this and socketTimeout by 1000, so the default 30 becomes
     * 30000 ms.
     */
    private int connectionTimeout = 30; // 连接超时时间
    private int socketTimeout = 30; // Socket超时时间
    private int maxErrorRetry = 2; // 错误重试次数
    private OSS ossClient;

    public OssUploader() {

    }

    public void initialize(Context context, String accessKeyId, String accessKeySecret, String bucketName) {

        this.bucketName = bucketName;
        createClient(context, accessKeyId, accessKeySecret);
    }

    public void setMaxConcurrentRequests(int requests) {

        maxConcurrentRequests = requests;
    }

    public void setMaxErrorRetry(int retries) {

        maxErrorRetry = retries;
    }

    public void setSocketTimeout(int timeout) {

        socketTimeout = timeout;
    }

    /**
     * Reads the configuration fields at call time, so later setter calls do not change a client
     * that is already built.
     */
    private void createClient(Context context, String accessKeyId, String accessKeySecret) {

       OSSPlainTextAKSKCredentialProvider credentialProvider = new OSSPlainTextAKSKCredentialProvider(accessKeyId, accessKeySecret);

        ClientConfiguration configuration = new ClientConfiguration();
        configuration.setConnectionTimeout(connectionTimeout * 1000);
        configuration.setSocketTimeout(socketTimeout * 1000);
        configuration.setMaxConcurrentRequest(maxConcurrentRequests);
        configuration.setMaxErrorRetry(maxErrorRetry);

        ossClient = new OSSClient(context.getApplicationContext(), endpoint, credentialProvider, configuration);
        OSSLog.enableLog();
    }

    public void setConnectionTimeout(int i) {

        connectionTimeout = i;
    }

    public boolean isBucketName(String info) {

        // Calls equals on info, so a null argument throws, while a null bucketName simply gives
        // false.
        if (info.equals(bucketName)) {
            return true;
        }
        return false;
    }

    public void upload(String objectKey, String srcFilePath, UploadListener listener) {

        // An upload before initialize fails here, because bucketName is still null until then.
        if (TextUtils.isEmpty(bucketName)) {
            throw new IllegalArgumentException("bucketName 不能为空");
        }
        OssUploadTask ossAsyncTask = new OssUploadTask(ossClient, bucketName, objectKey, srcFilePath, listener);
        ossAsyncTask.execute();
    }

    public void uploadBytes(byte[] data, String objectKey) {

    }

    public void uploadContent(String content, String contentType, String objectKey) throws IOException {

    }

    public void downloadObject(String bucketName, String objectKey, String destFilePath) {

    }

    /**
     * MIME type strings for callers to pass as contentType.
     */
    public class ContentType {

        public static final String OCTET_STREAM_TYPE = "application/octet-stream";
        public static final String JPEG_TYPE = "image/jpeg";
    }
}
