/*
 * Runs one blocking putObject call of the OSS client on a new thread named oss-upload and reports
 * back through the listener: progress while bytes are sent, then onSuccess or onFailure for the
 * outcome. Every callback carries the object key, so one listener can follow several uploads. This
 * class does not move callbacks to the main thread, so listeners that touch views must switch
 * threads themselves.
 */
package app.oss.upload;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;

/**
 * One upload of a local file to a bucket under an object key, run on its own thread; the listener
 * hears the progress and the end on that thread.
 */
public class OssUploadTask {

    private final OSS ossClient;
    private final String bucketName;
    private final String objectKey;
    private final String srcFilePath;
    private final UploadListener listener;

    public OssUploadTask(OSS ossClient, String bucketName, String objectKey, String srcFilePath,
                         UploadListener listener) {
        this.ossClient = ossClient;
        this.bucketName = bucketName;
        this.objectKey = objectKey;
        this.srcFilePath = srcFilePath;
        this.listener = listener;
    }

    public void execute() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                upload();
            }
        }, "oss-upload").start();
    }

    private void upload() {
        PutObjectRequest request = new PutObjectRequest(bucketName, objectKey, srcFilePath);
        request.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                listener.onProgress(objectKey, currentSize, totalSize);
            }
        });
        try {
            // Blocks until the upload ends; onSuccess follows only when this call returns without
            // throwing.
            ossClient.putObject(request);
            listener.onSuccess(objectKey);
        } catch (ClientException e) {
            listener.onFailure(objectKey, e.getMessage());
        } catch (ServiceException e) {
            listener.onFailure(objectKey, e.getErrorCode());
        }
    }
}
