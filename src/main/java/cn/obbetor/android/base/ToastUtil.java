/*
 * Three public entry points funnel into show, which checks the calling thread's looper to decide
 * whether to create the toast at once or hand it to Globals.UI_HANDLER.
 */
package cn.obbetor.android.base;

import android.os.Looper;
import android.widget.Toast;

/**
 * Shows toasts with the application context; callable from any thread, the toast is shown on the
 * main thread.
 */
public class ToastUtil {
    private ToastUtil() {
    }

    public static void showMessage(CharSequence message) {
        show(message, Toast.LENGTH_SHORT);
    }

    /**
     * The string is resolved on the calling thread, before any hand-off to the main thread.
     */
    public static void showMessage(int resId) {
        show(BaseApplication.getGlobalContext().getString(resId), Toast.LENGTH_SHORT);
    }

    public static void showLongMessage(CharSequence message) {
        show(message, Toast.LENGTH_LONG);
    }

    private static void show(final CharSequence message, final int duration) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(BaseApplication.getGlobalContext(), message, duration).show();
        } else {
            // Toast.makeText needs a looper on the calling thread, so background callers post the
            // work. The toast then appears once the main thread reaches the posted task.
            Globals.UI_HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(BaseApplication.getGlobalContext(), message, duration).show();
                }
            });
        }
    }
}
