/*
 * Wraps one StatisticsData as the object that Statistics.onEvent and the strategy receive.
 */
package cn.obbetor.android.base.statistics;

public class StatisticsEvent {
    private final StatisticsData mData;

    public StatisticsEvent(StatisticsData data) {
        mData = data;
    }

    public StatisticsData getData() {
        return mData;
    }
}
