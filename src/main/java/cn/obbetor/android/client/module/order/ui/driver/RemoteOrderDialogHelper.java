/*
 * Shows one-button notices for remote-driver bookings on the top activity, and clears or navigates
 * pages when the order page is opened. Two id lists act as once-only guards. acceptedBookingIds
 * keeps the accepted notice from repeating for a booking until its state passes Accepted.
 * arrivedBookingIds does the same for the late-arrival notice while the order stays in Waiting.
 * showAcceptDialog and onOrderStateChanged are synchronized, so both lists change under the
 * instance lock. Both methods look the booking up through the main module and show a notice only
 * for OrderType.Remote.
 */
package cn.obbetor.android.client.module.order.ui.driver;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.api.model.Booking;
import cn.obbetor.android.client.api.model.Order;
import cn.obbetor.android.client.api.model.OrderStatus;
import cn.obbetor.android.client.config.AppConstants;
import cn.obbetor.android.client.logging.EdjLogger;
import cn.obbetor.android.client.module.safecenter.SafeCenterDialog;
import cn.obbetor.android.client.order.booking.OrderBookingInfo;
import cn.obbetor.android.client.order.booking.OrderType;
import cn.obbetor.android.client.ui.dialog.DialogManager;
import cn.obbetor.android.client.ui.dialog.DialogType;
import cn.obbetor.android.client.ui.widgets.ButtonDialog;
import cn.obbetor.android.client.util.DialogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 远程Dialog帮助类
 */
public class RemoteOrderDialogHelper implements AppConstants {
    private EdjLogger logger = EdjLogger.forTag(RemoteOrderDialogHelper.class.getSimpleName());
    /**
     * Used only by openOrderPage to clear showing dialogs and remove AD_PICS_ACTIVITY entries.
     */
    private DialogManager pageNavigator;
    private List<String> acceptedBookingIds = new ArrayList<>();
    /**
     * Holds the text of the latest notice and is overwritten before each showDialog call.
     */
    private String dialogTitle;
    private String dialogMessage;
    private List<String> arrivedBookingIds = new ArrayList<>();

    public RemoteOrderDialogHelper(DialogManager pageNavigator) {
        this.pageNavigator = pageNavigator;
    }

    private void showRemoteAcceptedDialog(boolean isReturnRemote, Order orderDetailInfo) {
        logger.debug("showRemoteAcceptedDialog   isReturnRemote=" + isReturnRemote);
        if (orderDetailInfo == null) {
            return;
        }

        // A true flag gives the remote-driver message with distance, driver name and subsidy. A
        // false flag says a nearby free driver took the order and no subsidy is due.
        if (isReturnRemote) {
            dialogTitle = "远程司机接单";
            dialogMessage = "距离您" + orderDetailInfo.readyDist + "km的司机" + orderDetailInfo.driverName + "已接单\n本次需远程司机调度费用共" + orderDetailInfo.subsidy + "元";
        } else {
            dialogTitle = "接单提醒";
            dialogMessage = "您刚才确认下单远程司机后，附近出现了空闲司机，优先为您联系该司机师傅，请注意本单不用支付补贴";
        }

        showDialog(dialogTitle, dialogMessage);
    }

    private void showArrivedDialog(Order orderDetailInfo) {
        dialogTitle = "司机到达提示";
        dialogMessage = "非常抱歉！由于为您服务的司机" + orderDetailInfo.driverName + "未按时到达,本次代驾将免除远程补贴费用，请结账时注意。";
        showDialog(dialogTitle, dialogMessage);
    }

    private void showDialog(String title, String content) {
        // With no top activity the notice is dropped silently, and the booking id stays recorded.
        Activity topActivity = EDJApp.getInstance().getTopActivity();
        if (topActivity == null) {
            return;
        }

        DialogUtils.showSingleButtonDialog(topActivity, title, content, "好的", new ButtonDialog.OnDialogButtonClickListener() {
            @Override
            public void onClick(Dialog dialog, ButtonDialog.ButtonType buttonType) {
                dialog.dismiss();
            }
        });
    }

    public synchronized void showAcceptDialog(String bookingId) {
        logger.debug("doShowRemoteAcceptDialog bookingId = " + bookingId);
        logger.debug("doShowRemoteAcceptDialog mHasShowAcceptedDialogList = " + acceptedBookingIds);
        if (acceptedBookingIds.contains(bookingId)) {
            return;
        }

        // The id is recorded before the lookups below, so if any lookup fails, later calls for
        // this id still return early.
        acceptedBookingIds.add(bookingId);
        if (EDJApp.getInstance().getMainModule() == null) {
            return;
        }

        OrderBookingInfo bookingItem = EDJApp.getInstance().getMainModule().getOrderById(bookingId);
        if (bookingItem == null) {
            return;
        }
        logger.debug("doShowRemoteAcceptDialog bookingItem = " + bookingItem);
        Booking orderInfo = bookingItem.getOrderInfo();
        if (orderInfo == null || orderInfo.getOrders() == null|| orderInfo.getOrders().size() <= 0) {
            return;
        }

        // Only the first order in the booking is examined.
        Order orderDetailInfo = orderInfo.getOrders().get(0);
        if (orderDetailInfo == null) {
            return;
        }
        logger.debug("已接单   orderDetail = " + orderDetailInfo);
        OrderType orderType = OrderType.fromCode(orderInfo.bookingType);
        if (OrderType.Remote == orderType) {
            showRemoteAcceptedDialog(orderDetailInfo.isRemote(), orderDetailInfo);
        }
    }

    /**
     * Clears the accepted guard once a booking moves past Accepted, and shows the late-arrival
     * notice the first time a remote order enters Waiting.
     */
    public synchronized void onOrderStateChanged(String bookingId, Order orderDetailInfo) {
        // Compares status codes, so any state whose code is above Accepted's code allows the
        // accepted notice to be shown again for this id.
        if (orderDetailInfo.getOrderState() != null && orderDetailInfo.getOrderState().getCode() > OrderStatus.Accepted.getCode()) {
            if (acceptedBookingIds.contains(bookingId)) {
                acceptedBookingIds.remove(bookingId);
                logger.debug("didOrderStateChanged mHasShowAcceptedDialogList.remove(bookingId)  bookingId " + bookingId + ", order.getOrderStateCode()=" + orderDetailInfo.getOrderState());
            }
        }

        OrderStatus orderState = orderDetailInfo.getOrderState();
        if (OrderStatus.Waiting == orderState) {// 司机已到达
            logger.debug("已到达  orderDetailInfo = " + orderDetailInfo);
            if (arrivedBookingIds.contains(bookingId)) {
                return;
            }
            // Recorded before the main-module checks; a failed lookup still blocks later notices
            // while the order stays in Waiting.
            arrivedBookingIds.add(bookingId);

            if (EDJApp.getInstance().getMainModule() == null) {
                return;
            }

            OrderBookingInfo bookingItem = EDJApp.getInstance().getMainModule().getOrderById(bookingId);
            if (bookingItem == null || bookingItem.getOrderInfo() == null) {
                return;
            }

            OrderType orderType = OrderType.fromCode(bookingItem.getOrderInfo().bookingType);
            if (OrderType.Remote == orderType) { // 远程单且未准时达到
                boolean remote = orderDetailInfo.isRemote();
                boolean isDriverValid = orderDetailInfo.isReadyInTime();
                // The notice appears only when the order is remote and the driver did not arrive
                // in time.
                if (remote && !isDriverValid) {
                    showArrivedDialog(orderDetailInfo);
                }
            }
        } else {
            // Leaving Waiting clears the guard, so a later return to Waiting can show the notice
            // again.
            if (arrivedBookingIds.contains(bookingId)) {
                arrivedBookingIds.remove(bookingId);
            }
        }
    }

    public void openOrderPage(boolean showDayTimeTipDialog, boolean isFromNotification) {
        // When the page is not opened from a notification, or the safe center dialog is showing,
        // dialogs are only cleared and no navigation happens.
        if (!isFromNotification || SafeCenterDialog.isShowing) {
            pageNavigator.clearShowing();
            pageNavigator.removeDialogs(DialogType.AD_PICS_ACTIVITY);
        } else {
            Activity topActivity = EDJApp.getInstance().getTopActivity();
            // From a notification, if another activity than HomeActivity is on top, dialogs are
            // cleared and the method stops without opening home.
            if (topActivity != null && !(topActivity instanceof HomeActivity)) {
                pageNavigator.clearShowing();
                pageNavigator.removeDialogs(DialogType.AD_PICS_ACTIVITY);
                return;
            }
            // Opens home with FLAG_ACTIVITY_CLEAR_TOP, so activities above an existing home
            // instance are closed.
            AppConstants.JUMPER.openHome().addFlag(Intent.FLAG_ACTIVITY_CLEAR_TOP).startActivity(topActivity);

            // Records that the daytime tip was handled: it turns off show_day_time and stores the
            // current time in milliseconds.
            if (showDayTimeTipDialog) {
                ADS_PREFS.edit().putBoolean("show_day_time", false).apply();
                ADS_PREFS.edit().putLong("daytime_tip_last_show_time", System.currentTimeMillis()).apply();
            }
        }
    }
}
