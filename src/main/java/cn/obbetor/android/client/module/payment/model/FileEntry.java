/*
 * Gson-mapped pair of an id and a path, serialized under the JSON keys id and path.
 */
package cn.obbetor.android.client.module.payment.model;

import com.google.gson.annotations.SerializedName;

public class FileEntry{

    @SerializedName("id")
    public String id;

    @SerializedName("path")
    public String path;

    public FileEntry(String id, String path) {
        this.id = id;
        this.path = path;
    }


}
