/*
 * Carries an UpdateSafeInfo model from the safecenter module through the BaseEvent superclass
 * constructor, adding nothing.
 */
package cn.obbetor.android.client.location.event;

import cn.obbetor.android.base.eventbus.BaseEvent;
import cn.obbetor.android.client.module.safecenter.model.UpdateSafeInfo;

public class SafeInfoUpdateEvent extends BaseEvent<UpdateSafeInfo> {
    public SafeInfoUpdateEvent(UpdateSafeInfo value) {
        super(value);
    }
}
