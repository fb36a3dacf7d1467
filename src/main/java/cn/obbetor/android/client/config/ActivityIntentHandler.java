/*
 * Puts an activity launch behind login when the jumper method carries RequiresLogin, and otherwise
 * leaves the launch to the base IntentHandler.
 */
package cn.obbetor.android.client.config;

import android.app.Activity;
import android.content.Intent;

import cn.obbetor.android.base.jumper.IntentHandler;
import cn.obbetor.android.client.config2.AccountManager;
import cn.obbetor.android.client.util.LoginPrompt;
import cn.obbetor.android.client.util.RequiresLogin;

import java.lang.reflect.Method;

public class ActivityIntentHandler extends IntentHandler {

    public static final int REQUEST_CODE = 1025;
    final boolean loginRequired;

    public ActivityIntentHandler(Intent intent, Method method) {
        super(intent, method);
        // The annotation is read once from the Method at construction, so it decides the login
        // check for the whole life of the handler.
        loginRequired = method.getAnnotation(RequiresLogin.class) != null;
    }

    @Override
    public void startActivity(Activity fromActivity) {
        // Both launching branches call the same super method. Only a required login with no
        // session turns aside to LoginPrompt, and in that case nothing is launched here.
        if (!loginRequired) {
            super.startActivity(fromActivity);
        } else if (AccountManager.isLoggedIn()) {
            super.startActivity(fromActivity);
        } else {
            LoginPrompt.show(fromActivity);
        }
    }
}
