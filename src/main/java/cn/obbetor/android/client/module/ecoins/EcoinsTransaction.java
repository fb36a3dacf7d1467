/*
 * Gson-mapped record of one ecoins transaction: a signed whole amount, a description and a
 * creation time string, as read by EcoinsAdapter.
 */
package cn.obbetor.android.client.module.ecoins;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class EcoinsTransaction implements Serializable {

    @SerializedName("money")
    public int money;

    @SerializedName("description")
    public String description;

    @SerializedName("create_time")
    public String createTime;

}
