/*
 * Holds app-wide constants and static mutable state, and wraps reads and writes of
 * AppConstants.APP_CONFIG_PREFS for the privacy agreement flag, per-permission request timestamps,
 * an external SMS URL and a JSON-serialized list of ReportPoliceSaveData. Apart from
 * isSecretAgreed, the preference helpers dereference APP_CONFIG_PREFS without a null check, so
 * that store must be set up before they are called. Each write goes through commit(), which writes
 * synchronously before returning.
 */
package cn.obbetor.android.client;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import app.art.android.eplus.date.TimeFormatter;
import cn.obbetor.android.client.config.AppConstants;
import cn.obbetor.android.client.module.safecenter.model.ReportPoliceSaveData;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class AppConfig {

    public static final int WHAT_OK = 0;

    public static final int WHAT_ERROR = -1;

    public static final String VERSION_NAME = "8.2.0";

    // 应用所处环境
    public static final Environment2 ENVIRONMENT = Environment2.ONLINE;

    public static final String MAP_BAIDU = "baidu";
    public static final String MAP_GAODE = "gaode";

    public static final String KEY_CURRENT_VERSION = "current_version";

    public static final String SIGN_KEY = "juvDehaUx8tsDHTLuC5dKn4cLtt=";

    public static final String KEY_IS_RECHARGE_NEW = "is_recharge_new";

    public static final String KEY_REPORT_POLICE_DATA = "report_police_save_data";

    // 外部短信配置短信请求地址
    public static final String KEY_EXTERNAL_SMS_URL = "external_sms_url";

    // 定位权限
    public static final String KEY_LOC_PERMISSION = "require_loc_permission";

    // 存储权限
    public static final String KEY_STORAGE_PERMISSION = "require_storage_permission";

    // 手机信息权限
    public static final String KEY_PHONE_PERMISSION = "require_phone_info_permission";

    public enum Environment2 {
        TEST, ONLINE
    }

    public static final int APP_ID = 10000001;

    public static final int BUILD_CODE = 61000165;

    public static final String CHANNEL_ID = "01051461";

    public static final String APP_KEY = "116cd6a6a40a";

    public static final String PREF_NAME = "obbetor";

    public static final String APP_INFO_PREF = "appinfo_obbetor";

    public static final String KEY_GUIDE = "guideinterface";

    public static final String KEY_USER_PHONE = "user_phone";

    // 是否开启Wifi
    public static final String KEY_OPEN_WIFI = "open_wifi";

    // 是否显示Wifi开启页面
    public static final String KEY_SHOW_OPEN_WIFI = "show_open_wifi";

    /**
     * Starts as the build flavor's secret but is a plain static, so any code can replace it at
     * runtime.
     */
    public static String appSecret = BuildConfig.FLAVOR_SECRET;

    /**
     * 是否同意用户协议的key
     */
    public static String KEY_AGREE_EULA = "agree_eula";

    public static String userToken = null;

    public static String currentCityId = "-1";

    public static int retryCount = 0;

    public static int errorCount = 0;

    /**
     * In-memory cache that starts false, so until setSecretAgreed(true) runs in this process the
     * stored "secretAgree" value decides.
     */
    private static boolean secretAgreed = false;

    /**
     * Returns true from the cache when it is set. Otherwise it reads the stored flag, and returns
     * false if the preference store does not exist yet, so an early call reads as not agreed
     * instead of throwing.
     */
    public static boolean isSecretAgreed() {
        if (!secretAgreed) {
            if (AppConstants.APP_CONFIG_PREFS == null) {
                return false;
            }

            return AppConstants.APP_CONFIG_PREFS.getBoolean("secretAgree", false);
        } else {
            return true;
        }
    }

    public static String getDeviceModel() {
        StringBuilder builder = new StringBuilder();
        builder.append(Build.MANUFACTURER).append("-").append(Build.MODEL).append("(")
                .append(getOsVersion()).append(")");
        return builder.toString();
    }

    private static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getExternalSmsUrl() {
        return AppConstants.APP_CONFIG_PREFS.getString(KEY_EXTERNAL_SMS_URL, "");
    }

    /**
     * A key that was never written reads as 0, the epoch, so a permission never requested counts
     * as expired. The test is strictly more than 7 days, so a gap of exactly 7 days is still
     * fresh. The phone and storage checks below follow the same rule.
     */
    public static boolean isLocPermissionExpired() {
        long last = AppConstants.APP_CONFIG_PREFS.getLong(KEY_LOC_PERMISSION, 0);
        return (TimeFormatter.daysBetween(last, System.currentTimeMillis()) > 7);
    }

    public static boolean isPhonePermissionExpired() {
        long last = AppConstants.APP_CONFIG_PREFS.getLong(KEY_PHONE_PERMISSION, 0);
        return (TimeFormatter.daysBetween(last, System.currentTimeMillis()) > 7);
    }

    public static boolean isStoragePermissionExpired() {
        long last = AppConstants.APP_CONFIG_PREFS.getLong(KEY_STORAGE_PERMISSION, 0);
        return (TimeFormatter.daysBetween(last, System.currentTimeMillis()) > 7);
    }

    /**
     * Stores the current time that isLocPermissionExpired compares against, which restarts its
     * 7-day window.
     */
    public static void markLocPermissionRequested() {
        AppConstants.APP_CONFIG_PREFS.edit().putLong(KEY_LOC_PERMISSION, System.currentTimeMillis())
                .commit();
    }

    public static void markPhonePermissionRequested() {
        AppConstants.APP_CONFIG_PREFS.edit()
                .putLong(KEY_PHONE_PERMISSION, System.currentTimeMillis()).commit();
    }

    public static void markStoragePermissionRequested() {
        AppConstants.APP_CONFIG_PREFS.edit()
                .putLong(KEY_STORAGE_PERMISSION, System.currentTimeMillis()).commit();
    }

    /**
     * Updates the cache and the stored flag together, so the next isSecretAgreed call agrees with
     * the store even after a false is passed.
     */
    public static void setSecretAgreed(boolean agreed) {
        secretAgreed = agreed;
        AppConstants.APP_CONFIG_PREFS.edit().putBoolean("secretAgree", agreed).commit();
    }

    /**
     * 保存举报警情数据
     */
    public static void saveReportPoliceData(Context context, List<ReportPoliceSaveData> saveData) {

        // Gson writes the list as a JSON array string. A null list becomes the text "null", which
        // loads back as null.
        Gson g = new Gson();
        String s = g.toJson(saveData);
        AppConstants.APP_CONFIG_PREFS.edit().putString(KEY_REPORT_POLICE_DATA, s).commit();
    }

    public static List<ReportPoliceSaveData> loadReportPoliceData(Context context) {

        Gson g = new Gson();
        String s = AppConstants.APP_CONFIG_PREFS.getString(KEY_REPORT_POLICE_DATA, "");

        // A missing or empty entry returns null rather than an empty list, so callers must handle
        // null.
        if (TextUtils.isEmpty(s)) {
            return null;
        }

        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
        // ReportPoliceSaveData objects instead of generic maps.
        return g.fromJson(s, new TypeToken<List<ReportPoliceSaveData>>() {
        }.getType());

    }

    public static void setExternalSmsUrl(String smsUr) {
        AppConstants.APP_CONFIG_PREFS.edit().putString(KEY_EXTERNAL_SMS_URL, smsUr).commit();
    }

    public static String getPartnerId() {
        return "02050060";
    }

    public static boolean isMockEnabled() {
        return false;
    }

}
