package cn.obbetor.android.base.statistics;

/**
 * Source of the StatisticsEvents posted for activity lifecycle steps.
 */
public interface ActivityLifecycleObservable {
    void register(Object eventParams);

    void unregister(Object eventParams);
}
