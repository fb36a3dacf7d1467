package cn.obbetor.android.client.config.model;

import cn.obbetor.android.client.config2.AppConfigManager;

/**
 * 订单取消原因
 */
@AppConfigManager.ConfigClass("order.cancel.reasons.received")
public class OrderCancelReasons extends CancelReasonInfo {
}
