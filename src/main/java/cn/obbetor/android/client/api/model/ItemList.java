/*
 * Serializable wrapper around title/description pairs read from the JSON key list.
 */
package cn.obbetor.android.client.api.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ItemList implements Serializable {
    @SerializedName("list")
    public List<TitleDesc> items;

    /**
     * Copies the entries into a new ArrayList; a null argument throws NullPointerException.
     */
    public ItemList(List<TitleDesc> items) {
        if (this.items == null) {
            this.items = new ArrayList<>();
        }
        this.items.clear();
        this.items.addAll(items);
    }
}
