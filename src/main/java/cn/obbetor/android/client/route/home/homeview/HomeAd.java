/*
 * Gson model for a home-screen ad with a display window given in epoch seconds. isActive tests
 * only that window. isClickable also requires that the last click, stored per id in
 * HOME_AD_CLICK_PREFS through recordClick and read through getLastClick, is more than getDays()
 * days old.
 */
package cn.obbetor.android.client.route.home.homeview;

import cn.obbetor.android.client.config.AppConstants;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HomeAd implements Serializable, Cloneable {
    public static final String CLICK_TIP_KEY = "home_ad_click_tip";
    public static final String CLICK_BTN_KEY = "home_ad_click_btn";
    public static final String DISCOVERY_CLICK_BTN_KEY = "home_discovery_click_btn";

    @SerializedName("id")
    public String id;
    @SerializedName("title")
    public String title;
    @SerializedName("content")
    public List<String> content;
    @SerializedName("img")
    public String img;

    @SerializedName("img1")
    public String img1;

    // 创建的时间戳
    @SerializedName("create_timestamp")
    public long createTimestamp;

    @SerializedName("start_timestamp")
    public long startTimestamp;
    @SerializedName("end_timestamp")
    public long endTimestamp;
    @SerializedName("days")
    public int days;
    @SerializedName("event_type")
    public String eventType;
    @SerializedName("href")
    public String href;
    @SerializedName("link")
    public String link;

    /**
     * True once any click has been recorded for id, because an unrecorded id reads as 0.
     */
    public static boolean contains(String id) {
        return getLastClick(id) > 0;
    }

    /**
     * With the default of 5 days, the gap must exceed 432000 seconds. An ad never clicked has
     * lastClick 0, so inside the window it passes whenever now is over 432000.
     */
    public boolean isClickable() {
        long now = System.currentTimeMillis() / 1000;
        long lastClick = getLastClick(id);

        return now >= startTimestamp && now < endTimestamp && now - lastClick > getDays() * 24 * 60 * 60;
    }

    /**
     * Writes 5 back into the field when days is zero or negative.
     */
    public int getDays() {
        if ( days <= 0 ) {
            days = 5;
        }

        return days;
    }

    /**
     * Returns a uniformly random entry, or "" for a null or empty list. With 3 entries, a random
     * value of 0.999 gives index (int) 2.997 = 2; Math.random() is below 1, so the index stays
     * below size.
     */
    public String pickContent() {
        if ( content == null || content.size() <= 0 ) {
            return "";
        }

        double size = content.size();
        return content.get((int) (size * Math.random()));
    }

    /**
     * Gives the clone its own content list, so changing one ad's list leaves the other alone. A
     * null content becomes an empty list in the clone.
     */
    @Override
    protected Object clone() {
        try {
            HomeAd ad = (HomeAd) super.clone();
            ad.content = new ArrayList<String>();
            if ( content != null ) {
                ad.content.addAll(content);
            }
            return ad;
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * The window includes startTimestamp and excludes endTimestamp; both are compared with the
     * current time in seconds.
     */
    public boolean isActive() {
        long now = System.currentTimeMillis() / 1000;

        return now >= startTimestamp && now < endTimestamp;
    }

    /**
     * Stores the current time in seconds under id. The lastClick argument plays no part in what is
     * stored.
     */
    public static void recordClick(String id, String lastClick) {
        long click = System.currentTimeMillis() / 1000;
        AppConstants.HOME_AD_CLICK_PREFS.edit().putLong(id, click).commit();
    }

    /**
     * Returns 0 when no click was ever recorded for id.
     */
    public static long getLastClick(String id) {
        return AppConstants.HOME_AD_CLICK_PREFS.getLong(id, 0);
    }
}
