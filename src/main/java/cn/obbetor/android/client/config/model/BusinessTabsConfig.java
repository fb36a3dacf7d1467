/*
 * Holds the business tab list under the same JSON key as its config key, and finds the park tab in
 * it.
 */
package cn.obbetor.android.client.config.model;

import cn.obbetor.android.client.route.RouteType;
import cn.obbetor.android.client.config2.AppConfigManager;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@AppConfigManager.ConfigClass(value = "business.tabs.config", isArray = true)
public class BusinessTabsConfig {

    @AppConfigManager.ConfigField
    @SerializedName("business.tabs.config")
    public List<BusinessTabItem> tabs;

    /**
     * Returns the first tab whose event type parses to the park route code, or null if none does;
     * tabs must be non-null before calling.
     */
    public BusinessTabItem findParkTab() {
        for (BusinessTabItem tab : tabs) {
            if(RouteType.Park.getCode() == RouteType.parsePageId(tab.eventType)) {
                return tab;
            }
        }
        return null;
    }
}
