/*
 * Relays each of the six lifecycle callbacks of one activity to the app's Application, which hands
 * it to the lifecycle notifier. The content-view methods stay abstract for subclasses to supply.
 * Every cast needs getApplication() to return this package's Application, otherwise a
 * ClassCastException is thrown.
 */
package cn.obbetor.android.base.app;

import android.os.Bundle;

abstract class AbstractActivityDelegate implements ActivityDelegate {
    /**
     * The activity whose lifecycle is reported; set once in the constructor and passed to every
     * dispatch call.
     */
    protected Activity mActivity;

    public AbstractActivityDelegate(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ((Application) mActivity.getApplication()).dispatchActivityCreated(mActivity);
    }

    @Override
    public void onStart() {
        ((Application) mActivity.getApplication()).dispatchActivityStarted(mActivity);
    }

    @Override
    public void onResume() {
        ((Application) mActivity.getApplication()).dispatchActivityResumed(mActivity);
    }

    @Override
    public void onPause() {
        ((Application) mActivity.getApplication()).dispatchActivityPaused(mActivity);
    }

    @Override
    public void onStop() {
        ((Application) mActivity.getApplication()).dispatchActivityStopped(mActivity);
    }

    @Override
    public void onDestroy() {
        ((Application) mActivity.getApplication()).dispatchActivityDestroyed(mActivity);
    }
}
