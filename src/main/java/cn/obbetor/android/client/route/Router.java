/*
 * Navigation contract for opening screens by numeric page id, building their intents, and opening
 * or handing off link strings, with a login level option and variants that need no context; it
 * also inherits the ShareListener callbacks.
 */
package cn.obbetor.android.client.route;

import android.content.Context;
import android.content.Intent;

import cn.obbetor.android.client.share.ShareListener;

public interface Router extends ShareListener {
    boolean openPage(Context context, int pageId);

    boolean openPage(Context context, int pageId, String url);

    Intent createIntent(Context context, int pageId, int level);

    void openLink(Context context, String url);

    boolean handleUrl(String url, boolean isCheckLoginRequest);

    boolean handleLink(String url);

    Intent createPageIntent(Context context, int pageId);

    boolean jumpToPage(int pageId);

    boolean tryOpenLink(Context context, String url);

    void openWebLink(Context context, String url);

}
