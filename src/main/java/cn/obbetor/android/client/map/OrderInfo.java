/*
 * Gson-mapped snapshot of an order: ids, state code, positions, fees, wait details, payment flags
 * and contact data. receivedAt is stamped from the device clock in seconds when the object is
 * built, and getElapsedSeconds subtracts the server timestamp from it. The integer flags become
 * booleans through small helpers that treat only 1 as true, and getOrderState maps the state code
 * through OrderStatus.fromCode.
 */
package cn.obbetor.android.client.map;

import cn.obbetor.android.client.api.model.OrderStatus;
import cn.obbetor.android.client.model.beans.Coordinate;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class OrderInfo implements Serializable {

    private static final long SERIAL_VERSION_UID = -20200722111304L;

    /**
     * Unannotated, so Gson overwrites it only from a JSON key named receivedAt; otherwise it keeps
     * construction time in whole seconds, e.g. 12345678 ms becomes 12345.
     */
    public long receivedAt = System.currentTimeMillis() / 1000;
    
    /**
     * getElapsedSeconds subtracts this from receivedAt, so it must be in seconds for that result
     * to be seconds; setTimestamp lets callers replace it.
     */
    @SerializedName("timestamp")
    public long timestamp;

    @SerializedName("cancel_order_infor")
    public CancelOrderInfo cancelOrderInfo;

    @SerializedName("wait_info")
    public OrderInfo.WaitInfo waitInfo;

    @SerializedName("source")
    public String source;

    @SerializedName("booking_time")
    public long bookingTime;

    @SerializedName("city_id")
    public String cityId;

    @SerializedName("role")
    public String role;
    
    @SerializedName("contact_type")
    public int contactType;

    @SerializedName("order_status_title")
    public String orderStatusTitle;

    @SerializedName("order_status_desc")
    public String orderStatusDesc;
    
    /**
     * 当前订单是否提早到达
     */
    @SerializedName("order_is_advance_arrive")
    public boolean orderIsAdvanceArrive;
    
    @SerializedName("nav_status")
    public int navStatus;
    
    @SerializedName("booking_id")
    public String bookingId;
    
    @SerializedName("match_id")
    public String matchId;
    
    @SerializedName("order_id")
    public String orderId;
    
    @SerializedName("order_no")
    public String orderNo;
    
    @SerializedName("order_state_code")
    public int orderStateCode;
    
    /**
     * 订单支付状态
     */
    @SerializedName("order_pay_status")
    public int orderPayStatus;

    /**
     * 订单支付类型
     */
    @SerializedName("order_pay_type")
    public List<String> orderPayTypes;
    
    /**
     * Coordinate objects for the start, accept and end positions; each is null when the JSON omits
     * it.
     */
    @SerializedName("start_pos")
    public Coordinate startPos;

    @SerializedName("accept_pos")
    public Coordinate acceptPos;

    @SerializedName("end_pos")
    public Coordinate endPos;

    @SerializedName("order_fee")
    public OrderFee2 orderFee;
    
    @SerializedName("start_time_str")
    public String startTimeStr;

    /**
     * 联系人电话
     */
    @SerializedName("contact_number")
    public String contactNumber;
    
    @SerializedName("booking_type")
    public String bookingType;

    /**
     * 是否为预支付
     */
    @SerializedName("is_prepay")
    public int isPrepay;

    /**
     * 是否有费用异议
     */
    @SerializedName("has_fee_doubt")
    public int hasFeeDoubt;

    /**
     * 是否从H5端下单
     */
    @SerializedName("is_from_h5")
    public boolean fromH5;
    
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    
    /**
     * Delegates to OrderStatus.fromCode, so the result for an unknown code is decided there.
     */
    public OrderStatus getOrderState() {
        return OrderStatus.fromCode(orderStateCode);
    }
    
    /**
     * Example: receivedAt 1000 and timestamp 940 give 60; a timestamp of 0 from a missing key
     * yields the whole receivedAt value, and a timestamp later than receivedAt yields a negative
     * number.
     */
    public int getElapsedSeconds() {
        return (int)(receivedAt - timestamp);
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Non-static inner class, so each instance is tied to an enclosing OrderInfo, and Java
     * serialization writes that OrderInfo along with it.
     */
    public class WaitInfo implements Serializable{

        /**
         * Wait times are longs whose units this class does not fix, and waitFee is a double; the
         * setters let callers change the values locally after parsing.
         */
        @SerializedName("begin_wait_time")
        public long beginWaitTime;

        @SerializedName("wait_time")
        public long waitTime;

        @SerializedName("free_wait_time")
        public long freeWaitTime;

        /**
         * 总的免费等待时间
         */
        @SerializedName("total_free_wait_time")
        public long totalFreeWaitTime;

        @SerializedName("wait_fee")
        public double waitFee;

        @SerializedName("arrive_time")
        public long  arriveTime;

        public long getArriveTime() {
            return arriveTime;
        }

        public void setFreeWaitTime(long freeWaitTime) {
            this.freeWaitTime = freeWaitTime;
        }

        public void setTotalFreeWaitTime(long totalFreeWaitTime) {
            this.totalFreeWaitTime = totalFreeWaitTime;
        }

        public void setWaitTime(long waitTime) {
            this.waitTime = waitTime;
        }

        public double getWaitFee() {
            return waitFee;
        }

        public long getWaitTime() {
            return waitTime;
        }

        public void setWaitFee(double waitFee) {
            this.waitFee = waitFee;
        }

        public long getBeginWaitTime() {
            return beginWaitTime;
        }

        public long getFreeWaitTime() {
            return freeWaitTime;
        }

        public long getTotalFreeWaitTime() {
            return totalFreeWaitTime;
        }
        public void setBeginWaitTime(long beginWaitTime){
            this.beginWaitTime = beginWaitTime;
        }

    }

    public WaitInfo getWaitInfo() {
        return waitInfo;
    }
    
    public boolean isAdvanceArrive() {
        return orderIsAdvanceArrive;
    }
    
    /**
     * Only navStatus 1 counts as navigating.
     */
    public boolean isNavigating() {
        return navStatus == 1;
    }

    /**
     * Converts is_prepay 1 to true; any other value, including 0 from a missing key, gives false.
     */
    public boolean isPrepay() {
        return isPrepay == 1;
    }

    /**
     * Same 1-means-true rule applied to has_fee_doubt.
     */
    public boolean isFeeDoubt() {
        return hasFeeDoubt == 1;
    }

    public OrderFee2 getOrderFee() {
        return orderFee;
    }
}
