/*
 * Gson model of a drive's status, grouping service timing, fee amounts and free-minute info into
 * three nested classes, with string flags exposed as booleans.
 */
package cn.obbetor.android.client.api.model;

import com.google.gson.annotations.SerializedName;

public class DriveStatus {

    @SerializedName("has_driven")
    public String hasDriven;

    /**
     * Boolean.valueOf is true only for "true" in any letter case; null or any other text, such as
     * "1", gives false.
     */
    public boolean isHasDriven() {
        return Boolean.valueOf(hasDriven);
    }

    @SerializedName("service_detail")
    public ServiceDetail serviceDetail;

    @SerializedName("fee_detail")
    public FeeDetail feeDetail;

    @SerializedName("calculator")
    public FreeMinuteInfo calculator;

    public class ServiceDetail {
        @SerializedName("wait_time")
        public long waitTime;

        @SerializedName("arrive_early")
        public String arriveEarly;

        /**
         * Same rule as isHasDriven: only "true", ignoring case, counts; isDriverLate parses
         * driverLate the same way.
         */
        public boolean isArriveEarly() {
            return Boolean.parseBoolean(arriveEarly);
        }

        @SerializedName("driver_late")
        public String driverLate;

        public boolean isDriverLate() {
            return Boolean.parseBoolean(driverLate);
        }

        @SerializedName("order_state")
        public int orderState;

        @SerializedName("accept_time")
        public long acceptTime;

        @SerializedName("over_accept_time")
        public long overAcceptTime;
    }

    public class FeeDetail {
        @SerializedName("total_cost")
        public double totalCost;

        @SerializedName("wait_fee")
        public double waitFee;

        @SerializedName("cancel_fee")
        public double cancelFee;
    }

    /**
     * Read from the calculator key of the outer object, yet it carries only freeMinute.
     */
    public class FreeMinuteInfo {
        @SerializedName("free_minute")
        public int freeMinute;
    }

}
