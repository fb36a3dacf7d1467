/*
 * Event with a String payload plus four extra fields, hint, name, value and an UpdateType, that
 * callers fill through setters after construction and read back through getters; each stays null
 * until set.
 */
package cn.obbetor.android.client.d.events;

import cn.obbetor.android.base.eventbus.BaseEvent;
import cn.obbetor.android.client.types.UpdateType;

public class StringEventSix extends BaseEvent<String> {
    private String hint;
    private String name;
    /**
     * Separate from the constructor argument: getValue returns only what setValue stored, so it is
     * null even when a payload was passed.
     */
    private String value;
    private UpdateType updateType;

    public StringEventSix(String value) {
        super(value);
    }

    public void setUpdateType(UpdateType updateType) {
        this.updateType = updateType;
    }

    public String getName() {
        return name;
    }

    public UpdateType getUpdateType() {
        return updateType;
    }

    public String getHint() {
        return hint;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public String getValue() {
        return value;
    }
}
