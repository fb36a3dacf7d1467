/*
 * Uploads queued alarm records from AddressSelectionState.reportPoliceDataList to
 * SafeCenterApi.reportWarning in batches of at most twenty. Each batch is removed from the head of
 * the list once the server accepts it. onStartCommand triggers reportPolice only for logged-in
 * users. The uploading flag allows one request at a time, and a start that arrives mid-upload sets
 * startSkipped so the next batch follows a success. A failed request is retried after ten seconds
 * through retryHandler, and a success that leaves the list empty calls stopSelf.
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
import android.text.TextUtils;

import cn.obbetor.android.client.AppConfig;
import cn.obbetor.android.client.api.SafeCenterApi;
import cn.obbetor.android.client.api.net.ApiRequest;
import cn.obbetor.android.client.api.net.ResponseCallback;
import cn.obbetor.android.client.location.event.SafeInfoUpdateEvent;
import cn.obbetor.android.client.logging.EdjLogger;
import cn.obbetor.android.client.config.AppConstants;
import cn.obbetor.android.client.config2.AddressSelectionState;
import cn.obbetor.android.client.config2.AccountManager;
import cn.obbetor.android.client.module.safecenter.model.ReportPoliceSaveData;
import cn.obbetor.android.client.module.safecenter.model.UpdateSafeInfo;

import com.android.volley.VolleyError;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务使用与上传报警黑匣子数据
 * 
 */
public class EDJReportPoliceService extends Service {
    private static final String    TAG                  = "EDJReportPoliceService";
    //发送通知ID
    private static final int       FOREGROUND_ID        = 8;
    // 一条gson转换的消息，最多上传多少条记录
    private static final int       BATCH_SIZE           = 20;
    // 发送消息错误时，重新发送数据的间隔时间
    private static final int       RETRY_DELAY_MS       = 10000;

    // 本批上传记录的订单号
    private List<String>           reportedOrderIds     = new ArrayList<String>();
    // 本批上传记录的条数
    private int                    reportedCount        = 0;
    // 是否有上传请求正在进行
    private boolean                uploading            = false;
    // 上传中收到的启动请求，本批完成后补发
    private boolean                startSkipped         = false;

    /**
     * This handler uses the looper of the thread that created the service. Each message it
     * receives starts one more full upload attempt unless one is already running.
     */
    @SuppressLint("HandlerLeak")
    // 多次重复发送
    private Handler                retryHandler         = new Handler() {
                                                            @Override
                                                            public void handleMessage(
                                                                    Message msg) {
                                                                EdjLogger
                                                                        .debug(TAG,
                                                                                "handleMessage");
                                                                // reportPolice returns at once while another upload
                                                                // is in flight, so a retry that fires during one
                                                                // only sets startSkipped.
                                                                reportPolice();
                                                            }
                                                        };

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        EdjLogger.debug(TAG, "onCreate");

        // On Android O and later the service enters the foreground here, once per instance, before
        // any start command is handled.
        startForegroundNotification();
    }

    @Override
    public void onDestroy() {
        EdjLogger.debug(TAG, "onDestroy");
        stopForeground(true);
        super.onDestroy();
        // Dropping pending messages and nulling the handler prevents retries after destruction.
        // The callbacks check the handler for null before scheduling more.
        if (retryHandler != null) {
            retryHandler.removeCallbacksAndMessages(null);
            retryHandler = null;
        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // 判断参数的合法性
        if (intent == null) {
            // A sticky restart delivers a null intent; it is ignored, and no upload starts until a
            // real start command arrives.
            return START_STICKY;
        }
        // 如果没有登录，则不会启动
        if (!AccountManager.isLoggedIn()) {
            // Logged-out users trigger no upload, and queued records stay in the list.
            return START_STICKY;
        }
        EdjLogger.debug(TAG, "onStartCommand");
        reportPolice();
        return START_STICKY;
    }

    /**
     * 创建要上传的消息
     * */
    private String buildReportJson() {
        // 黑匣子有数据，重新创建json消息
        if (AddressSelectionState.reportPoliceDataList != null && AddressSelectionState.reportPoliceDataList.size() > 0) {

            // Records are read from the head of the shared list without removing them. Removal
            // waits for a successful response, so a failed upload leaves the queue intact and the
            // same batch is rebuilt on retry.
            List<ReportPoliceSaveData> tempList = new ArrayList<ReportPoliceSaveData>();
            // 清除缓存信息
            if (reportedOrderIds != null) {
                // Order ids are rebuilt for every batch, so the success event names only orders in
                // the batch just sent.
                reportedOrderIds.clear();
            }
            // 取出本次要发送给服务器的数据
            int i = 0;
            while (i < BATCH_SIZE && i < AddressSelectionState.reportPoliceDataList.size()) {

                ReportPoliceSaveData data = AddressSelectionState.reportPoliceDataList.get(i);
                tempList.add(data);
                // Empty order ids are skipped and duplicates collapse, so three records for one
                // order add a single id.
                if (!TextUtils.isEmpty(data.order_id)
                        && !reportedOrderIds.contains(data.order_id)) {
                    reportedOrderIds.add(data.order_id);
                }
                i++;

            }
            // reportedCount tells removeReportedRecords how many head records were sent. With 12
            // queued records the loop stops at i = 12; with 45 it stops at 20.
            reportedCount = i;

            return new Gson().toJson(tempList);
        } else {
            reportedCount = 0;
            // An empty queue yields an empty payload and a count of zero, so a later success
            // removes nothing.
            return "";
        }

    }

    /**
     * 向服务器发送数据
     * */
    private void reportPolice() {
        // Only one request may be in flight; a concurrent call just records that it was skipped.
        if (uploading) {
            startSkipped = true;
            return;
        }
        uploading = true;
        // Clearing startSkipped here means only starts that arrive during this request count
        // toward the follow-up send.
        startSkipped = false;
        // 发送前先保存黑匣子数据
        AppConfig
                .saveReportPoliceData(this, AddressSelectionState.reportPoliceDataList);
        // 开始请求
        SafeCenterApi
                .reportWarning(buildReportJson(), new ResponseCallback<Object>() {

                    @Override
                    public void onSuccess(ApiRequest request, Object response) {
                        EdjLogger.debug(TAG, "reportPolice suc");
                        uploading = false;
                        // 发送成功后，删除黑匣子的数据
                        removeReportedRecords();
                        // 没有剩余数据则停止服务
                        if (AddressSelectionState.reportPoliceDataList == null
                                || AddressSelectionState.reportPoliceDataList.size() <= 0) {
                            // stopSelf does not end this callback, so the event below is still
                            // posted and the follow-up check still runs.
                            stopSelf();
                        }
                        // 通知已上传的订单
                        UpdateSafeInfo updateSafeInfo = new UpdateSafeInfo();
                        updateSafeInfo.isAllUpdate = false;
                        updateSafeInfo.orderIds = reportedOrderIds;
                        if (updateSafeInfo.orderIds != null
                                && updateSafeInfo.orderIds.size() > 0) {
                            for (String orderId : updateSafeInfo.orderIds) {
                                EdjLogger.debug(TAG, "update order id:"
                                        + orderId);
                            }
                        }
                        AppConstants.GLOBAL_EVENT_BUS
                                .post(new SafeInfoUpdateEvent(updateSafeInfo));
                        // 上传中又启动过，接着发送剩余数据
                        if (startSkipped && retryHandler != null
                                && AddressSelectionState.reportPoliceDataList != null
                                && AddressSelectionState.reportPoliceDataList.size() > 0) {
                            // The follow-up goes through the handler rather than a direct call, so
                            // it runs as a new message after this callback returns.
                            retryHandler.sendEmptyMessage(0);
                        }

                    }

                    @Override
                    public void onError(ApiRequest request, VolleyError error) {
                        EdjLogger.debug(TAG, "reportPolice onError");
                        // The flag is cleared before scheduling so the delayed attempt can start.
                        // Records stay queued until a success.
                        uploading = false;
                        if (retryHandler != null) {
                            // 延时处理
                            Message msg = retryHandler.obtainMessage();
                            // RETRY_DELAY_MS is 10000, so the next attempt starts ten seconds
                            // later; each failure schedules one more attempt.
                            retryHandler.sendMessageDelayed(msg, RETRY_DELAY_MS);
                        }

                    }
                });
    }

    /**
     * 删除黑匣子中已经报备成功的数据
     * */
    private void removeReportedRecords() {
        // 清除发送中的记录
        if (AddressSelectionState.reportPoliceDataList != null
                && AddressSelectionState.reportPoliceDataList.size() > 0) {
            // If the list holds no more records than the sent batch, it is cleared. Otherwise the
            // head is removed once per sent record, so 45 records with 20 sent leave 25.
            if (AddressSelectionState.reportPoliceDataList.size() <= reportedCount) {

                // 发送的数据包含了所有的数据，清除所有数据
                AddressSelectionState.reportPoliceDataList.clear();

            } else {
                // 发送的数据包，不包括所有的数据，从黑匣子删除已经发送的数据
                for (int i = 0; i < reportedCount; i++) {

                    if (AddressSelectionState.reportPoliceDataList != null
                            && AddressSelectionState.reportPoliceDataList.size() > 0) {
                        // Removing index 0 repeatedly drops the oldest records, matching how
                        // buildReportJson took the batch from the head.
                        AddressSelectionState.reportPoliceDataList.remove(0);

                    }

                }

            }
            // The trimmed list is handed to AppConfig again, so the saved queue matches what is
            // left.
            AppConfig
                    .saveReportPoliceData(this, AddressSelectionState.reportPoliceDataList);
        }
    }

    /**
     * 启动前台通知
     * */
    private void startForegroundNotification() {
        // Below Android O no channel or foreground notification is created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel id is the package name, and its visible name comes from
            // AppConfig.getPartnerId(); the notification below uses the same channel id.
            NotificationChannel


            channel = new NotificationChannel(
                    this.getPackageName(), AppConfig.getPartnerId(),
                    NotificationManager.IMPORTANCE_LOW);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {

                notificationManager.createNotificationChannel(channel);
            }

            // FOREGROUND_ID 8 differs from the ids 2 and 3 used by EDJService and
            // EDJUploadService.
            startForeground(
                    FOREGROUND_ID,
                    new Notification.Builder(this, this.getPackageName())
                            .build());

        }
    }

}
