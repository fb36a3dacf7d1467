/*
 * Gson-mapped notice with a title, description, a list of FavourableItem offers and a
 * RememberMeConfig setting, each read from its own key.
 */
package cn.obbetor.android.client.map;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class OrderNoticeInfo implements Serializable {
    @SerializedName("title")
    public String title;
    
    @SerializedName("desc")
    public String desc;
    
    @SerializedName("item_list")
    public List<FavourableItem> itemList;
    
    @SerializedName("remember")
    public RememberMeConfig remember;
}
