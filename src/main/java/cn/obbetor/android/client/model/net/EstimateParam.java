/*
 * Serializable request parameters, written by Gson under snake_case keys: start and end
 * coordinates, city, contact phone, order number, coupon choice, payment type and long-distance
 * fee.
 */
package cn.obbetor.android.client.model.net;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class EstimateParam implements Serializable {
    @SerializedName("start_lat")
    public double startLat;
    @SerializedName("start_lng")
    public double startLng;
    @SerializedName("order_number")
    public String orderNum;
    @SerializedName("bonus_sn")
    public String bounsSn;
    @SerializedName("city_id")
    public String start_city_id;
    @SerializedName("contact_phone")
    public String contactPhone;
    @SerializedName("end_lat")
    public double endLat;
    @SerializedName("end_lng")
    public double endLng;
    /**
     * The coupon and cash flags are Strings, so callers must pass the exact text the server
     * expects; the coordinates are primitives and serialize as 0.0 when unset.
     */
    @SerializedName("is_select_bonus")
    public String isSelectBonus;
    @SerializedName("cash_only")
    public String cashOnly;
    @SerializedName("long_distance_adjust_fee")
    public String remoteFee;
    @SerializedName("donot_use_bonus")
    public String donot_use_bonus;
    @SerializedName("payment_type")
    public String payType;

    @SerializedName("is_use_bonus")
    public String is_use_bonus;


}
