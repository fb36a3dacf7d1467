package cn.obbetor.android.client.startup;

import android.content.Context;
import android.text.TextUtils;

import cn.obbetor.android.client.config.ServicePhone;
import cn.obbetor.android.client.config2.UserSession;
import cn.obbetor.android.client.util.AppUtils;

public class StartupHelper {

    public static void init(Context globalContext) {
        try {
            if (UserSession.getUserDetail() != null && !TextUtils.isEmpty(UserSession.getUserDetail().phone)) {
                AppUtils.saveServicePhone(globalContext, ServicePhone.getServicePhone());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
