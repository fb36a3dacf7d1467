/*
 * Gson model holding two Notice objects, read from the popup and redirect keys.
 */
package cn.obbetor.android.client.api.model;

import cn.obbetor.android.client.model.beans.Notice;

import com.google.gson.annotations.SerializedName;

public class NoticeGroup {

    /** 派单弹框 */
    @SerializedName("popup")
    public Notice popup;

    /** 司机详情 */
    @SerializedName("redirect")
    public Notice redirect;
}
