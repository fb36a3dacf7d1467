package cn.obbetor.android.client.util;

import cn.obbetor.android.client.config2.AccountManager;
import cn.obbetor.android.client.module.account.data.UserAccount;
import cn.obbetor.android.client.module.order.data.SubmitOrderConfig;
import cn.obbetor.android.client.module.order.ui.submit.SubmitPresenter;

/**
 * Real-name checks before an order is placed. A user counts as verified once the account's
 * is_verified is 1; only female-driver orders ask for it.
 */
public class RealNameUtils {

    /**
     * True for a signed-in user whose real name is not verified yet.
     */
    public static boolean needsRealName() {
        UserAccount user = AccountManager.getUserInfo();
        return user != null && !user.isVerified();
    }

    /**
     * The account details have been loaded.
     */
    public static boolean isUserInfoComplete() {
        return AccountManager.getUserInfo() != null;
    }

    /**
     * False only when the current order is a female-driver order and the user still needs real-name
     * verification.
     */
    public static boolean isRealNameVerified() {
        SubmitOrderConfig.SubmitOrderConfigItem item = SubmitPresenter.configItem;
        return item == null || !item.isFemaleOrder() || !needsRealName();
    }
}
