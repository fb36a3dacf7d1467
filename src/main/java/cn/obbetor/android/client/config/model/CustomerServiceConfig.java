/*
 * Config entry holding service phone numbers, cancel-fee settings, an SMS receiving number and an
 * address, each mapped from JSON by Gson.
 */
package cn.obbetor.android.client.config.model;

import cn.obbetor.android.client.config2.AppConfigManager;

import com.google.gson.annotations.SerializedName;

/**
 * 客服配置项
 */
@AppConfigManager.ConfigClass("")
public class CustomerServiceConfig {
    /**
     * 客服电话
     */
    @SerializedName("customer_service_telephone")
    public String customerServiceTelephone;

    @SerializedName("sq_customer_service_telephone")
    public String sqCustomerServiceTelephone;

    /**
     * 是否开启取消费
     */
    @SerializedName("enable_cancel_fee")
    public int enableCancelFee;

    /**
     * 免费取消时间(单位分钟)
     */
    @SerializedName("cancel_fee_free_minute")
    public int cancelFeeFreeMinute;

    /**
     * True only when enableCancelFee equals 1; any other value, including the default 0 for an
     * absent key, gives false.
     */
    public boolean isCancelFeeEnabled() {
        return enableCancelFee == 1;
    }

    /**
     * 上行短信接收号码
     */
    @SerializedName("uplink.sms.number")
    public String  uplinkSmsNumber;

    @SerializedName("shopping_address")
    public String shoppingAddress;

}
