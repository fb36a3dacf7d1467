/*
 * A Gson-mapped response that extends BaseResponse and adds a "data" JSON array, read into a list
 * of PoiResult2.
 */
package cn.obbetor.android.client.location.model;

import cn.obbetor.android.client.api.net.BaseResponse;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class PoiListResponse extends BaseResponse implements Serializable {

    private static final long serialVersionUID = -6443586410721363870L;

    @SerializedName("data")
    public List<PoiResult2> data;
}
