package app.art.android.eplus.logging;

import android.util.Log;

/**
 * Level of a log config item, by the priorities of {@link Log}.
 */
public enum LogLevel {
    VERBOSE(Log.VERBOSE),
    DEBUG(Log.DEBUG),
    INFO(Log.INFO),
    WARN(Log.WARN),
    ERROR(Log.ERROR),
    ASSERT(Log.ASSERT);

    private final int priority;

    LogLevel(int priority) {
        this.priority = priority;
    }

    public boolean isLoggable(int priority) {
        return priority >= this.priority;
    }
}
