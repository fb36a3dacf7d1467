/*
 * Gson reads the enclosure key into another PriceFence, so the nesting depth follows the JSON.
 */
package cn.obbetor.android.client.model.beans.fenceModel;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 接单费的价格围栏
 */
public class PriceFence implements Serializable {

    @SerializedName("enclosure")
    public PriceFence enclosure;

}
