package cn.obbetor.android.client.module.share;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.obbetor.android.client.ui.BaseActivity;
import cn.obbetor.android.client.ui.view.EDJBaseWebView;

/**
 * Full-screen page that shows one url in an EDJBaseWebView. Subclasses adjust the page in
 * parseIntent/setupWebView before the url is loaded.
 */
public class EDJBaseWebViewActivity extends BaseActivity {

    private static final String EXTRA_URL = "url";
    private static final String EXTRA_FINISH_CLOSE = "finish_close";
    private static final String EXTRA_SHOW_TITLE = "show_title";
    private static final String EXTRA_TITLE = "title";

    /** True while a web page activity is open. */
    public static boolean isOpened = false;

    protected EDJBaseWebView webView;

    /**
     * Opens the url. finishClose: the close button finishes the page; showTitle: the navigation
     * bar is shown.
     */
    public static void start(Context context, String url, Boolean finishClose, boolean showTitle) {
        Intent intent = new Intent(context.getApplicationContext(), EDJBaseWebViewActivity.class);
        putArgs(intent, url, finishClose, showTitle);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public static void putArgs(Intent intent, String url, Boolean finishClose, boolean showTitle) {
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_FINISH_CLOSE, finishClose != null && finishClose);
        intent.putExtra(EXTRA_SHOW_TITLE, showTitle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isOpened = true;
        webView = new EDJBaseWebView(this);
        setContentView(webView);
        // 返回 with no page to go back to and 关闭 close the page; subclasses may set their own listener.
        webView.setWebViewListener(new EDJBaseWebView.WebViewListener() {
            @Override
            public void release() {
                finish();
            }

            @Override
            public boolean isBlocking() {
                return false;
            }
        });
        Intent intent = getIntent();
        parseIntent(intent);
        setupWebView(intent);
        webView.show();
        webView.loadCurrentUrl();
    }

    /**
     * Reads the url, the page flags and the title the caller gives into the web view.
     */
    protected void parseIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        webView.setUrl(intent.getStringExtra(EXTRA_URL))
                .setCloseVisible(intent.getBooleanExtra(EXTRA_FINISH_CLOSE, false))
                .setNavVisible(intent.getBooleanExtra(EXTRA_SHOW_TITLE, true))
                .setShareMenuVisible(isShareEnabled());
        if (!TextUtils.isEmpty(intent.getStringExtra(EXTRA_TITLE))) {
            webView.setTitle(intent.getStringExtra(EXTRA_TITLE));
        }
    }

    /** Lets subclasses add listeners to the web view before the url is loaded. */
    protected void setupWebView(Intent intent) {
    }

    protected boolean isShareEnabled() {
        return true;
    }

    /** Refreshes the navigation bar once a page has loaded. */
    protected void handlePageFinished(String url) {
        webView.show();
    }

    public void loadUrl(String url) {
        webView.setUrl(url).loadCurrentUrl();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        webView.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.notifyResume();
    }

    @Override
    protected void onDestroy() {
        isOpened = false;
        super.onDestroy();
    }
}
