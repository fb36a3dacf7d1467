/*
 * Holds one banner entry as Gson maps it from JSON keys such as update_time, spacing and href,
 * with read-only getters and a constructor that copies another instance field by field.
 */
package cn.obbetor.android.client.api.model;

import com.google.gson.annotations.SerializedName;

public class BannerInfo implements  Cloneable{

    /**
     * Copies all eight fields from info through its getters, so the two objects share the same
     * string references. A null info throws NullPointerException. This is the only constructor the
     * class declares.
     */
    public BannerInfo(BannerInfo info) {
        this.updateTime = info.getUpdateTime();
        this.startTime = info.getStartTime();
        this.endTime = info.getEndTime();
        this.spacing = info.getSpacing();
        this.id = info.getId();
        this.name = info.getName();
        this.img = info.getImg();
        this.href = info.getHref();
    }

    @SerializedName("update_time") public long updateTime;
    @SerializedName("start_time") public long startTime;
    @SerializedName("end_time") public long endTime;
    @SerializedName("spacing") public int spacing;
    @SerializedName("id") public String id;
    @SerializedName("name") public String name;
    @SerializedName("img") public String img;
    @SerializedName("href") public String href;

    public long getEndTime() {
        return endTime;
    }

    public String getHref() {
        return href;
    }

    public String getId() {
        return id;
    }

    public String getImg() {
        return img;
    }

    public String getName() {
        return name;
    }

    public int getSpacing() {
        return spacing;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }
}
