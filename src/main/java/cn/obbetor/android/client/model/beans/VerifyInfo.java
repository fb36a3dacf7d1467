/*
 * Serializable reply about a sent verification code, mapped by Gson. channel arrives as a String,
 * so compare it with "1" or "2", not with numbers.
 */
package cn.obbetor.android.client.model.beans;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 动态生成验证码的情况。时间位数等
 */
public class VerifyInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    
    @SerializedName("channel")
    public String channel; // 验证方式 1=语音验证码,2=短信验证码
    @SerializedName("limit")
    public String limit;// 验证码时间
    @SerializedName("sms")
    public String sms;// 返回短信内容
    
    

}
