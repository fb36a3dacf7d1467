/*
 * Gson model of one order-polling reply: poll count, seconds until the next poll, polling and
 * timeout states, and the order detail, recommendation and banner data.
 */
package cn.obbetor.android.client.api.model;

import cn.obbetor.android.client.map.ActivityBanner;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 订单轮询状态
 */
public class OrderPolling {

    @SerializedName("order_id")
    public String orderId;//服务id

    @SerializedName("polling_count")
    public int pollingCount; //轮询次数

    @SerializedName("next")
    public int nextPolling; //下次轮询时间(秒)

    //0:轮询业务不执行，1：轮询业务执行且订单待抢单，2：轮询业务执行且订单已经司机接单,3.轮询业务执行且已经到达指定地点,4.轮询业务执行且订单已经完成
    @SerializedName("polling_state")
    public int pollingState;
    /**
     * 0:订单还在派单状态
     * 1:订单派单成功
     * 2:订单未派单成功，订单变次日单或则失败
     * 3:订单被用户取消（只有司机接单了之后才能被取消）
     * 4:取消代价费
     * 5:授权失败
     */
    @SerializedName("timeout")
    public int timeout; //1为超时结束轮询

    @SerializedName("order_detail")
    public BookingRequest orderDetail; //服务详细信息（司机接单之后赋值，未司机接单返回null）

    @SerializedName("recommend_order")
    public PollRecommendOrder recommendOrder; //推荐下单信息

    @SerializedName("equity_info")
    public List<ActivityBanner> equityInfo; //权益展示信息

    /**
     * These 101 to 104 values lie outside the 0 to 4 range listed for pollingState, so they are
     * not interchangeable with raw pollingState values.
     */
    public static final int STATE_WAITING = 101; //待抢单
    public static final int STATE_ACCEPTED = 102; //派单成功
    public static final int STATE_ARRIVED = 103; //司机到达
    public static final int STATE_COMPLETED = 104; //司机服务结束
}
