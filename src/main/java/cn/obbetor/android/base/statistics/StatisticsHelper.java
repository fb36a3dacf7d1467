/*
 * Builds a StatisticsData from a context, an id and optionally a label or a parameter map, wraps
 * it in a StatisticsEvent and hands it straight to the application's Statistics.
 */
package cn.obbetor.android.base.statistics;

import android.content.Context;

import cn.obbetor.android.base.app.Application;

import java.util.Map;

/**
 * Reports custom events through the application's Statistics; nothing is reported until the
 * application has called initStatistics().
 */
public class StatisticsHelper {
    private StatisticsHelper() {
    }

    public static void onEvent(Context context, String id) {
        report(StatisticsData.create().setContext(context).setId(id));
    }

    public static void onEvent(Context context, String id, String label) {
        report(StatisticsData.create().setContext(context).setId(id).setLabel(label));
    }

    public static void onEvent(Context context, String id, Map<String, Object> params) {
        report(StatisticsData.create().setContext(context).setId(id).setParams(params));
    }

    private static void report(StatisticsData data) {
        Application application = Application.getInstance();
        // A missing application instance and a missing Statistics both drop the event quietly, so
        // callers need no setup check.
        Statistics statistics = application == null ? null : application.getStatistics();
        if (statistics != null) {
            statistics.onEvent(new StatisticsEvent(data));
        }
    }
}
