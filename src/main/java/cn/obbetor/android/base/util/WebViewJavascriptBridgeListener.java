package cn.obbetor.android.base.util;

import android.webkit.WebView;

/**
 * Page events of a WebView whose WebViewClient the WebViewJavascriptBridge owns.
 */
public interface WebViewJavascriptBridgeListener {
    void onPageStarted(WebView view, String url);

    void onPageFinished(WebView view, String url);

    /**
     * True when the app has handled the URL and the WebView must not load it.
     */
    boolean shouldOverrideUrlLoading(WebView view, String url);
}
