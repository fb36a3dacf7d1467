/*
 * Wraps the server's coupon array, read from the "doList" key.
 */
package cn.obbetor.android.client.map.coupons;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 服务端优惠券列表
 */
public class OrderTodoList implements Serializable {
    @SerializedName("doList")
    public List<Coupon> doList;
}
