/*
 * IconLink subclass that adds a priority, a list position and a free-form extra JSON object, and
 * defines equality over the shared link fields, priority and extra.
 */
package cn.obbetor.android.client.map;

import androidx.annotation.Nullable;

import java.util.Objects;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

public class ServiceExtraItem extends IconLink {
    /**
     * Takes part in equals, unlike position.
     */
    public int priority;

    public int position;

    @SerializedName("extra")
    public JsonObject extra;

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    /**
     * extra counts as equal when both are the same reference, including both null, or when their
     * JSON text matches; url, icon, title and priority must match as well, while position is
     * ignored. Example: items that differ only in position 0 and 3 are equal, but extras {"a":1}
     * and {"a":2} make them differ.
     */
    @Override
    public boolean equals(@Nullable Object obj) {
        boolean equal = false;
        if (obj != null) {
            ServiceExtraItem item = (ServiceExtraItem) obj;

            boolean extraEqual = false;

            if (this.extra == item.extra) {
                extraEqual = true;
            } else if (this.extra != null &&
                    item.extra != null &&
                    this.extra.toString().equals(item.extra.toString())) {
                extraEqual = true;
            }

            // Null url, icon or title values are compared as null, like extra.
            if (Objects.equals(this.url, item.url) &&
                    Objects.equals(this.icon, item.icon) &&
                    Objects.equals(this.title, item.title) &&
                    this.priority == item.priority && extraEqual) {
                equal = true;
            }
        }

        return equal;
    }
}
