/*
 * Event whose Boolean payload is the bind state, true meaning bound.
 */
package cn.obbetor.android.client.module.account.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

/**
 * 绑定状态
 */
public class BindStateEvent extends BaseEvent<Boolean>
{
	public BindStateEvent(boolean isBind)
	{
		super(isBind);
	}
}
