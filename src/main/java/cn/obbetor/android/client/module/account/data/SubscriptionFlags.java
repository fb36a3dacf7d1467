/*
 * Holds the two strings that UserAccount reads from pay_type_sub_title, kept as raw text with no
 * parsing.
 */
package cn.obbetor.android.client.module.account.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SubscriptionFlags implements Serializable {
    @SerializedName("sub_vip")
    public String subVip;

    @SerializedName("sub_passenger")
    public String subPassenger;
}
