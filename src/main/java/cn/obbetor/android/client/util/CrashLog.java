package cn.obbetor.android.client.util;

/**
 * Names the crash log: the log file of crashes is called after this class (CrashLog.txt).
 */
public class CrashLog {
}
