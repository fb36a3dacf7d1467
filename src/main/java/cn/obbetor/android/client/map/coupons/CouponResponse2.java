/*
 * Extends BaseResponse with a "data" payload that holds the coupon list wrapper, OrderTodoList.
 */
package cn.obbetor.android.client.map.coupons;

import cn.obbetor.android.client.api.net.BaseResponse;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 获取应用优惠券
 */
public class CouponResponse2 extends BaseResponse implements Serializable {
    @SerializedName("data")
    public OrderTodoList data;
}
