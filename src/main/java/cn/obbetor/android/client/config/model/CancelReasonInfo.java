/*
 * Gives cancel-reason configs their shared shape: a description and reasons listed as ApiError
 * entries.
 */
package cn.obbetor.android.client.config.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CancelReasonInfo {
    @SerializedName("desc")
    public String desc;
    @SerializedName("cancel_reasons")
    public List<ApiError> cancelReasons;
}
