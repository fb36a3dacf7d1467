/*
 * Holds the operations data parsed from JSON: the "ad" array becomes a list of BlockInfo entries
 * and the "loop" object becomes a single RateDetail.
 */
package cn.obbetor.android.client.map;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 运营数据对象，ad广告数据，loop循环图数据
 */
public class AdLoopInfo implements Serializable {

    @SerializedName("ad")
    public List<BlockInfo> ads;

    @SerializedName("loop")
    public RateDetail loop;
}
