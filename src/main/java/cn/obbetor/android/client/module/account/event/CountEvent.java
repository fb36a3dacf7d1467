/*
 * Event that carries an Integer count, passed through to BaseEvent's constructor.
 */
package cn.obbetor.android.client.module.account.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class CountEvent extends BaseEvent<Integer> {
	public CountEvent(Integer count) {
		super(count);
	}
}
