/*
 * Gson model for one coupon: its validity times, type, display name and limits, and amounts stored
 * as ints or strings exactly as the server sends them. couponType is meant to match one of the
 * TYPE_ constants.
 */
package cn.obbetor.android.client.map.coupons;

import com.google.gson.annotations.SerializedName;

public class Coupon {
    public static final int TYPE_NONE = 0; // 没有
    public static final int TYPE_ONE = 1; // 1=抵扣优惠券
    public static final int TYPE_TWO = 2; // 2=折扣优惠券
    public static final int TYPE_FOUR = 4;// 4=优惠券

    @SerializedName("invalidTime")
    public String invalidTime;

    @SerializedName("effectTime")
    public String effectTime;

    /**
     * The constants cover 0, 1, 2 and 4; any other value, including 3, matches none of them.
     */
    @SerializedName("couponType")
    public int couponType;

    @SerializedName("showName")
    public String showName;

    @SerializedName("effectHour")
    public int effectHour;

    @SerializedName("userLimit")
    public String userLimit;

    @SerializedName("deductAmount")
    public int deductAmount;

    @SerializedName("deductMileage")
    public int deductMileage;

    @SerializedName("discount")
    public String discount;

    @SerializedName("paymentLimit")
    public int paymentLimit;

    @SerializedName("logo")
    public String logo;

    @SerializedName("discountMaxAmount")
    public int discountMaxAmount;

    @SerializedName("orderAmountMinLimit")
    public int orderAmountMinLimit;

    @SerializedName("couponNo")
    public String couponNo;
}
