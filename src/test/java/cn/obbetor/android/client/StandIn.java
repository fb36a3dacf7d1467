package cn.obbetor.android.client;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import cn.obbetor.android.client.api.net.HttpManager;
import cn.obbetor.android.client.api.net.RequestManager;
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

    /**
     * Starts the stand-in on 127.0.0.1 and points every host of the app at it, as a new process of
     * the app: on a fresh request queue.
     */
    public static String start() {
        try {
            restartNetwork();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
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

    /**
     * Throws away the app's request queue, as a new process of the app would: Robolectric drops the
     * replies still waiting on the main looper when a test ends, and the queue then holds their
     * requests as in flight, so later ones to the same address would wait on them.
     */
    public static void restartNetwork() throws Exception {
        Field held = HttpManager.class.getDeclaredField("instance");
        held.setAccessible(true);
        RequestManager old = (RequestManager) held.get(null);
        if (old != null) {
            old.getQueue().stop();
        }
        held.set(null, null);
    }
}
