/*
 * Routes incoming push payloads either to an action on the visible screen or to a system
 * notification. handlePush maps the payload's status to a PushMessageType and lets MessagePrompt
 * through before the login check. It dispatches every other type only for a logged-in user. Most
 * handlers check whether the app is in the foreground and which activity is on top, then either
 * act on that activity (refresh, finish, select an order, show a dialog) or fall back to one of
 * three notification builders. Those builders end in showNotification, which handles channel
 * creation, the global notification switch and a short screen wake.
 */
package cn.obbetor.android.client.push;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;

import app.art.android.eplus.phone.ScreenWakeHelper;
import app.art.android.eplus.date.TimeFormatter;
import app.config.DriverMessages;

import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.client.AppConfig;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.adtrack.AnalyticsEvent;
import cn.obbetor.android.client.adtrack.ReportParams;
import cn.obbetor.android.client.adtrack.EventUploader;
import cn.obbetor.android.client.adtrack.ViewAction;
import cn.obbetor.android.client.config.AppConstants;
import cn.obbetor.android.client.config2.AccountManager;
import cn.obbetor.android.client.config2.AddressSelectionState;
import cn.obbetor.android.client.config2.ShareManager;
import cn.obbetor.android.client.config2.UpgradeManager;
import cn.obbetor.android.client.logging.EdjLogger;
import cn.obbetor.android.client.logging.LogWriter;
import cn.obbetor.android.client.route.home.homeview.ImageLink;
import cn.obbetor.android.client.order.message.model.MessageItem;
import cn.obbetor.android.client.order.booking.OrderBookingPoller;
import cn.obbetor.android.client.order.booking.OrderManager;
import cn.obbetor.android.client.model.beans.PushData;
import cn.obbetor.android.client.module.account.CouponsListActivity;
import cn.obbetor.android.client.module.account.LevelUpActivity;
import cn.obbetor.android.client.module.account.event.ResetPasswordEvent;
import cn.obbetor.android.client.module.ad.ui.PopWindowActivity;
import cn.obbetor.android.client.module.feedback.ui.FeedbackDetailActivity;
import cn.obbetor.android.client.module.order.ui.current.OrdersActivity;
import cn.obbetor.android.client.module.order.ui.current.RealTimeFeeDetailActivity;
import cn.obbetor.android.client.module.order.ui.driver.HomeActivity;
import cn.obbetor.android.client.module.payment.OrderPaymentActivity;
import cn.obbetor.android.client.module.push.ui.MessageListNotificationHandleActivity;
import cn.obbetor.android.client.module.push.ui.OrderNotificationHandleActivity;
import cn.obbetor.android.client.module.push.ui.SystemMessageNotificationHandleActivity;
import cn.obbetor.android.client.util.AppState;
import cn.obbetor.android.client.util.DialogUtils;
import cn.obbetor.android.client.util.NameValidator;
import cn.obbetor.android.client.util.ScreenUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * 推送消息的处理
 */
public class PushDataHandler {

    private static EdjLogger LOG = EdjLogger.forTag("PushDataHandler");

    // 处理消息列表通知
    private static void notifyMessageList(Context context, PushData data) {
        // Unlike notifyOrderDetail, this posts whatever screen is visible; callers that need
        // suppression, such as handleCouponPush and handleFeedback, check before calling.
        buildMessageListNotification(context, data);
    }

    // 处理订单相关通知
    private static void notifyOrderDetail(Context context, PushData notify) {
        // Only the notification is skipped while the orders screen is on top; the calling handler
        // has already done its in-place work for that screen.
        if (isOrdersActivityShowing()) {
            return;
        }
        buildOrderNotification(context, notify);
    }

    public static void handlePush(Context context, PushData notify) {

        // status is the numeric type code; fromCode picks the enum constant that the switch below
        // branches on.
        PushMessageType type = PushMessageType.fromCode(notify.status);

        LOG.debug("notify, " + notify);

        // MessagePrompt is the only type handled without a login, and it is shown as a
        // system-message notification.
        if (type == PushMessageType.MessagePrompt) {
            handleMessagePrompt(context, notify);
            return;
        }

        // 未登陆,不处理
        if (!AccountManager.isLoggedIn()) {
            LOG.debug("user not login, ignore notify");
            return;
        }

        // Only logged-in users reach this point; a type with no case below is ignored without any
        // notice.
        EdjLogger.debug("pushhh", "type:" + type);
        switch (type) {
            case DriverAcceptOrder: // 司机接单
                handleDriverAccept(context, notify);
                break;
            case OrderStateChanged: // 订单状态变更
            case DriverRefuseOrder:
            case DriverCancelOrder:
            case DriverWaiting: // 司机已等候
            case AppointmentAccepted:// 预约单被接
            case AppointmentTimeout:// 预约单接单超时
            case AppointmentStart:// 预约单开始
            case AppointmentDriverCancel://司机取消预约单
                handleOrderState(context, notify);
                break;
            case DispatchTimeout: // 暂未司机接单
                // The timeout text is toasted at once, then handled like any other order-state
                // change, so a user in the background also gets the notification.
                ToastUtil.showMessage(notify.content);
                handleOrderState(context, notify);
                break;
            case CouponMessage: // 优惠券
                handleCouponPush(context, notify);
                break;
            case CommentOrder: // 引导评价
                handleCommentOrder(context, notify);
                break;
            case ActivityMessage: // 营销消息
            case TakeCareMessage: // 关怀
                handleActivityMessage(context, notify);
                break;
            case Feedback: // 有反馈
                handleFeedback(context, notify);
                break;
            case Invoice:
                handleInvoice(context, notify);
                break;
            case ShareActive: // 拉新活动
                handleShareActive(context, notify);
                break;
            case PreCommitOrder:   // 预报仓推送
                handlePreCommitOrder(context, notify);
                break;
            case Common:    // 通用推送
                handleCommonPush(context, notify);
                break;
            case LevelUp:
                handleLevelUp(context, notify);
                break;
            case DriveStart:
                handleDriveStart(context, notify);
                break;
            case OnlinePayChosen:
            case CashPayChosen:
                handlePayChosen(context, notify);
                break;
            case UploadLog: {

                // Only triggers the log upload; no notification or screen change follows.
                LogWriter.uploadLogs();

                break;
            }
            case PopWindow: // 弹出内容窗口
                handlePopWindow(context, notify);
                break;
        }
    }

    /**
     * 处理活动信息消息
     */
    private static void handleActivityMessage(Context context, PushData notify) {

        // 上传推送事件
        ReportParams params = ReportParams.Builder.createBuilder()
                .setActId(notify.actId)
                .setDeviceToken(EDJApp.getInstance().getLocationManager().getToken())
                .setAction("1")
                .setTimestamp(String.valueOf(System.currentTimeMillis()))
                .setAppKey(String.valueOf(10000001))
                .setAppVer(UpgradeManager.getCurrentVersionName()).build();

        // Records a push-open analytics event with the activity id, the device token, the current
        // time in milliseconds and the app version; the action "1" and the app key are sent as
        // written.
        EventUploader.logEvent(AnalyticsEvent.PushOpenEvent.getCode(), ViewAction.Visit.getValue(), params);
        doNothing();

        // Marketing and care messages both open through the message list handler.
        notifyMessageList(context, notify);
    }

    /**
     * 处理评价引导消息
     */
    private static void handleCommentOrder(Context context, PushData notify) {
        doNothing();

        // Review prompts use the order notification, so they are suppressed while the orders
        // screen is on top.
        notifyOrderDetail(context, notify);
    }

    private static void handleCommonPush(Context context, PushData notify) {
        // In the foreground a dialog on the top activity replaces the notification. It appears
        // only when there is a top activity and at least one of title, content or url is
        // non-empty; otherwise nothing is shown.
        if (AppState.getInstance().isForeground()) {
            Activity currentActivity = EDJApp.getInstance().getTopActivity();
            if (currentActivity != null && (!TextUtils.isEmpty(notify.title) || !TextUtils.isEmpty(notify.content) || !TextUtils.isEmpty(notify.url))) {
                DialogUtils.showPushDialog(currentActivity, notify.title, notify.content, notify.url, notify.btn_name);
            }
        } else {
            // In the background the notification body is push_title rather than content, because
            // buildSystemMessageNotification treats Common specially.
            buildSystemMessageNotification(context, notify);
        }
    }

    /**
     * 处理优惠券消息
     */
    private static void handleCouponPush(Context context, PushData notify) {
        // 如果优惠券列表页面前台可见不做提示
        if (AppState.getInstance().isForeground() && EDJApp.getInstance().getTopActivity() instanceof CouponsListActivity) {
        } else {
            // Reached unless the coupon list is the visible top activity; in that case the empty
            // branch above drops the push.
            doNothing();
            notifyMessageList(context, notify);
        }
    }

    private static void handleDriveStart(Context context, PushData notify) {
        // Without a share order id there is nothing to select or to open.
        if (TextUtils.isEmpty(notify.shareOrderId)) {
            return;
        }
        if (AppState.getInstance().isForeground()) {
            // In the foreground only the orders screen reacts; on any other screen the push is
            // dropped with no notification.
            if (EDJApp.getInstance().getTopActivity() instanceof OrdersActivity) {
                final OrdersActivity ordersActivity = ((OrdersActivity) EDJApp.getInstance().getTopActivity());

                final PushData data = notify;
                // runOnUiThread runs the selection immediately when already on the UI thread and
                // queues it otherwise; a missing booking id is passed as an empty string.
                ordersActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        if (!TextUtils.isEmpty(data.bookingId)) {
                            ordersActivity.selectOrder(data.bookingId, data.shareOrderId);

                        } else {
                            ordersActivity.selectOrder("", data.shareOrderId);
                        }
                    }
                });
            }
        } else {
            // Background case: notifyOrderDetail's own screen check also needs the foreground, so
            // it is not expected to block the notification here.
            notifyOrderDetail(context, notify);
        }
    }

    /**
     * 处理司机接单消息
     */
    private static void handleDriverAccept(Context context, PushData notify) {

        // Only while the orders screen is visible is the booking refreshed in place through the
        // appointment poller. Any exception on that path is printed and swallowed, so the state
        // update and the notification step below still run.
        if (isOrdersActivityShowing()) {
            try {

                OrderManager orderManager = EDJApp.getInstance().getMainModule();

                if (orderManager != null) {
                    OrderBookingPoller bookingPoller = orderManager.getAppointmentManager();
                    if (bookingPoller != null) {
                        bookingPoller.refreshBooking(notify.bookingId);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Runs whether or not the orders screen is visible.
        refreshOrderStatus();

        // Skipped inside notifyOrderDetail when the orders screen is on top, so in that case the
        // in-place refresh above stands in for the notification.
        notifyOrderDetail(context, notify);
    }

    /**
     * 处理反馈信息
     */
    private static void handleFeedback(Context context, PushData data) {

        doNothing();

        // isFeedbackDetailShowing checks both the foreground state and the top activity's class,
        // which is what makes the cast below hold.
        if (isFeedbackDetailShowing()) {
            // 如果反馈详情页面打开情况,自动刷新反馈回复信息
            FeedbackDetailActivity activity = (FeedbackDetailActivity) EDJApp.getInstance().getTopActivity();
            activity.loadDetails();
        } else {
            notifyMessageList(context, data);
        }

    }

    // 处理开发票信息
    private static void handleInvoice(Context context, PushData notify) {

        doNothing();

        notifyMessageList(context, notify);
    }

    /**
     * Called before the login check in handlePush, so this notification can appear for signed-out
     * users too.
     */
    private static void handleMessagePrompt(Context context, PushData notify) {
        buildSystemMessageNotification(context, notify);
    }

    private static void handleRealTimeFee(Context context, PushData notify) {
        if (TextUtils.isEmpty(notify.shareOrderId)) {
            return;
        }

        if (AppState.getInstance().isForeground()) {
            if (EDJApp.getInstance().getTopActivity() instanceof RealTimeFeeDetailActivity) {
                final RealTimeFeeDetailActivity activity = (RealTimeFeeDetailActivity) EDJApp.getInstance().getTopActivity();
                // The fee detail page is finished on the UI thread, and the payment screen is
                // started in either case.
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        activity.finish();
                    }
                });
            }

            // needHome is true when an OrdersActivity is anywhere in the activity stack, and it is
            // passed to startPayment as is.
            boolean needHome = EDJApp.getInstance().hasActivity(OrdersActivity.class);

            // serviceStartTimestamp + "000" appends three zeros to the number's text, multiplying
            // it by 1000 before minute formatting; for example 1500 becomes "1500000".
            OrderPaymentActivity.startPayment(notify.shareOrderId, notify.driverId, notify.driverName,
                    TimeFormatter.toMinuteFormat(notify.serviceStartTimestamp + "000"), needHome);
        } else {
            buildSystemMessageNotification(context, notify);
        }
    }

    private static void handleOrderState(Context context, PushData notify) {
        refreshOrderStatus();
        notifyOrderDetail(context, notify);
    }

    /**
     * 处理PopWindow
     */
    private static void handlePopWindow(Context context, PushData notify) {
        if (notify == null) {
            return;
        }

        String chMsg = notify.content;

        // Non-empty content produces a notification that relaunches HomeActivity through a
        // launcher intent. The pop-up below is handled independently, so one payload can yield
        // either, both or neither.
        if (!TextUtils.isEmpty(chMsg)) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);

            ComponentName cn = new ComponentName(context, HomeActivity.class);
            intent.setComponent(cn);
            // NEW_TASK is needed because the intent can be started from a non-activity context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

            // Gives a request code and notification id in 0..999999; for example Math.random() of
            // 0.5 gives 500000. The same number as text also serves as the notification tag.
            int random = (int) (Math.random() * (999999 - 0 + 1) + 0);
            PendingIntent pi = PendingIntent.getActivity(context, random, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            String title = DriverMessages.getBrandServiceName();

            showNotification(context, pi, title, chMsg, random, String.valueOf(random));
        }
        //弹出PopWindow窗口
        ImageLink popLinkWindow = notify.mPopWindow;
        if (popLinkWindow != null) {
            // Image and link are passed through NameValidator.clean before launching; nothing
            // opens when the sanitized image is empty.
            String img = NameValidator.clean(popLinkWindow.img);
            String link = NameValidator.clean(popLinkWindow.url);
            if (!TextUtils.isEmpty(img)) {
                PopWindowActivity.launch(img, link);
            }
        }
    }


    /**
     * 处理预报仓消息
     */
    private static void handlePreCommitOrder(Context context, PushData notify) {

        // Ignored without a share order id, since the payment screen is started with it.
        if (TextUtils.isEmpty(notify.shareOrderId)) {
            return;
        }

        if (AppState.getInstance().isForeground()) {
            if (EDJApp.getInstance().getTopActivity() instanceof RealTimeFeeDetailActivity) {
                final RealTimeFeeDetailActivity activity = (RealTimeFeeDetailActivity) EDJApp.getInstance()
                        .getTopActivity();
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        activity.finish();
                    }
                });
            }
            LOG.debug("收到预报单Push，应用在前台，跳转到在线支付, order_id=" + notify.shareOrderId);
            boolean needHome = EDJApp.getInstance().hasActivity(OrdersActivity.class);

            // Same payment launch as in handleRealTimeFee, with the same three-zero timestamp
            // suffix and needHome check.
            OrderPaymentActivity.startPayment(notify.shareOrderId, notify.driverId, notify.driverName,
                    TimeFormatter.toMinuteFormat(notify.serviceStartTimestamp + "000"), needHome);
        } else {
            // In the background the payment screen is not opened; the notification's handler
            // activity receives the whole payload instead.
            buildSystemMessageNotification(context, notify);
        }
    }

    /**
     * 处理拉新活动推送
     */
    private static void handleShareActive(final Context context, final PushData notify) {
        // Dropped without a share order id; every share call below passes it on.
        if (TextUtils.isEmpty(notify.shareOrderId)) {
            return;
        }

        // The dialogs need a live top activity, so a missing, finishing or destroyed one ends
        // handling without any notification.
        if (AppState.getInstance().isForeground()) {

            final Activity currentActivity = EDJApp.getInstance().getTopActivity();
            if ((currentActivity == null)) {
                return;
            } else {
                if (currentActivity.isFinishing()) {
                    return;
                }
                if (currentActivity.isDestroyed()) {
                    return;
                }
            }

            final ShareManager shareManager = ShareManager.getInstance();
            // activityType "2" uses the repeatable share dialogs and "1" the Once variants; any
            // other value shows nothing but still reaches the log line below.
            if (notify.activityType.equals("2")) {//type为2邀请朋友
                // With bonus info the dialog waits for the header image. If imgTopRed is empty,
                // nothing is shown and the share-info fallbacks below are not tried.
                if (notify.mBonusInfo != null) {
                    if (!TextUtils.isEmpty(notify.mBonusInfo.imgTopRed)) {
                        // Glide loads the image asynchronously as a bitmap; the dialog appears
                        // from onResourceReady only after a successful load, so a failed load
                        // shows nothing.
                        Glide.with(EDJApp.getInstance())
                                .asBitmap()//强制Glide返回一个Bitmap对象
                                .load(notify.mBonusInfo.imgTopRed)
                                .into(new CustomTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                                        shareManager.showPushShareDialog(notify.mBonusInfo, bitmap, notify.mShareInfo, notify.shareOrderId, notify.seed_id, notify.activity_channel, true);
                                    }

                                    // The bitmap is handed straight to the share manager and not
                                    // kept here, so there is nothing to clear.
                                    @Override
                                    public void onLoadCleared(@Nullable Drawable placeholder) {
                                    }
                                });
                    }
                } else {
                    if (notify.mShareInfo != null) {
                        String content;
                        // An empty share title is replaced by fixed invitation text for the dialog
                        // body, while the empty title itself is still passed as the title.
                        if (TextUtils.isEmpty(notify.mShareInfo.shareTitle)) {
                            content = "推荐一位奖10元，上不封顶";
                        } else {
                            content = notify.mShareInfo.shareTitle;
                        }
                        shareManager.showShareDialog(
                                content, notify.mShareInfo.shareTitle,
                                notify.mShareInfo.shareDesc, notify.mShareInfo.shareImg,
                                notify.mShareInfo.url, notify.showType, "push", notify.shareOrderId,
                                notify.seed_id, notify.activity_channel, true);
                    } else {
                        // Without structured share info, the dialog is filled from the flat wx_
                        // fields and the push content.
                        shareManager.showShareDialog(
                                notify.content, notify.wx_title, notify.wx_summary,
                                notify.wx_thumb_url, notify.url, notify.showType, "push", notify.shareOrderId,
                                notify.seed_id, notify.activity_channel, true);
                    }
                }
            } else if (notify.activityType.equals("1")) {
                if (!TextUtils.isEmpty(notify.shareOrderId)) {
                    if (notify.mBonusInfo != null) {
                        if (!TextUtils.isEmpty(notify.mBonusInfo.imgTopRed)) {
                            Glide.with(EDJApp.getInstance())
                                    .asBitmap()//强制Glide返回一个Bitmap对象
                                    .load(notify.mBonusInfo.imgTopRed)
                                    .into(new CustomTarget<Bitmap>() {
                                        @Override
                                        public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                                            shareManager.showPushShareOnce(notify.mBonusInfo, bitmap, notify.mShareInfo, notify.shareOrderId, notify.seed_id, notify.activity_channel, true);
                                        }

                                        @Override
                                        public void onLoadCleared(@Nullable Drawable placeholder) {
                                        }
                                    });
                        }
                    } else if (notify.mShareInfo != null) {
                        String content;
                        // Here the fallback for an empty title is the push content, not the fixed
                        // text of the type "2" branch.
                        if (TextUtils.isEmpty(notify.mShareInfo.shareTitle)) {
                            content = notify.content;
                        } else {
                            content = notify.mShareInfo.shareTitle;
                        }
                        shareManager.shareOrderOnce(content, notify.mShareInfo.shareTitle, notify.mShareInfo.shareDesc,
                                notify.mShareInfo.shareImg, notify.mShareInfo.url, notify.showType, "push", notify.shareOrderId,
                                notify.seed_id, notify.activity_channel, true);
                    } else {
                        shareManager.shareOrderOnce(
                                notify.content, notify.wx_title, notify.wx_summary,
                                notify.wx_thumb_url, notify.url, notify.showType, "push", notify.shareOrderId,
                                notify.seed_id, notify.activity_channel, true);
                    }
                }
            }

            // Logged for every foreground push that passed the activity checks, whichever branch
            // ran.
            LOG.debug("应用在前台，当前activity:" + currentActivity.getLocalClassName()
                    + " - shareActive: notify.url=" + notify.url
                    + ", notify.orderId=" + notify.shareOrderId);
        } else {

            buildSystemMessageNotification(context, notify);
        }
    }

    /**
     * 在线支付成功或者现金收费
     */
    private static void handlePayChosen(Context context, PushData notify) {
        if (TextUtils.isEmpty(notify.shareOrderId)) {
            return;
        }

        // In the foreground only a visible fee detail or payment page is finished; other screens
        // get neither a change nor a notification.
        if (AppState.getInstance().isForeground()) {
            final Activity activity = EDJApp.getInstance().getTopActivity();

            if (activity instanceof RealTimeFeeDetailActivity || activity instanceof OrderPaymentActivity) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        activity.finish();
                    }
                });
            }
        } else {
            buildSystemMessageNotification(context, notify);
        }
    }


    private static void handleLevelUp(Context context, PushData notify) {
        // The flag is set before either branch, so it stays set whether the level-up page opens
        // now or later from the notification.
        AddressSelectionState.levelUpPending = true;
        if (AppState.getInstance().isForeground()) {
            LevelUpActivity.show(notify.imgUrl, notify.url, notify.level);
        } else {
            buildSystemMessageNotification(context, notify);
        }
        // Posted after either branch, with a null argument, to every subscriber of the global
        // event bus.
        AppConstants.GLOBAL_EVENT_BUS.post(new ResetPasswordEvent(null));
    }

    private static void buildMessageListNotification(Context context, PushData data) {
        // Each optional field becomes an extra only when it is non-empty, so the handler activity
        // sees a missing key rather than an empty string.
        Intent intent = new Intent(context.getApplicationContext(), MessageListNotificationHandleActivity.class);
        intent.putExtra("status", data.status);
        if (!TextUtils.isEmpty(data.messageId)) {
            intent.putExtra("messageId", data.messageId);
        }
        if (!TextUtils.isEmpty(data.url)) {
            intent.putExtra("url", data.url);
        }
        if (!TextUtils.isEmpty(data.title)) {
            intent.putExtra("title", data.title);
        }

        if (!TextUtils.isEmpty(data.feedbackId)) {
            intent.putExtra("feedbackId", data.feedbackId);
        }

        // A MessageItem with title and content is always attached; actId is copied both into it
        // and into its own extra.
        MessageItem messageInfo = new MessageItem();
        messageInfo.title = data.title;
        messageInfo.content = data.content;
        if (!TextUtils.isEmpty(data.actId)) {
            intent.putExtra("actId", data.actId);
            messageInfo.actId = data.actId;
        }
        intent.putExtra("message_info", messageInfo);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        String bookingId = data.bookingId;
        // A fresh random request code almost always makes this PendingIntent distinct, so
        // FLAG_UPDATE_CURRENT does not overwrite the extras of an earlier message notification.
        int random = (int) (Math.random() * (999999 - 0 + 1) + 0);
        PendingIntent pi = PendingIntent.getActivity(context, random, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        String title = DriverMessages.getBrandServiceName();

        // The tag is the raw bookingId, which can be null here, unlike the order and system
        // builders, which fall back to the status.
        showNotification(context, pi, title, data.content, random, bookingId);
    }

    private static void buildOrderNotification(Context context, PushData data) {
        Intent intent = new Intent(context.getApplicationContext(), OrderNotificationHandleActivity.class);
        // The whole payload travels as one extra for OrderNotificationHandleActivity to read.
        intent.putExtra("push_data", data);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        String bookingId = data.bookingId;
        if (TextUtils.isEmpty(bookingId)) {
            // With no booking id the tag becomes the status code, so the tag is either a booking
            // id or a type number.
            bookingId = String.valueOf(data.status);
        }

        int random = (int) (Math.random() * (999999 - 0 + 1) + 0);

        // Id and request code prefer a stable order key: driveOrderId as a long cast to int
        // (keeping the low 32 bits, so 4294967297 gives 1), then bookingId, then the share order
        // id's hashCode; the random value stays only when all three are empty. Repeated pushes for
        // one order thus reuse the PendingIntent, whose extras FLAG_UPDATE_CURRENT replaces, and
        // with the same tag they replace the earlier notification.
        if (!TextUtils.isEmpty(data.driveOrderId)) {
            random = (int) ScreenUtil.parseLong(data.driveOrderId);
        } else if (!TextUtils.isEmpty(data.bookingId)) {
            random = ScreenUtil.parseInt(data.bookingId);
        } else if (!TextUtils.isEmpty(data.shareOrderId)) {
            random = data.shareOrderId.hashCode();
        }
        PendingIntent pi = PendingIntent.getActivity(context, random, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        String title = DriverMessages.getBrandServiceName();

        showNotification(context, pi, title, data.content, random, bookingId);
    }

    private static void buildSystemMessageNotification(Context context, PushData data) {
        Intent intent = new Intent(context.getApplicationContext(), SystemMessageNotificationHandleActivity.class);
        intent.putExtra("push_data", data);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        String bookingId = data.bookingId;
        if (TextUtils.isEmpty(bookingId)) {
            bookingId = String.valueOf(data.status);
        }

        int random = (int) (Math.random() * (999999 - 0 + 1) + 0);
        PendingIntent pi = PendingIntent.getActivity(context, random, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        String title = DriverMessages.getBrandServiceName();
        // Common pushes show push_title as the body text; every other type shows content.
        String msg = PushMessageType.fromCode(data.status) == PushMessageType.Common ? data.push_title : data.content;

        showNotification(context, pi, title, msg, random, bookingId);
    }

    private static boolean isFeedbackDetailShowing() {
        // Both conditions must hold; the instanceof check is also false when there is no top
        // activity.
        return AppState.getInstance().isForeground() && EDJApp.getInstance().getTopActivity() instanceof FeedbackDetailActivity;
    }

    /**
     * feebackId is used as the notification tag; the tag together with the id decides whether a
     * later notify call replaces an existing notification.
     */
    private static void showNotification(Context context, PendingIntent pi, String title, String msg,
                                         int notificationId, String feebackId) {

        // A global switch: when it is off, nothing is posted and no wake lock is taken.
        if (!AddressSelectionState.notificationEnabled) {
            return;
        }

        final Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.km_logo_app);
        // The channel id is the package name, matching the channel created below on Android O and
        // later; older versions ignore it.
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, context.getPackageName())
                .setWhen(System.currentTimeMillis())
                .setTicker(title).setContentTitle(title).setContentText(msg)
                .setSmallIcon(R.mipmap.km_logo_app)
                .setLargeIcon(icon)
                .setContentIntent(pi)
                .setAutoCancel(true)
                .setDefaults(5)
                .setOngoing(false)
                .setPriority(1).setVisibility(Notification.VISIBILITY_PUBLIC);

        Notification notification = builder.build();
        notification.flags = Notification.FLAG_AUTO_CANCEL;

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (manager != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Creating a channel whose id already exists does not add a duplicate, so
                // repeating this for each notification only refreshes its name, which here is the
                // partner id.
                NotificationChannel channel = new NotificationChannel(context.getPackageName(), AppConfig.getPartnerId(),
                        NotificationManager.IMPORTANCE_DEFAULT);
                manager.createNotificationChannel(channel);
                manager.notify(feebackId, notificationId, notification);
            } else {
                manager.notify(feebackId, notificationId, notification);
            }
        }

        // Every call that passed the switch wakes the screen, even when no NotificationManager was
        // available; the release is posted on the app's timeoutHandler to run 5000 ms later.
        ScreenWakeHelper.acquireWakeLock(context);
        EDJApp.timeoutHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                ScreenWakeHelper.releaseWakeLock(context);
            }
        }, 5000);
    }

    private static boolean isOrdersActivityShowing() {
        // notifyOrderDetail and handleDriverAccept use this to choose between an in-place refresh
        // and a posted notification.
        return AppState.getInstance().isForeground() && EDJApp.getInstance().getTopActivity() instanceof OrdersActivity;
    }

    private static void refreshOrderStatus() {
        // Calls pauseSync on the main order module when one exists; the order handlers run this
        // before posting their notification.
        OrderManager manager = EDJApp.getInstance().getMainModule();
        if (manager != null) {
            manager.pauseSync();
        }
    }

    private static void doNothing() {

    }

}
