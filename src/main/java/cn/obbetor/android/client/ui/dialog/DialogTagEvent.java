/*
 * Event-bus event carrying a single String as its data.
 */
package cn.obbetor.android.client.ui.dialog;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class DialogTagEvent extends BaseEvent<String> {
    public DialogTagEvent(String data) {
        super(data);
    }
}
