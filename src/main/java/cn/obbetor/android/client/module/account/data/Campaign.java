/*
 * Describes a time-limited campaign with a title, an explanation link and a list of reward items,
 * each holding an image, an amount string and a description; isInEffect decides from the start and
 * end times whether it applies now.
 */
package cn.obbetor.android.client.module.account.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Campaign implements Serializable {
    @SerializedName("id")
    public String id;
    @SerializedName("title")
    public String title;
    @SerializedName("explain_url")
    public String explainUrl;
    @SerializedName("start_time")
    public long startTime;
    @SerializedName("end_time")
    public long endTime;
    @SerializedName("items")
    public List<CampaignItem> items;

    public Campaign(String id, String title, String explainUrl, long startTime, long endTime, List<CampaignItem> items) {
        this.id = id;
        this.title = title;
        this.explainUrl = explainUrl;
        this.startTime = startTime;
        this.endTime = endTime;
        this.items = items;
    }

    public static class CampaignItem implements Serializable {
        @SerializedName("img")
        public String image;
        @SerializedName("money")
        public String money;
        @SerializedName("desc")
        public String description;

        public CampaignItem(String image, String money, String description) {
            this.image = image;
            this.money = money;
            this.description = description;
        }
    }

    /**
     * Compares against the current time in seconds, so startTime and endTime are read as epoch
     * seconds, and the window includes its start but not its end: with start 100 and end 200, now
     * 100 is in effect and now 200 is not. Both bounds zero or negative means always in effect;
     * with only startTime set and endTime 0, now < 0 fails and the campaign is never in effect.
     */
    public boolean isInEffect() {
        if (startTime <= 0 && endTime <= 0) {
            return true;
        }

        long now = System.currentTimeMillis() / 1000;

        return this.startTime <= now && now < endTime;
    }
}
