/*
 * Holds an order's state code and the positions recorded at acceptance, arrival, driving and
 * finish, plus the current position, mapped by Gson from snake_case keys. getOrderState turns the
 * raw int into an OrderStatus through OrderStatus.fromCode.
 */
package cn.obbetor.android.client.model.beans;

import cn.obbetor.android.client.api.model.OrderStatus;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class OrderStatesInfo implements Serializable
{
    @SerializedName("order_state")
    public int orderState;
    @SerializedName("current_pos")
    public Coordinate currentPos;
    @SerializedName("accept_pos")
    public Coordinate acceptPos;
    @SerializedName("arrive_pos")
    public Coordinate arrivePos;
    @SerializedName("finish_pos")
    public Coordinate finishPos;
    @SerializedName("drive_pos")
    public Coordinate drivePos;

    public OrderStatus getOrderState()
    {
        return OrderStatus.fromCode(orderState);
    }


    public Coordinate getCompletePos()
    {
        return finishPos;
    }



}
