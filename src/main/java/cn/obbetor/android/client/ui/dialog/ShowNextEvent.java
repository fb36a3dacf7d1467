/*
 * Event whose Boolean tells DialogManager whether to show the next dialog.
 */
package cn.obbetor.android.client.ui.dialog;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class ShowNextEvent extends BaseEvent<Boolean> {

    public ShowNextEvent(Boolean data) {
        super(data);
    }
}
