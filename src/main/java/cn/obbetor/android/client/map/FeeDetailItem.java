/*
 * Gson-mapped bill line identified by dataId, which OrderFee2 matches against keys such as total
 * or coupon_fee to find one item. Besides amount, title, unit and url, it carries min, max and
 * rate values, a state, and the coupon's bonus id and serial.
 */
package cn.obbetor.android.client.map;

import com.google.gson.annotations.SerializedName;

public class FeeDetailItem {

    @SerializedName("data_id")
    public String dataId;
    
    @SerializedName("title")
    public String title;
    
    @SerializedName("money")
    public float money;
    
    @SerializedName("unit")
    public String unit;

    @SerializedName("url")
    public String url;

    @SerializedName("min")
    public int min;

    @SerializedName("max")
    public int max;

    @SerializedName("rate")
    public int rate;

    /**
     * 当前E币
     */
    @SerializedName("current_ecoin")
    public int currentEcoin;

    /**
     * Returned by OrderFee2.getCouponState for the line whose dataId is coupon_fee.
     */
    @SerializedName("state")
    public int state;

    @SerializedName("bonus_sn")
    public String bonusSn;

    @SerializedName("bonus_id")
    public String bonusId;

    public int getCurrentEcoin() {
        return currentEcoin;
    }
    
    public int getMax() {
        return max;
    }
    
    public int getMin() {
        return min;
    }
    
    public int getRate() {
        return rate;
    }
    
    public float getMoney() {
        return money;
    }
}
