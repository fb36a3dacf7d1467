/*
 * Opens a web page that closes itself when its web view listener reports blocking or release.
 * Closing this way posts a ShareEvent with a null argument before finishing. The static
 * needRefresh flag afterwards tells other code whether the screen was left some other way, and
 * each destroy posts a ShowNextEvent.
 */
package cn.obbetor.android.client.module.share;

import android.content.Context;
import android.content.Intent;

import cn.obbetor.android.client.config.AppConstants;
import cn.obbetor.android.client.d.events.ShareEvent;
import cn.obbetor.android.client.ui.dialog.ShowNextEvent;
import cn.obbetor.android.client.ui.view.EDJBaseWebView;

/**
 * 代驾权益的webview，专项处理关闭逻辑
 */
public class RightsWebViewActivity extends EDJBaseWebViewActivity {
    // 是否需要刷新
    public static boolean needRefresh = false;
    private boolean mClosed = false;

    public static void start(Context context, String title, Boolean finishClose, boolean showTitle) {
        Intent intent = new Intent(context.getApplicationContext(), RightsWebViewActivity.class);
        EDJBaseWebViewActivity.putArgs(intent, title, finishClose, showTitle);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            // The first launch uses the caller's context as given; if it throws, the launch is
            // retried once as a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    protected void confirmAndClose() {
        this.mClosed = true;
        AppConstants.GLOBAL_EVENT_BUS.post(new ShareEvent(null));
        finish();
    }

    @Override
    protected void setupWebView(Intent intent) {
        webView.setWebViewListener(new EDJBaseWebView.WebViewListener() {
            @Override
            public boolean isBlocking() {
                confirmAndClose();
                return false;
            }

            @Override
            public void release() {
                confirmAndClose();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // True only when the activity is destroyed without passing through confirmAndClose.
        needRefresh = !mClosed;
        AppConstants.GLOBAL_EVENT_BUS.post(new ShowNextEvent(true));
    }
}
