/*
 * Static helpers that either print a throwable's stack trace or drop it.
 */
package app.art.android.eplus.util;

public class ErrorHandler {
    private ErrorHandler() {

    }

    public static void logError(Throwable e) {
        e.printStackTrace();
    }

    public static void ignoreError(Throwable e) {

    }

}
