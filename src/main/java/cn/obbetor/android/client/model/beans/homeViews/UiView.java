/*
 * Gson holder for two ViewItem lists, read from the JSON keys submit and sure_submit; a list is
 * null when its key is absent.
 */
package cn.obbetor.android.client.model.beans.homeViews;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 存放所有UI更新的数据
 */
public class UiView implements Serializable{

    @SerializedName("submit")
    public List<ViewItem> submit;
    @SerializedName("sure_submit")
    public List<ViewItem> sureSubmit;

}
