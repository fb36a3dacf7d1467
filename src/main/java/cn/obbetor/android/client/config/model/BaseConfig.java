/*
 * Gives the shared shape for booking-related config responses: a result code plus booking time,
 * timeout, estimate, slogan, remark and fee settings, all filled by Gson from JSON keys.
 * Subclasses add only a config key, so they all read this same field set.
 */
package cn.obbetor.android.client.config.model;

import cn.obbetor.android.client.model.beans.TimeRangeItem;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class BaseConfig {
    @SerializedName("code")
    public int code;

    /**
     * Success means code is exactly 1; a 0 from a missing key, or any other value, counts as
     * failure.
     */
    public boolean isSuccess() {
        return code == 1;
    }

    @SerializedName("title")
    public String title;
    @SerializedName("remarks")
    public ArrayList<String> remarks;
    @SerializedName("time_error_warn")
    public String timeErrorWarn;
    @SerializedName("booking_time_step")
    public int bookingTimeStep;
    @SerializedName("booking_timeout")
    public String bookingTimeout;
    @SerializedName("booking_timeout_unit")
    public String bookingTimeoutUnit;
    @SerializedName("booking_time_floor_threshold")
    public long bookingTimeFloorThreshold;
    /**
     * Starts as an empty list, so a response without this key still yields an empty, iterable
     * range list.
     */
    @SerializedName("booking_time_range")
    public ArrayList<TimeRangeItem> bookingTimeRange = new ArrayList<TimeRangeItem>();
    @SerializedName("error_code")
    public int errorCode;

    @SerializedName("estimate_accept_time")
    public String estimateAcceptTime;
    @SerializedName("estimate_accept_time_unit")
    public String estimateAcceptTimeUnit;

    @SerializedName("slogan")
    public String slogan;
    @SerializedName("new_slogan")
    public String newSlogan;
    @SerializedName("long_distance_enable")
    public String longDistanceEnable;
    @SerializedName("enable")
    public String enable;
    @SerializedName("img_url")
    public String imgUrl;
    @SerializedName("note")
    public String note;
    @SerializedName("fee")
    public ArrayList<String> fee;
    @SerializedName("customer_level")
    public int customerLevel;
}
