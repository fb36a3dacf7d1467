/*
 * Event with no payload, built with no arguments and passing null upward.
 */
package cn.obbetor.android.client.module.account.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class LogoutEvent extends BaseEvent<Void>
{
	public LogoutEvent()
	{
		super(null);
	}
}
