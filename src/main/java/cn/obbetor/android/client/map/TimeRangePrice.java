/*
 * Gson-mapped time window holding its start time, end time and price as strings, plus an integer
 * open flag.
 */
package cn.obbetor.android.client.map;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TimeRangePrice implements Serializable {
    @SerializedName("start_time")
    public String startTime;
    
    @SerializedName("end_time")
    public String endTime;

    @SerializedName("price")
    public String price;
    
    @SerializedName("open")
    public int open;
}
