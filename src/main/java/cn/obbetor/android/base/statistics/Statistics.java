package cn.obbetor.android.base.statistics;

import com.google.common.eventbus.Subscribe;

/**
 * Hands every statistics event, from the activity lifecycle or from StatisticsHelper, to the
 * strategy.
 */
public class Statistics {
    private final StatisticsStrategy mStrategy;

    Statistics(ActivityLifecycleObservable observable, StatisticsStrategy strategy) {
        mStrategy = strategy;
        if (observable != null) {
            observable.register(this);
        }
    }

    /**
     * Dropped when no strategy was given.
     */
    @Subscribe
    public void onEvent(StatisticsEvent event) {
        if (mStrategy != null) {
            mStrategy.onEvent(event);
        }
    }
}
