// Stand-in for the Logger library 1.x (com.orhanobut.logger; only the 2.x API is served): the
// level switch, FULL logs, NONE logs nothing.
package com.orhanobut.logger;

public enum LogLevel {
    FULL, NONE
}
