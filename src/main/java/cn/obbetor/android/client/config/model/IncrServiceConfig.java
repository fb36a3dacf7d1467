/*
 * Maps the city value-added service config, marked isArray, into a list of ServiceInfo items under
 * add_value_service_items.
 */
package cn.obbetor.android.client.config.model;

import cn.obbetor.android.client.api.model.ServiceInfo;
import cn.obbetor.android.client.config2.AppConfigManager;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@AppConfigManager.ConfigClass(value = "city_incr_service", isArray = true)
public class IncrServiceConfig {

    @SerializedName("add_value_service_items")
    @AppConfigManager.ConfigField
    public List<ServiceInfo> addValueServiceItems;

}
