/*
 * Carries the remember-me prompt setting: an int flag and the text to show, both read from JSON.
 */
package cn.obbetor.android.client.map;

import com.google.gson.annotations.SerializedName;

/**
 *
 *     记住提醒设置是否显示
 */
public class RememberMeConfig {

    @SerializedName("remember_me")
    public int rememberMe;
    @SerializedName("remember_me_text")
    public String rememberMeText;
}
