/*
 * Carries a scene code, a business type, an order id that starts as "" and a free-form JSON option
 * object.
 */
package cn.obbetor.android.client.api.model;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

public class NotifyParams {

    @SerializedName("scene")
    public int sceneType;

    @SerializedName("type")
    public int bizType;

    @SerializedName("orderId")
    public String orderId = "";

    @SerializedName("option")
    public JsonObject data;
}
