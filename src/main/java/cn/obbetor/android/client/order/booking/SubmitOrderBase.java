/*
 * Holds the state shared by order submitters: the config item, the booking time, the input views
 * the request is filled from, and the callback that reports loading and results. The fields are
 * package-private, so subclasses in this package read them directly. Every constructor funnels
 * into the one that stores the views and the callback.
 */
package cn.obbetor.android.client.order.booking;

import cn.obbetor.android.client.model.beans.EstimateCost;
import cn.obbetor.android.client.model.net.CouponResponse;
import cn.obbetor.android.client.module.order.data.SubmitOrderConfig;
import cn.obbetor.android.client.module.order.ui.specialorder.SpecialEstimateView;
import cn.obbetor.android.client.module.order.ui.submit.EndAddressView;
import cn.obbetor.android.client.module.order.ui.submit.RemarkView;
import cn.obbetor.android.client.module.order.ui.submit.StartAddressView;

public class SubmitOrderBase {

    SubmitOrderConfig.SubmitOrderConfigItem item;
    long bookingTime;

    //订单上的填充数据
    StartAddressView startAddressView;
    EndAddressView endAddressView;
    RemarkView remarkView;
    SpecialEstimateView estimateView;
    public SubmitCallback callback;

    /**
     * Chains through the private constructor to set item and bookingTime, then adds remarkView,
     * which no other constructor sets.
     */
    SubmitOrderBase(SubmitOrderConfig.SubmitOrderConfigItem item,
                    StartAddressView startAddressView, EndAddressView endAddressView, RemarkView remarkView,
                    long bookingTime,
                    SpecialEstimateView estimateView, SubmitCallback callback) {
        this(item, startAddressView, endAddressView, bookingTime, estimateView, callback);
        this.remarkView = remarkView;
    }

    /**
     * Leaves item, bookingTime and remarkView at their defaults. A subclass that reads item, as
     * AppointmentSubmitter does for source, needs the first constructor.
     */
    SubmitOrderBase(StartAddressView startAddressView, EndAddressView endAddressView,
                    SpecialEstimateView estimateView, SubmitCallback callback) {
        this.startAddressView = startAddressView;
        this.endAddressView = endAddressView;
        this.estimateView = estimateView;
        this.callback = callback;
    }

    /**
     * Sets bookingTime but leaves item and remarkView null.
     */
    SubmitOrderBase(StartAddressView startAddressView, EndAddressView endAddressView,
                    long bookingTime, SpecialEstimateView estimateView, SubmitCallback callback) {
        this(startAddressView, endAddressView, estimateView, callback);
        this.bookingTime = bookingTime;
    }

    private SubmitOrderBase(SubmitOrderConfig.SubmitOrderConfigItem item,
                            StartAddressView startAddressView, EndAddressView endAddressView,
                            long bookingTime,
                            SpecialEstimateView estimateView, SubmitCallback callback) {
        this(startAddressView, endAddressView, estimateView, callback);
        this.item = item;
        this.bookingTime = bookingTime;
    }

    /**
     * onLoading(true) comes before a request and onLoading(false) once it returns. onResult then
     * carries the outcome, the estimate used and a coupon response, which may be null.
     */
    public interface SubmitCallback {
        public void onLoading(boolean status);

        public void onResult(boolean status, String message, EstimateCost estimateCost, CouponResponse couponResponse);
    }
}
