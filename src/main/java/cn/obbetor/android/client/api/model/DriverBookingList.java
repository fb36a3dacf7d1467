/*
 * Gson model of a polled list of drivers and bookings, with the next polling interval, polling
 * state and count, and cancel fee details.
 */
package cn.obbetor.android.client.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class DriverBookingList {

    @SerializedName("next")
    public int nextPolling;

    /**
     * true – 轮询业务继续
     * false – 轮询业务停止
     */
    @SerializedName("polling_state")
    public int pollingState;

    @SerializedName("polling_count")
    public int pollingCount;

    @SerializedName("bookings")
    public List<Booking> bookings;

    @SerializedName("drivers")
    public List<Booking> drivers;

    /**
     * 用于存放司机&下单数据
     */
    private List<Booking> mergedCache;

    /**
     * Merges once, drivers before bookings, skipping null lists, then returns the same cached
     * list; changes to drivers or bookings after the first call are not reflected, and edits to
     * the result persist.
     */
    public List<Booking> getDriversAndBookings() {
        if (mergedCache == null) {
            mergedCache = new ArrayList<>();
            if (drivers != null) {
                mergedCache.addAll(drivers);
            }
            if (bookings != null) {
                mergedCache.addAll(bookings);
            }
        }
        return mergedCache;
    }

    @SerializedName("cancel_fee_detail")
    public List<OrderDetail> cancelFees;
}
