/*
 * Static helpers: the build flavor's secret from BuildConfig, saving the service phone, and
 * reading or turning on Wi-Fi.
 */
package cn.obbetor.android.client.util;

import android.content.Context;
import android.net.wifi.WifiManager;

import cn.obbetor.android.client.BuildConfig;

/**
 * App-wide settings: the flavor's secret, the service phone, and the Wi-Fi switch.
 */
public class AppUtils {

    public static String getAppSecret() {
        return BuildConfig.FLAVOR_SECRET;
    }

    public static void saveServicePhone(Context context, String phone) {
        // Stored under "service_phone" in the private "obbetor" preferences; apply() writes to
        // disk in the background.
        context.getSharedPreferences("obbetor", Context.MODE_PRIVATE).edit()
                .putString("service_phone", phone).apply();
    }

    public static boolean isWifiEnabled(Context context) {
        // Obtained through the application context; returns false when no WifiManager is
        // available.
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wm != null && wm.isWifiEnabled();
    }

    public static void enableWifi(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Does nothing when no WifiManager is available.
        if (wm != null) {
            wm.setWifiEnabled(true);
        }
    }
}
