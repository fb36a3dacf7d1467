// Stand-in for the China Telecom one-tap login SDK (cn.com.chinatelecom.account.api), which no
// registry serves: only the version the SDK-info screen shows.
package cn.com.chinatelecom.account.api;

public final class ClientUtils {
    private ClientUtils() {
    }

    public static String getSdkVersion() {
        return "stub";
    }
}
