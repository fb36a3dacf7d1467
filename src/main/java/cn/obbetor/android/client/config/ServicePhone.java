/*
 * Resolves the customer service phone number, preferring the value from the cached
 * CustomerServiceConfig and otherwise using the fixed SERVICE_PHONE_NUMBER.
 */
package cn.obbetor.android.client.config;

import android.text.TextUtils;

import cn.obbetor.android.client.config2.AppConfigManager;
import cn.obbetor.android.client.config.model.CustomerServiceConfig;

public class ServicePhone {
    public final static String SERVICE_PHONE_NUMBER = "400-000-0000";

    public static String getServicePhone() {
        CustomerServiceConfig config =
                (CustomerServiceConfig) AppConfigManager.getInstance().getCached(CustomerServiceConfig.class);
        // A missing config and an empty number both fall back, so the result is never null or
        // empty.
        if (config != null && !TextUtils.isEmpty(config.customerServiceTelephone)) {
            return config.customerServiceTelephone;
        }
        return SERVICE_PHONE_NUMBER;
    }

}
