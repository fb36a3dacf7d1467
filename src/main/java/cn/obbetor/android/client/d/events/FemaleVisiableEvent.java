/*
 * Event carrying a FemaleVisiable object as its payload, passed straight to the BaseEvent
 * constructor unchanged.
 */
package cn.obbetor.android.client.d.events;

import cn.obbetor.android.base.eventbus.BaseEvent;
import cn.obbetor.android.client.model.beans.FemaleVisiable;

/**
 * 通知女司机的可视选择事件
 */
public class FemaleVisiableEvent extends BaseEvent<FemaleVisiable> {
    public FemaleVisiableEvent(FemaleVisiable value) {
        super(value);
    }
}
