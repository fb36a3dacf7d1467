/*
 * One entry in an order's state history: a title, a numeric code and a timestamp in seconds, with
 * the code turned into OrderStatus when read.
 */
package cn.obbetor.android.client.api.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class OrderState implements Serializable {
    /**
     * 状态标题
     */
    @SerializedName("order_state_content")
    public String orderStateContent;

    @SerializedName("order_state_code")
    public int orderStateCode;

    @SerializedName("order_state_timestamp")
    public long orderStateTimestamp;

    private OrderStatus stateCache;

    /**
     * Converts once and caches; changing orderStateCode after the first call doesn't change the
     * result.
     */
    public OrderStatus getOrderState() {
        if (stateCache == null) {
            stateCache = OrderStatus.fromCode(orderStateCode);
        }
        return stateCache;
    }
}
