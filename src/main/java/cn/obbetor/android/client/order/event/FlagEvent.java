/*
 * Event carrying a String result and an enabled flag; the flag stays true unless the two-argument
 * constructor or setEnabled sets it otherwise.
 */
package cn.obbetor.android.client.order.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class FlagEvent extends BaseEvent<String> {
    boolean enabled = true;

    public FlagEvent(String results) {
        super(results);
    }

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public FlagEvent(String results, boolean enabled) {
        super(results);
        this.enabled = enabled;
    }
}
