// Stand-in for the Logger library 1.x (com.orhanobut.logger; only the 2.x API is served): the
// settings Logger.init returns. This stand-in prints no stack-trace lines, so the method count
// and offset are accepted and not used.
package com.orhanobut.logger;

public final class Settings {
    private LogLevel logLevel = LogLevel.FULL;

    public Settings methodCount(int methodCount) {
        return this;
    }

    public Settings methodOffset(int offset) {
        return this;
    }

    public Settings logLevel(LogLevel logLevel) {
        this.logLevel = logLevel;
        return this;
    }

    public LogLevel getLogLevel() {
        return logLevel;
    }
}
