/*
 * Serializable description of one UI element, filled by Gson from snake_case JSON keys. It carries
 * placement data (level, sort, width scaling), display content (text, hint, desc, icon) and an
 * event action with a url. status tells whether the item is a blank placeholder, active or
 * inactive.
 */
package cn.obbetor.android.client.model.beans.homeViews;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 订单通知视图数据模型
 */
public class ViewItem implements Serializable {

    @SerializedName("level")
    public int level; //层级,数字越大层级越高
    @SerializedName("view_id")
    public String viewId;
    @SerializedName( "sort")
    public int sort;
    @SerializedName("status")
    public int status;// 状态，0 空白占位，1 生效，2 失效
    @SerializedName("icon")
    public String icon;
    @SerializedName("width_scaling")
    public int widthScaling;//图片占主区的宽度比例
    @SerializedName("type")
    public String type;// 展示页的分类
    @SerializedName("text")
    public String text;
    @SerializedName("hint")
    public String hint;//	主要内容说明。可以没有。
    @SerializedName("desc")
    public String desc;//	次要内容说明。可以没有。
    @SerializedName("event_action")
    public String eventAction;// 点击后触发的动作 call_api：调用对应api call_web：打开对应url local_url：调用本地对应的页面
    @SerializedName("url")
    public String url;
    @SerializedName("node_type")
    public String nodeType; //节点类型界面
    /**
     * Kept as a raw String; any structure inside it must be parsed by the caller.
     */
    @SerializedName("expand_info")
    public String expandInfo; //扩展信息
    @SerializedName("create_time")
    public String createTime;
}
