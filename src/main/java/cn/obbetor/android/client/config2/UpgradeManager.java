/*
 * Checks a version endpoint for a newer app build, decides whether and how to prompt the user, and
 * downloads and installs the new APK. The static path runs first: requestUpgradeInfo parses the
 * server reply, checkUpgrade chooses a forced dialog, an optional dialog (limited by time of day
 * and a shown-count cap) or a cache reset, and each choice reaches UpgradeService through an
 * action intent. The service hands those intents to the singleton's handleIntent, which compares
 * them with the persisted download record (version, total byte length, URL) and then resumes,
 * restarts or installs. Downloads append to one fixed upgrade.apk file using an HTTP Range header,
 * report progress through a reused notification, and are stopped or resumed by a connectivity
 * receiver.
 */
package cn.obbetor.android.client.config2;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.text.format.Time;
import android.widget.RemoteViews;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import app.art.android.eplus.callback.functional.Consumer1;
import app.art.android.eplus.util.storage.FileStore;
import app.art.android.eplus.thread.TaskScheduler;

import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.client.AppConfig;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.api.SystemApi;
import cn.obbetor.android.client.component.service.UpgradeService;
import cn.obbetor.android.client.config.AppConstants;
import cn.obbetor.android.client.logging.EdjLogger;
import cn.obbetor.android.client.model.beans.UpgradeInfo;
import cn.obbetor.android.client.ui.dialog.DialogTagEvent;
import cn.obbetor.android.client.ui.dialog.DialogType;
import cn.obbetor.android.client.ui.dialog.DialogTypeEvent;
import cn.obbetor.android.client.ui.dialog.ShowNextEvent;
import cn.obbetor.android.client.ui.widgets.UpgradeDialog;
import cn.obbetor.android.client.util.DialogUtils;
import cn.obbetor.android.client.util.LoginPrompt;
import cn.obbetor.android.client.util.ScreenUtil;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONObject;

/**
 * Instance fields mirror the persisted download record and hold the open HTTP and stream handles
 * of the single running download. The static members serve the check-and-prompt path that runs
 * before any instance exists.
 */
public class UpgradeManager {

    /**
     * Interned string literals serve as monitors here. The first guards the downloading flag and
     * the second guards singleton creation.
     */
    private static final String SYNC_DOWNLOADING_LOCK = "SYNC_DOWNLOADING_KEY";
    private static final String SYNC_INSTANCE_LOCK = "SYNC_GET_INSTANCE_KEY";

    private static final String PREFS_NAME = "obbetor.PRE_KEY_UPGRADE_MANAGER";
    /**
     * Keys 76 to 78 hold the download record that loadPrefs reads and saveDownloadInfo writes.
     * Together they let a partial download resume after the process restarts.
     */
    private static final String KEY_CURRENT_VERSION = "obbetor.PRE_KEY_UPGRADE_MANAGER.PRE_CURRENT_VERSION";
    private static final String KEY_FILE_LENGTH = "obbetor.PRE_KEY_UPGRADE_MANAGER.PRE_FILE_LENGTH";
    private static final String KEY_DOWNLOAD_URL = "obbetor.PRE_KEY_UPGRADE_MANAGER.PRE_DOWNLOAD_URL";
    /**
     * This flag is written true by startDownload and false by resetDownload, and it is read by
     * wasDownloading to decide whether ACTION_NOTIFY resumes a download.
     */
    private static final String KEY_HAS_DOWNLOADING = "obbetor.PRE_KEY_UPGRADE_MANAGER.PRE_HAS_DOWNLOADING";
    /**
     * This key counts how many times the optional dialog has been allowed. It lives in
     * AppConstants.UPGRADE_PREFS, not in this class's own prefs file, so resetDownload does not
     * clear it.
     */
    private static final String KEY_MAX_DIALOG_TIMES = "obbetor.PRE_KEY_UPGRADE_MANAGER.MAX_UPGRADE_DIALOG_TIMES";


    /**
     * The string resource id is reused as the notification id. The tags "download" and "complete"
     * keep the progress notification and the result notification apart under that same id.
     */
    private static final int APP_NAME_RES_ID = R.string.app_name;
    public static final String ACTION_BASE = "cn.obbetor.android.UpgradeManager";
    /**
     * handleIntent reads ACTION_NOTIFY: it resumes without installing only if an earlier download
     * was flagged, and otherwise falls to skipUpgrade.
     */
    private static final String ACTION_NOTIFY = "cn.obbetor.android.UpgradeManager.ACTION_SHOW_NOTIFY";
    /**
     * ACTION_DOWNLOAD downloads and then installs. It is sent by both dialogs and by the failure
     * notification.
     */
    public static final String ACTION_DOWNLOAD = "cn.obbetor.android.UpgradeManager.ACTION_SHOW_DOWNLOAD";
    /**
     * ACTION_INSTALL is sent when the completion notification is tapped. The intent carries the
     * current record, so handleIntent does not reset anything first.
     */
    private static final String ACTION_INSTALL = "cn.obbetor.android.UpgradeManager.ACTION_SHOW_INSTALL";
    /**
     * handleIntent maps ACTION_CLEAR_CACHE straight to resetDownload, before any extras are read.
     */
    private static final String ACTION_CLEAR_CACHE = "cn.obbetor.android.UpgradeManager.ACTION_CLEAR_CACHE";

    /**
     * 最新版本
     */
    public static final String EXTRA_NEW_VERSION = "newVersion";

    /**
     * 最新版本下载地址
     */
    public static final String EXTRA_DOWNLOAD_URL = "downloadUrl";

    /**
     * 单例
     */
    private static UpgradeManager INSTANCE;
    private EdjLogger logger = EdjLogger.forTag(UpgradeManager.class.getSimpleName());

    /**
     * These fields are built once in prepareDownload and then reused by every
     * updateDownloadProgress call.
     */
    private NotificationManager notificationManager;
    private Notification notification;
    private RemoteViews notificationViews;
    private Notification.Builder notificationBuilder;

    /**
     * This flag is set under SYNC_DOWNLOADING_LOCK in startDownload and cleared in the finally
     * block of downloadApk. The connectivity receiver reads it to decide whether to react at all.
     */
    private boolean downloading = false;
    /**
     * The install choice is remembered so that a resume started by the connectivity receiver keeps
     * the same choice.
     */
    private boolean installWhenDone = false;

    /**
     * The singleton keeps the context from the first getInstance call for its whole life.
     */
    private Context context;

    /**
     * This field is empty when no download is recorded. handleIntent calls equals on it, so it
     * must never be null.
     */
    private String currentVersion;

    private String downloadUrl;

    /**
     * This is the single file upgrade.apk under the storage root. Partial content is appended to
     * it, and its length is the resume offset.
     */
    private File apkFile;

    /**
     * This is the total byte length of the complete APK. It stays zero until the first successful
     * response of a fresh download is recorded.
     */
    private long expectedLength;

    private SharedPreferences prefs;

    /**
     * The handles are kept in fields so that closeDownloadStreams can abort a running transfer
     * from the receiver as well as from the download's own finally block.
     */
    private HttpClient httpClient;
    private HttpGet httpGet;
    private boolean receiverRegistered = false;
    private BroadcastReceiver connectivityReceiver;

    private BufferedInputStream inputStream = null;
    private BufferedOutputStream outputStream = null;

    /**
     * The record must be loaded before any intent is handled, because handleIntent compares
     * against it. The APK file is created up front, so getDownloadedLength returns 0 for a fresh
     * start instead of relying on a missing file.
     */
    private UpgradeManager(Context context) {
        this.context = context;

        this.prefs = context.getSharedPreferences(UpgradeManager.PREFS_NAME,
                Context.MODE_PRIVATE);
        loadPrefs();

        ensureApkFile();

        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Creates the directory and an empty file only once. If createNewFile fails, the error is
     * printed and apkFile is still assigned, so later exists checks decide what happens.
     */
    private void ensureApkFile() {
        if (apkFile == null) {
            File directory = new File(FileStore.getStorageRoot(context), "");
            EdjLogger.debug("", "" + FileStore.getStorageRoot(context));
            if (!directory.exists()) directory.mkdirs();
            apkFile = new File(directory, "upgrade.apk");
            try {
                if (!apkFile.exists()) {
                    apkFile.createNewFile();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The defaults (empty strings and 0) mean "no recorded download". These non-null defaults keep
     * the equals calls in handleIntent working.
     */
    private void loadPrefs() {
        // 从 SharedPreferences 中加载已经下载的版本信息
        currentVersion = prefs.getString(KEY_CURRENT_VERSION, "");
        expectedLength = prefs.getLong(KEY_FILE_LENGTH, 0);
        downloadUrl = prefs.getString(KEY_DOWNLOAD_URL, "");
    }

    /**
     * 安装新版本 apk
     */
    private void installApk() {
        // If the file was deleted since the download finished, the user is asked to update again
        // and the notification is cancelled instead of launching the installer.
        if (!apkFile.exists()) {
            ToastUtil.showMessage(R.string.please_try_update_again);
            notificationManager.cancel(APP_NAME_RES_ID);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // From Android N on, passing a file Uri to another app throws FileUriExposedException. The
        // APK is therefore shared through a FileProvider content Uri with a read grant, using an
        // authority built from the process name plus a fixed suffix.
        if (isNougatOrLater()) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri contentUri = FileProvider.getUriForFile(context,
                    context.getApplicationInfo().processName + ".client.kuaima", apkFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            // On older releases a plain file Uri is accepted by the package installer.
            intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        }
        context.startActivity(intent);
    }

    private static boolean isNougatOrLater() {
        int sdkVersion = Build.VERSION.SDK_INT;
        return sdkVersion >= Build.VERSION_CODES.N;
    }

    private static boolean isOreoOrLater() {
        int sdkVersion = Build.VERSION.SDK_INT;
        return sdkVersion >= Build.VERSION_CODES.O;
    }

    /**
     * Called when the server reports no upgrade. It first posts the dialog-type event so that
     * listeners move past the upgrade dialog, and then asks UpgradeService to wipe any partial
     * download. Any exception from startService is swallowed, so a failed start leaves the old
     * partial file in place.
     */
    private static void clearUpgradeCache(Context context) {

        AppConstants.GLOBAL_EVENT_BUS.post(new DialogTypeEvent(DialogType.UPGRADE_DIALOG));

        try {
            Intent intent = new Intent(ACTION_CLEAR_CACHE);
            intent.setClass(context, UpgradeService.class);
            context.startService(intent);
        } catch (Exception e) {
        }
    }


    /**
     * The optional dialog is allowed only from 07:00 up to 18:59 local time. For example, hour 18
     * passes and hour 19 fails. Outside that window the dialog-type event is posted and false is
     * returned. Inside it, the answer comes from reachedDialogLimit, which also counts this
     * showing.
     */
    private static boolean canShowUpgradeDialog() {

        Time time = new Time();
        time.setToNow();
        int currentTime = time.hour;

        if (currentTime >= 7 && currentTime < 19) {

            return !reachedDialogLimit();
        }

        AppConstants.GLOBAL_EVENT_BUS.post(new DialogTypeEvent(DialogType.UPGRADE_DIALOG));
        return false;
    }

    /**
     * Every call that returns false increments the stored count. Counts 0 to 4 become 1 to 5, so
     * the first five calls return false and the sixth and later return true. Nothing in this class
     * lowers the count. commit writes synchronously, so the next call sees the new value.
     */
    public static boolean reachedDialogLimit() {
        int max = 5;

        int showTimes = AppConstants.UPGRADE_PREFS.getInt(KEY_MAX_DIALOG_TIMES, 0);

        int showTimesNow = showTimes + 1;

        if (showTimes < max) {
            SharedPreferences.Editor editor = AppConstants.UPGRADE_PREFS.edit();

            editor.putInt(KEY_MAX_DIALOG_TIMES, showTimesNow);

            editor.commit();
            return false;
        }

        AppConstants.GLOBAL_EVENT_BUS.post(new DialogTypeEvent(DialogType.UPGRADE_DIALOG));
        return true;
    }


    /**
     * The registered flag prevents double registration. The receiver object is created once and
     * reused across later register and unregister cycles.
     */
    private void registerConnectivityReceiver() {
        if (receiverRegistered) {
            return;
        }
        receiverRegistered = true;

        if (connectivityReceiver == null) {
            connectivityReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // 网络断开时停止下载
                    boolean noConnection = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
                    // Broadcasts are ignored unless a download is running. On loss of
                    // connectivity, closing the streams and aborting the request ends the read
                    // loop in downloadApk, whose finally block clears downloading. When
                    // connectivity is present, startDownload is called; it returns at once if
                    // downloading is still true, so a broadcast that arrives mid-transfer does not
                    // start a second download.
                    if (downloading) {
                        if (noConnection) {
                            closeDownloadStreams();
                            EdjLogger.debug("", "");
                            showDownloadFailedNotification();
                        } else {
                            // 继续下载
                            startDownload(installWhenDone);
                        }
                    }
                }

            };
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.setPriority(1000);

        context.registerReceiver(connectivityReceiver, filter);
    }


    /**
     * Each handle is closed in its own try block, so one failure does not skip the rest. Each
     * field is set to null so that a second call, from the receiver and then from the finally
     * block, does nothing. Shutting down the connection manager releases the underlying socket
     * after the request is aborted.
     */
    private void closeDownloadStreams() {

        try {
            if (inputStream != null) {
                inputStream.close();
                inputStream = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            if (outputStream != null) {
                outputStream.close();
                outputStream = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (httpGet != null) {
            httpGet.abort();
            httpGet = null;
        }

        if (httpClient != null) {
            httpClient.getConnectionManager().shutdown();
            httpClient = null;
        }
    }

    /**
     * Replaces the tagged progress notification with a "complete" one that shows a full bar.
     * Tapping it sends ACTION_INSTALL with the current version and URL to UpgradeService.
     */
    private void showDownloadCompleteNotification() {
        notificationManager.cancel("download", APP_NAME_RES_ID);
        Notification.Builder builder = new Notification.Builder(context);
        builder.setSmallIcon(R.mipmap.km_logo_app); // 设置图标
        builder.setTicker(app.config.DriverMessages.getBrandServiceName());
        builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS);

        RemoteViews view = new RemoteViews(context.getPackageName(), R.layout.notification_download);
        view.setTextViewText(R.id.update_id_tvProcess, String.format(context.getString(R.string.download_completed),
                0));
        view.setTextViewText(R.id.update_id_tvProcess, String.format(context.getString(R.string.download_process),
                100));
        view.setTextViewText(R.id.update_id_tvDescription, context.getString(R.string.download_completed));
        view.setProgressBar(R.id.update_id_pbDownload, 100, 100, false);
        if (isNougatOrLater()) {
            builder.setCustomContentView(view);
        } else {
            builder.setContent(view);
        }
        Intent intent = new Intent(context, UpgradeService.class);
        intent.setAction(ACTION_INSTALL);
        intent.putExtra(EXTRA_NEW_VERSION, currentVersion);
        intent.putExtra(EXTRA_DOWNLOAD_URL, downloadUrl);
        // Casting the current time to int gives each PendingIntent its own request code.
        // FLAG_UPDATE_CURRENT refreshes the extras if the codes ever collide.
        PendingIntent contentIntent = PendingIntent.getService(context, (int) System.currentTimeMillis(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(contentIntent);

        // Android O and later require a channel. The package name is used as the channel id, and
        // creating an existing id again only updates its name, so the first importance given to
        // the channel stays.
        if (isOreoOrLater()) {
            builder.setChannelId(context.getPackageName());
            Notification notification = builder.build();
            NotificationChannel channel = new NotificationChannel(context.getPackageName(),
                    AppConfig.getPartnerId(), NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
            notificationManager.notify("complete", APP_NAME_RES_ID, notification);
        } else {
            Notification notification = builder.build();
            notificationManager.notify("complete", APP_NAME_RES_ID, notification);
        }
    }

    /**
     * The "complete" tag is shared with the success notification, so a failure replaces it.
     * Tapping this notification sends ACTION_DOWNLOAD, which retries and installs when done.
     * Auto-cancel removes the notification once it is tapped.
     */
    private void showDownloadFailedNotification() {
        Intent intent = new Intent(context, UpgradeService.class);
        intent.setAction(ACTION_DOWNLOAD);
        intent.putExtra(EXTRA_NEW_VERSION, currentVersion);
        intent.putExtra(EXTRA_DOWNLOAD_URL, downloadUrl);
        PendingIntent contentIntent = PendingIntent.getService(context, (int) System.currentTimeMillis(), intent, 0);

        Notification.Builder builder = new Notification.Builder(context).setAutoCancel(true)
                .setContentTitle(app.config.DriverMessages.getBrandServiceName())
                .setContentText(context.getResources().getString(R.string.notifation_new_app_failed))
                .setContentIntent(contentIntent).setSmallIcon(R.mipmap.km_logo_app)
                .setWhen(System.currentTimeMillis());

        if (isOreoOrLater()) {
            builder.setChannelId(context.getPackageName());
        }

        Notification notification = builder.build();

        if (isOreoOrLater()) {
            NotificationChannel channel = new NotificationChannel(context.getPackageName(),
                    AppConfig.getPartnerId(),
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
            notificationManager.notify("complete", APP_NAME_RES_ID, notification);
        } else {
            notificationManager.notify("complete", APP_NAME_RES_ID, notification);
        }
    }

    /**
     * Unregistering is skipped when nothing is registered, because unregisterReceiver throws for a
     * receiver that is not registered. The flag is cleared so that the next download can register
     * again.
     */
    private void unregisterConnectivityReceiver() {
        if (!receiverRegistered) {
            return;
        }

        if (connectivityReceiver != null) {
            context.unregisterReceiver(connectivityReceiver);
            receiverRegistered = false;
        }
    }

    /**
     * 强制更新
     *
     * @param info 升级信息
     */
    private static void showForcedUpgradeDialog(final Context context, final UpgradeInfo info) {

        DialogUtils.showSimpleDialog(context, info.newVersion, info.force_desc, 1,
                new UpgradeDialog.UpgradeClickListener() {
                    @Override
                    public void onUpgradeClick(Dialog dialog, UpgradeDialog.UpgradePosition position) {
                        dialog.dismiss();
                        if (position == UpgradeDialog.UpgradePosition.TOP) {
                            Intent intent = new Intent(ACTION_DOWNLOAD);
                            intent.putExtra(EXTRA_NEW_VERSION, info.newVersion);
                            intent.putExtra(EXTRA_DOWNLOAD_URL, info.downloadUrl);
                            intent.setClass(context, UpgradeService.class);
                            context.startService(intent);

                            EDJApp.getInstance().exitApp();

                        } else {
                            EDJApp.getInstance().exitApp();
                        }
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        EDJApp.getInstance().exitApp();
                    }
                });
    }


    /**
     * The instance is created lazily under the instance lock, so concurrent first calls still
     * build only one instance. The context passed in later calls is ignored.
     */
    public static UpgradeManager getInstance(Context context) {
        synchronized (SYNC_INSTANCE_LOCK) {
            if (INSTANCE == null) {
                INSTANCE = new UpgradeManager(context);
            }
            return INSTANCE;
        }
    }

    /**
     * This flag is true while an upgrade dialog is on screen. checkUpgrade uses it to decide
     * whether to post DialogTagEvent(null), and the optional dialog's click handler clears it.
     */
    public static boolean upgradeDialogShowing = false;

    /**
     * 检查是否有新版本
     */
    public static void checkUpgrade(final Context context) {
        upgradeDialogShowing = false;
        requestUpgradeInfo(false, new Consumer1<UpgradeInfo>() {
            @Override
            public void accept(UpgradeInfo info) {

                // 用户升级后清除目的地搜索历史记录缓存
                final String lastVersionName = AppConstants.APP_PREFS.getString("sp_key_old_version", "");
                final String currentVersionName = UpgradeManager.getCurrentVersionName();

                AppConstants.APP_PREFS.edit().putString("sp_key_old_version", currentVersionName).apply();

                if (UpgradeManager.isVersionOlder(lastVersionName, currentVersionName)) {
                    if (AddressCache.getEndAddresses() != null) {
                        AddressCache.getEndAddresses().clear();
                    }
                }

                // The HAS_NEW_VERSION broadcast is sent for both kinds of upgrade. A forced
                // upgrade skips the time window and the count cap. An optional one must pass
                // canShowUpgradeDialog, which also counts the showing.
                if (info.upgrade) {
                    context.sendBroadcast(new Intent("cn.obbetor.intent.action.HAS_NEW_VERSION"));

                    if (info.isForced) {
                        upgradeDialogShowing = true;
                        showForcedUpgradeDialog(context, info);
                    } else {
                        // 不是强制更新
                        if (UpgradeManager.canShowUpgradeDialog()) {
                            upgradeDialogShowing = true;
                            showOptionalUpgradeDialog(context, info);

                        }
                    }

                } else {
                    // When the server reports no upgrade, any partial download of an earlier
                    // version is wiped through the service.
                    UpgradeManager.clearUpgradeCache(context);
                }

                // When no dialog was shown, a null tag event is posted so that the next queued
                // dialog can proceed.
                if (!UpgradeManager.upgradeDialogShowing) {
                    AppConstants.GLOBAL_EVENT_BUS.post(new DialogTagEvent(null));
                }
            }
        });
    }

    /**
     * If the package lookup throws, a fixed version string is returned, so callers always get a
     * non-null name.
     */
    public static String getCurrentVersionName() {
        try {
            return EDJApp.getInstance().getPackageManager()
                    .getPackageInfo(EDJApp.getInstance().getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "8.2.0";
    }

    /*
     * 解析服务器端数据
     */
    private static UpgradeInfo parseUpgradeInfo(JSONObject jsonObj) {
        UpgradeInfo obj = new UpgradeInfo();
        obj.upgrade = false;
        obj.isForced = false; // 默认非强制更新
        String type = null;
        if (jsonObj != null) {
            JSONObject data = jsonObj.optJSONObject("data");
            if (data != null) {
                obj.newVersion = data.optString("version", "");
                obj.downloadUrl = data.optString("url", "");
                obj.desc = data.optString("description", "");
                obj.force_desc = data.optString("description", "");
                type = data.optString("type", "");
            }
        }

        if (TextUtils.isEmpty(obj.newVersion) || TextUtils.isEmpty(obj.downloadUrl) || TextUtils.isEmpty(type)) {
            return obj;
        }

        obj.newVersion = obj.newVersion.trim();

        if ("2".equals(type)) {
            obj.upgrade = true;
            obj.isForced = true;
        } else if ("1".equals(type)) {
            obj.upgrade = true;
        }

        return obj;
    }

    /**
     * The flag persists across process restarts, which lets ACTION_NOTIFY tell an interrupted
     * download apart from none.
     */
    private boolean wasDownloading() {
        return prefs.getBoolean(KEY_HAS_DOWNLOADING, false);
    }

    /**
     * 可选择的升级提示
     */
    private static void showOptionalUpgradeDialog(final Context context, final UpgradeInfo info) {

        DialogUtils.showSimpleDialog(context, info.newVersion, info.desc, 2,
                new UpgradeDialog.UpgradeClickListener() {

                    @Override
                    public void onUpgradeClick(Dialog dialog, UpgradeDialog.UpgradePosition position) {
                        dialog.dismiss();
                        if (position == UpgradeDialog.UpgradePosition.TOP) {
                            Intent intent = new Intent(context, UpgradeService.class);
                            intent.setAction(ACTION_DOWNLOAD);
                            intent.putExtra(EXTRA_NEW_VERSION, info.newVersion);
                            intent.putExtra(EXTRA_DOWNLOAD_URL, info.downloadUrl);
                            EdjLogger.debug("", "");
                            context.startService(intent);
                        }

                        AppConstants.GLOBAL_EVENT_BUS.post(new ShowNextEvent(true));

                        UpgradeManager.upgradeDialogShowing = false;

                        if (!TextUtils.isEmpty(AccountManager.getToken())) {

                            Activity activity = EDJApp.getInstance().getTopActivity();
                            if (activity != null) {
                                LoginPrompt.show(activity);
                            }
                        }
                    }
                });
    }

    /**
     * The reply is parsed on the response callback, and the consumer then runs through
     * TaskScheduler. A parse exception is printed and the consumer is skipped. On a network error
     * the consumer receives null only when shouldShowToast is true; otherwise it is not called.
     */
    public static void requestUpgradeInfo(final boolean shouldShowToast, final Consumer1<UpgradeInfo> callback) {
        SystemApi.requestVersionCheck(shouldShowToast, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    final UpgradeInfo info = parseUpgradeInfo(response);

                    TaskScheduler.instance.execute(() -> {
                        if (callback != null) {
                            callback.accept(info);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (callback != null && shouldShowToast) {
                    callback.accept(null);
                }
            }
        });
    }


    /**
     * A file whose length equals the recorded nonzero total counts as finished, so no request is
     * made. For example, a recorded total of 20,000,000 with a 20,000,000-byte file installs (if
     * asked) and shows the completion notification, while a 12,000,000-byte file resumes from that
     * offset. The nonzero test stops an empty fresh file with a zero record from passing as
     * complete.
     */
    private void prepareDownload(boolean installWhenDone) {
        EdjLogger.debug("", "");
        this.installWhenDone = installWhenDone;

        long downloadedLength = getDownloadedLength();
        if (downloadedLength == expectedLength && downloadedLength != 0) {
            if (installWhenDone) {
                installApk();
            }
            showDownloadCompleteNotification();
            return;
        }
        // 初始化通知栏
        if (notificationBuilder == null) {
            notificationBuilder = new Notification.Builder(context);
            notificationBuilder.setSmallIcon(R.mipmap.km_logo_app); // 设置图标
            notificationBuilder.setTicker(app.config.DriverMessages.getBrandServiceName());
            notificationBuilder.setDefaults(Notification.DEFAULT_LIGHTS);
            notificationViews = new RemoteViews(context.getPackageName(), R.layout.notification_download);

            notificationViews.setTextViewText(R.id.update_id_tvProcess, String.format(
                    context.getString(R.string.download_process), 0));
            notificationViews.setTextViewText(R.id.notification_title, app.config.DriverMessages.getBrandServiceName());
            notificationViews.setProgressBar(R.id.update_id_pbDownload, 100, 0, false);

            if (isNougatOrLater()) {
                notificationBuilder.setCustomContentView(notificationViews);
            } else {
                notificationBuilder.setContent(notificationViews);
            }

            // 不可点击的通知
            Intent intent = new Intent(context, UpgradeService.class);
            PendingIntent contentIntent = PendingIntent.getService(context, (int) System.currentTimeMillis(), intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            notificationBuilder.setContentIntent(contentIntent);

            if (isOreoOrLater()) {
                notificationBuilder.setChannelId(context.getPackageName());
            }

            notification = notificationBuilder.build();

        }
        EdjLogger.debug("", "");
        startDownload(installWhenDone);
    }


    /**
     * 反转义版本更新描述消息<br/>
     *
     * @param versionDesc 版本更新描述
     * @return 转意完之后的版本更新描述码
     */
    private static String unescapeDescription(String versionDesc) {
        String pattern = "";
        int oldIndex = 0;
        int newIndex = 0;
        if (!TextUtils.isEmpty(versionDesc)) {
            newIndex = versionDesc.indexOf("");
        } else {
            pattern = "";
            return "";
        }
        if (newIndex >= 0) {
            while (newIndex < versionDesc.length()) {
                if (newIndex < oldIndex) {
                    pattern += versionDesc.substring(oldIndex);
                    break;
                }
                pattern += versionDesc.substring(oldIndex, newIndex);
                pattern += '\n';
                oldIndex = newIndex + 2;
                newIndex = versionDesc.indexOf("", oldIndex);
            }
        }
        return pattern;
    }


    /**
     * 保存下载状态
     *
     * @param downloading 是否正在下载
     */
    private void saveDownloadingState(boolean downloading) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(KEY_HAS_DOWNLOADING, downloading);
        editor.commit();
    }

    /**
     * Scans the running processes for this pid and returns its name, or an empty string if no
     * entry matches.
     */
    public static String getCurrentProcessName(Context context) {
        int pid = android.os.Process.myPid();
        String processName = "";
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
            if (process.pid == pid) {
                processName = process.processName;
            }
        }
        return processName;
    }

    /**
     * CLEAR_CACHE returns before any extras are read. Every other action must carry the URL extra,
     * because equals is called on it. If the incoming version or URL differs from the record, the
     * partial file is discarded and the new version is recorded with length 0; for example, a
     * record of "8.2.0" receiving "8.3.0" restarts from scratch. The first response then fills in
     * the real length.
     */
    public void handleIntent(Intent intent) {
        String action = intent.getAction();
        if (ACTION_CLEAR_CACHE.equals(action)) {
            resetDownload();
            return;
        }
        String newVersion = intent.getStringExtra(EXTRA_NEW_VERSION);
        String downloadUrl = intent.getStringExtra(EXTRA_DOWNLOAD_URL);
        if (!currentVersion.equals(newVersion) || !downloadUrl.equals(this.downloadUrl)) {
            resetDownload();
            saveDownloadInfo(newVersion, 0, downloadUrl);
        }
        if (UpgradeManager.ACTION_DOWNLOAD.equals(action)) {
            prepareDownload(true);
        } else if (ACTION_NOTIFY.equals(action)) {
            if (wasDownloading()) {
                prepareDownload(false);
            } else {
                skipUpgrade();
            }
        } else if (ACTION_INSTALL.equals(action)) {
            installApk();
        }
    }

    private static boolean isVersionOlder(String oldVersion, String newVersion) {
        try {
            String[] oldNumbers = oldVersion.split("\\.");
            String[] newNumbers = newVersion.split("\\.");

            if (oldNumbers.length == 3) {
                oldVersion = oldVersion + ".0";
                oldNumbers = oldVersion.split("\\.");
            }

            if (newNumbers.length == 3) {
                newVersion = newVersion + ".0";
                newNumbers = newVersion.split("\\.");
            }

            for (int i = 0; i < newNumbers.length; i++) {
                if (ScreenUtil.parseInt(oldNumbers[i]) > ScreenUtil.parseInt(newNumbers[i])) {
                    return false;
                }
                if (ScreenUtil.parseInt(oldNumbers[i]) < ScreenUtil.parseInt(newNumbers[i])) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private void downloadApk(String url, boolean install) {
        try {

            // With write permission, a missing file is recreated before the offset is read.
            // Without it, the append stream below still creates the file when it opens.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                    PackageManager.PERMISSION_GRANTED) {

                EdjLogger.debug("", "");

                if (!apkFile.exists()) {

                    apkFile.createNewFile();
                    EdjLogger.debug("", "");
                }
            }

            long downloadedLength = getDownloadedLength();
            // The connect and read timeouts are both 10 seconds. The Range header asks the server
            // for bytes starting at the current file length, so an empty file requests the whole
            // APK.
            BasicHttpParams params = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(params, 10000);
            HttpConnectionParams.setSoTimeout(params, 10000);
            httpClient = new DefaultHttpClient(params);
            DownloadEnvironment.getInstance().prepare();
            httpGet = new HttpGet(url);
            httpGet.addHeader("Range", "bytes=" + downloadedLength + "-");
            logger.debug("UPGRADE, url:" + url);
            HttpResponse response = null;
            try {
                response = httpClient.execute(httpGet);
            } catch (Exception e) {
                logger.debug("UPGRADE, e:" + e.toString());
                throw e;
            }
            HttpEntity entity = response.getEntity();

            final int responseCode = response.getStatusLine().getStatusCode();

            // 200 (full body) and 206 (partial body) are both accepted. Any other status shows the
            // failure notification.
            if (responseCode == 200 || responseCode == 206) {

                // This length covers only the body of this response. On a fresh download it is the
                // whole APK, and it is recorded as the expected total.
                long length = entity.getContentLength();
                long currentWrittenLength = 0;

                if (downloadedLength == 0) {
                    // 最新版本，最新的下载地址
                    saveDownloadInfo(currentVersion, length, downloadUrl);
                }

                // The bytes already on disk plus this body must equal the recorded total. For
                // example, a total of 20,000,000, 12,000,000 on disk and a 206 reply of 8,000,000
                // match. A server that ignores Range and returns all 20,000,000 gives 32,000,000,
                // so the file is deleted and the download restarts once from offset 0, where the
                // check matches by construction.
                if (expectedLength != downloadedLength + length) {
                    // 文件长度不一致，已下载信息失效，删除文件重新下载
                    closeDownloadStreams();
                    if (apkFile.exists()) {
                        apkFile.delete();
                    }
                    downloadApk(url, install);
                    return;
                }

                int progress, lastProgress, nwrite;

                InputStream is = entity.getContent();
                if (is != null) {

                    inputStream = new BufferedInputStream(is);
                    // The file is opened in append mode so that new bytes follow the partial
                    // content already on disk.
                    outputStream = new BufferedOutputStream(new FileOutputStream(apkFile, true));

                    byte[] buff = new byte[1024];

                    double downloaded = downloadedLength;
                    Double totalLength = (double) expectedLength;
                    lastProgress = (int) (downloaded / totalLength * 100);

                    try {
                        while ((nwrite = inputStream.read(buff)) > 0) {
                            outputStream.write(buff, 0, nwrite);
                            currentWrittenLength += nwrite;
                            downloaded = currentWrittenLength;
                            totalLength = (double) length;

                            progress = (int) (downloaded / totalLength * 100);
                            // A progress update is posted only when the percent has risen by at
                            // least one point. This avoids rebuilding the notification for every 1
                            // KB buffer, and the update runs through TaskScheduler instead of this
                            // loop.
                            if (progress - lastProgress >= 1) {

                                final int finalProgress = progress;
                                TaskScheduler.instance.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        updateDownloadProgress(finalProgress);
                                    }
                                });

                                lastProgress = progress;
                            }
                        }
                        outputStream.flush();

                        // After the final flush, the receiver is unregistered, the installer is
                        // launched if requested, and the completion notification is shown. All of
                        // this runs as a TaskScheduler task.
                        TaskScheduler.instance.execute(new Runnable() {
                            @Override
                            public void run() {
                                unregisterConnectivityReceiver();
                                if (install) {
                                    installApk();
                                }
                                showDownloadCompleteNotification(); // 下载完成通知
                            }
                        });

                    } catch (Exception e) {
                        e.printStackTrace();
                        EdjLogger.debug("", "");
                        showDownloadFailedNotification();
                    }
                }

            } else {
                EdjLogger.debug("", "");
                showDownloadFailedNotification();
            }
        } catch (Exception e) {
            e.printStackTrace();
            EdjLogger.debug("", "");
            showDownloadFailedNotification();

        } finally {
            // The downloading flag is cleared under the same lock that startDownload uses. This
            // happens on success, on failure and on the recursive restart, so a later intent or
            // connectivity change can start again.
            synchronized (SYNC_DOWNLOADING_LOCK) {
                downloading = false;
            }
            closeDownloadStreams();
        }
    }

    /**
     * Mutates the shared RemoteViews and reposts under the "download" tag, which
     * showDownloadCompleteNotification later cancels. On O and later, the channel is created here
     * with low importance if it does not exist yet.
     */
    private void updateDownloadProgress(int progress) {

        notificationViews.setTextViewText(R.id.update_id_tvProcess,
                String.format(context.getString(R.string.download_process), progress));
        notificationViews.setProgressBar(R.id.update_id_pbDownload, 100, progress, false);
        notification.contentView = notificationViews;
        notification.defaults = Notification.DEFAULT_LIGHTS;

        if (isOreoOrLater()) {
            NotificationChannel channel = new NotificationChannel(context.getPackageName(),
                    AppConfig.getPartnerId(), NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(channel);
            notificationManager.notify("download", APP_NAME_RES_ID, notification);
        } else {
            notificationManager.notify("download", APP_NAME_RES_ID, notification);
        }
    }

    /**
     * @return 已经下载的文件大小
     */
    private long getDownloadedLength() {
        if (apkFile.exists()) {
            long downloaded = apkFile.length();
            return downloaded;
        }
        return 0;
    }

    /**
     * 开始下载 update service 中如果还有未完成的下载，则继续下载，否则开始下载
     */
    private void startDownload(boolean install) {
        synchronized (SYNC_DOWNLOADING_LOCK) {
            if (downloading) {
                return;
            } else {
                downloading = true;
            }
        }
        registerConnectivityReceiver(); // 注册网络检测 用来检查网络连接获取状态
        saveDownloadingState(true); // 保存下载状态:正在下载

        EdjLogger.debug("", "");
        downloadApk(downloadUrl, install);
    }

    /**
     * 下载重置
     */
    private void resetDownload() {
        if (apkFile.exists()) {
            apkFile.delete();

            try {
                apkFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        saveDownloadInfo("", 0, "");
        saveDownloadingState(false);
    }


    /**
     * 存储下载信息
     *
     * @param version 最新版本
     * @param length  最新版本 下载文件大小
     * @param url     最新版本 下地址
     */
    private void saveDownloadInfo(String version, long length, String url) {
        currentVersion = version == null ? "" : version;
        expectedLength = length;
        downloadUrl = url == null ? "" : url;

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_CURRENT_VERSION, currentVersion);
        editor.putString(KEY_DOWNLOAD_URL, downloadUrl);
        editor.putLong(KEY_FILE_LENGTH, expectedLength);
        editor.commit();
    }


    /**
     * ACTION_NOTIFY with no interrupted download ends here, and nothing further happens.
     */
    private void skipUpgrade() {
    }
}
