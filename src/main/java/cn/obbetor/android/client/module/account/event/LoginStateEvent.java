/*
 * Event whose Boolean payload is the login state, true meaning logged in.
 */
package cn.obbetor.android.client.module.account.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

/**
 * 登录状态
 */
public class LoginStateEvent extends BaseEvent<Boolean>
{
	public LoginStateEvent(boolean isLogin)
	{
		super(isLogin);
	}
}
