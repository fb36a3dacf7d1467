/*
 * Gson model of an order summary with start and end locations, booking id, source, payment status
 * and creation time. It has two nested parts: TimeInfo holds the booking, creation and
 * cancellation times, and FeeInfo holds the estimate, cancellation, coupon and prepaid fees.
 * Fields are public and also reachable through plain getter and setter pairs, so both routes
 * change the same state.
 */
package cn.obbetor.android.client.api.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class OrderInfo implements Serializable {
    @SerializedName("location_end") public String locationEnd;
    @SerializedName("booking_id") public String bookingId;
    /**
     * The JSON key is service_detail, but the value is read as TimeInfo, so only its three time
     * fields are kept and any other keys inside it are ignored.
     */
    @SerializedName("service_detail") public TimeInfo serviceDetail;
    @SerializedName("source") public String source;
    @SerializedName("fee_detail") public FeeInfo feeDetail;
    /**
     * An absent pay_status stays 0, which cannot be told apart from a 0 that was actually sent.
     */
    @SerializedName("pay_status") public int payStatus;
    /**
     * Typed as Object, so Gson fills it with generic maps, lists, strings, numbers or booleans
     * rather than a dedicated class, and callers must inspect the runtime type.
     */
    @SerializedName("pay_detail") public Object payDetail;
    @SerializedName("create_time") public String createTime;
    @SerializedName("location_start") public String locationStart;


    public String getLocationStart() {
        return locationStart;
    }

    public void setLocationStart(String locationStart) {
        this.locationStart = locationStart;
    }

    /**
     * Returns whatever generic structure Gson built, or null if pay_detail was absent.
     */
    public Object getPayDetail() {
        return payDetail;
    }

    public void setPayDetail(Object payDetail) {
        this.payDetail = payDetail;
    }

    public int getPayStatus() {
        return payStatus;
    }

    public void setPayStatus(int payStatus) {
        this.payStatus = payStatus;
    }

    public FeeInfo getFeeDetail() {
        return feeDetail;
    }

    public void setFeeDetail(FeeInfo feeDetail) {
        this.feeDetail = feeDetail;
    }

    public String getLocationEnd() {
        return locationEnd;
    }

    public void setLocationEnd(String locationEnd) {
        this.locationEnd = locationEnd;
    }

    public TimeInfo getServiceDetail() {
        return serviceDetail;
    }

    public void setServiceDetail(TimeInfo serviceDetail) {
        this.serviceDetail = serviceDetail;
    }

    /**
     * booking_time is numeric while created_time and cancel_time are strings, so the three times
     * cannot be compared without first converting them.
     */
    public static class TimeInfo implements Serializable{

        @SerializedName("booking_time") public long bookingTime;

        @SerializedName("created_time") public String createdTime;

        @SerializedName("cancel_time") public String cancelTime;

        public String getCancelTime() {
            return cancelTime;
        }

        public void setCancelTime(String cancelTime) {
            this.cancelTime = cancelTime;
        }

        public String getCreatedTime() {
            return createdTime;
        }

        public void setCreatedTime(String createdTime) {
            this.createdTime = createdTime;
        }

        public long getBookingTime() {
            return bookingTime;
        }

        public void setBookingTime(long bookingTime) {
            this.bookingTime = bookingTime;
        }
    }

    /**
     * All four fees are strings exactly as sent; any arithmetic needs parsing first, and an absent
     * fee stays null.
     */
    public static class FeeInfo implements Serializable{
        @SerializedName("estimate_fee") public String estimateFee; //預估费用
        @SerializedName("cancel_fee") public String cancelFee;    //取消费
        @SerializedName("coupon_fee") public String couponFee;    //使用優惠券减免的费用
        @SerializedName("pre_pay_fee") public String prePayFee;   //预付费用


        public String getCancelFee() {
            return cancelFee;
        }

        public void setCancelFee(String cancelFee) {
            this.cancelFee = cancelFee;
        }

        public String getCouponFee() {
            return couponFee;
        }

        public void setCouponFee(String couponFee) {
            this.couponFee = couponFee;
        }

        public String getEstimateFee() {
            return estimateFee;
        }

        public void setEstimateFee(String estimateFee) {
            this.estimateFee = estimateFee;
        }

        public String getPrePayFee() {
            return prePayFee;
        }

        public void setPrePayFee(String prePayFee) {
            this.prePayFee = prePayFee;
        }

    }

    public String getBookingId() {
        return bookingId;
    }

    public void setBookingId(String bookingId) {
        this.bookingId = bookingId;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
