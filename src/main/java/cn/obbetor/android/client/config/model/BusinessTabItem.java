/*
 * Describes one business tab: id, title, event type, its promo entries and an int alert value, all
 * mapped by Gson.
 */
package cn.obbetor.android.client.config.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class BusinessTabItem implements Serializable {

    @SerializedName("id")
    public int id;
    @SerializedName("title")
    public String title;
    @SerializedName("event_type")
    public String eventType;
    @SerializedName("config_data")
    public List<PromoEntry> configData;
    @SerializedName("alert")
    public int alert;
}
