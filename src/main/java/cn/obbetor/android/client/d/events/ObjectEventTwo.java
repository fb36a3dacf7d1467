/*
 * Event carrying a HomeBlock object as its payload, passed straight to the BaseEvent constructor.
 */
package cn.obbetor.android.client.d.events;

import cn.obbetor.android.base.eventbus.BaseEvent;
import cn.obbetor.android.client.map.HomeBlock;

public class ObjectEventTwo extends BaseEvent<HomeBlock> {
    public ObjectEventTwo(HomeBlock value) {
        super(value);
    }
}
