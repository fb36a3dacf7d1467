/*
 * Fluent holder for one statistics event: each setter stores its value and returns the same
 * object, so calls chain as in StatisticsHelper. Label and parameters can only be set from inside
 * this package, and any field left unset reads back as null.
 */
package cn.obbetor.android.base.statistics;

import android.content.Context;

import java.util.Map;

/**
 * What a statistics event reports: an id, the context it happened in, and an optional label and
 * parameters.
 */
public class StatisticsData {
    private String mId;
    private Context mContext;
    private String mLabel;
    /**
     * The caller's map is stored as given, so later changes to it show through.
     */
    private Map<String, Object> mParams;

    public static StatisticsData create() {
        return new StatisticsData();
    }

    public StatisticsData setId(String id) {
        mId = id;
        return this;
    }

    public StatisticsData setContext(Context context) {
        mContext = context;
        return this;
    }

    StatisticsData setLabel(String label) {
        mLabel = label;
        return this;
    }

    StatisticsData setParams(Map<String, Object> params) {
        mParams = params;
        return this;
    }

    public String getId() {
        return mId;
    }

    public Context getContext() {
        return mContext;
    }

    public String getLabel() {
        return mLabel;
    }

    public Map<String, Object> getParams() {
        return mParams;
    }
}
