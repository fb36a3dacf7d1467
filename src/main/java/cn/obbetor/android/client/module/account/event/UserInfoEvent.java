/*
 * Event that carries a KeyValueHolder of user information, passed through to BaseEvent's
 * constructor.
 */
package cn.obbetor.android.client.module.account.event;

import cn.obbetor.android.base.eventbus.BaseEvent;
import cn.obbetor.android.client.module.account.data.KeyValueHolder;

public class UserInfoEvent extends BaseEvent<KeyValueHolder>
{
	public UserInfoEvent(KeyValueHolder data)
	{
		super(data);
	}
}
