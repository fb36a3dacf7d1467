/*
 * Event with no payload; the constructor ignores its argument and passes null.
 */
package cn.obbetor.android.client.module.account.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class ResetPasswordEvent extends BaseEvent<Void>
{
	public ResetPasswordEvent(Void data)
	{
		super(null);
	}
}
