/*
 * Adds one float balance, read from the JSON key balance, to ApiResponse's fields.
 */
package cn.obbetor.android.client.module.account.data;

import com.google.gson.annotations.SerializedName;

import cn.obbetor.android.client.netstate.ApiResponse;

public class AccountBalance  extends ApiResponse {
    @SerializedName("balance")
    public float balance;
}
