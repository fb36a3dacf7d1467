/*
 * Holds the push flag as the raw string sent under the key pushFlag, the same text
 * FlagType.PushFlag returns.
 */
package cn.obbetor.android.client.module.account.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PushSetting implements Serializable {
    @SerializedName("pushFlag")
    public String pushFlag;
}
