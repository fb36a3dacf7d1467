/*
 * Gson-mapped fare parameters, all integers: a flag, starting distance, per-kilometre price and
 * time, reach time and the tip ceiling; no units or arithmetic are applied here.
 */
package cn.obbetor.android.client.map;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FareRule implements Serializable {

    @SerializedName("flag")
    public int flag;

    @SerializedName("start_kilometer")
    public int startKilometer;

    @SerializedName("per_kilometer_price")
    public int perKilometerPrice;

    @SerializedName("per_kilometer_time")
    public int perKilometerTime;

    @SerializedName("reach_time")
    public int reachTime;

    @SerializedName("max_tip")
    public int maxTip;
}
