/*
 * A Gson mapping for one POI entry: name, address, lng and lat doubles, and a string read from the
 * JSON key poifrom.
 */
package cn.obbetor.android.client.location.model;

import com.google.gson.annotations.SerializedName;

public class PoiResult2 {

    @SerializedName("name")
    public String name;

    @SerializedName("address")
    public String address;

    @SerializedName("lng")
    public double lng;

    @SerializedName("lat")
    public double lat;

    @SerializedName("poifrom")
    public String poiFrom;

}
