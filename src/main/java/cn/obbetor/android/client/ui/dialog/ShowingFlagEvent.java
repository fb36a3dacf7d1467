/*
 * Event-bus event whose data is a single Boolean flag.
 */
package cn.obbetor.android.client.ui.dialog;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class ShowingFlagEvent extends BaseEvent<Boolean> {
    public ShowingFlagEvent(Boolean data) {
        super(data);
    }
}
