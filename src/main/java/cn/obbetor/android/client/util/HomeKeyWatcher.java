/*
 * Listens for the system broadcast sent when system dialogs close, and tells a listener whether
 * the home key or the recent-apps key caused it. The receiver is registered and unregistered by
 * hand with the context given at construction, so register must come before unregister. The
 * listener is read on each broadcast, so it can be set or replaced at any time.
 */
package cn.obbetor.android.client.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class HomeKeyWatcher {

    public interface HomeKeyListener {
        void onPress();

        void onLongPress();
    }

    private Context context = null;
    private IntentFilter intentFilter = null;
    private HomeKeyListener listener = null;
    private InnerReceiver receiver = null;

    /**
     * A non-static inner class, so each broadcast reaches the enclosing watcher's handleIntent.
     */
    class InnerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            handleIntent(context, intent);
        }
    }

    public HomeKeyWatcher(Context context) {
        this.context = context;
        this.receiver = new InnerReceiver();
        this.intentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    }

    /**
     * Context.unregisterReceiver throws IllegalArgumentException when the receiver is not
     * currently registered.
     */
    public void unregister() {
        context.unregisterReceiver(this.receiver);
    }

    public void setListener(HomeKeyListener listener) {
        this.listener = listener;
    }

    public void register() {
        // Registered with the context, so the system close-dialogs broadcast arrives here.
        context.registerReceiver(this.receiver, this.intentFilter);
    }

    private void handleIntent(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
            // The "reason" extra says what closed the dialogs, and broadcasts without it, or with
            // other reasons, are ignored.
            String reason = intent.getStringExtra("reason");
            if (reason != null) {
                if (this.listener != null) {
                    if (reason.equals("homekey")) {//点击了home键
                        this.listener.onPress();
                    } else if (reason.equals("recentapps")) {//最近任务键
                        this.listener.onLongPress();
                    }
                }
            }
        }
    }

}
