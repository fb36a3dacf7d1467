package cn.obbetor.android.client.module.safecenter.model;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The collection fields start non-null so that equals can call size() and equals() on them without
 * checks. This holds only if the JSON does not carry an explicit null for a key.
 */
public class SafeEnterData implements Serializable {

    @SerializedName("icon")
    public String icon = "";

    @SerializedName("ad_list")
    public List<SafeItem> adList = new ArrayList<>();

    @SerializedName("recommend_list")
    public List<SafeItem> recommendList = new ArrayList<>();

    @SerializedName("police_list")
    public List<SafeItem> policeList = new ArrayList<>();

    @SerializedName("police_status")
    public boolean policeStatus;

    /**
     * This is a primitive, so it defaults to 0 when absent.
     */
    @SerializedName("duration")
    public int duration;

    /**
     * Two instances compare equal only if the flags, icon, list sizes and every list element match
     * in order. The check ends by deferring to the superclass result.
     */
    @Override
    public boolean equals(@Nullable Object obj) {
        if (obj == null) {
            return false;
        }
        // The cast is unchecked, so passing a non-SafeEnterData throws ClassCastException instead
        // of returning false.
        SafeEnterData other = (SafeEnterData) obj;

        // Scalar fields and sizes are compared first. This lets the element loops below index the
        // other object's lists without going out of bounds.
        if (policeStatus != other.policeStatus || duration != other.duration || !icon.equals(other.icon) || adList.size() != other.adList.size()
                || recommendList.size() != other.recommendList.size()
                || policeList.size() != other.policeList.size()) {
            return false;
        }

        // Order matters here. The same items in a different order are treated as not equal.
        for (int i = 0; i < adList.size(); i++) {
            if (!adList.get(i).equals(other.adList.get(i))) {
                return false;
            }
        }

        for (int i = 0; i < recommendList.size(); i++) {
            if (!recommendList.get(i).equals(other.recommendList.get(i))) {
                return false;
            }
        }

        for (int i = 0; i < policeList.size(); i++) {
            if (!policeList.get(i).equals(other.policeList.get(i))) {
                return false;
            }
        }

        return super.equals(obj);
    }
}
