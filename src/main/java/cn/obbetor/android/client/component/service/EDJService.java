/*
 * Handles queued intents on an IntentService worker thread. The only action that does work is
 * ACTION_UPDATE_BACKGROUND, which requests the city's driver background for the cached current
 * address. On success the result is stored in AddressSelectionState and its image URLs are
 * preloaded in two groups; each group that reports success posts a VoidRefreshEvent on the global
 * bus. On failure a refresh is posted only if a background was stored earlier. The service is
 * registered on the global bus for its lifetime and runs in the foreground on Android O and later.
 */
package cn.obbetor.android.client.component.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import app.art.android.eplus.callback.functional.Consumer1;

import cn.obbetor.android.client.AppConfig;
import cn.obbetor.android.client.api.DriverApi;
import cn.obbetor.android.client.api.net.ApiRequest;
import cn.obbetor.android.client.api.net.ResponseCallback;
import cn.obbetor.android.client.location.model.LocationInfo;
import cn.obbetor.android.client.order.event.VoidRefreshEvent;
import cn.obbetor.android.client.order.submit.LocationCache;
import cn.obbetor.android.client.logging.EdjLogger;
import cn.obbetor.android.client.config.AppConstants;
import cn.obbetor.android.client.config2.AddressSelectionState;
import cn.obbetor.android.client.model.beans.DriverBackground;
import cn.obbetor.android.client.util.ImageLoader2;

import com.android.volley.VolleyError;

/**
 * 主任务处理服务（加载司机背景等）
 * 
 */
public class EDJService extends IntentService {

    public static final String ACTION_UPDATE_APP_SPLASH = "cn.obbetor.android.ACTION_UPDATE_APP_SPLASH";
    /**
     * 更新司机背景图片，标记{@value}
     */
    public static final String ACTION_UPDATE_BACKGROUND = "cn.obbetor.android.ACTION_UPDATE_DRIVER_BACKGROUND";

    // 发送通知ID
    private static final int FOREGROUND_ID = 2;
    /**
     * Keeps the latest background request so the next fetch can cancel it if it is still pending.
     */
    private ApiRequest backgroundRequest;
    EdjLogger logger = EdjLogger.forTag(EDJService.class.getSimpleName());

    public EDJService() {
        super("EDJService");

        // With redelivery on, an intent whose onHandleIntent had not finished when the process
        // died is delivered again after restart.
        setIntentRedelivery(true);
    }

    private void startForegroundNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Same channel setup as the other services: the id equals the package name, the name
            // comes from AppConfig.getPartnerId(), and importance is low; FOREGROUND_ID here is 2.
            NotificationChannel channel = new NotificationChannel(this.getPackageName(), AppConfig.getPartnerId(), NotificationManager.IMPORTANCE_LOW);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
            startForeground(FOREGROUND_ID, new Notification.Builder(this, this.getPackageName()).build());
        }
    }

    /**
     * 获取一遍司机背景图片
     */
    private void fetchDriverBackground() {
        LocationInfo currentAddress = LocationCache.getInstance()
                .getCurrentAddress();
        // Without a cached address nothing is requested and no event is posted.
        if (currentAddress != null) {
            if (backgroundRequest != null) {
                // Cancelling first leaves at most one background request from this service
                // pending.
                backgroundRequest.cancel();
            }
            backgroundRequest = DriverApi.getCityActivity(currentAddress,
                    new ResponseCallback<DriverBackground>() {

                        @Override
                        public void onSuccess(ApiRequest request,
                                              DriverBackground driverBackground) {
                            // 保存司机背景
                            AddressSelectionState
                                    .setDriverBackground(driverBackground);

                            /** 下载背景图片、星级评图片 */
                            if (!TextUtils
                                    .isEmpty(driverBackground.background_image)
                                    && !TextUtils
                                    .isEmpty(driverBackground.star_image_normal)
                                    && !TextUtils
                                    .isEmpty(driverBackground.star_image_highlight)
                                    && !TextUtils
                                    .isEmpty(driverBackground.half_star_image)) {
                                // All four URLs must be non-empty, otherwise none of them is
                                // preloaded. The lambda posts a refresh only when the preload
                                // reports true.
                                ImageLoader2.preloadWithCallback(
                                        (e) -> {
                                            if (e) {
                                                AppConstants.GLOBAL_EVENT_BUS
                                                        .post(new VoidRefreshEvent(
                                                                null));
                                            }
                                        },
                                        new String[]{
                                        driverBackground.background_image,
                                        driverBackground.star_image_normal,
                                        driverBackground.star_image_highlight,
                                        driverBackground.half_star_image}
                                );
                            }

                            /** 下载不同状态下的司机图片 */
                            if (!TextUtils
                                    .isEmpty(driverBackground.busy_driver_img_url)
                                    && !TextUtils
                                    .isEmpty(driverBackground.idle_driver_img_url)
                                    && !TextUtils
                                    .isEmpty(driverBackground.remote_driver_img_url)) {
                                // The three driver-state images form a separate group with its own
                                // callback. Either group can trigger a refresh on its own, so one
                                // response can post up to two refresh events.
                                ImageLoader2.preloadWithCallback(
                                        new Consumer1<Boolean>() {
                                            @Override
                                            public void accept(Boolean e) {
                                                if (e) {
                                                    AppConstants.GLOBAL_EVENT_BUS
                                                            .post(new VoidRefreshEvent(
                                                                    null));
                                                }
                                            }
                                        },
                                        new String[]{
                                        driverBackground.busy_driver_img_url,
                                        driverBackground.idle_driver_img_url,
                                        driverBackground.remote_driver_img_url}
                                );
                            }

                        }

                        @Override
                        public void onError(ApiRequest request,
                                            VolleyError error) {
                            // A failed request still refreshes listeners when a previously stored
                            // background exists; with none stored, nothing is posted.
                            if (AddressSelectionState.getDriverBackground() != null) {
                                AppConstants.GLOBAL_EVENT_BUS.post(new VoidRefreshEvent(
                                        null));

                            }
                        }
                    });

        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registration here is undone in onDestroy, so the bus holds the service only while it
        // exists.
        AppConstants.GLOBAL_EVENT_BUS.register(this);
        logger.debug("onCreate");
        startForegroundNotification();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppConstants.GLOBAL_EVENT_BUS.unregister(this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Intents without an action are ignored.
        if (null != intent && null != intent.getAction()) {
            String action = intent.getAction();
            if (ACTION_UPDATE_APP_SPLASH.equals(action)) {
                // 闪屏图片不在此处下载
            } else if (ACTION_UPDATE_BACKGROUND.equals(action)) {// 获取司机背景
                fetchDriverBackground();
            }

        }
    }

    /**
     * 下载启动闪屏图片
     *
     * @param splashURL
     */

    private void downloadSplashImage(String splashURL) {
        if (TextUtils.isEmpty(splashURL)) return;
        try {
            EdjLogger.getLogger("splash_trace").debug("EDJService downloadSplashImage splash(%s) into diskCache", splashURL);
            EdjLogger.logOnline("splash", String.format("EDJService downloadSplashImage splash(%s) into diskCache", splashURL));
            ImageLoader2.preload(splashURL);
        } catch (Exception e) {
            EdjLogger.getLogger("splash_trace").debug("EDJService downloadSplashImage splash(%s) download error(%s)", splashURL, e.getLocalizedMessage());
            EdjLogger.logOnline("splash", String.format("EDJService downloadSplashImage splash(%s) download error(%s)", splashURL, e.getLocalizedMessage()));
            e.printStackTrace();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not offered; the service is used only through start intents.
        return null;
    }

}
