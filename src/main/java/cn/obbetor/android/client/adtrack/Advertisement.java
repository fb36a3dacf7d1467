/*
 * Describes one ad parsed from JSON through the @SerializedName keys. Its getters turn null
 * strings into empty ones and a zero duration into 5. Start, end and update times are compared
 * with the current time in seconds, and an end time of 0 means the ad never expires. The cached
 * image is found by a file name built from the id, the update time and the last path segment of
 * the image URL.
 */
package cn.obbetor.android.client.adtrack;

import android.text.TextUtils;

import cn.obbetor.android.client.config.AppConstants;

import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.io.Serializable;

/**
 * 广告实体
 */
 public class Advertisement implements Serializable, Cloneable {
    @SerializedName("id")
     public String adId;

    @SerializedName("image_url")
     public String imageUrl;

    @SerializedName("duration")
     public int duration;

    @SerializedName("start_time")
     public long startTime;

    @SerializedName("end_time")
     public long endTime;

    @SerializedName("update_time")
     public long updateTime;

    //调用deep link地址
    @SerializedName("deeplink_url")
     public String deeplinkUrl;

    @SerializedName("h5_url")
     public String h5Url;

    //h5外链地址
    @SerializedName("url")
     public String url;

    /**
     * 广告标题
     */
    @SerializedName("title")
    public String title;

    @SerializedName("ad_position")
    public String adPosition;

    /**
     * 广告类型
     */
    @SerializedName("ad_type")
    public String adType;

    @SerializedName("source")
    public String source;

    //点击上报地址
    @SerializedName("click_urls")
    public String[] clickUrls;

    //曝光上报地址
    @SerializedName("show_urls")
    public String[] showUrls;

    @SerializedName("sub_position")
    public int subPosition;

    /**
     * The show factories set adType "1" and the click factories set "5", each with its source tag.
     * Every other field stays at its default.
     */
    public static Advertisement createEdjShowAd() {
        Advertisement ad = new Advertisement();
        ad.adType = "1";
        ad.source = AdSource.sourceEdj;
        return ad;
    }

    public static Advertisement createEdjClickAd() {
        Advertisement ad = new Advertisement();
        ad.adType = "5";
        ad.source = AdSource.sourceEdj;
        return ad;
    }

    public static Advertisement createJikeShowAd() {
        Advertisement ad = new Advertisement();
        ad.adType = "1";
        ad.source = AdSource.sourceJike;
        return ad;
    }

    public static Advertisement createJikeClickAd() {
        Advertisement ad = new Advertisement();
        ad.adType = "5";
        ad.source = AdSource.sourceJike;
        return ad;
    }

    public void setAdPosition(String adPosition) {
        this.adPosition = adPosition;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public Advertisement() {

    }

    /**
     * A file counts as cached only when it is a regular file longer than 100 bytes, so an empty or
     * 40-byte download reads as not cached.
     */
    public boolean isCached() {
        File file = getCacheFile();
        return file.exists() && file.isFile() && file.length() > 100;
    }

    /**
     * Makes a shallow copy through Object.clone, so the clickUrls and showUrls arrays are shared
     * with the copy. Because the class implements Cloneable, super.clone does not throw here.
     */
    @Override
    public Object clone() {
        Object o = null;
        try {
            o = super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return o;
    }

     public File getCacheFile() {
        File f = new File(getCacheFileName());
        return f;
    }

     /**
      * Example: adId "12", updateTime 1700 and imageUrl "img/banner.png" give
      * "12_1700_banner.png". With no '/' in the URL, lastIndexOf returns -1 and the whole URL is
      * used; a null adId is formatted as "null".
      */
     public String getCacheFileName() {
        return String.format("%s_%d_%s", adId, updateTime, getImageUrl().substring(getImageUrl().lastIndexOf("/") + 1));
    }

    /**
     * Two ads are equal when id, image URL, raw duration and the start, end and update times all
     * match; url, title and the other fields are ignored. A non-Advertisement argument, or a null
     * adId or imageUrl on this object, throws inside the try and yields false.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        try {
            Advertisement other = (Advertisement) obj;
            if (adId.equals(other.getAdId()) && imageUrl.equals(other.getImageUrl()) &&
                    duration == other.duration && startTime == other.getStartTime() && endTime == other.getEndTime() &&
                    updateTime == other.getUpdateTime()) {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    public String getAdPosition() {
        return adPosition == null ? "" : adPosition;
    }

    public String getAdType() {
        return adType == null ? "" : adType;
    }

    public String[] getClickUrls() {
        return clickUrls;
    }

    public int getClickUrlsCount() {
        return clickUrls == null ? 0 : clickUrls.length;
    }

    public String getDeeplinkUrl() {
        return deeplinkUrl == null ? "" : deeplinkUrl;
    }

    /**
     * A stored 0 means unset and reads as 5; negative values pass through unchanged.
     */
    public int getDuration() {
        return duration == 0 ? 5 : duration;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getH5Url() {
        return h5Url == null ? "" : h5Url;
    }

    public String getAdId() {
        return adId == null ? "" : adId;
    }

    public String getImageUrl() {
        return imageUrl == null ? "" : imageUrl;
    }

    public String[] getShowUrls() {
        return showUrls;
    }

    public int getShowUrlsCount() {
        return showUrls == null ? 0 : showUrls.length;
    }

    public String getSource() {
        return source == null ? "" : source;
    }

    public long getStartTime() {
        return startTime;
    }

    public int getSubPosition() {
        return subPosition;
    }

    public String getTitle() {
        return title == null ? "" : title;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public String getUrl() {
        return url == null ? "" : url;
    }

    @Override
    public String toString() {
        return AppConstants.GSON.toJson(this);
    }

    /**
     * Compares the raw field, so a null adType gives false.
     */
    public boolean isTypeTwo() {
        return "2".equals(adType);
    }

    public boolean isEdjSource() {
        return AdSource.sourceEdj.equalsIgnoreCase(getSource());
    }

    public boolean isValid() {
        if (TextUtils.isEmpty(imageUrl)) {
            return false;
        }
        if (endTime == 0) {//如果endTime==0，则不判断startTime合法性
            return true;
        }
        // Example: startTime 100, endTime 200 and duration 3 are valid at now 150 and invalid at
        // now 200, because the end is exclusive. The raw duration field is checked, so the default
        // of 5 does not apply here.
        long now = System.currentTimeMillis() / 1000;
        return startTime <= now && now < endTime && duration > 0;
    }

    public void setSubPosition(int subPosition) {
        this.subPosition = subPosition;
    }

    public void checkCache() {
        File file = getCacheFile();
    }

    /**
     * Unlike isValid, this ignores startTime, and when endTime is 0 it returns true even if
     * imageUrl is empty.
     */
    public boolean isAvailable() {
        if (endTime == 0) { //endTime==0时视为一直有效
            return true;
        }
        long now = System.currentTimeMillis() / 1000;
        // Once the end time has passed, checkCache runs on a new thread, and the result below does
        // not wait for it.
        if (now > endTime) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    checkCache();
                }
            }).start();
        }
        return now < endTime && !TextUtils.isEmpty(imageUrl) && duration > 0;
    }
}
