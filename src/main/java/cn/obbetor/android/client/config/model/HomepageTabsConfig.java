/*
 * Holds the configured tab items as an array config and derives the tabs to show by event type and
 * login state.
 */
package cn.obbetor.android.client.config.model;

import cn.obbetor.android.client.config2.AppConfigManager;
import cn.obbetor.android.client.config2.AccountManager;
import cn.obbetor.android.client.route.home.homeview.PushMessage;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

@AppConfigManager.ConfigClass(value = "homepage.tabs", isArray = true)
public class HomepageTabsConfig {

    @AppConfigManager.ConfigField
    @SerializedName("tab_items")
    public List<PushMessage> tabItems;

    /**
     * getVisibleTabs clears and refills this same list on each call, so a reference returned
     * earlier changes too.
     */
    private ArrayList<PushMessage> visibleTabs = new ArrayList<>( );

    public List<PushMessage> getVisibleTabs() {
        if (visibleTabs.size() > 0) {
            visibleTabs.clear( );
        }
        if (null != tabItems && tabItems.size() > 0) {
            for (PushMessage four : tabItems) {
                if (!AccountManager.isLoggedIn( ) && four.eventType.equals("obbetor://50") ||
                        four.eventType.equals("obbetor://12")) {
                } else {
                    visibleTabs.add(four);
                }
            }
        }
        return visibleTabs;
    }
}
