/*
 * A singleton holding a foreground flag that update() recomputes from the ActivityManager's list
 * of running processes and that isForeground() only reads, so callers must call update() first to
 * get a current answer.
 */
package cn.obbetor.android.client.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

import cn.obbetor.android.client.EDJApp;

/**
 * Whether the app is in the foreground, as found at the last {@link #update()}.
 */
public class AppState {

    private static final AppState instance = new AppState();

    /**
     * Declared volatile so that a value written by update() on one thread is seen by readers on
     * other threads.
     */
    private volatile boolean foreground;

    private AppState() {
    }

    public static AppState getInstance() {
        return instance;
    }

    public boolean isForeground() {
        return foreground;
    }

    /** Reads the importance of the app's process again. */
    public void update() {
        Context context = EDJApp.getInstance();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        // Stays false when there is no ActivityManager, no process list or no matching process.
        boolean fore = false;
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                // Only the process named after the package counts, and its importance must be
                // exactly IMPORTANCE_FOREGROUND.
                if (info.processName.equals(context.getPackageName())) {
                    fore = info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                    break;
                }
            }
        }
        foreground = fore;
    }
}
