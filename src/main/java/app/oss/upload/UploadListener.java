/*
 * Callbacks for one upload's progress, success or failure, keyed by objectKey.
 */
package app.oss.upload;

public interface UploadListener {
    void onSuccess(String objectKey);

    void onProgress(String objectKey, long uploadedSize, long totalSize);

    void onFailure(String objectKey, String errorCode);
}
