/*
 * Event carrying a DaijiaEndTxtInfo object as its payload, passed straight to the BaseEvent
 * constructor.
 */
package cn.obbetor.android.client.d.events;

import cn.obbetor.android.base.eventbus.BaseEvent;
import cn.obbetor.android.client.model.beans.DaijiaEndTxtInfo;

public class DaijiaEndTxtEvent extends BaseEvent<DaijiaEndTxtInfo> {

    public DaijiaEndTxtEvent(DaijiaEndTxtInfo value) {
        super(value);
    }

}
