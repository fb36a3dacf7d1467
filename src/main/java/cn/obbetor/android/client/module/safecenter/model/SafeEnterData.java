package cn.obbetor.android.client.module.safecenter.model;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * The collection fields start non-null; a JSON null for a key still replaces them, and equals
 * compares them in a null-safe way.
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
     * in order.
     */
    @Override
    public boolean equals(@Nullable Object obj) {
        if (obj == null) {
            return false;
        }
        // The cast is unchecked, so passing a non-SafeEnterData throws ClassCastException instead
        // of returning false.
        SafeEnterData other = (SafeEnterData) obj;

        // List equality compares sizes, then the elements in order, so the same items in a
        // different order are treated as not equal.
        if (policeStatus != other.policeStatus || duration != other.duration || !Objects.equals(icon, other.icon)
                || !Objects.equals(adList, other.adList)
                || !Objects.equals(recommendList, other.recommendList)
                || !Objects.equals(policeList, other.policeList)) {
            return false;
        }

        return true;
    }
}
