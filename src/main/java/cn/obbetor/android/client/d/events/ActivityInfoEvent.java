/*
 * Event whose payload is an AdLoopInfo, passed to the BaseEvent constructor as given.
 */
package cn.obbetor.android.client.d.events;

import cn.obbetor.android.base.eventbus.BaseEvent;
import cn.obbetor.android.client.map.AdLoopInfo;

public class ActivityInfoEvent extends BaseEvent<AdLoopInfo> {

    public ActivityInfoEvent(AdLoopInfo data) {
        super(data);
    }
}
