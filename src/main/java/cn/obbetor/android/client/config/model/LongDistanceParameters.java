/*
 * Reads the long distance parameters key into the shared BaseConfig fields, adding none of its
 * own.
 */
package cn.obbetor.android.client.config.model;

import cn.obbetor.android.client.config2.AppConfigManager;

@AppConfigManager.ConfigClass(value = "long.distance.parameters")
public class LongDistanceParameters extends BaseConfig {
    private static final long serialVersionUID = -6443586410721377788L;

}
