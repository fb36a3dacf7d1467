/*
 * Event that carries a UserAccount value, passed straight to BaseEvent's constructor.
 */
package cn.obbetor.android.client.module.account.event;

import cn.obbetor.android.base.eventbus.BaseEvent;
import cn.obbetor.android.client.module.account.data.UserAccount;

public class AccountDataEvent extends BaseEvent<UserAccount> {
	public AccountDataEvent(UserAccount data) {
		super(data);
	}
}
