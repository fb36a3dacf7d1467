// Stand-in for the Logger library 1.x (com.orhanobut.logger; only the 2.x API is served): the
// printer Logger.t(tag) returns, with the two calls the app makes on it. A message with args is a
// String.format pattern.
package com.orhanobut.logger;

public interface Printer {
    /** Logs at DEBUG. */
    void debug(String message, Object... args);

    /** Logs at INFO. */
    void log(String message, Object... args);
}
