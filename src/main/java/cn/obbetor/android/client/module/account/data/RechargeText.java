/*
 * Carries the two account labels that UserAccount shows, with fixed Chinese defaults used when
 * either is empty.
 */
package cn.obbetor.android.client.module.account.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RechargeText implements Serializable {
    @SerializedName("text_me")
    public String textMe;

    @SerializedName("text_vip")
    public String textVip;
}
