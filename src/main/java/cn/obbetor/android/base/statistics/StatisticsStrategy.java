package cn.obbetor.android.base.statistics;

/**
 * Reports statistics events to an analytics backend.
 */
public interface StatisticsStrategy {
    void onEvent(StatisticsEvent event);
}
