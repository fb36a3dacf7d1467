/*
 * App-wide entry point that owns the lifecycle notifier and the statistics object. onCreate
 * publishes the singleton and builds the notifier. The package-private dispatch methods relay
 * delegate callbacks to the notifier. initStatistics, called after onCreate, wires the notifier
 * and the subclass-supplied strategy into a Statistics instance.
 */
package cn.obbetor.android.base.app;

import cn.obbetor.android.base.BaseApplication;
import cn.obbetor.android.base.statistics.Statistics;
import cn.obbetor.android.base.statistics.StatisticsBuilder;
import cn.obbetor.android.base.statistics.StatisticsStrategy;

import com.activeandroid.Configuration;
import com.google.gson.Gson;

public class Application extends BaseApplication {
    /**
     * Set in onCreate; getInstance returns null before that.
     */
    private static Application sInstance;
    private ActivityLifecycleNotifier mActivityLifecycleNotifier;

    public static Application getInstance() {
        return sInstance;
    }

    /**
     * Each dispatch method needs onCreate to have built the notifier; an earlier call throws
     * NullPointerException.
     */
    void dispatchActivityCreated(Activity activity) {
        mActivityLifecycleNotifier.onCreate(activity);
    }

    void dispatchActivityStarted(Activity activity) {
        mActivityLifecycleNotifier.onStart(activity);
    }

    void dispatchActivityResumed(Activity activity) {
        mActivityLifecycleNotifier.onResume(activity);
    }

    void dispatchActivityPaused(Activity activity) {
        mActivityLifecycleNotifier.onPause(activity);
    }

    void dispatchActivityStopped(Activity activity) {
        mActivityLifecycleNotifier.onStop(activity);
    }

    void dispatchActivityDestroyed(Activity activity) {
        mActivityLifecycleNotifier.onDestroy(activity);
    }


    private Statistics mStatistics;

    public Statistics getStatistics() {
        return mStatistics;
    }


    /**
     * Must run after onCreate, otherwise the builder receives a null observable; getStatistics
     * returns null until this runs.
     */
    public void initStatistics() {
        mStatistics = new StatisticsBuilder()
                .setActivityLifecycleObservable(mActivityLifecycleNotifier)
                .setStatisticsStrategy(onCreateStatisticsStrategy())
                .build();
    }

    /**
     * Hook for subclasses; by default the builder receives a null strategy.
     */
    protected StatisticsStrategy onCreateStatisticsStrategy() {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        // Built after the singleton is published and before the crash-handler hook; on API 14 and
        // above its constructor registers the lifecycle callback on this application.
        mActivityLifecycleNotifier = new ActivityLifecycleNotifier(this);
        onInitializeCrashHandler();
    }

    protected void onInitializeCrashHandler() {
    }

    /**
     * getGson and getDB both return null unless a subclass overrides them.
     */
    @Override
    public Gson getGson() {
        return null;
    }

    @Override
    public Configuration getDB() {
        return null;
    }
}
