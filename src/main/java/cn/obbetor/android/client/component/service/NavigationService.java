/*
 * Keeps a foreground service running that keeps uploading the positions cached in
 * LocationDbHelper. onCreate posts the notification and reads the upload interval from the cached
 * remote config, and onStartCommand starts the first upload once a user is logged in. Each upload
 * response, success or error, posts a delayed message to the handler, and handleMessage uploads
 * again, so the loop runs until onDestroy clears the handler.
 */
package cn.obbetor.android.client.component.service;

import androidx.annotation.Nullable;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import cn.obbetor.android.client.AppConfig;
import cn.obbetor.android.client.api.SafeCenterApi;
import cn.obbetor.android.client.api.net.ApiRequest;
import cn.obbetor.android.client.api.net.ResponseCallback;
import cn.obbetor.android.client.module.safecenter.LocationDbHelper;
import cn.obbetor.android.client.config2.StartConfigManager;
import cn.obbetor.android.client.config2.AccountManager;
import cn.obbetor.android.client.config.model.RemoteConfig;
import cn.obbetor.android.client.logging.EdjLogger;

import com.android.volley.VolleyError;

/**
 * Foreground service that uploads the cached positions and schedules the next upload
 * after every response.
 */
public class NavigationService extends Service {

    private static final String TAG = "NavigationService";
    private static final int NOTIFICATION_ID = 3;

    /**
     * Delay between a response and the next upload, in milliseconds; it stays 5000 unless the
     * remote config supplies a non-zero value.
     */
    private int reportIntervalMs = 5000;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            EdjLogger.debug(TAG, "handleMessage");
            reportLocation();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        EdjLogger.debug(TAG, "onCreate");
        startForegroundNotification();

        RemoteConfig config = StartConfigManager.getInstance().getCachedConfig();
        // The config value is in seconds, so 30 becomes a 30000 ms interval, while 0 or a missing
        // config keeps the default.
        if (config != null && config.getAlwaysLocationTop() != 0) {
            reportIntervalMs = config.getAlwaysLocationTop() * 1000;
        }
    }

    @Override
    public void onDestroy() {
        EdjLogger.debug(TAG, "onDestroy");
        stopForeground(true);
        super.onDestroy();
        if (handler != null) {
            // Removing pending messages and nulling the handler ends the loop, because a response
            // that arrives after destruction sees the null handler in its callback and schedules
            // nothing.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent means the system restarted the sticky service; it returns without
        // uploading, so the loop resumes only when the service is started again with an intent.
        if (intent == null) {
            return START_STICKY;
        }

        // Logged-out users never start the upload loop, though the service stays alive.
        if (!AccountManager.isLoggedIn()) {
            return START_STICKY;
        }

        EdjLogger.debug(TAG, "onStartCommand");
        reportLocation();

        return START_STICKY;
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void reportLocation() {
        SafeCenterApi.reportCustomerPosition(LocationDbHelper.toJsonCache(),
            new ResponseCallback<Object>() {
                @Override
                public void onSuccess(ApiRequest request, Object response) {
                    EdjLogger.debug("LocationDbHelper", "report pos suc");
                    // The cache is cleared only after a successful upload; on error it is kept, so
                    // those positions are sent again on the next attempt.
                    LocationDbHelper.clearCached();
                    if (handler != null) {
                        Message message = handler.obtainMessage();
                        handler.sendMessageDelayed(message, reportIntervalMs);
                    }
                }

                @Override
                public void onError(ApiRequest request, VolleyError error) {
                    EdjLogger.debug("LocationDbHelper", "report pos onError");
                    if (handler != null) {
                        Message message = handler.obtainMessage();
                        handler.sendMessageDelayed(message, reportIntervalMs);
                    }
                }
            });
    }

    private void startForegroundNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Below Android O no channel or foreground notification is created. The channel id is
            // the package name, which matches the id passed to the builder below.
            NotificationChannel channel = new NotificationChannel(
                getPackageName(), AppConfig.getPartnerId(),
                NotificationManager.IMPORTANCE_LOW);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }

            Notification.Builder builder = new Notification.Builder(this, getPackageName());
            startForeground(NOTIFICATION_ID, builder.build());
        }
    }

}
