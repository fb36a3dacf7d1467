/*
 * Lets a web page, through a JavaScript bridge response callback, have the user take or pick a
 * photo, shrinks it and uploads it to remote storage, answering with a URL or an error message.
 * chooseAndUpload attaches a headless PhotoSelectorFragment to the top activity and gives it a
 * PhotoSelectHandler. When a path comes back, the handler runs compressAndUpload, which writes a
 * "c_" prefixed copy and passes it, or the original if saving fails, to uploadFile. uploadFile
 * builds a date-based remote key and reports progress, success and failure through an
 * UploadListener. The same response callback receives success URLs and error text alike.
 */
package cn.obbetor.android.client.ui.photo;

import android.graphics.Bitmap;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.oss.upload.UploadListener;
import cn.obbetor.android.base.util.WebViewJavascriptBridge;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.logging.EdjLogger;
import cn.obbetor.android.client.upload.UploaderManager;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ImageUploader {

    /**
     * Carries the response callback from the selection step to the upload step, and onError
     * forwards the message straight to it.
     */
    class PhotoSelectHandler implements PhotoSelectCallback {
        final WebViewJavascriptBridge.WVJBResponseCallback callback;
        final ImageUploader imageUploader;

        PhotoSelectHandler(ImageUploader imageUploader, WebViewJavascriptBridge.WVJBResponseCallback callback) {
            this.imageUploader = imageUploader;
            this.callback = callback;

        }


        /**
         * @param path 选择的图片的路径
         */
        @Override
        public void onImageSelected(final String path) {
            EdjLogger.debug("image_upload", "local url = " + path);

            // Calling run() directly does the compression and upload on the thread that delivered
            // the selection, not on a new thread.
            new UploadTask(this, path).run();
        }

        class UploadTask implements Runnable {
            final PhotoSelectHandler handler;
            final String path;

            UploadTask(PhotoSelectHandler handler, String path) {
                this.handler = handler;
                this.path = path;
            }

            @Override
            public void run() {
                handler.imageUploader.compressAndUpload(path, handler.callback);
            }
        }


        @Override
        public void onError(String error) {
            if (callback != null) {
                callback.callback(error);
            }
        }
    }

    /**
     * 调起拍照、图库，完成上传
     * @param option                    传递过来的选择类型：1，表示直接调起拍照；2，表示直接调起图库；其他值，表示由ActionSheet中选择
     * @param responseCallback          图片上传结果的回调
     */
    public void chooseAndUpload(int option, final WebViewJavascriptBridge.WVJBResponseCallback responseCallback) {
        // The cast requires the current top activity to be a FragmentActivity.
        FragmentActivity fragmentActivity = (FragmentActivity) EDJApp.getInstance().getTopActivity();
        PhotoSelectorFragment fragment = getPhotoFragment(fragmentActivity);


        fragment.setCallback(new PhotoSelectHandler(this, responseCallback));
        EdjLogger.debug("image_upload", "option = " + option);
        if (option == 1) {
            fragment.startCapture();
        } else if (option == 2) {
            fragment.startPick();
        } else {
            fragment.openSourceDialog();
        }

    }

    public PhotoSelectorFragment getPhotoFragment(FragmentActivity fragmentActivity) {
        String tag = "PHOTO_FRAGMENT";
        // Reuses the fragment already added under the tag, so repeated calls share one fragment
        // and each setCallback replaces the previous handler.
        PhotoSelectorFragment fragment = (PhotoSelectorFragment) fragmentActivity.getSupportFragmentManager().findFragmentByTag(tag);
        if (fragment == null) {
            fragment = new PhotoSelectorFragment();
            FragmentManager fragmentManager = fragmentActivity.getSupportFragmentManager();
            fragmentManager.beginTransaction().add(fragment, tag).commit();
            // Runs the add at once so the fragment is attached before startActivityForResult is
            // called on it.
            fragmentManager.executePendingTransactions();
        }
        return fragment;
    }

    private void compressAndUpload(String filePath, final WebViewJavascriptBridge.WVJBResponseCallback responseCallback) {
        // For "/a/b/img.jpg" this gives dir "/a/b/", name "img.jpg" and "/a/b/c_img.jpg"; a path
        // without a slash yields an empty dir and the prefixed name alone.
        int idx = filePath.lastIndexOf("/") + 1;
        String fileName = filePath.substring(idx);
        String dir = filePath.substring(0, idx);
        String compressName = "c_".concat(fileName);
        String resultFilePath = dir.concat(compressName);

        EdjLogger.debug("image_upload", "upload resultFilePath:" + resultFilePath);
        Bitmap scaledBitmap = BitmapUtils.loadScaledBitmap(filePath);

        // A null bitmap from a failed decode makes saveBitmap return false, which falls back to
        // uploading the original file.
        boolean savedResult = BitmapUtils.saveBitmap(scaledBitmap, resultFilePath, 80);

        if (savedResult) {
            // 上传压缩后的图片
            uploadFile(false, resultFilePath, responseCallback);
        } else {
            // 上传原图
            uploadFile(false, filePath, responseCallback);
        }
    }

    public void uploadFile(boolean toMonthlyFolder, String filePath, final WebViewJavascriptBridge.WVJBResponseCallback responseCallback) {
        UploadListener listener = new UploadListener() {

            @Override
            public void onProgress(String key, long currentSize, long totalSize) {
                // For example, 512 of 2048 bytes logs 25%.
                EdjLogger.debug("image_upload", "upload percent = " + currentSize * 100L / totalSize + "%");
            }

            @Override
            public void onSuccess(String key) {
                // The URL joins the image host with the same remote key that was passed to upload.
                String remoteUrl = "http://images.example/" + key;
                EdjLogger.debug("image_upload", "success : remote url = " + remoteUrl);
                if (responseCallback != null) {
                    responseCallback.callback(remoteUrl);
                }
            }

            @Override
            public void onFailure(String key, String message) {
                EdjLogger.debug("", "error:uploadImageToAliyun \r" + message);
                EdjLogger.debug("image_upload", "upload error:" + message);

                if (responseCallback != null) {
                    responseCallback.callback(message);
                }
            }
        };
        int idx = filePath.lastIndexOf("/") + 1;
        String fileName = filePath.substring(idx);
        String remoteFilePath;
        if (toMonthlyFolder) {
            // Monthly keys look like "im/<year>/<month>/ard/<name>" and daily ones
            // "ubi/<year>/<month>/<day>/<name>", keeping the local file name, including any "c_"
            // prefix.
            remoteFilePath = buildMonthlyImagePath().concat(fileName);
        } else {
            remoteFilePath = buildDailyPath().concat(fileName);
        }
        EdjLogger.debug("image_upload", "upload remoteFilePath:" + remoteFilePath);

        boolean result = UploaderManager.getInstance().upload(filePath, remoteFilePath, listener);

        // A false return is only logged here; neither the listener nor the response callback is
        // called from this method.
        if (!result) {
            EdjLogger.debug("", "error:the file does not exists \rpath= " + filePath);
        }
    }

    private String buildMonthlyImagePath() {
        StringBuffer path = new StringBuffer();
        path.append("im/");
        long now = System.currentTimeMillis();
        String format = new SimpleDateFormat("yyyy-MM").format(new Date(now));
        String[] split = format.split("-");
        // If the formatted date does not split into exactly two parts, the current time in
        // milliseconds becomes the folder name instead.
        if (split != null && split.length == 2) {
            path.append(split[0])
                    .append("/")
                    .append(split[1])
                    .append("/");
        } else {
            path.append(now).append("/");
        }
        return path.append("ard/").toString();
    }

    private String buildDailyPath() {
        StringBuffer path = new StringBuffer();
        path.append("ubi/");
        long now = System.currentTimeMillis();
        String format = new SimpleDateFormat("yyyy-MM-dd").format(new Date(now));
        String[] split = format.split("-");
        // The same fallback applies here when the date does not split into exactly three parts.
        if (split != null && split.length == 3) {
            path.append(split[0])
                    .append("/")
                    .append(split[1])
                    .append("/")
                    .append(split[2])
                    .append("/");
        } else {
            path.append(now).append("/");
        }
        return path.toString();
    }

    private String withArdPrefix(String name) {
        return new StringBuffer()
                .append("ard_")
                .append(name)
                .toString();
    }
}
