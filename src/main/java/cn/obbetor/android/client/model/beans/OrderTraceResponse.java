/*
 * Carries one poll's reply for an order trace as Gson maps it from snake_case keys. It holds the
 * new arrive and drive points, state and positions, fee, time stamps in seconds, display type and
 * the next polling interval. OrderTraceInfo.copyTrace merges the points and trace fields, and
 * copyFee takes the fee fields. Both use lastTimeSeconds plus one as the next request's start.
 */
package cn.obbetor.android.client.model.beans;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class OrderTraceResponse implements Serializable {

    /**
     * 订单实时位置
     */
    @SerializedName("order_states_info")
    public OrderStatesInfo orderStatesInfo;

    /**
     * 司机在途轨迹
     */
    @SerializedName("drive")
    public List<Coordinate> drivePoints;
    /**
     * 司机到达轨迹
     */
    @SerializedName("arrive")
    public List<Coordinate> arrivalPoints;

    /**
     * 计费信息
     */
    @SerializedName("order_fee")
    public OrderFee orderFee;

    /**
     * 下次轮询时间
     */
    @SerializedName("polling_next")
    public int pollingNextSeconds;

    /**
     * 上次时间，下一次请求的开始时间
     */
    @SerializedName("last_time")
    public int lastTimeSeconds;

    /**
     * 接单时间
     */
    @SerializedName("accept_time")
    public long acceptTimeSeconds;
    /**
     * 司机到达时间
     */
    @SerializedName("arrive_time")
    public long arriveTimeSeconds;

    /**
     * 订单完成时间
     */
    @SerializedName("finish_time")
    public long finishTimeSeconds;

    /**
     * 轨迹展示类型
     */
    @SerializedName("display_type")
    public int displayType;

    /**
     * Copied as-is into OrderTraceInfo by both copyFee and copyTrace, so whichever ran last wins.
     */
    @SerializedName("right_corner")
    public String rightCorner;
    /**
     * 渠道标识
     */
    @SerializedName("source")
    public String source;

    /**
     * 渠道
     */
    @SerializedName("channel")
    public String channel;

    /**
     * Prints every Coordinate in both point lists, so the output grows with the batch size.
     */
    @Override
    public String toString() {
        return "OrderTraceInfo{" +
                "lastTime=" + lastTimeSeconds +
                ", displayType=" + displayType +
                ", pollingNext=" + pollingNextSeconds +
                ", orderFee=" + orderFee +
                ", acceptTime=" + acceptTimeSeconds +
                ", arriveTime=" + arriveTimeSeconds +
                ", finishTime=" + finishTimeSeconds +
                ", orderStatesInfo=" + orderStatesInfo +
                ", arrivalPoints=" + arrivalPoints +
                ", drivePoints=" + drivePoints +
                '}';
    }
}
