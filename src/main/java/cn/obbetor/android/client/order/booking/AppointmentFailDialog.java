/*
 * Shows a single-button dialog saying that booking an order failed, built on the fields OrderTask
 * provides (index, rows, message, callback). execute builds the heading text, shows the dialog on
 * the current top activity and logs a visit event at once. The confirm button logs a click event,
 * dismisses the dialog and then runs the callback if one is set.
 */
package cn.obbetor.android.client.order.booking;

import android.content.Context;

import app.art.android.eplus.callback.functional.Task;

import cn.obbetor.android.base.BaseApplication;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.adtrack.AnalyticsEvent;
import cn.obbetor.android.client.adtrack.EventUploader;
import cn.obbetor.android.client.adtrack.ViewAction;
import cn.obbetor.android.client.api.model.Booking;
import cn.obbetor.android.client.api.model.Order;
import cn.obbetor.android.client.module.order.ui.current.OrdersActivity;
import cn.obbetor.android.client.util.DialogUtils;

import java.util.List;

/**
 * 预约失败对话框
 */
public class AppointmentFailDialog extends OrderTask {

    public AppointmentFailDialog(Context context,
                                 String title, Order order, int index, List<OrdersActivity.OrderRow> orders,
                                 Task task) {
        super(context, title, false, order, index, orders, task);
    }

    @Override
    public void execute() {
        // The order number is one-based: index 2 gives "订单3:预约失败".
        String message = String.format("订单%d", index + 1);
        message += ":" + "预约失败";

        // When rows holds a single entry the order number is dropped, so the text is just "预约失败".
        if (rows.size() == 1) {
            message = "预约失败";
        }

        DialogUtils.showSingleButtonDialog(EDJApp.getInstance().getTopActivity(),
                message, this.message,
                BaseApplication.getGlobalContext().getString(R.string.common_affirm),
                (dialog, which) -> {
                    EventUploader.logEventWithConfirm(AnalyticsEvent.CallingNoDriver.getCode(),
                            ViewAction.Click.getValue(), "0");
                    dialog.dismiss();
                    if (callback != null) {
                        callback.run();
                    }
                });
        EventUploader.logEvent(AnalyticsEvent.CallingNoDriver.getCode(), ViewAction.Visit.getValue());
    }

    /**
     * Returns the order's booking state description from the main module. It returns an empty
     * string, never null, when the order fails OrderManager.isValid, has no booking info, or has
     * no description.
     */
    private String getDriverNote(String orderId) {
        OrderBookingInfo orderBookingInfo = EDJApp.getInstance().getMainModule().getOrderById(orderId);
        if (!OrderManager.isValid(orderBookingInfo)) {
            return "";
        }

        Booking booking = orderBookingInfo.getOrderInfo();
        if (booking == null || booking.bookingStateDesc == null) {
            return "";
        }

        return booking.bookingStateDesc;
    }
}
