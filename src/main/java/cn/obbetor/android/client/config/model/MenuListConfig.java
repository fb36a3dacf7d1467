/*
 * Binds the client menu list config, marked isArray, to a list of MenuItem entries under
 * menu_items.
 */
package cn.obbetor.android.client.config.model;

import cn.obbetor.android.client.config2.AppConfigManager;
import cn.obbetor.android.client.model.beans.MenuItem;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@AppConfigManager.ConfigClass(value = "client.menulist", isArray = true)
public class MenuListConfig {
    @SerializedName("menu_items")
    @AppConfigManager.ConfigField
    public List<MenuItem> menuItems;
}
