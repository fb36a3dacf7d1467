/*
 * Event whose boolean is autoboxed into the payload; isChecked returns it through getData.
 */
package cn.obbetor.android.client.d.events;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class BooleanStateEvent extends BaseEvent<Boolean> {
    public BooleanStateEvent(boolean data) {
        super(data);
    }

    public boolean isChecked() {
        return getData();
    }
}
