/*
 * Describes one payment option, extending BaseResponse; its boxed Integers stay null when a key is
 * missing instead of reading 0.
 */
package cn.obbetor.android.client.config.model;

import cn.obbetor.android.client.api.net.BaseResponse;

import com.google.gson.annotations.SerializedName;

public class PaymentItem extends BaseResponse {
    @SerializedName("type")
    public Integer type;

    @SerializedName("detail")
    public String detail;

    /**
     * Java reserves the word default, so that key maps to defaultValue.
     */
    @SerializedName("default")
    public Integer defaultValue;

    @SerializedName("sort_id")
    public Integer sortId;

    @SerializedName("recommend")
    public String recommend;
}
