/*
 * Declares no fields of its own; its data comes from BaseConfig, with a fixed serialization
 * version id.
 */
package cn.obbetor.android.client.config.model;

import cn.obbetor.android.client.config2.AppConfigManager;

@AppConfigManager.ConfigClass("female.driver.parameters")
public class FemaleDriverParameters extends BaseConfig{

    private static final long serialVersionUID = -6443586111121377788L;

}
