package cn.obbetor.android.client.feature.account.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

/**
 * Posted when the account profile has been updated.
 */
public class ProfileUpdatedEvent extends BaseEvent<Void> {
    public ProfileUpdatedEvent(Void value) {
        super(value);
    }
}
