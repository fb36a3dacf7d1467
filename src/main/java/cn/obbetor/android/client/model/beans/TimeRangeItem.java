/*
 * Time range held as two Strings, which Gson maps from the JSON keys begin and end.
 */
package cn.obbetor.android.client.model.beans;

import com.google.gson.annotations.SerializedName;

/**
 * 时间段（开始、结束）
 */
public class TimeRangeItem {
    @SerializedName("begin")
    public String  rangBegin  = "0";
    @SerializedName("end")
    public String  rangeEnd   = "0";


    public TimeRangeItem(String rangBegin, String rangeEnd) {
        super();
        this.rangBegin = rangBegin;
        this.rangeEnd = rangeEnd;
    }

    /**
     * Falls back to Object.toString, so it prints the class name and hash code, not the range
     * values.
     */
    @Override
    public String toString() {
        return super.toString();
    }
}
