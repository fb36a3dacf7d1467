// Stand-in for the map SDK's SDKInitializer (no registry serves it): keeps the application context the stand-ins load resources with.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    private static Context context;

    public static void initialize(Context ctx) {
        context = ctx == null ? null : ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    /** The context given to initialize, or null before it ran (used by the other stand-ins). */
    public static Context getContext() {
        return context;
    }
}
