/*
 * Adds four tier numbers to BaseResponse's fields, read by Gson from JSON keys that are Chinese
 * tier labels; a missing key leaves its field 0.
 */
package cn.obbetor.android.client.module.account.data;

import com.google.gson.annotations.SerializedName;

import cn.obbetor.android.client.api.net.BaseResponse;

public class LevelRules extends BaseResponse {

    @SerializedName("白金")
    public int platinum;

    @SerializedName("黄金")
    public int gold;

    @SerializedName("白银")
    public int silver;

    @SerializedName("普通")
    public int normal;
}
