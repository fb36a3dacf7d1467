package cn.obbetor.android.client.upload;

import java.io.File;

import app.oss.upload.OssUploader;
import app.oss.upload.UploadListener;
import cn.obbetor.android.client.EDJApp;

/**
 * The app's one file uploader: sends local files to the object storage under a remote key.
 */
public class UploaderManager {

    private static final UploaderManager instance = new UploaderManager();

    private final OssUploader uploader = new OssUploader();

    private UploaderManager() {
        uploader.initialize(EDJApp.getInstance(), "YOUR_OSS_ACCESS_KEY_ID", "YOUR_OSS_ACCESS_KEY_SECRET", "YOUR_OSS_BUCKET_NAME");
    }

    public static UploaderManager getInstance() {
        return instance;
    }

    /** Starts the upload; false, with nothing started, when the local file does not exist. */
    public boolean upload(String localPath, String remotePath, UploadListener listener) {
        if (localPath == null || !new File(localPath).exists()) {
            return false;
        }
        uploader.upload(remotePath, localPath, listener);
        return true;
    }
}
