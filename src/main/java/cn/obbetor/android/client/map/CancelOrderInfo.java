/*
 * Gson-mapped details for cancelling an order: whether a fee applies, its amount, the reason and
 * related page URLs.
 */
package cn.obbetor.android.client.map;

import com.google.gson.annotations.SerializedName;

public class CancelOrderInfo {

    /**
     * 1为有费用
     */
    @SerializedName("has_fee")
    public int hasFee;

    /**
     * 取消订单的费用
     */
    @SerializedName("total_cost")
    public float totalCost;

    @SerializedName("url")
    public String url;

    /**
     * 取消原因
     */
    @SerializedName("cancel_reason")
    public String cancelReason;

    @SerializedName("prepay_url")
    public String prepayUrl;

    @SerializedName("name")
    public String name;

    @SerializedName("detail_url")
    public String detailUrl;


    /**
     * Only the value 1 counts as having a fee, so 0, 2 or a missing key all give false.
     */
    public boolean isHasFee() {
        return hasFee == 1;
    }

}
