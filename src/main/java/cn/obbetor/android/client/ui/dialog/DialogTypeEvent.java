/*
 * Event carrying a DialogType; DialogManager removes every queued entry of it.
 */
package cn.obbetor.android.client.ui.dialog;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class DialogTypeEvent extends BaseEvent<DialogType> {

    public DialogTypeEvent(DialogType data) {
        super(data);
    }
}
