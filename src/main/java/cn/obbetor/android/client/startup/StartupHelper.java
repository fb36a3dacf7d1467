/*
 * At startup, if a stored user detail has a non-empty service phone, saves the number returned by
 * ServicePhone through AppUtils; any exception is printed and swallowed so startup continues.
 */
package cn.obbetor.android.client.startup;

import android.content.Context;
import android.text.TextUtils;

import cn.obbetor.android.client.config.ServicePhone;
import cn.obbetor.android.client.config2.AccountManager;
import cn.obbetor.android.client.util.AppUtils;

public class StartupHelper {

    public static void init(Context globalContext) {
        try {
            if (AccountManager.getUserDetail() != null && !TextUtils.isEmpty(AccountManager.getUserDetail().servicePhone)) {
                AppUtils.saveServicePhone(globalContext, ServicePhone.getServicePhone());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
