package cn.obbetor.android.client.module.share;

import android.content.Context;
import android.content.Intent;

/**
 * Web page opened with a json parameter string for the page and the kind of page that opens it
 * (1 service rules, 3 pushed notice, 4 notice redirect).
 */
public class CommonWebViewActivity extends EDJBaseWebViewActivity {

    public static void start(Context context, String title, String url, String params, int type) {
        Intent intent = new Intent(context.getApplicationContext(), CommonWebViewActivity.class);
        EDJBaseWebViewActivity.putArgs(intent, url, false, true);
        intent.putExtra("title", title);
        intent.putExtra("params", params);
        intent.putExtra("type", type);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
