// Stand-in for the Getui push SDK's PushManager (com.igexin.sdk), which no registry serves: the entry
// point an app calls once to start the push client. No push connection exists here, so no client id
// or message is ever delivered; a test delivers one by calling the callbacks of GTIntentService.
package com.igexin.sdk;

import android.content.Context;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    private PushManager() {
    }

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context) {
    }
}
