/*
 * Push message model parsed from JSON. The constructor also lets code build one from an id, title
 * and event type.
 */
package cn.obbetor.android.client.route.home.homeview;

import cn.obbetor.android.client.model.beans.homeViews.UiView;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PushMessage implements Serializable {
    @SerializedName("id")
    public int id;

    @SerializedName("alert")
    public String alert;

    @SerializedName("event_type")
    public String eventType;

    @SerializedName("ui_views")
    public UiView uiViews;

    @SerializedName("title")
    public String title;

    @SerializedName("channel")
    public String channel;

    @SerializedName("source")
    public String source;

    @SerializedName("business_id")
    public String businessId;

    /**
     * Sets only these three fields. alert, uiViews, channel, source and businessId stay null until
     * assigned.
     */
    public PushMessage(int id, String title, String eventType) {
        this.id = id;
        this.title = title;
        this.eventType = eventType;
    }
}
