/*
 * Binds the CancelReasonInfo fields to the received-order cancel reasons key.
 */
package cn.obbetor.android.client.config.model;

import cn.obbetor.android.client.config2.AppConfigManager;

@AppConfigManager.ConfigClass(value = "order.cancel.reasons.received")
public class CancelReasonsReceived extends CancelReasonInfo {
}
