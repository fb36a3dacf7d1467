/*
 * Receives the chosen image's file path, or an error message, from photo selection.
 */
package cn.obbetor.android.client.ui.photo;

public interface PhotoSelectCallback {
    /** 获得图片 */
    void onImageSelected(String path);

    /** 操作错误 */
    void onError(String message);
}
