/*
 * Gson-mapped page block with an id, type, background and url, plus a nested LevelProgressInfo
 * detail used for progress display.
 */
package cn.obbetor.android.client.map;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BlockInfo implements Serializable {

    @SerializedName("id")
    public String id;

    @SerializedName("block_type")
    public String blockType;

    @SerializedName("background")
    public String background;

    @SerializedName("url")
    public String url;

    @SerializedName("detail")
    public LevelProgressInfo detail;

    /**
     * Has no SerializedName, so Gson fills it only from a JSON key literally named position;
     * otherwise callers set it.
     */
    public int position;

}
