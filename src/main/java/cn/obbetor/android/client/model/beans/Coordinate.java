/*
 * A latitude/longitude point with an optional time and name, serialized through Gson. Points order
 * by time, helpers compare position or time, and toLatLng converts a point to the Baidu LatLng
 * type.
 */
package cn.obbetor.android.client.model.beans;

import androidx.annotation.NonNull;

import com.baidu.mapapi.model.LatLng;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 说明：坐标Model
 */
public class Coordinate implements Serializable, Comparable<Coordinate> {

    /**
     * 序列化标识
     */
    private static final long serialVersionUID = -20200722111309L;

    /**
     * 纬度
     */
    @SerializedName("lat")
    public double lat;

    /**
     * 经度
     */
    @SerializedName("lng")
    public double lng;

    /**
     * 时间
     */
    @SerializedName("time")
    public long time;

    /**
     * 位置名称
     */
    @SerializedName("name")
    public String name;

    /**
     * 无参数构造函数
     */
    public Coordinate() {
    }

    public Coordinate(double lat, double lng, String name) {
        this.lat = lat;
        this.lng = lng;
        this.name = name;
    }

    /**
     * 构造函数
     *
     * @param lat
     * @param lng
     */
    public Coordinate(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    public Coordinate(double lat, double lng, long time, String name) {
        this.lat = lat;
        this.lng = lng;
        this.time = time;
        this.name = name;
    }

    /**
     * Orders by time alone: earlier points sort first and equal times give 0, so lat and lng never
     * affect sorting.
     */
    @Override
    public int compareTo(@NonNull Coordinate another) {
        int result = 1;
        long mTime = this.time - another.time;
        if (mTime == 0) result = 0;
        else if (mTime > 0) result = 1;
        else result = -1;
        return result;
    }


    /**
     * A null argument counts as older, so any point is after null; equal times give false.
     */
    public boolean after(@NonNull Coordinate another) {
        return another == null || this.time > another.time;
    }

    /**
     * Uses exact double equality, so 39.9 and 39.90000001 differ; null gives false.
     */
    public boolean equalsLatLng(@NonNull Coordinate another) {
        return another != null && (this.lat == another.lat) && (this.lng == another.lng);
    }

    public boolean equalsTime(@NonNull Coordinate another) {
        return another != null && (this.time == another.time);
    }

    /**
     * Returns an empty string instead of null, so callers can display it directly.
     */
    public String getName() {
        if (name == null) {
            return "";
        }
        return name;
    }

    public LatLng toLatLng() {
        return new LatLng(lat, lng);
    }
}
