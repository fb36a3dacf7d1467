/*
 * Extends BaseResponse with a single status string read from the status key.
 */
package cn.obbetor.android.client.api.model;

import cn.obbetor.android.client.api.net.BaseResponse;

import com.google.gson.annotations.SerializedName;

public class StatusResponse extends BaseResponse {


    @SerializedName("status") public String status;
}
