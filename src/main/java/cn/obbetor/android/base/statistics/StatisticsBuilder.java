/*
 * Collects an optional lifecycle observable and strategy for the Statistics constructor, which
 * registers itself with the observable only when one was set; either may stay null.
 */
package cn.obbetor.android.base.statistics;

public class StatisticsBuilder {
    private ActivityLifecycleObservable mObservable;
    private StatisticsStrategy mStrategy;

    public StatisticsBuilder setActivityLifecycleObservable(ActivityLifecycleObservable observable) {
        mObservable = observable;
        return this;
    }

    public StatisticsBuilder setStatisticsStrategy(StatisticsStrategy strategy) {
        mStrategy = strategy;
        return this;
    }

    public Statistics build() {
        return new Statistics(mObservable, mStrategy);
    }
}
