/*
 * Static helpers that read current connectivity and location state from Android system services
 * through the application instance, plus a check that a login token is stored; nothing is cached
 * between calls.
 */
package cn.obbetor.android.client.netstate;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.config2.AccountManager;

public class NetworkUtils {

    /**
     * 获取当前流量类型
     */
    public static String getNetworkType() {
        // getSystemService may return null, so each level is null-checked and any missing piece
        // returns the empty result.
        ConnectivityManager connManager = (ConnectivityManager) EDJApp.getInstance().getSystemService(
                Context.CONNECTIVITY_SERVICE);
        if (connManager != null) {
            NetworkInfo connWifiInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (connWifiInfo != null) {
                // A connected Wi-Fi network returns wifi first, whichever network is active.
                if (connWifiInfo.isConnected()) {
                    return "wifi";
                }
                NetworkInfo aActiveInfo = connManager.getActiveNetworkInfo();
                if (aActiveInfo != null) {
                    // The subtype comes from the active network, not the Wi-Fi entry; cases are
                    // grouped into older TelephonyManager radio types, HSPA/EVDO/UMTS-family
                    // types, LTE, and everything else.
                    switch (aActiveInfo.getSubtype()) {
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                        case TelephonyManager.NETWORK_TYPE_IDEN:
                            return "";
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                            return "";
                        case TelephonyManager.NETWORK_TYPE_LTE:
                            return "";
                        default:
                            return "";
                    }
                } else {
                    return "";
                }
            } else {
                return "";
            }
        } else {
            return "";
        }
    }

    /**
     * True if either the GPS or the network location provider is enabled.
     */
    public final static boolean isLocationEnabled() {
        LocationManager locationManager = (LocationManager) EDJApp
                .getInstance().getSystemService(Context.LOCATION_SERVICE);
        // getting GPS status
        boolean isGPSEnabled = true;

        // getting network status
        boolean isNetworkEnabled = true;
        try {
            isGPSEnabled = locationManager
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);
            isNetworkEnabled = locationManager
                    .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isGPSEnabled || isNetworkEnabled;

    }

    /**
     * Uses isAvailable rather than isConnected, so a network that is possible but not yet
     * connected counts; a null manager or no active network gives false.
     */
    public static boolean isNetworkAvailable() {
        ConnectivityManager connMgr = (ConnectivityManager) EDJApp.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connMgr == null) {
            return false;
        }

        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

        if (networkInfo != null && networkInfo.isAvailable()) {
            return true;
        }
        return false;
    }

    public static boolean hasToken() {
        // TextUtils.isEmpty treats null as empty, so a missing token and an empty one both give
        // false.
        return !TextUtils.isEmpty(AccountManager.getToken());
    }
}
