/*
 * Event carrying an Android Intent as its payload, passed straight to the BaseEvent constructor.
 */
package cn.obbetor.android.client.d.events;

import android.content.Intent;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class IntentEvent extends BaseEvent<Intent>{
    public IntentEvent(Intent value) {
        super(value);
    }
}
