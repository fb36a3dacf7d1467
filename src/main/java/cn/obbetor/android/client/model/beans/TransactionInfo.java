/*
 * Serializable record of one account transaction, with each field mapped by Gson from a snake_case
 * JSON key. Amount and balance are Strings, so any arithmetic on them needs parsing by the caller.
 */
package cn.obbetor.android.client.model.beans;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TransactionInfo implements Serializable {

    @SerializedName("id")
    public String             id;

    @SerializedName("user_id")
    public String             userId;

    @SerializedName("source")
    public String             source;           // 交易类型

    @SerializedName("operator")
    public String             operator;

    @SerializedName("trans_card")
    public String             transCard;        // 卡

    @SerializedName("amount")
    public String             amount;           // 交易金额

    @SerializedName("remark")
    public String             remark;

    @SerializedName("trans_order_id")
    public String             transOrderId;

    @SerializedName("trans_type")
    public String             transType;

    @SerializedName("create_time")
    public String             createTime;

    @SerializedName("balance")
    public String             balance;          //交易后的余额

    /**
     * The only numeric field; it stays 0 when the ecoins key is absent.
     */
    @SerializedName("ecoins")
    public int                ecoins;

    @SerializedName("description")
    public String             description;

   
}
