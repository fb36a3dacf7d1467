/*
 * Extra data read by Gson: an integer level, a tip list, a fee and estimate id kept as strings, an
 * app version and a string-to-string map of app parameters.
 */
package cn.obbetor.android.client.model.beans;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

/**
 * 说明: 额外信息
 */
public class Extra implements Serializable {

    /**
     * 异常状态码
     */
    @SerializedName("level")
    public int level;

    /**
     * tips列表
     */
    @SerializedName("tips")
    public List<Tip> tipList;

    @SerializedName("fee")
    public String fee;
    @SerializedName("estimate_id")
    public String estimateId;
    @SerializedName("app_ver")
    public String appVer;
    @SerializedName("app_params")
    public HashMap<String, String> appParams;

}
