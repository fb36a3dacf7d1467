/*
 * Holds a signature string and a timeout number read by Gson, exposed through plain getters;
 * timeout is 0 when its key is absent.
 */
package cn.obbetor.android.client.module.account.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserSignature implements Serializable {
    @SerializedName("userSig")
    public String userSig;
    @SerializedName("timeout")
    public long timeout;

    public long getTimeout() {
        return timeout;
    }

    public String getUserSig() {
        return userSig;
    }
}
