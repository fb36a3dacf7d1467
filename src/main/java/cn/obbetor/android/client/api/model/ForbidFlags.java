/*
 * Two integer flags read through Gson from the forbidback and forbidclose keys, both starting at
 * 0.
 */
package cn.obbetor.android.client.api.model;

import com.google.gson.annotations.SerializedName;

public class ForbidFlags {

    @SerializedName("forbidback")
    public int forbidBack = 0;

    @SerializedName("forbidclose")
    public int forbidClose = 0;
}
