/*
 * Fetches the award for a trigger point from the server and shows the matching popup: sky coupon
 * packet, manual-claim packet, in-app push or black-gold privilege. showDialog must run first. It
 * stores the DialogManager queue, and for a shown award it stores the live top activity and award
 * data through setContext. It then tells the callback which kind arrived, so the caller can pick
 * the show method. Each show method drops its request when hasDialog reports a PUSH_AND_PACKET
 * entry. Each queued runnable rechecks that the stored activity is alive before showing.
 * sendRedPacketFeedback separately reports a landed award and only logs the outcome.
 */
package cn.obbetor.android.client.config2;

import android.app.Activity;
import android.content.Context;

import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.api.ActivityApi;
import cn.obbetor.android.client.api.net.ApiRequest;
import cn.obbetor.android.client.api.net.ResponseCallback;
import cn.obbetor.android.client.api.net.BaseResponse;
import cn.obbetor.android.client.module.order.ui.driver.BlackGoldenDialog;
import cn.obbetor.android.client.module.order.ui.driver.ManualPopDialog;
import cn.obbetor.android.client.module.order.ui.driver.PushNotificationDialog;
import cn.obbetor.android.client.module.order.ui.driver.RedPacketPushDialog;
import cn.obbetor.android.client.module.order.ui.driver.RedSkyPacketDialog;
import cn.obbetor.android.client.route.home.homeview.ActivityInfo2;
import cn.obbetor.android.client.ui.dialog.DialogEntry;
import cn.obbetor.android.client.ui.dialog.DialogManager;
import cn.obbetor.android.client.ui.dialog.DialogType;
import cn.obbetor.android.client.logging.EdjLogger;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class RedPacketManager {
    /**
     * Award data from the last shown response, passed to every dialog's bind or bindData.
     */
    private ActivityInfo2 orderContext;
    private MessageCallback messageCallback;
    private static RedPacketManager instance;
    /**
     * Only the sky-packet dialog is kept in a field, which lets a later sky entry dismiss one that
     * is still showing.
     */
    private RedSkyPacketDialog redPacketDialog;
    private DialogManager dialogQueue;
    private Activity activity;

    private RedPacketManager() {
    }

    public void showRedPacket(final String source) {
        // dialogQueue is assigned only in showDialog, so calling this before any showDialog call
        // throws a NullPointerException.
        if (dialogQueue.hasDialog(DialogType.PUSH_AND_PACKET)) {
            EdjLogger.debug("RedPacketManager", "已经存在一个红包或者端内push消息，本条天降红包（优惠券）抛弃");
            return;
        }
        EdjLogger.debug("dialog_priority", "PUSH_AND_PACKET");
        dialogQueue.enqueue(new DialogEntry(DialogType.PUSH_AND_PACKET, new Runnable() {

            @Override
            public void run() {
                // The sky-packet dialog is rebuilt for each entry so it uses the current
                // activity and source; a still-visible previous instance is dismissed first.
                if (null != redPacketDialog && redPacketDialog.isShowing()) {
                    redPacketDialog.notifyAndDismiss();
                }
                redPacketDialog = null;
                EdjLogger.debug("RedPacketManager", "展示天降红包弹窗: ");
                // The activity was captured when the server response arrived, and this entry may
                // run much later, so its finishing and destroyed state is checked at run time.
                if (RedPacketManager.this.activity != null && !RedPacketManager.this.activity.isFinishing() && !RedPacketManager.this.activity.isDestroyed()) {
                    redPacketDialog = new RedSkyPacketDialog(activity, source);
                    redPacketDialog.bind(orderContext).show();
                } else {
                    EdjLogger.debug("RedPacketManager", "由于Activity已经失效，所以不展示天降红包弹窗");
                }
            }
        }));
    }

    public void showManualRedPacket(final String source) {
        if (dialogQueue.hasDialog(DialogType.PUSH_AND_PACKET)) {
            EdjLogger.debug("RedPacketManager", "已经存在一个红包或者端内push消息，本条手动红包抛弃");
            return;
        }
        EdjLogger.debug("dialog_priority", "PUSH_AND_PACKET");
        dialogQueue.enqueue(new DialogEntry(DialogType.PUSH_AND_PACKET, new Runnable() {

            @Override
            public void run() {
                EdjLogger.debug("RedPacketManager", "展示手动领取: ");
                if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                    // The dialog is built only after the activity passes the outer check. If that
                    // outer check fails, nothing is logged, because the log line belongs to the
                    // inner branch.
                    ManualPopDialog manualPopDialog = new ManualPopDialog(activity, source);
                    if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                        manualPopDialog.bind(orderContext).show();
                    } else { EdjLogger.debug("RedPacketManager", "由于Activity已经失效，所以不展示手动红包"); }
                }
            }
        }));
    }

    public void showPushMessage(final String source) {
        if (dialogQueue.hasDialog(DialogType.PUSH_AND_PACKET)) {
            EdjLogger.debug("RedPacketManager", "已经存在一个红包或者端内push消息，本条端内push抛弃");
            return;
        }
        EdjLogger.debug("dialog_priority", "PUSH_AND_PACKET");
        dialogQueue.enqueue(new DialogEntry(DialogType.PUSH_AND_PACKET, new Runnable() {

            @Override
            public void run() {
                EdjLogger.debug("RedPacketManager", "展示端内Push: ");
                // The push dialog is constructed before the liveness check, so it is built even
                // when the check then prevents showing it.
                PushNotificationDialog pushNotificationDialog = new RedPacketPushDialog(activity, source);
                if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                    EdjLogger.debug("RedPacketManager", "updatePush");
                    pushNotificationDialog.bindData(orderContext).showPush();
                } else {
                    EdjLogger.debug("RedPacketManager", "由于Activity已经失效，所以不展示端内push");
                }
            }
        }));
    }

    public static RedPacketManager getInstance() {
        if (instance == null) {
            instance = new RedPacketManager();
        }
        return instance;
    }


    /**
     * showDialog calls this with the live top activity and the new award. Both fields are set
     * together, so each dialog binds data from the same response as its activity.
     */
    public void setContext(Activity activity, ActivityInfo2 orderContext) {
        this.activity = activity;
        this.orderContext = orderContext;

    }

    public void showBlackGold(final String source) {
        if (dialogQueue.hasDialog(DialogType.PUSH_AND_PACKET)) {
            EdjLogger.debug("RedPacketManager", "已经存在一个红包或者端内push消息，本条黑金特权抛弃");
            return;
        }
        EdjLogger.debug("dialog_priority", "PUSH_AND_PACKET");
        dialogQueue.enqueue(new DialogEntry(DialogType.PUSH_AND_PACKET, new Runnable() {
            @Override
            public void run() {
                EdjLogger.debug("RedPacketManager", "展示黑金特权: ");
                BlackGoldenDialog blackGoldenDialog = new BlackGoldenDialog(activity, source);
                if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                    blackGoldenDialog.bind(orderContext).show();
                } else { EdjLogger.debug("RedPacketManager", "由于Activity已经失效，所以不展示黑金红包"); }
            }
        }));
    }

    /**
     * Shows the dialog at once without queueing; the queue is used only for the duplicate check.
     * The dialog is built on ctx, but the liveness check tests the stored activity, not ctx.
     */
    public void showAdFreeBlackGold(final Context ctx, final String source) {
        if (dialogQueue.hasDialog(DialogType.PUSH_AND_PACKET)) {
            EdjLogger.debug("RedPacketManager", "已经存在一个红包或者端内push消息，本条黑金特权抛弃");
            return;
        }
        EdjLogger.debug("RedPacketManager", "展示黑金特权: ");
        BlackGoldenDialog blackGoldenDialog = new BlackGoldenDialog(ctx, source);
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            blackGoldenDialog.bind(orderContext).show();
        } else { EdjLogger.debug("RedPacketManager", "由于Activity已经失效，所以不展示无广告黑金红包"); }
    }

    /**
     * Asks the server for the award of this trigger point (source) and hands it to the callback by
     * kind: a coupon packet shown at once (popupDirect) to onConfirm, one the user takes
     * (popupManual) to onShow, an in-app push (insidePush) to onClose, black-gold privileges to
     * onCancel; then onDismiss. A refused or failed request goes to onRetry.
     */
    public void showDialog(final boolean keyguardLocked, final String source, DialogManager dialogManager, final RedPacketCallback callback) {
        // The given manager becomes the queue that every show method uses. It is replaced on each
        // call, even if the request then fails.
        dialogQueue = dialogManager;
        ActivityApi.requestRedPacket(source, new ResponseCallback<ActivityInfo2>() {
            @Override
            public void onSuccess(ApiRequest request, ActivityInfo2 info) {
                // A null award, or one not marked shown, fires no kind callback. Black gold is
                // tested first: an award with black gold and triggerWay popupDirect gets onCancel
                // only, never onConfirm.
                if (info != null && info.isShown()) {
                    setContext(EDJApp.getInstance().getLiveTopActivity(), info);
                    if (info.hasBlackGold()) {
                        callback.onCancel();
                    } else if (ActivityInfo2.POPUP_DIRECT.equals(info.triggerWay)) {
                        callback.onConfirm();
                    } else if (ActivityInfo2.POPUP_MANUAL.equals(info.triggerWay)) {
                        callback.onShow();
                    } else if (ActivityInfo2.INSIDE_PUSH.equals(info.triggerWay)) {
                        callback.onClose();
                    }
                }
                // Runs after every successful response, whether or not a kind callback fired just
                // before.
                callback.onDismiss();
            }

            @Override
            public void onError(ApiRequest request, VolleyError error) {
                // On error only onRetry is called; onDismiss is not.
                callback.onRetry();
            }
        });
    }

    public void sendRedPacketFeedback(String pushId, String uuid, String pushType, String source) {
        // Both listeners only log the server code and message or the error text; nothing is
        // retried or passed back to the caller.
        ActivityApi.requestLandingAwardReceipt(pushId, uuid, pushType, source, new Response.Listener<BaseResponse>() {
            @Override
            public void onResponse(BaseResponse response) {
                EdjLogger.debug("RedPacketManager", "天降红包回执成功: " + response.code + "--" + response.message);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                EdjLogger.debug("RedPacketManager", "天降红包回执失败: " + (error != null ? error.getMessage() : ""));
            }
        });
    }

    /**
     * Which method fires for which award kind is decided by showDialog, not by these method names.
     */
    public interface RedPacketCallback {
        void onClose();

        void onConfirm();

        void onCancel();

        void onShow();

        void onDismiss();

        void onRetry();
    }

    public interface MessageCallback {
        void onMessage(String pushInfo);
    }
}
