/*
 * Holds a map from string keys to lists of code-and-detail pairs, read by Gson from the JSON key
 * remarks.
 */
package cn.obbetor.android.client.config.model;

import cn.obbetor.android.client.config2.AppConfigManager;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.List;

@AppConfigManager.ConfigClass(value = "driver.remarks")
public class DriverRemarks {
    @SerializedName("remarks")
    public HashMap<String, List<ApiError>> remarks;
}
