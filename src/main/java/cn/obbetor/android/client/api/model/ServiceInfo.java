/*
 * Gson model of one service offer: ids, source and channel, prices, name, icon and descriptions,
 * rule text, links and icon, an open-use flag, disable texts, coupon settings, driver type and
 * account channel, and activity details. It holds data only and declares no methods of its own.
 */
package cn.obbetor.android.client.api.model;

import cn.obbetor.android.client.netstate.ResponseCode;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ServiceInfo implements Serializable, ResponseCode {

    @SerializedName("service_id") public String serviceId;

    @SerializedName("source") public String source;

    @SerializedName("channel") public String channel;

    @SerializedName("activity_id") public String activityId;

    /**
     * Both price fields are strings exactly as sent; an absent price is null and must be parsed
     * before any arithmetic.
     */
    @SerializedName("activity_price") public String activityPrice;

    @SerializedName("price") public String price;

    @SerializedName("service_price") public String servicePrice;

    @SerializedName("service_name") public String serviceName;

    @SerializedName("service_icon") public String serviceIcon;

    @SerializedName("service_describe") public String serviceDescribe;

    @SerializedName("service_describe_1") public String serviceDescribe1;

    @SerializedName("service_status") public String serviceStatus;

    @SerializedName("service_rules_text") public String serviceRulesText;

    @SerializedName("service_rules_url") public String serviceRulesUrl;

    @SerializedName("service_rules_icon") public String serviceRulesIcon;

    /**
     * The JSON key openUse is camelCase, unlike the snake_case keys around it, so the mapping must
     * match that spelling exactly.
     */
    @SerializedName("openUse") public boolean openUse;

    /**
     * An absent service_rules key leaves this list null, not empty.
     */
    @SerializedName("service_rules") public List<String> serviceRules;

    @SerializedName("service_text_1") public String serviceText1;

    @SerializedName("service_driver_type") public String serviceDriverType;

    @SerializedName("order_disable_desc") public String orderDisableDesc;

    @SerializedName("service_disable_desc") public String serviceDisableDesc;

    //优惠券编号
    @SerializedName("send_coupon_sn") public String sendCouponSn;

    //优惠券每日发放上限
    @SerializedName("send_coupon_limit") public String sendCouponLimit;

    //是否支持首单
    @SerializedName("support_first_order") public boolean supportFirstOrder;

    @SerializedName("driver_account_channel") public String driverAccountChannel;

    @SerializedName("activity_name") public String activityName;

    @SerializedName("activity_rule") public String activityRule;

    @SerializedName("activity_value") public String activityValue;


}
