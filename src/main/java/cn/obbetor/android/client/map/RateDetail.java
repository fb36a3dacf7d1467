/*
 * Gson-mapped rating value with its list of HomeBlock options.
 */
package cn.obbetor.android.client.map;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RateDetail {

    @SerializedName("rate")
    public int rate; // 评分

    @SerializedName("item")
    public List<HomeBlock> items; // 评分选项
}
