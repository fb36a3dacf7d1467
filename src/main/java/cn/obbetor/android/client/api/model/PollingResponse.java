/*
 * Gson model of a polling reply that shares the count, next, polling_state, timeout, order_id,
 * recommend_order and equity_info keys with OrderPolling. It adds driverId, the refresh button
 * flag and upgrade info, and carries no order detail.
 */
package cn.obbetor.android.client.api.model;

import cn.obbetor.android.client.map.ActivityBanner;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PollingResponse  {

    @SerializedName("polling_count")
    public int pollingCount; //轮询次数

    @SerializedName("next")
    public int nextPolling; //下次轮询时间(秒)

    //0:轮询业务不执行，1：轮询业务执行且订单待抢单，2：轮询业务执行且订单已经司机接单,3.轮询业务执行且已经到达指定地点,4.轮询业务执行且订单已经完成
    @SerializedName("polling_state")
    public int pollingState;

    @SerializedName("driver_id")
    public String driverId;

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

    /**
     * 是否显示刷新按钮 0:不显示，1:显示
     */
    @SerializedName("refresh_timeout")
    public int refreshTimeout;

    @SerializedName("order_id")
    public String orderId;//服务id

    @SerializedName("incr_service")
    public UpgradeInfo2 incrService; //升级信息

    @SerializedName("recommend_order")
    public PollRecommendOrder recommendOrder; //推荐下单信息

    @SerializedName("equity_info")
    public List<ActivityBanner> equityInfo; //权益展示信息

}
