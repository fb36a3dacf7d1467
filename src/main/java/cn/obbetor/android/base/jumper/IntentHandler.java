package cn.obbetor.android.base.jumper;

import android.app.Activity;
import android.content.Intent;

import java.lang.reflect.Method;

/**
 * The Intent a jumper interface method built, ready to start; method is the interface method it
 * was built for.
 */
public class IntentHandler {
    protected final Intent mIntent;
    protected final Method mMethod;

    public IntentHandler(Intent intent, Method method) {
        mIntent = intent;
        mMethod = method;
    }

    public IntentHandler addFlag(int flag) {
        mIntent.addFlags(flag);
        return this;
    }

    public void startActivity(Activity fromActivity) {
        fromActivity.startActivity(mIntent);
    }
}
