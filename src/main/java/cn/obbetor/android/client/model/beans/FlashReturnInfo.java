package cn.obbetor.android.client.model.beans;

import cn.obbetor.android.client.api.net.BaseResponse;

import com.google.gson.annotations.SerializedName;

/**
 * 接口返回参数
 */
public class FlashReturnInfo extends BaseResponse {

    /**
     * 秒返后返回的token
     */
    @SerializedName("token")
    public String token;

    /**
     * 登录后的手机号码
     */
    @SerializedName("phone")
    public String phone;

    /**
     * true：用户注册 false：用户登录
     */
    @SerializedName("isNew")
    public boolean isNew;

}
