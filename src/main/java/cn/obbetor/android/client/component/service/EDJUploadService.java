/*
 * Runs log-upload intents one at a time on an IntentService worker thread. ACTION_UPLOAD_LOCATION
 * sends the location log file to the UpYun clientlog bucket, under a directory built from the app
 * version and the user's phone. The local file is deleted once the upload returns a result.
 * ACTION_UPLOAD_OFFLINE hands off to LogWriter.uploadLogs. On Android O and later the service runs
 * in the foreground.
 */
package cn.obbetor.android.client.component.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import app.art.android.eplus.util.storage.FileStore;
import app.art.android.eplus.date.TimeFormatter;

import cn.obbetor.android.client.AppConfig;
import cn.obbetor.android.client.logging.EdjLogger;
import cn.obbetor.android.client.logging.LogWriter;
import cn.obbetor.android.client.config2.UpgradeManager;
import cn.obbetor.android.client.config2.AccountManager;
import cn.obbetor.android.client.util.ScreenUtil;

import com.upyun.api.Uploader;
import com.upyun.api.utils.UpYunException;
import com.upyun.api.utils.UpYunUtils;

import java.io.File;

/**
 * {@link #ACTION_UPLOAD_LOCATION}表示上传定位日志<br>
 * {@link #ACTION_UPLOAD_CRASH}表示上传崩溃日志<br>
 * {@link #ACTION_UPLOAD_OFFLINE}上传离线日志<br>
 * 
 */
public class EDJUploadService extends IntentService {
    // 发送通知ID
    private static final int FOREGROUND_ID = 3;
    /**
     * 上传定位日志，标记{@value}
     */
    public static final String ACTION_UPLOAD_LOCATION = "cn.customer.android.ACTION_UPLOAD_LOCATION_LOG";
    /**
     * 上传崩溃日志，标记{@value}
     */
    public static final String ACTION_UPLOAD_CRASH = "cn.customer.android.ACTION_UPLOAD_CRASH_LOG";
    /**
     * 上传离线日志，标记{@value}
     */
    public static final String ACTION_UPLOAD_OFFLINE = "cn.customer.android.ACTION_UPLOAD_OFFLINE_LOG";
    private static final String TAG = "EDJUploadService";

    // 定位日志文件路径
    public static String locationLogPath = "mnt/sdcard/Android/data/cn.obbetor.android.client/location/location.txt";
    private EdjLogger logger = EdjLogger.forTag(EDJUploadService.class
            .getSimpleName());

    public EDJUploadService() {
        super("EDJUploadService");
    }

    /**
     * Builds "<version>/<phone>" from UpgradeManager.getCurrentVersionName() and the logged-in
     * user's phone. The literal "phone" is used when nobody is logged in, giving
     * "<version>/phone".
     */
    public static String getUploadDir() {
        String userName = AccountManager.isLoggedIn() ? AccountManager.getUserInfo().phone
                : "phone";
        return UpgradeManager.getCurrentVersionName() + File.separator
                + userName;
    }

    private void startForegroundNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(this.getPackageName(), AppConfig.getPartnerId(), NotificationManager.IMPORTANCE_LOW);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
            // Same channel setup as the other services, with FOREGROUND_ID 3 for this one.
            startForeground(FOREGROUND_ID, new Notification.Builder(this, this.getPackageName()).build());
        }
    }

    private void uploadCrashLog() {
        logger.debug("uploadCrashLog");
        getUploadDir();
    }

    private void uploadLocationLog() {
        logger.debug("uploadLocationLog");
        // The remote directory becomes "location/<version>/<phone>" once the prefix below is
        // added.
        String upDir = getUploadDir();
        // 上传定位日志
        uploadFile(locationLogPath, "location" + File.separator + upDir);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        startForegroundNotification();
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        if (null != intent && null != intent.getAction()) {

            String action = intent.getAction();
            logger.debug("onHandleIntent begin arg" + action);
            if (action.equals(ACTION_UPLOAD_LOCATION)) {
                uploadLocationLog();

            } else if (ACTION_UPLOAD_CRASH.equals(action)) {
                // Crash log handling runs only when ScreenUtil.shouldUploadOfflineLog() returns true.
                if (ScreenUtil.shouldUploadOfflineLog()) {
                    uploadCrashLog();
                }

            } else if (ACTION_UPLOAD_OFFLINE.equals(action)) {
                // Offline logs are uploaded by LogWriter itself; this service only triggers it.
                LogWriter.uploadLogs();
            }
        }
    }

    /**
     * 文件上传到指定目录，成功后删除本地文件
     * 
     * @param path 文件路径
     * @param uploadDir 目录
     */
    private void uploadFile(String path, String uploadDir) {
        // An empty path returns before any file or network work.
        if (TextUtils.isEmpty(path)) {
            return;
        }

        // expiration is in seconds: the current Unix time plus 5000 * 10 = 50000 seconds, about
        // 13.9 hours ahead, passed to makePolicy.
        long expiration = (System.currentTimeMillis() / 1000) + 5000 * 10;
        String result = null;
        File f = null;
        try {
            f = new File(path);
            if (!f.exists()) {
                // A missing file returns early, so nothing is uploaded or deleted.
                return;
            }
            String time = TimeFormatter.currentDateTime();
            String policy = UpYunUtils
                    .makePolicy(File.separator + uploadDir
                            + File.separator + time + f.getName(), expiration,
                            "clientlog");
            // 用表单api密钥对policy进行签名
            String signature = UpYunUtils.signature(policy
                    + "&" + "YOUR_UPYUN_FORM_API_SECRET");
            // The returned result decides below whether the file is deleted; an exception from
            // this call leaves result null.
            result = Uploader.upload(policy, signature, "clientlog", f.getPath());
        } catch (UpYunException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The local file is deleted only when the upload produced a result; after any exception it
        // stays on disk.
        if (result != null) {
            FileStore.deleteRecursively(f);
            logger.debug("upload suceess and delete success");
        }
    }
}
