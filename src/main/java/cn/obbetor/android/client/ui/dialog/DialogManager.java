/*
 * Shows queued dialogs one at a time in priority order. enqueue drops entries with duplicate keys,
 * sorts the queue and, if nothing is marked showing, posts the head's callback to the main thread.
 * The shown entry stays in the queue until a ShowNextEvent or DialogTypeEvent arrives through the
 * global event bus. Those events are delivered only between onStart and onStop. showingDialog is
 * the shared gate: while it is set, nothing else is posted.
 */
package cn.obbetor.android.client.ui.dialog;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.obbetor.android.base.eventbus.Event;
import cn.obbetor.android.base.eventbus.ThreadType;
import cn.obbetor.android.client.config.AppConstants;
import cn.obbetor.android.client.logging.EdjLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DialogManager {

    private static DialogManager instance;

    private ArrayList<DialogEntry> queue;
    private Handler handler;
    private DialogEntry showingDialog;

    public static synchronized DialogManager getInstance() {
        if (instance == null) {
            instance = new DialogManager();
        }
        return instance;
    }

    public DialogManager() {
        // Bound to the main looper, so callbacks run on the UI thread whichever thread calls
        // enqueue.
        this.handler = new Handler(Looper.getMainLooper());
        this.queue = new ArrayList<DialogEntry>();
    }

    private void showNextDialog() {
        if (showingDialog != null) {
            EdjLogger.debug("dialog_priority", "showingDialog: " + showingDialog.type);
            EdjLogger.debug("dialog_priority", ">>> showingDialog != null 目前有弹窗正在弹出: " + showingDialog.type);
            return;
        }
        if (queue.size() > 0) {
            // After the sort in enqueue, the head has the smallest priority number.
            DialogEntry dialogEntry = queue.get(0);
            // showingDialog is set right after posting, before the callback runs; a null callback
            // posts nothing but still marks the entry showing.
            postOnMain(dialogEntry.callback);
            showingDialog = dialogEntry;
            EdjLogger.debug("dialog_priority", "---------->>> show " + dialogEntry.type.priority + "   " + dialogEntry.type);
        } else {
            EdjLogger.debug("dialog_priority", "---------->>> show size = 0 ");
        }
    }

    public void enqueue(DialogEntry entry) {
        // Two UPGRADE_DIALOG entries share the key "UPGRADE_DIALOG", so the second is dropped
        // while the first is queued, even while it is showing.
        boolean hasDul = hasDuplicate(entry);
        if (hasDul) {
            EdjLogger.debug("dialog_priority", "对话框存在: " + entry.type);
            EdjLogger.debug("dialog_priority", "---------->>> add , contains " + entry.type.priority + "   " + entry.type);
        } else {
            EdjLogger.debug("dialog_priority", "---------->>> add " + entry.type.priority + "   " + entry.type);
            queue.add(entry);
            // Collections.sort is stable, so entries of equal priority keep their insertion order.
            Collections.sort(queue);
            showNextDialog();
        }
    }

    public boolean hasDialog(DialogType type) {
        for (DialogEntry dialogEntry : queue) {
            if (dialogEntry.type.equals(type)) {
                return true;
            }
        }
        return false;
    }

    public void removeDialogs(DialogType type) {
        // Matches are collected first and removed afterwards, since removing inside the for-each
        // loop would throw ConcurrentModificationException.
        List<DialogEntry> removeEntries = new ArrayList<>();
        for (DialogEntry dialogEntry : queue) {
            if (dialogEntry.type.equals(type)) {
                removeEntries.add(dialogEntry);
            }
        }
        EdjLogger.debug("dialog_priority", "需要关闭的弹窗有 >>> " + removeEntries.size());
        for (DialogEntry removeEntry : removeEntries) {
            queue.remove(removeEntry);
        }
    }

    /**
     * Leaves showingDialog set, so nothing new shows until a close event or clearShowing.
     */
    public void clearQueue() {
        if (queue != null) {
            queue.clear();
        }
    }

    /**
     * The entry stays queued, so the next showNextDialog posts it again if it is still at the
     * head.
     */
    public void clearShowing() {
        showingDialog = null;
        EdjLogger.debug("dialog_priority", ">>> DialogManager setShowingNull手动置showingDialog为空，showingDialog置为空 ");
    }

    private boolean hasDuplicate(DialogEntry entry) {
        for (DialogEntry dialogEntry : queue) {
            // Entries with empty or null keys never count as duplicates.
            if (!TextUtils.isEmpty(dialogEntry.key) && dialogEntry.key.equals(entry.key)) {
                return true;
            }
        }

        return false;
    }

    public void onStart() {
        EdjLogger.debug("dialog_priority", "---------->>> onStart ");
        // Without this registration the @Event handlers below never receive close events.
        AppConstants.GLOBAL_EVENT_BUS.register(this);
    }

    private void postOnMain(Runnable runnable) {
        if (runnable != null) {
            handler.post(runnable);
        }
    }

    private void removeDialog(DialogEntry entry) {
        // DialogEntry does not override equals, so contains and remove match by identity.
        if (entry != null && queue.contains(entry)) {
            EdjLogger.debug("dialog_priority", "---------->>> remove " + entry.type.priority + "   " + entry.type);
            queue.remove(entry);
        }
    }

    @Event(runOn = ThreadType.MAIN)
    public void onShowNextEvent(ShowNextEvent event) {
        boolean showNext = event.getData();
        EdjLogger.debug("JIKEAD dialog_priority", "---------->>> onEvent >>> showNext = " + showNext);
        removeDialog(showingDialog);
        EdjLogger.debug("JIKEAD dialog_priority", ">>> DialogManager onEvent收到关闭通知，showingDialog置为空 " + showNext);
        showingDialog = null;
        // With false the current dialog is closed but no other is shown until notifyShow or a
        // later enqueue.
        if (showNext) {
            showNextDialog();
        }
    }

    public void onStop() {
        EdjLogger.debug("dialog_priority", "---------->>> onStop ");
        AppConstants.GLOBAL_EVENT_BUS.unregister(this);
    }

    @Event(runOn = ThreadType.MAIN)
    public void onDialogTypeEvent(DialogTypeEvent event) {
        DialogType data = event.getData();
        removeDialogs(data);
        EdjLogger.debug("dialog_priority", ">>> DialogManager onEvent收到关闭通知，showingDialog置为空 " + data);
        // The showing flag is cleared only when the closed type is the showing one.
        if (showingDialog != null && showingDialog.type.equals(data)) {
            showingDialog = null;
        }
        // If another type is still showing, this returns early without posting.
        showNextDialog();
    }

    public void notifyShow() {
        EdjLogger.debug("dialog_priority", "---------->>> notifyShow ");
        showNextDialog();
    }

    public boolean isShowing(DialogType type) {
        return showingDialog != null && showingDialog.type == type;
    }

}
