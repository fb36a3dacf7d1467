/*
 * Serializable Gson model for invoice request details: title, address, telephone, contact, amount
 * and minimum amount, each mapped from its JSON key.
 */
package cn.obbetor.android.client.module.invoice;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class InvoiceInfo implements Serializable {
    @SerializedName("title")
    public String title;

    @SerializedName("address")
    public String address;

    @SerializedName("telephone")
    public String telephone;

    @SerializedName("contact")
    public String contact;

    @SerializedName("amount")
    public int amount;

    @SerializedName("minamount")
    public int minAmount;

    private static final long serialVersionUID = -6444616467351021436L;

}
