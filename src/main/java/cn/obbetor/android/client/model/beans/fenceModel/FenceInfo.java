package cn.obbetor.android.client.model.beans.fenceModel;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 接单费围栏数据模型 fence:围栏 {"card_fee":50，"fence":{"enclosure":[ [ {"lat":39.913548,"lng":116.397092},
 * {"lat":39.913638,"lng":116.497092}, {"lat":39.913590,"lng":116.597092} ], [ {"lat":40.0515,"lng":116.267571},
 * {"lat":40.3156,"lng":115.758676}, {"lat":40.6696,"lng":115.999414} ], [ {"lat":41.128,"lng":116.959863},
 * {"lat":40.8614,"lng":117.48275}, {"lat":40.443,"lng":117.182578} ]], "enclosure_name":[ "北京市中心横向", "北京市偏移13度", "北京市偏移26度" ]}}
 */
public class FenceInfo implements Serializable {

    /**
     * Each inner list is one polygon. enclosure_name is matched to it by position, so both lists
     * should have the same length, and a missing key leaves null rather than an empty list.
     */
    @SerializedName("enclosure")
    public List<List<Enclosure>> enclosure;
    @SerializedName("enclosure_name")
    public List<String>          enclosure_name;

}
