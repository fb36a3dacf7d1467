/*
 * Holds a trip's distance, duration and current time as raw strings from JSON, with no units or
 * parsing applied.
 */
package cn.obbetor.android.client.map;

import com.google.gson.annotations.SerializedName;

/**
 *  驾驶时间距离数据
 */
public class TripEstimate {

    @SerializedName("distance")
    public  String distance;
    @SerializedName("duration")
    public  String duration;
    @SerializedName("current_time")
    public  String currentTime;
}
