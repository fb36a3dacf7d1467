package cn.obbetor.android.client;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

import java.util.function.BooleanSupplier;

import cn.obbetor.android.client.config.AppConstants;
import cn.obbetor.android.client.config.CommonKeys;
import stubserver.AppServer;

/**
 * What the tests share: the server stand-in, chosen the way SettingsServerActivity stores a
 * developer's server, and waiting for replies that arrive from the network threads.
 */
public final class StandIn {

    private StandIn() {
    }

    /** Starts the stand-in on 127.0.0.1 and points every host of the app at it. */
    public static String start() {
        String base = AppServer.start();
        AppConstants.DEBUG_PREFS.edit()
                .putString(CommonKeys.SP_KEY_PHP_HOST_URL, base + "rest/")
                .putString(CommonKeys.SP_KEY_JAVA_HOST_URL, base)
                .commit();
        return base;
    }

    /** Runs the main looper until the condition holds; false when it still fails after ms. */
    public static boolean idleUntil(BooleanSupplier condition, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            SystemClock.sleep(20);
        }
    }
}
