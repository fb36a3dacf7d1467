/*
 * Wraps the client business extension config, marked isArray, whose items land in one list of
 * bottom menu entries keyed busi_items.
 */
package cn.obbetor.android.client.config.model;

import cn.obbetor.android.client.config2.AppConfigManager;
import cn.obbetor.android.client.module.order.data.MenuBottomItem;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@AppConfigManager.ConfigClass(value = "client.business.extension", isArray = true)
public class BusinessExtension {
    @SerializedName("busi_items")
    @AppConfigManager.ConfigField
    public List<MenuBottomItem> busiItems;
}
