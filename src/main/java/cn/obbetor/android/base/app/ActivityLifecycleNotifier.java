/*
 * Turns activity lifecycle transitions into statistics events posted on a private Guava EventBus,
 * and keeps weak references to activities that were created but not yet destroyed. On API 14 and
 * above the transitions come from a callback registered on the Application in the constructor.
 * Below that, the package-private onCreate to onDestroy methods, reached through Application's
 * dispatch methods, do the same work and are inert otherwise, so each transition is reported once
 * on any API level. Subscribers join and leave through register and unregister, which pass
 * straight to the bus, and Guava delivers each post synchronously on the posting thread.
 */
package cn.obbetor.android.base.app;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application.ActivityLifecycleCallbacks;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import cn.obbetor.android.base.statistics.ActivityLifecycleObservable;
import cn.obbetor.android.base.statistics.StatisticsData;
import cn.obbetor.android.base.statistics.StatisticsEvent;

import com.google.common.eventbus.EventBus;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;

class ActivityLifecycleNotifier implements ActivityLifecycleObservable {
    /**
     * Weak references keep this list from holding finished activities in memory; entries are added
     * on create and pruned on destroy. The list is not synchronized, so all calls are expected on
     * one thread.
     */
    private LinkedList<WeakReference<Activity>> mActivities = new LinkedList<>();
    /**
     * Private bus; only objects passed to register receive the posted StatisticsEvent instances.
     */
    private EventBus mEventBus = new EventBus();

    @TargetApi(14)
    public ActivityLifecycleNotifier(Context context) {
        // The callback API exists only from API 14, so registration sits behind the runtime check,
        // while @TargetApi only silences lint. The cast needs getApplicationContext() to return an
        // android.app.Application.
        if (hasActivityLifeCircleCallback()) {
            ((android.app.Application) context.getApplicationContext())
                    .registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
                        @Override
                        public void onActivityCreated(Activity activity, Bundle bundle) {
                            // Same steps as the fallback onCreate below: track the activity
                            // weakly, then post the created event.
                            mActivities.add(new WeakReference<>(activity));
                            notifyActivityCreated(activity);
                        }

                        @Override
                        public void onActivityDestroyed(Activity activity) {
                            // Prune before posting, mirroring the fallback onDestroy below.
                            removeActivity(activity);
                            notifyActivityDestroyed(activity);
                        }

                        @Override
                        public void onActivityPaused(Activity activity) {
                            notifyActivityPaused(activity);
                        }

                        @Override
                        public void onActivityResumed(Activity activity) {
                            notifyActivityResumed(activity);
                        }

                        // Saving instance state posts no event.
                        @Override
                        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
                        }

                        @Override
                        public void onActivityStarted(Activity activity) {
                            notifyActivityStarted(activity);
                        }

                        @Override
                        public void onActivityStopped(Activity activity) {
                            notifyActivityStopped(activity);
                        }
                    });
        }
    }

    /**
     * ICE_CREAM_SANDWICH is API 14, the level that added registerActivityLifecycleCallbacks; this
     * check decides which of the two event paths is active.
     */
    private boolean hasActivityLifeCircleCallback() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    private void notifyActivityCreated(Activity activity) {
        // Each notifier builds fresh data with the activity as context and a fixed id, then posts
        // it; the six differ only in the id, e.g. a resume posts id.activity.resumed.
        StatisticsData data = StatisticsData.create().setContext(activity).setId("id.activity.created");
        mEventBus.post(new StatisticsEvent(data));
    }

    private void notifyActivityStarted(Activity activity) {
        StatisticsData data = StatisticsData.create().setContext(activity).setId("id.activity.started");
        mEventBus.post(new StatisticsEvent(data));
    }

    private void notifyActivityResumed(Activity activity) {
        StatisticsData data = StatisticsData.create().setContext(activity).setId("id.activity.resumed");
        mEventBus.post(new StatisticsEvent(data));
    }

    private void notifyActivityPaused(Activity activity) {
        StatisticsData data = StatisticsData.create().setContext(activity).setId("id.activity.paused");
        mEventBus.post(new StatisticsEvent(data));
    }

    private void notifyActivityStopped(Activity activity) {
        StatisticsData data = StatisticsData.create().setContext(activity).setId("id.activity.stopped");
        mEventBus.post(new StatisticsEvent(data));
    }

    private void notifyActivityDestroyed(Activity activity) {
        StatisticsData data = StatisticsData.create().setContext(activity).setId("id.activity.destroyed");
        mEventBus.post(new StatisticsEvent(data));

    }

    // Drops the given activity along with references already cleared by GC
    private void removeActivity(Activity activity) {
        // Iterator.remove is used because removing from the LinkedList inside a for-each loop
        // would throw ConcurrentModificationException. Identity is compared with ==, so for [A,
        // cleared, B], destroying A leaves [B].
        for (Iterator<WeakReference<Activity>> iterator = mActivities.iterator(); iterator.hasNext(); ) {
            WeakReference<Activity> activityReference = iterator.next();
            if (activityReference.get() == null || activityReference.get() == activity) {
                iterator.remove();
            }
        }
    }

    /**
     * Fallback path below API 14. On newer levels it does nothing because the registered callback
     * already reported the event, which avoids duplicates.
     */
    void onCreate(Activity activity) {
        if (!hasActivityLifeCircleCallback()) {
            mActivities.add(new WeakReference<>(activity));
            notifyActivityCreated(activity);
        }
    }

    void onStart(Activity activity) {
        if (!hasActivityLifeCircleCallback()) {
            notifyActivityStarted(activity);
        }
    }

    void onResume(Activity activity) {
        if (!hasActivityLifeCircleCallback()) {
            notifyActivityResumed(activity);
        }
    }

    void onPause(Activity activity) {
        if (!hasActivityLifeCircleCallback()) {
            notifyActivityPaused(activity);
        }
    }

    void onStop(Activity activity) {
        if (!hasActivityLifeCircleCallback()) {
            notifyActivityStopped(activity);
        }
    }

    /**
     * Same guard as onCreate; on API 14 and above the registered callback has already pruned the
     * list and posted the event.
     */
    void onDestroy(Activity activity) {
        if (!hasActivityLifeCircleCallback()) {
            removeActivity(activity);
            notifyActivityDestroyed(activity);
        }
    }

    @Override
    public void register(Object eventParams) {
        mEventBus.register(eventParams);
    }

    /**
     * Guava throws IllegalArgumentException when unregistering an object that was never
     * registered.
     */
    @Override
    public void unregister(Object eventParams) {
        mEventBus.unregister(eventParams);
    }
}
