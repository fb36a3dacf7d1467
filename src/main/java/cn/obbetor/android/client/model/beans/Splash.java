/*
 * Describes one splash entry: image URL, display duration, start and end strings, event type, tag,
 * link and an MWApi flag mapped by Gson. equals counts two entries as equal when image URL,
 * duration, start and end all match, ignoring event type, tag, href and the flag.
 */
package cn.obbetor.android.client.model.beans;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Splash implements Serializable
{
    private static final int MAX_DURATION = 2;

    public Splash() {
    }

    /**
     * A non-Splash argument makes the cast throw ClassCastException, which returns false.
     */
    @Override
    public boolean equals(Object o)
    {
        if (o == null)
        {
            return false;
        }
        try
        {
            Splash s = (Splash) o;
            // A null url, start_at or end_at only equals another null value.
            if ((splash_image_url == null ? s.getSplashImageUrl() == null : splash_image_url.equals(s.getSplashImageUrl()))
                    && splash_duration == s.getSplashDuration()
                    && (start_at == null ? s.getStartAt() == null : start_at.equals(s.getStartAt()))
                    && (end_at == null ? s.getEndAt() == null : end_at.equals(s.getEndAt())))
            {
                return true;
            }

        }
        catch (ClassCastException e)
        {
            return false;
        }

        return false;
    }

    /**
     * Changing this value makes previously serialized Splash objects fail to deserialize.
     */
    private static final long serialVersionUID = 8797792841366198174L;

    /**
     * 图片地址
     */
    @SerializedName("splash_image_url")
    public String splash_image_url;

    /**
     * 显示时长
     */
    @SerializedName("splash_duration")
    public int splash_duration;

    /**
     * 开始时间
     */
    @SerializedName("start_at")
    public String start_at;

    /**
     * 结束时间
     */
    @SerializedName("end_at")
    public String end_at;

    /**
     * 事件类型
     */
    @SerializedName("event_type")
    public String eventType;

    /**
     * 广告页类型
     */
    @SerializedName("tag")
    public String tag;

    /**
     * 跳转的地址
     */
    @SerializedName("href")
    public String href;

    @SerializedName("enable_MWApi")
    public int enable_MWApi;

    public String getStartAt()
    {
        return start_at;
    }

    public String getEndAt()
    {
        return end_at;
    }

    public String getSplashImageUrl()
    {
        return splash_image_url;
    }

    public int getSplashDuration()
    {
        return splash_duration;
    }

    public String getTag()
    {
        return tag;
    }

    /**
     * Only the value 1 counts as enabled; 0, a missing key or any other number gives false.
     */
    public boolean isEnableMWApi(){
        return enable_MWApi == 1;
    }

}
