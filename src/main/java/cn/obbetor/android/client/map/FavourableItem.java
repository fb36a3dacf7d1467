/*
 * Gson-mapped offer entry with a title, current and original fee as strings, description, image,
 * link, a selection flag and a nested HomeBlock detail.
 */
package cn.obbetor.android.client.map;

import com.google.gson.annotations.SerializedName;

public class FavourableItem {
    @SerializedName("id")
    public String id;
    
    @SerializedName("title")
    public String title;
    
    @SerializedName("fee")
    public String fee;
    
    @SerializedName("origin_fee")
    public String originFee;
    
    @SerializedName("desc")
    public String desc;
    
    @SerializedName("image")
    public String image;
    
    @SerializedName("url")
    public String url;
    
    @SerializedName("select")
    public int selected;
    
    @SerializedName("favourable_detail")
    public HomeBlock favourableDetail;
    
    /**
     * Unannotated and empty by default, so it is filled only from a JSON key named remark or by
     * callers.
     */
    public String remark = "";
}
