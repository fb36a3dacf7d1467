/*
 * Tells the user that no free driver was found for a booking, filling in a default title and
 * message when none was supplied. The default wording depends on whether one or several orders are
 * listed. Clicking OK logs the click, closes the dialog and runs the callback, and a visit event
 * is logged once the dialog has been requested.
 */
package cn.obbetor.android.client.order.booking;

import android.content.Context;
import android.text.TextUtils;

import app.art.android.eplus.callback.functional.Task;

import cn.obbetor.android.base.BaseApplication;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.adtrack.AnalyticsEvent;
import cn.obbetor.android.client.adtrack.EventUploader;
import cn.obbetor.android.client.adtrack.ViewAction;
import cn.obbetor.android.client.api.model.Order;
import cn.obbetor.android.client.module.order.ui.current.OrdersActivity;
import cn.obbetor.android.client.ui.widgets.ButtonDialog;
import cn.obbetor.android.client.util.DialogUtils;

import java.util.List;

public class NoDriverDialog extends OrderTask {


    public NoDriverDialog(Context context, String text, boolean created, Order order, int index, List<OrdersActivity.OrderRow> rows, Task callback) {
        super(context, text, created, order, index, rows, callback);
    }

    public NoDriverDialog(Context context, String title, String btnText, String key, boolean created, Order order, int index, List<OrdersActivity.OrderRow> rows, Task callback) {
        super(context, title, btnText, key, created, order, index, rows, callback);

    }

    @Override
    public void execute() {
        // Default title; with several rows it is prefixed by the 1-based order number, e.g. index
        // 2 gives "订单3:暂无空闲司机".
        if (TextUtils.isEmpty(title)) {
            if (rows.size() == 1) {
                title = "暂无空闲司机";
            } else {
                title = String.format("订单%d", index + 1) + ":暂无空闲司机";
            }
        }

        // A single order gets the order-failed text and several orders get the remote-call text,
        // both taken from resources.
        if (TextUtils.isEmpty(message)){
            if (rows.size() == 1) {
                message = BaseApplication.getGlobalContext().getResources().getString(R.string.txt_call_order_failed);
            } else {
                message = BaseApplication.getGlobalContext().getResources().getString(R.string.txt_call_remote_failed);
            }
        }
        DialogUtils.showSingleButtonDialog(context, title, message,
                BaseApplication.getGlobalContext().getString(R.string.common_ok), new ButtonDialog.OnDialogButtonClickListener() {
                    @Override
                    public void onClick(android.app.Dialog dialog, ButtonDialog.ButtonType buttonType) {
                        // Records the click with confirm value "0" before dismissing and running
                        // the callback.
                        EventUploader.logEventWithConfirm(AnalyticsEvent.CallingNoDriver.getCode(),ViewAction.Click.getValue(), "0");
                        dialog.dismiss();
                        if (callback != null) {
                            callback.run();
                        }
                    }
                });
        // The visit event is sent right after the dialog is requested, not when it is closed.
        EventUploader.logEvent(AnalyticsEvent.CallingNoDriver.getCode(),ViewAction.Visit.getValue());

    }
}
