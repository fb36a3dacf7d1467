package cn.obbetor.android.client.util;

import android.content.Context;

import cn.obbetor.android.client.config2.AccountManager;
import cn.obbetor.android.client.module.account.LoginActivity;

/**
 * Sends the user to the login screen when no user is logged in.
 */
public class LoginPrompt {

    public static void show(Context context) {
        if (context == null || AccountManager.isLoggedIn()) {
            return;
        }
        LoginActivity.start(context);
    }
}
