package cn.obbetor.android.base.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;

import cn.obbetor.android.base.BaseApplication;
import cn.obbetor.android.base.Globals;

/**
 * Checks whether the app may post notifications and asks the user to allow them.
 */
public class NotificationUtils {
    private NotificationUtils() {
    }

    public static boolean isNotificationEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * When notifications are off, shows a dialog over the current activity that leads to the app's
     * notification settings; does nothing when they are on or no activity is showing. Callable
     * from any thread; the dialog is shown on the main thread.
     */
    public static void checkAndShowOpenNotificationDialog() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Globals.UI_HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    checkAndShowOpenNotificationDialog();
                }
            });
            return;
        }
        BaseApplication app = (BaseApplication) BaseApplication.getGlobalContext();
        if (isNotificationEnabled(app)) {
            return;
        }
        final Activity activity = app.getCurrentActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage("通知未开启，开启后可及时收到订单消息")
                .setPositiveButton("去开启", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                        intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
                        try {
                            activity.startActivity(intent);
                        } catch (Exception e) {
                            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.fromParts("package", activity.getPackageName(), null));
                            activity.startActivity(intent);
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }
}
