// Stand-in for the map SDK's SynchronizationUtil (no registry serves it): holds the trip-sync debug switch.
package com.baidu.mapapi.synchronization;

public class SynchronizationUtil {
    private static boolean debugEnable;

    public static void setDebugEnable(boolean enable) {
        debugEnable = enable;
    }
}
