/*
 * Event with no payload; the constructor ignores its argument and passes null.
 */
package cn.obbetor.android.client.module.account.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class RegisterEvent extends BaseEvent<Void>
{
	public RegisterEvent(Void data)
	{
		super(null);
	}
}
