/*
 * BaseResponse subclass whose data array Gson reads into a list of CouponResponse.
 */
package cn.obbetor.android.client.model.net;

import cn.obbetor.android.client.api.net.BaseResponse;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class CouponListResponse extends BaseResponse implements Serializable {

    @SerializedName("data")
    public List<CouponResponse> couponList;

}
