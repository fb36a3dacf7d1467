/*
 * Config entry read by Gson, holding a level text, a driver-selection flag and that flag's
 * message.
 */
package cn.obbetor.android.client.config.model;

import cn.obbetor.android.client.config2.AppConfigManager;

import com.google.gson.annotations.SerializedName;

@AppConfigManager.ConfigClass("customer_privileges")
public class CustomerPrivileges {
    @SerializedName("level_process_text")
    public String levelProcessText;

    /**
     * Returns true only when selectingDriver is exactly 1; 0, 2 or a missing key all give false.
     */
    public boolean isSelectingDriver() {
        return selectingDriver == 1;
    }

    @SerializedName("selecting_driver")
    public int selectingDriver;

    @SerializedName("selecting_driver_message")
    public String selectingDriverMessage;

}
