/*
 * Lists recharge options from payment.recharge, marked isArray, reusing PaymentItem as PayConfig
 * does.
 */
package cn.obbetor.android.client.config.model;

import cn.obbetor.android.client.config2.AppConfigManager;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@AppConfigManager.ConfigClass(value = "payment.recharge", isArray = true)
public class RechargeConfig {
    @SerializedName("items")
    @AppConfigManager.ConfigField
    public List<PaymentItem> items;

}
