/*
 * One queued dialog request: its type sets its place in the queue, its callback shows it, and its
 * key detects duplicates.
 */
package cn.obbetor.android.client.ui.dialog;

public class DialogEntry implements Comparable<DialogEntry> {

    public DialogType type;

    public Runnable callback;

    // 弹窗的唯一key
    public String key;

    /**
     * DEFAULT entries get a nanoTime key so they rarely collide. Other types key by enum name, so
     * only one entry per type is queued.
     */
    public DialogEntry(DialogType type, Runnable callback) {
        this.type = type;
        this.callback = callback;
        if (type == DialogType.DEFAULT) {
            this.key = String.valueOf(System.nanoTime());
        } else {
            this.key = String.valueOf(type);
        }
    }
    public DialogEntry(String key,DialogType type, Runnable callback) {
        this.key = key;
        this.type = type;
        this.callback = callback;
    }

    @Override
    public int compareTo(DialogEntry another) {
        return this.type.priority - another.type.priority;
    }
}
