/*
 * Passes page title and load progress from a WebView to one WebPageListener, and runs the page's
 * file chooser through the activity. onShowFileChooser starts the picker and keeps the page's
 * callback. The activity must then forward its results to onActivityResult, which answers that
 * callback once and drops it. At most one chooser callback is pending at a time.
 */
package cn.obbetor.android.client.ui.view;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Chrome client of the app's web pages: reports title and progress, and lets a page pick a file.
 * The activity hands its results back through {@link #onActivityResult(int, int, Intent)}.
 */
public class FileChromeClient extends WebChromeClient {

    public interface WebPageListener {
        void onTitle(String title);

        void onProgress(int progress);
    }

    /**
     * Results with any other request code are ignored by onActivityResult.
     */
    private static final int REQUEST_CHOOSE_FILE = 0x3c02;

    private final Activity activity;
    private WebPageListener listener;
    /**
     * The page's chooser callback that is waiting for a picker result, or null when none is
     * waiting.
     */
    private ValueCallback<Uri[]> filePathCallback;

    public FileChromeClient(Activity activity) {
        this.activity = activity;
    }

    public void setListener(WebPageListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        if (listener != null) {
            listener.onTitle(title);
        }
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        if (listener != null) {
            listener.onProgress(newProgress);
        }
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> callback,
                                     FileChooserParams params) {
        if (filePathCallback != null) {
            // A callback still waiting from an earlier chooser is answered with null before being
            // replaced, so that page is not left waiting.
            filePathCallback.onReceiveValue(null);
        }
        filePathCallback = callback;
        try {
            activity.startActivityForResult(params.createIntent(), REQUEST_CHOOSE_FILE);
        } catch (Exception e) {
            // If the picker cannot be started, the callback is dropped and false is returned, so
            // this call never answers it.
            filePathCallback = null;
            return false;
        }
        return true;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CHOOSE_FILE || filePathCallback == null) {
            return;
        }
        // parseResult turns the result code and intent into the Uri array the page receives.
        filePathCallback.onReceiveValue(FileChooserParams.parseResult(resultCode, data));
        // Cleared so that a later result carrying the same request code is ignored.
        filePathCallback = null;
    }
}
