/*
 * Event carrying a Boolean; isChecked unboxes getData(), which throws if it returns null.
 */
package cn.obbetor.android.client.d.events;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class CheckedEvent extends BaseEvent<Boolean> {
    public CheckedEvent(Boolean data) {
        super(data);
    }

    public boolean isChecked() {
        return getData();
    }
}
