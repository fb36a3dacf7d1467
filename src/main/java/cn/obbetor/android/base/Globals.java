package cn.obbetor.android.base;

import android.os.Handler;
import android.os.Looper;

/**
 * Constants shared by the whole app.
 */
public interface Globals {
    /**
     * Runs posted work on the main thread.
     */
    Handler UI_HANDLER = new Handler(Looper.getMainLooper());
}
