package cn.obbetor.android.client.order.booking;

import android.content.Context;

import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.api.OrderApi;
import cn.obbetor.android.client.api.model.Booking;
import cn.obbetor.android.client.api.model.CancelFeeResult;
import cn.obbetor.android.client.api.model.DriveStatus;
import cn.obbetor.android.client.api.model.Order;
import cn.obbetor.android.client.api.model.OrderStatus;
import cn.obbetor.android.client.api.net.ApiRequest;
import cn.obbetor.android.client.api.net.BaseResponse;
import cn.obbetor.android.client.api.net.ResponseCallback;
import cn.obbetor.android.client.module.order.ui.driver.CancelOrderDialog;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

/**
 * The customer's cancellation of a booking (and of its current trip): asks for confirmation in a
 * CancelOrderDialog, showing the cancel fee the server asks for its trip, then cancels it on the server
 * (c.order.cancel, or booking/customer/cancel for an appointment) and drops the cancelled trips
 * from the order manager.
 */
public class OrderCanceler {

    /** The type c.order.cancel and booking/customer/cancel take for a cancellation by the customer. */
    private static final int TYPE_CUSTOMER = 1;

    private final OrderBookingInfo booking;
    private final Order trip;
    private final Context context;

    public OrderCanceler(OrderBookingInfo booking, Order trip, Context context) {
        this.booking = booking;
        this.trip = trip;
        this.context = context;
    }

    public void cancelOrder(final CancelCallback callback) {
        if (booking == null) {
            ToastUtil.showMessage("目前暂不能销单");
            return;
        }
        // An appointment is cancelled as a booking, any other order by its trip.
        final boolean appointment = OrderManager.isAppointmentOrder(booking);
        final Runnable cancel = new Runnable() {
            @Override
            public void run() {
                if (appointment) {
                    cancelAppointment(callback);
                } else {
                    cancelTrip(callback);
                }
            }
        };
        // Without a driver trip there is no cancel fee to ask for.
        if (getTripId().length() == 0) {
            confirm("", cancel);
            return;
        }
        callback.onStart();
        OrderApi.requestCancelFee(getTripId(), new ResponseCallback<DriveStatus>() {
            @Override
            public void onSuccess(ApiRequest request, DriveStatus status) {
                callback.onFinish();
                String tip = "";
                if (status != null && status.feeDetail != null && status.feeDetail.cancelFee > 0) {
                    tip = String.format("现在取消订单需支付取消费%.2f元", status.feeDetail.cancelFee);
                }
                confirm(tip, cancel);
            }

            @Override
            public void onError(ApiRequest request, VolleyError error) {
                callback.onFinish();
                ToastUtil.showMessage("取消失败，请稍后重试");
            }
        });
    }

    /** Shows the confirmation; its "取消订单" button runs cancel, "继续等待" only closes it. */
    private void confirm(String tip, final Runnable cancel) {
        CancelOrderDialog dialog = new CancelOrderDialog(context) {
            @Override
            public void onCancel() {
                super.onCancel();
                cancel.run();
            }
        };
        dialog.setTipText(tip);
        dialog.show();
    }

    private void cancelTrip(final CancelCallback callback) {
        Booking info = booking.getOrderInfo();
        String bookingType = info != null ? info.bookingType : null;
        String matchId = trip != null ? trip.matchId : (info != null ? info.matchId : null);
        final String orderId = getTripId();
        callback.onStart();
        OrderApi.cancelOrder(bookingType, TYPE_CUSTOMER, booking.getOrderId(), matchId, orderId, "", "",
                new ResponseCallback<CancelFeeResult>() {
                    @Override
                    public void onSuccess(ApiRequest request, CancelFeeResult result) {
                        callback.onFinish();
                        String bookingId = result != null && result.bookingId != null ? result.bookingId : booking.getOrderId();
                        List<String> orderIds = result != null && result.orderIds != null ? result.orderIds : new ArrayList<String>();
                        // An answer that lists no trips cancelled the one asked for; a booking
                        // without a trip yet is listed by its empty trip id, as its row is.
                        if (orderIds.isEmpty()) {
                            orderIds.add(orderId);
                        }
                        EDJApp.getInstance().getMainModule().removeItems(bookingId, orderIds,
                                OrderStatus.CanceledByUser.getCode());
                        callback.onSuccess(orderIds, bookingId, orderId);
                    }

                    @Override
                    public void onError(ApiRequest request, VolleyError error) {
                        callback.onFinish();
                        ToastUtil.showMessage("取消失败");
                    }
                });
    }

    private void cancelAppointment(final CancelCallback callback) {
        final String bookingId = booking.getOrderId();
        final String orderId = getTripId();
        callback.onStart();
        OrderApi.cancelAppointment(bookingId, String.valueOf(TYPE_CUSTOMER), "", "", new Response.Listener<BaseResponse>() {
            @Override
            public void onResponse(BaseResponse result) {
                callback.onFinish();
                if (result == null || result.code != 0) {
                    ToastUtil.showMessage(result != null ? result.message : "取消失败");
                    return;
                }
                List<String> orderIds = new ArrayList<>();
                if (orderId.length() > 0) {
                    orderIds.add(orderId);
                }
                EDJApp.getInstance().getMainModule().removeItems(bookingId, orderIds,
                        OrderStatus.CanceledByUser.getCode());
                callback.onSuccess(orderIds, bookingId, orderId);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onFinish();
                ToastUtil.showMessage("取消失败");
            }
        });
    }

    /** The id of the trip being cancelled; "" when the booking has no driver trip yet. */
    private String getTripId() {
        return trip != null && trip.orderIdText != null ? trip.orderIdText : "";
    }

    public interface CancelCallback {
        /** A request to the server starts. */
        void onStart();

        /** That request has ended. */
        void onFinish();

        /** The server cancelled these trips of the booking. */
        void onSuccess(List<String> ticketIds, String bookingId, String orderId);
    }
}
