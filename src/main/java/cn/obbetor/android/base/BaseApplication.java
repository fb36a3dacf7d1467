package cn.obbetor.android.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Configuration;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;

/**
 * Application root: publishes the application context for code that has none of its own, and
 * opens the database a subclass describes in getDB().
 */
public abstract class BaseApplication extends android.app.Application {
    private static Context sGlobalContext;
    private WeakReference<Activity> mCurrentActivity = new WeakReference<>(null);

    /**
     * Null until the application has been attached to its base context.
     */
    public static Context getGlobalContext() {
        return sGlobalContext;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        sGlobalContext = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sGlobalContext = this;
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                mCurrentActivity = new WeakReference<>(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (mCurrentActivity.get() == activity) {
                    mCurrentActivity = new WeakReference<>(null);
                }
            }
        });
        Configuration configuration = getDB();
        if (configuration != null) {
            ActiveAndroid.initialize(configuration);
        }
    }

    /**
     * The activity resumed last, until it is destroyed; null before any activity has resumed.
     */
    public Activity getCurrentActivity() {
        return mCurrentActivity.get();
    }

    public abstract Gson getGson();

    /**
     * The database configuration; null opens no database.
     */
    public abstract Configuration getDB();
}
