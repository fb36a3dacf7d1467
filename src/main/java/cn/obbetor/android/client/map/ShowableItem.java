/*
 * IconLink subclass that adds an is_show visibility flag.
 */
package cn.obbetor.android.client.map;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

public class ShowableItem extends IconLink {

    @SerializedName("is_show")
    public boolean show;

    /**
     * A non-null argument is equal only with the same show flag and equal url, icon and title
     * strings; a null argument is handed to IconLink.equals.
     */
    @Override
    public boolean equals(@Nullable Object obj) {
        if (obj != null) {
            ShowableItem item = (ShowableItem) obj;
            return item.show == this.show && item.url.equals(this.url) && item.icon.equals(this.icon) && item.title.equals(this.title);
        } else {
            return super.equals(obj);
        }
    }
}
