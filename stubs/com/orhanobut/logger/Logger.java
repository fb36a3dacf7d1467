// Stand-in for the Logger library 1.x (com.orhanobut.logger; only the 2.x API is served): writes
// to android.util.Log under the tag given to init or t, unless the level is LogLevel.NONE.
package com.orhanobut.logger;

import android.util.Log;

public final class Logger {
    private static final String DEFAULT_TAG = "PRETTYLOGGER";

    private static String sTag = DEFAULT_TAG;
    private static final Settings sSettings = new Settings();

    private Logger() {
    }

    public static Settings init(String tag) {
        sTag = tag;
        return sSettings;
    }

    /** A printer that logs under the given tag (the init tag when it is null). */
    public static Printer t(final String tag) {
        return new Printer() {
            @Override
            public void debug(String message, Object... args) {
                print(Log.DEBUG, tag, message, args);
            }

            @Override
            public void log(String message, Object... args) {
                print(Log.INFO, tag, message, args);
            }
        };
    }

    private static void print(int priority, String tag, String message, Object... args) {
        if (sSettings.getLogLevel() == LogLevel.NONE) {
            return;
        }
        Log.println(priority, tag != null ? tag : sTag,
                args == null || args.length == 0 ? message : String.format(message, args));
    }
}
