/*
 * Writes debug and info messages to android.util.Log under one fixed tag; String.format runs only
 * when arguments are given, so a bare message may contain '%'.
 */
package cn.obbetor.android.base.log;

import android.util.Log;

/**
 * Short logging helpers over android.util.Log with String.format style arguments.
 */
public class L {
    private static final String TAG = "L";

    private L() {
    }

    public static void d(String format, Object... args) {
        Log.d(TAG, format(format, args));
    }

    public static void i(String format, Object... args) {
        Log.i(TAG, format(format, args));
    }

    private static String format(String format, Object... args) {
        return args.length == 0 ? format : String.format(format, args);
    }
}
