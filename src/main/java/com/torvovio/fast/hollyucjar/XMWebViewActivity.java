/*
 * Subclasses call setWebView once their XMWebView exists. onActivityResult then turns the result
 * of a file chooser, photo or video request into a Uri and hands it to the web view's pending
 * single or array callback, clearing that callback after use. onDestroy releases the web view and
 * drops the reference, after which any further results are ignored.
 */
package com.torvovio.fast.hollyucjar;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;

import java.io.File;

/**
 * Base of a page holding an XMWebView: hands the results of the file chooser, camera and video
 * recorder started by the web view back to it, and releases the web view with the page.
 */
public class XMWebViewActivity extends Activity {

    private XMWebView webView;

    /** Sets the web view this page serves. */
    protected void setWebView(XMWebView webView) {
        this.webView = webView;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (webView == null) {
            return;
        }
        // Stays null when the result is not RESULT_OK or no uri came back; null is still
        // delivered, so the pending callback is answered anyway.
        Uri result = null;
        if (resultCode == RESULT_OK) {
            if (requestCode == XMWebView.REQUEST_IMAGE_CAPTURE
                    || requestCode == XMWebView.REQUEST_IMAGE_CAPTURE_ARRAY) {
                // Photo requests read the shared file that FileUtil.getPhotoPath names, not the
                // returned intent.
                result = Uri.fromFile(new File(FileUtil.getPhotoPath()));
            } else if (data != null) {
                result = data.getData();
            }
        }
        switch (requestCode) {
            case XMWebView.REQUEST_CHOOSE_FILE:
            case XMWebView.REQUEST_IMAGE_CAPTURE:
            case XMWebView.REQUEST_VIDEO_CAPTURE:
                ValueCallback<Uri> callback = webView.getFileCallback();
                if (callback != null) {
                    callback.onReceiveValue(result);
                    webView.setFileCallback(null);
                }
                break;
            case XMWebView.REQUEST_CHOOSE_FILE_ARRAY:
            case XMWebView.REQUEST_IMAGE_CAPTURE_ARRAY:
            case XMWebView.REQUEST_VIDEO_CAPTURE_ARRAY:
                ValueCallback<Uri[]> callbackArray = webView.getFileCallbackArray();
                if (callbackArray != null) {
                    // Only data.getData() is read, so the array holds at most one uri.
                    callbackArray.onReceiveValue(result == null ? null : new Uri[]{result});
                    webView.setFileCallbackArray(null);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.release();
            webView = null;
        }
        super.onDestroy();
    }
}
