/*
 * Describes a station returned along with BaseResponse's fields, keeping its coordinates as
 * strings and converting them on demand.
 */
package cn.obbetor.android.client.module.account.data;

import com.google.gson.annotations.SerializedName;

import cn.obbetor.android.client.api.net.BaseResponse;

public class StationInfo extends BaseResponse {

    @SerializedName("id")
    public String id;

    @SerializedName("city_id")
    public String cityId;

    @SerializedName("address")
    public String address;

    @SerializedName("type")
    public String type;

    @SerializedName("status")
    public String status;

    @SerializedName("phone")
    public String phone;

    @SerializedName("lat")
    public String lat;

    @SerializedName("lng")
    public String lng;

    @SerializedName("name")
    public String name;

    @SerializedName("detail")
    public String detail;

    /**
     * Any parse failure returns 0, including a null or non-numeric lat (Double.parseDouble throws
     * on both), so a caller cannot tell a missing coordinate from a real 0.
     */
    public double getLatitude(){
        try{
            return Double.parseDouble(lat);
        }catch (Exception ex){
            return 0;
        }
    }

    /**
     * Uses the same fallback to 0 as getLatitude, applied to lng.
     */
    public double getLongitude(){
        try{
            return Double.parseDouble(lng);
        }catch (Exception ex){
            return  0;
        }
    }
}
