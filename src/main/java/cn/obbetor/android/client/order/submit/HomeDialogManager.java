/*
 * Decides which reminder about the user's orders to show once the home screen is up.
 * showDialogDelayed debounces requests into a single run one second later on the main thread, and
 * that run calls showPendingDialog. showPendingDialog checks in order for active orders, an unpaid
 * order and an unpaid fee, and posts a StatusMessage for the first match, or for none, as an
 * ObjectEventThree on the global event bus. While HomeActivity.created is set and the top activity
 * is alive, it also opens the matching screen or dialog. resetHomeFlag then clears that flag half
 * a second later, so later checks only post status until the flag is set again.
 */
package cn.obbetor.android.client.order.submit;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.obbetor.android.base.Globals;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.api.model.Order;
import cn.obbetor.android.client.api.model.OrderDetail;
import cn.obbetor.android.client.config2.AccountManager;
import cn.obbetor.android.client.d.events.ObjectEventThree;
import cn.obbetor.android.client.config.AppConstants;
import cn.obbetor.android.client.config.UnpaidOrderState;
import cn.obbetor.android.client.map.StatusMessage;
import cn.obbetor.android.client.logging.EdjLogger;
import cn.obbetor.android.client.module.order.ui.current.OrdersActivity;
import cn.obbetor.android.client.module.order.ui.driver.HomeActivity;
import cn.obbetor.android.client.module.order.ui.driver.UnpaidOrderDialog;
import cn.obbetor.android.client.ui.dialog.DialogManager;
import cn.obbetor.android.client.ui.dialog.DialogType;
import cn.obbetor.android.client.util.ScreenUtil;

/**
 * 首页处理提醒框弹出的管理类
 */
public class HomeDialogManager {

    /**
     * Single shared instance, created on the first getInstance call.
     */
    private static HomeDialogManager instance;

    /**
     * Both handlers run on the main looper; mainHandler carries the delayed showPendingDialog run,
     * and cancelPending empties both.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private Handler delayHandler = new Handler(Looper.getMainLooper());


    private boolean suppressed;

    private boolean enabled = true;

    private long lastShownTime;

    private HomeDialogManager() {

    }

    public static HomeDialogManager getInstance() {
        if (instance == null) {
            instance = new HomeDialogManager();
        }
        return instance;
    }

    public void suppress() {
        this.suppressed = true;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setLastShownTime(long time) {
        this.lastShownTime = time;
    }

    public void cancelPending() {
        mainHandler.removeCallbacksAndMessages(null);
        delayHandler.removeCallbacksAndMessages(null);
    }

    public void clear() {
    }

    /**
     * Removing earlier callbacks first collapses repeated calls within one second into a single
     * showPendingDialog run, timed from the last call.
     */
    public void showDialogDelayed(final DialogManager dialogManager) {
        mainHandler.removeCallbacksAndMessages(null);
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showPendingDialog();
                if (dialogManager != null
                        && !dialogManager.hasDialog(DialogType.CURRENT_ORDER)
                        && dialogManager.hasDialog(DialogType.CANCEL_UNPAYMENT_DIALOG)) {
                }
            }
        }, 1000);
    }

    public void onDialogRequested(final DialogManager dialogManager, boolean isForeground) {

        if (!enabled) {
            return;
        }

    }

    /**
     * Clears HomeActivity.created 500 ms later on the UI handler, after any navigation started in
     * the same run has been issued.
     */
    private void resetHomeFlag() {
        Globals.UI_HANDLER.postDelayed(new Runnable() {

            @Override
            public void run() {
                HomeActivity.created = false;
            }
        }, 500);

    }

    /**
     * Counts active orders through the main module and treats a missing module as zero. Any
     * exception is logged and read as having no unfinished order.
     */
    private boolean hasUnfinishedOrder() {
        boolean bRet = false;

        try {
            bRet = (EDJApp.getInstance().getMainModule() != null ?
                    EDJApp.getInstance().getMainModule().countActiveOrders() : 0) > 0;
        } catch (Exception e) {
            ScreenUtil.logException(e);
        }

        return bRet;
    }

    /**
     * A logged-out user has none. Otherwise this is true when the main module's
     * findAlternateItem(null) returns an order, the same lookup showPendingDialog repeats to build
     * the prompt.
     */
    private boolean hasUnpaidOrder() {
        boolean result = false;
        if (!AccountManager.isLoggedIn()) {
            return result;
        }
        EdjLogger.debug("HomeDialogManager", "111");
        Order unpaidOrder = EDJApp.getInstance().getMainModule().findAlternateItem(null);
        if (unpaidOrder != null) {
            result = true;
        }
        return result;
    }

    /**
     * 判断是否有未支付的服务费
     */
    private boolean hasUnpaidFee() {
        // Like hasUnpaidOrder, but based on findActiveDispatch, whose detail supplies the ids for
        // the fee screen.
        boolean result = false;
        if (!AccountManager.isLoggedIn()) {
            return result;
        }
        OrderDetail unpaidOrder = EDJApp.getInstance().getMainModule().findActiveDispatch();
        if (unpaidOrder != null) {
            result = true;
        }
        return result;
    }

    private void showPendingDialog() {

        // Without a login token nothing is checked and the home flag is cleared at once, so no
        // later run navigates until the flag is set again.
        if (TextUtils.isEmpty(AccountManager.getToken())) {
            HomeActivity.created = false;
            return;
        }

        StatusMessage statusMessage = new StatusMessage();
        // The branches are exclusive and ordered: an active order wins over an unpaid order, which
        // wins over an unpaid fee.
        if (hasUnfinishedOrder()) {

            statusMessage.code = UnpaidOrderState.DAIJIA_UNFINISHED.code;
            AppConstants.GLOBAL_EVENT_BUS.post(new ObjectEventThree(statusMessage));

            if (HomeActivity.created && ScreenUtil.isActivityAlive(
                    EDJApp.getInstance().getTopActivity())) {
                AppConstants.JUMPER.openOrders().startActivity(EDJApp.getInstance().getTopActivity());
            }
            resetHomeFlag();

        } else if (hasUnpaidOrder()) {

            // The order is fetched again because hasUnpaidOrder returns only a boolean. If it is
            // gone by then, nothing is posted and the flag stays set.
            Order order = EDJApp.getInstance().getMainModule().findAlternateItem(null);
            if (order != null) {
                statusMessage.code = UnpaidOrderState.DAIJIA_UNPAYED.code;
                statusMessage.message = order.orderIdText;
                AppConstants.GLOBAL_EVENT_BUS.post(new ObjectEventThree(statusMessage));

                if (HomeActivity.created && AccountManager.isLoggedIn()
                        && (EDJApp.getInstance().getTopActivity() != null)
                        && ScreenUtil.isActivityAlive(EDJApp.getInstance().getTopActivity())) {
                    // The unpaid-order prompt; its button opens the payment of the unpaid orders,
                    // which also leads to the order list and to a fee complaint.
                    final Activity top = EDJApp.getInstance().getTopActivity();
                    // The dialog's tip text joins the order id text and its pay fee; confirming
                    // opens the multi-order payment screen from the same activity.
                    new UnpaidOrderDialog(top) {
                        @Override
                        public void onSure() {
                            super.onSure();
                            AppConstants.JUMPER.openMultiPayment().startActivity(top);
                        }
                    }.setTipText("订单" + order.orderIdText + "待支付" + order.payFee + "元").show();
                }
                resetHomeFlag();
            }

        } else if (hasUnpaidFee()) {

            // Same refetch pattern; the fee screen is launched with the detail's booking id and
            // with its order id taken from the status message.
            OrderDetail unpaidFeeOrderDetail = EDJApp.getInstance().getMainModule().findActiveDispatch();
            if (unpaidFeeOrderDetail != null) {
                statusMessage.code = UnpaidOrderState.DAIJIA_UNPAYED.code;
                statusMessage.message = unpaidFeeOrderDetail.orderId;
                AppConstants.GLOBAL_EVENT_BUS.post(new ObjectEventThree(statusMessage));

                if (HomeActivity.created && AccountManager.isLoggedIn()
                        && (EDJApp.getInstance().getTopActivity() != null)
                        && ScreenUtil.isActivityAlive(EDJApp.getInstance().getTopActivity())) {
                    OrdersActivity.launch(EDJApp.getInstance().getTopActivity(), unpaidFeeOrderDetail.bookingId, "",
                            statusMessage.message);
                }
                resetHomeFlag();
            }

        } else {

            // With nothing outstanding, only the NO_UNFINISHED status is posted and no screen is
            // opened.
            statusMessage.code = UnpaidOrderState.NO_UNFINISHED.code;
            AppConstants.GLOBAL_EVENT_BUS.post(new ObjectEventThree(statusMessage));
            resetHomeFlag();
        }
    }

}
