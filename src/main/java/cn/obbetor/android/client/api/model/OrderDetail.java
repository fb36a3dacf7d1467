/*
 * Gson model of an order's detail with three nested parts: service timing in ServiceDetail, costs
 * in FeeDetail and the payment split in PayDetail. Only getTotalCost adds logic, turning a missing
 * fee block into zero.
 */
package cn.obbetor.android.client.api.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class OrderDetail implements Serializable {

    @SerializedName("booking_id") public String bookingId;
    @SerializedName("service_detail") public ServiceDetail serviceDetail;
    @SerializedName("source") public String source;
    @SerializedName("fee_detail") public FeeDetail feeDetail;
    @SerializedName("pay_status") public int payStatus;
    @SerializedName("pay_detail") public PayDetail payDetail;
    @SerializedName("create_time") public String createTime;
    @SerializedName("location_end") public String locationEnd;
    @SerializedName("location_start") public String locationStart;
    @SerializedName("order_id") public String orderId;
    @SerializedName("channel") public String channel;
    @SerializedName("driver_id") public String driverId;
    @SerializedName("driver_name") public String driverName;
    @SerializedName("driver_phone") public String driverPhone;
    @SerializedName("cancel_desc") public String cancelDesc;
    @SerializedName("status") public String status;
    @SerializedName("user_center_id") public String userCenterId;

    /**
     * Returns 0 when fee_detail was absent from the JSON, so callers need no null check; a
     * response without fee_detail yields 0.0.
     */
    public double getTotalCost() {
        return feeDetail == null ? 0 : feeDetail.totalCost;
    }

    public static class FeeDetail implements Serializable {
        /**
         * cancel_fee and wait_fee are kept as strings while total_cost is numeric, so only the
         * total feeds getTotalCost.
         */
        @SerializedName("cancel_fee") public String cancelFee;
        @SerializedName("total_cost") public double totalCost;
        @SerializedName("wait_fee") public String waitFee;
    }

    public static class ServiceDetail implements Serializable {
        /**
         * A time field absent from the JSON stays 0 and an absent flag stays false, because Gson
         * leaves unmapped fields at their defaults.
         */
        @SerializedName("booking_time") public long bookingTime;
        @SerializedName("order_state") public int orderState;
        @SerializedName("estimated_time_arrival") public long estimatedTimeArrival;
        @SerializedName("arrive_early") public boolean arriveEarly;
        @SerializedName("arrive_time") public long arriveTime;
        @SerializedName("driver_late") public boolean driverLate;
        @SerializedName("wait_time") public long waitTime;
        @SerializedName("accept_time") public long acceptTime;
        @SerializedName("current_time") public long currentTime;
        @SerializedName("over_accept_time") public long overAcceptTime;

        public ServiceDetail() {

        }

        public boolean isArriveEarly() {
            return arriveEarly;
        }

        public boolean isDriverLate() {
            return driverLate;
        }
    }

    /**
     * Unlike its siblings, PayDetail is an inner, non-static class: each instance refers to an
     * enclosing OrderDetail, and Java serialization of it carries that object along.
     */
    public class PayDetail implements Serializable {
        @SerializedName("pay_channel") public int    payChannel;
        @SerializedName("account")     public double account;
        @SerializedName("cash")        public double cash;
    }

}
