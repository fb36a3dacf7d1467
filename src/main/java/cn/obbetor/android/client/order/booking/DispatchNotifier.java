/*
 * Tells the user through a system notification that dispatching an order failed, unless the orders
 * list is in view. notifyDispatchFailed decides whether to notify. showNotification builds the
 * notification for the running platform level, replaces any earlier one with the same id, and
 * wakes the screen for five seconds.
 */
package cn.obbetor.android.client.order.booking;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import app.art.android.eplus.phone.ScreenWakeHelper;
import app.config.DriverMessages;

import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.module.order.ui.current.OrdersActivity;
import cn.obbetor.android.client.module.push.ui.MessageNotificationHandleActivity;
import cn.obbetor.android.client.util.AppState;

import java.lang.reflect.Method;

/**
 * 处理派单失败的提醒
 */
public class DispatchNotifier {
    public void notifyDispatchFailed(OrderBookingInfo newInfo) {
        // Nothing is shown when there is no top activity. Otherwise it notifies when the top
        // activity is not OrdersActivity, or when it is but the app is in the background. Orders
        // of type Single never notify.
        Activity activity = EDJApp.getInstance().getTopActivity();
        // 判断当前topActivity是不是显示所有的订单列表的地方
        if (activity != null
                && (!(activity instanceof OrdersActivity) || !AppState.getInstance().isForeground())) {
            // Single类型的订单不发通知
            if (newInfo.getOrderDetail().getOrderType() == OrderType.Single) {
                return;
            }

            showNotification(EDJApp.getInstance().getApplicationContext(), "您的订单派单失败");
        }
    }

    private void showNotification(Context context, String message) {
        // One fixed id serves as both notification id and PendingIntent request code, so each new
        // failure replaces the previous notification instead of stacking.
        int NOTIFICATION_ID = 1000002;

        Intent intent = new Intent(EDJApp.getInstance().getApplicationContext(), MessageNotificationHandleActivity.class);
        // NEW_TASK is needed because the activity is started from the application context, outside
        // any existing task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // FLAG_UPDATE_CURRENT reuses the PendingIntent already registered for this request code
        // and refreshes its extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, NOTIFICATION_ID,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String title = DriverMessages.getBrandServiceName();

        Notification notification;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            notification = new Notification();
            notification.icon = R.mipmap.km_logo_app;
            notification.tickerText = title;
            notification.when = System.currentTimeMillis();

            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            notification.flags |= Notification.FLAG_SHOW_LIGHTS;
            notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS;

            Class<?> notificationClassDefine = notification.getClass();
            try {
                // setLatestEventInfo is reached through reflection because newer SDKs no longer
                // have it. If the call fails, the notification is still posted, with only icon,
                // ticker, lights and sound.
                Method setLatestEventInfo = notificationClassDefine.getDeclaredMethod("setLatestEventInfo", Context.class,
                        CharSequence.class, CharSequence.class, PendingIntent.class);
                setLatestEventInfo.invoke(notification, context, DriverMessages.getBrandServiceName(), message, pendingIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            Notification.Builder builder = new Notification.Builder(context)
                    .setAutoCancel(true)
                    .setContentTitle(DriverMessages.getBrandServiceName())
                    .setContentText(message)
                    .setContentIntent(pendingIntent)
                    .setSmallIcon(R.mipmap.km_logo_app)
                    .setWhen(System.currentTimeMillis());

            notification = builder.build();
        }

        nm.cancel(NOTIFICATION_ID);
        nm.notify(NOTIFICATION_ID, notification);

        // The screen is woken, and EDJApp.timeoutHandler releases the wake lock 5000 ms later
        // whether or not the user taps the notification.
        ScreenWakeHelper.acquireWakeLock(context);
        EDJApp.timeoutHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ScreenWakeHelper.releaseWakeLock(context);
            }
        }, 5000);
    }
}
