/*
 * Serializable promotion entry read by Gson, whose identity is its id alone. equals and hashCode
 * ignore every other field, so sets and maps treat entries with the same id as one. It can also be
 * built directly from an id, title and event type, or from a submit-order config item.
 */
package cn.obbetor.android.client.config.model;

import cn.obbetor.android.client.model.beans.homeViews.UiView;
import cn.obbetor.android.client.module.order.data.SubmitOrderConfig;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PromoEntry implements Serializable {

    @SerializedName("alert")
    public String alert;

    @SerializedName("business")
    public String business;

    @SerializedName("id")
    public int id;

    @SerializedName("title")
    public String title;

    @SerializedName("picture")
    public String picture;

    @SerializedName("picture1")
    public String picture1;

    @SerializedName("picture2")
    public String picture2;

    @SerializedName("picture3")
    public String picture3;

    @SerializedName("name")
    public String name;

    @SerializedName("action_target")
    public String actionTarget;

    @SerializedName("event_type")
    public String eventType;

    @SerializedName("channel")
    public String channel;

    @SerializedName("source")
    public String source;

    @SerializedName("ui_views")
    public UiView uiViews;

    public PromoEntry(int id, String title, String eventType) {
        this.id = id;
        this.title = title;
        this.eventType = eventType;
    }

    /**
     * Copies the item's source into title and its bookingType into channel; eventType and the
     * remaining fields stay null.
     */
    public PromoEntry(SubmitOrderConfig.SubmitOrderConfigItem orderConfigItem) {
        this.id = orderConfigItem.id;
        this.title = orderConfigItem.source;
        this.channel = orderConfigItem.bookingType;
    }

    /**
     * hashCode is derived from id as well, so two equal entries land in the same bucket of
     * hash-based collections.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (!(o instanceof PromoEntry)) {
            return false;
        }
        // Two entries with id 7 but different titles compare equal, so a HashSet keeps only the
        // first one added.
        return ((PromoEntry) o).id == this.id;

    }

    @Override
    public int hashCode() {
        return id;
    }

}
