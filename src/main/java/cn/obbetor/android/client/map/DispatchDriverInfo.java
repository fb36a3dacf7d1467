/*
 * Gson-mapped driver record with identity, rating, location, state and service fields.
 * Coordinates, distance, year and service count arrive as strings, while recommand, state, ready
 * time, filter distance and the remote flag are integers; the class has no methods, so callers
 * interpret every value.
 */
package cn.obbetor.android.client.map;

import com.google.gson.annotations.SerializedName;

public class DispatchDriverInfo {

    @SerializedName("driver_id")
    public String driverId;

    @SerializedName("name")
    public String driverName;

    @SerializedName("recommand")
    public int recommand;

    @SerializedName("year")
    public String year;
    
    @SerializedName("distance")
    public String distance;
    
    @SerializedName("new_level")
    public String newLevel;

    @SerializedName("longitude")
    public String longitude;

    @SerializedName("latitude")
    public String latitude;

    @SerializedName("domicile")
    public String domicile;

    @SerializedName("picture_small")
    public String pictureSmall;

    @SerializedName("state")
    public int state;

    @SerializedName("ready_time")
    public int readyTime;

    @SerializedName("position")
    public String position;

    @SerializedName("dispatch_order_filter_distance")
    public int dispatchOrderFilterDistance;

    @SerializedName("is_remote")
    public int isRemote;

    @SerializedName("goback")
    public String goback;

    @SerializedName("service_times")
    public String serviceTimes;
}
