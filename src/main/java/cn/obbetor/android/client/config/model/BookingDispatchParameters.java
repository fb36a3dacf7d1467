/*
 * Reads the booking dispatch parameters key into the shared BaseConfig fields, adding none of its
 * own.
 */
package cn.obbetor.android.client.config.model;

import cn.obbetor.android.client.config2.AppConfigManager;

@AppConfigManager.ConfigClass(value = "booking.dispatch.parameters")
public class BookingDispatchParameters extends BaseConfig {
    private static final long serialVersionUID = -6443586232321377788L;


}
