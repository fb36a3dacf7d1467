/*
 * Gson-mapped banner with a title, icon, background icon and display interval; the three strings
 * default to empty, which holds whenever the JSON leaves those keys out, and OrderFee2 inherits
 * all of these fields.
 */
package cn.obbetor.android.client.map;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ActivityBanner implements Serializable {

    private static final long SERIAL_VERSION_UID = -20200722111302L;

    @SerializedName("title")
    public String title = "";

    public void setTitle(String title){
        this.title = title;
    }

    @SerializedName("icon")
    public String icon = "";

    @SerializedName("background_icon")
    public String backgroundIcon = "";
   
    @SerializedName("interval")
    public int interval;

    public String getIcon() {
        return icon;
    }

    public int getInterval() {
        return interval;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null)
            return false;
        // 比较内存地址，减少不必要的比较
        ActivityBanner b = (ActivityBanner) o;
        if (this == o) {
            return true;
        }

        // 内容是否相等
        return (title == b.title && icon == b.icon && backgroundIcon == b.backgroundIcon && interval == b.interval)
                || ((title.equals(b.title) && icon.equals(b.icon) && backgroundIcon.equals(b.backgroundIcon) &&
                interval == b.interval));
    }

    public String getBackgroundIcon() {
        return backgroundIcon;
    }
}
