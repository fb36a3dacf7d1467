package app.art.android.eplus.core.util;

import android.os.Build;

/**
 * Android version checks for the features the app uses.
 */
public class VersionCheck {

    /** Runtime permissions and overlay permission came with Android 6.0. */
    public static boolean supportsRuntimePermissions() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /** Notification policy access came with Android 6.0. */
    public static boolean supportsNotificationPolicy() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /** The install-unknown-apps permission came with Android 8.0. */
    public static boolean supportsInstallPermission() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /** Android 7.0 and later, where file URIs are shared by content URI with a granted read permission. */
    public static boolean isNewVersion() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }
}
