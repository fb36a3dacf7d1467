/*
 * Lists the payment methods from the payment.pay key, marked isArray, as PaymentItem entries;
 * RechargeConfig reuses the same item type.
 */
package cn.obbetor.android.client.config.model;

import cn.obbetor.android.client.config2.AppConfigManager;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@AppConfigManager.ConfigClass(value = "payment.pay", isArray = true)
public class PayConfig {
    @SerializedName("items")
    @AppConfigManager.ConfigField
    public List<PaymentItem> items;
}
