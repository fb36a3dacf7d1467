/*
 * Shows the dialog a passenger sees when a driver cancels an order. Appointment orders get a
 * single-button notice, and other orders get a two-button dialog that offers to reselect or
 * complain about the driver. The constructor stores the booking, the order and the order rows.
 * showCancelDialog then reads the driver name, the cancel reason and a numeric id, logs analytics
 * visit, click and stay-time events, clears the matching system notification and runs the caller's
 * callback. The static openDriverComplaint opens a complaint web page keyed either by booking id
 * or by order id text.
 */
package cn.obbetor.android.client.order.booking;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;

import cn.obbetor.android.base.BaseApplication;
import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.adtrack.AnalyticsEvent;
import cn.obbetor.android.client.adtrack.EventUploader;
import cn.obbetor.android.client.adtrack.ViewAction;
import cn.obbetor.android.client.api.model.Order;
import cn.obbetor.android.client.config.UrlConfig;
import cn.obbetor.android.client.module.order.ui.current.OrdersActivity;
import cn.obbetor.android.client.module.share.EDJBaseWebViewActivity;
import cn.obbetor.android.client.ui.widgets.ButtonDialog;
import cn.obbetor.android.client.util.DialogUtils;
import cn.obbetor.android.client.util.ScreenUtil;

import java.util.List;

public class CancelOrderDialogHelper {
  /**
   * Stores the inputs for a later showCancelDialog call; index is the order's zero-based position
   * in rows and is only shown when rows holds more than one entry.
   */
  public CancelOrderDialogHelper(OrderBookingInfo info, int index, Order order, List<OrdersActivity.OrderRow> rows) {
      this.bookingInfo = info;
      this.index = index;
      this.rows = rows;
      this.order = order;
  }
  /**
   * done runs on the early toast return, after either dialog's click handling, or when the dialog
   * is cancelled by back or an outside touch; dismiss() inside the click handlers does not fire
   * the cancel listener, so done is not run twice.
   */
  public void showCancelDialog(Runnable done){
    String driverName;
    String message;

        int id = 0;

        // For non-appointment orders the Order is required, since driver name, reason and id come
        // only from it; without it the user is told cancelling is not possible yet.
        if (!OrderManager.isAppointmentOrder(bookingInfo)) {
            if (order == null) {
                ToastUtil.showMessage("目前暂不能销单");
                if (done != null) {
                    done.run();
                }
                return;
            }
            driverName = order.driverName;
            message = order.cancelType;
            // The number parsed from the order's id text is narrowed to int because it becomes the
            // id argument of NotificationManager.cancel(tag, id).
            id = (int) ScreenUtil.parseLong(order.orderIdText);
        } else {
            if (order != null) {
                driverName = order.driverName;
                message = order.cancelType;
                id = (int) ScreenUtil.parseLong(order.orderIdText);
            } else {
                // Appointment orders may arrive without an Order, so the Booking's name, its state
                // description and the booking id are used instead.
                driverName = bookingInfo.getOrderInfo().name;
                message = bookingInfo.getOrderInfo().bookingStateDesc;
                id = (int) ScreenUtil.parseLong(bookingInfo.getOrderId());
            }

        }

    final int nid = id;
    // Appointment orders get a single OK button that returns home, shown over whatever activity is
    // on top.
    if (OrderManager.isAppointmentOrder(bookingInfo)) {
      // Taken when the dialog appears so the click handler can report whole seconds on screen,
      // e.g. a click 4500 ms later logs 4 because of integer division.
      final long startTime = System.currentTimeMillis();
      EventUploader.logEvent(bookingInfo != null ? bookingInfo.getOrderInfo().source : "",
              bookingInfo != null ? bookingInfo.getAssignedDriverId() : ""
              , AnalyticsEvent.ADriverCancelDialog.getCode(),ViewAction.Visit.getValue());
            Dialog dialog = DialogUtils.showSingleButtonDialog(EDJApp.getInstance().getTopActivity(), "订单已取消", message,
                    BaseApplication.getGlobalContext().getString(R.string.ok), new ButtonDialog.OnDialogButtonClickListener() {
                        @Override
                        public void onClick(Dialog dialog, ButtonDialog.ButtonType buttonType) {
                            dialog.dismiss();
                            EDJApp.startHomeActivity((Context) EDJApp.getInstance().getTopActivity());
                            // Clears the notification posted with the booking id as tag and the
                            // parsed number as id; the tag and the id both have to match for it to
                            // disappear.
                            NotificationManager nm = (NotificationManager) BaseApplication.getGlobalContext().getSystemService(
                                    Context.NOTIFICATION_SERVICE);
                            if (nm != null) {
                                nm.cancel(bookingInfo.getOrderId(), nid);
                            }
                            if (done != null) {
                                done.run();
                            }
                            long endTime = System.currentTimeMillis();
                            EventUploader.logEventWithConfirm(bookingInfo != null ? bookingInfo.getOrderInfo().source : "",bookingInfo != null ? bookingInfo.getAssignedDriverId() : ""
                                    , AnalyticsEvent.ADriverCancelDialog.getCode(),ViewAction.Click.getValue(),"1");
                            EventUploader.logEventWithSec(bookingInfo != null ? bookingInfo.getOrderInfo().source : "",
                                    bookingInfo != null ? bookingInfo.getAssignedDriverId() : ""
                                    , AnalyticsEvent.ADriverCancelDialog.getCode(),ViewAction.StayTime.getValue(),(endTime-startTime)/1000);

                        }
                    });
            if (dialog != null) {
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (done != null) {
                            done.run();
                        }
                    }
                });
            }
            return;
        }
    // Builds "<driver>取消了订单<n>" plus the reason; with two rows and index 1 the label is "2", and
    // with a single row the label is empty.
    String text = String.format("%s取消了订单%s\n取消原因:%s", driverName, rows.size() > 1 ? String.valueOf(this.index + 1) : "",
        message);

    final long startTime = System.currentTimeMillis();
        EventUploader.logEvent(AnalyticsEvent.DriverCancel.getCode(),ViewAction.Visit.getValue());
    // This dialog is hosted by OrdersActivity rather than the top activity used in the appointment
    // branch.
    Dialog dialog = DialogUtils.showTwoButtonDialog(EDJApp.getInstance().findActivity(OrdersActivity.class),
        "订单已取消", text, "重选司机", "投诉司机", new ButtonDialog.OnDialogButtonClickListener() {
          @Override
          public void onClick(Dialog dialog, ButtonDialog.ButtonType buttonType) {
            dialog.dismiss();
            // RIGHT is the complaint button; the left button returns home.
            if (buttonType == ButtonDialog.ButtonType.RIGHT) {
              openDriverComplaint(bookingInfo, order);
            } else {
              EDJApp.startHomeActivity((Context) EDJApp.getInstance().getTopActivity());
            }

            final long endTime = System.currentTimeMillis();
            // The click value records which button was pressed: "1" for complaint, "0" otherwise.
            String value = ButtonDialog.ButtonType.RIGHT == buttonType? "1": "0";
            EventUploader.logEventWithConfirm(AnalyticsEvent.DriverCancel.getCode(),ViewAction.Click.getValue(), value);
            EventUploader.logEventWithSec(AnalyticsEvent.DriverCancel.getCode(),ViewAction.StayTime.getValue(),(endTime-startTime)/1000);

            NotificationManager nm = (NotificationManager) BaseApplication.getGlobalContext().getSystemService(
                Context.NOTIFICATION_SERVICE);
            if (nm != null) {
              nm.cancel(bookingInfo.getOrderId(), nid);
            }
            if (done != null) {
              done.run();
            }
          }
        });
    if (dialog != null) {
      dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
          if (done != null) {
            done.run();
          }
        }
      });
    }
  }

  private Order order;
  private int index;
  private OrderBookingInfo bookingInfo;
  private List<OrdersActivity.OrderRow> rows;

  /**
   * When only an Order is given, the booking is looked up by order number. Appointment bookings
   * use the booking id, and other orders need the Order's id text, showing a retry toast when it
   * is absent.
   */
  public static void openDriverComplaint(OrderBookingInfo info, Order order) {
    if (info == null && order != null) {
      info = EDJApp.getInstance().getMainModule().getOrderById(order.orderNumber);
    }
    if (info != null && OrderManager.isAppointmentOrder(info)) {
      EDJBaseWebViewActivity.start(BaseApplication.getGlobalContext(),
          UrlConfig.getComplainSingleUrl(null, info.getOrderId()), false, false);
    } else {
      if (order == null) {
        ToastUtil.showMessage("请稍后重试");
      } else {
        EDJBaseWebViewActivity.start(BaseApplication.getGlobalContext(),
            UrlConfig.getComplainSingleUrl(order.orderIdText, null), false, false);
      }
    }

  }
}
