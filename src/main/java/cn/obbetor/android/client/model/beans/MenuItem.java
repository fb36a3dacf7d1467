package cn.obbetor.android.client.model.beans;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Bottom navigation item, read from JSON or built locally.
 */
public class MenuItem implements Serializable {

    @SerializedName("type")//跳转类型
    public String type;

    @SerializedName("name")//标题
    public String name;

    @SerializedName("index")//导航索引
    public int index;

    @SerializedName("tip")//角标
    public String tip;

    @SerializedName("icon")//图标url
    public String icon;

    @SerializedName("url")//h5地址或支持的协议地址
    public String url;

    /**
     * Set only by the resource constructor; otherwise 0.
     */
    public int iconRes;//项目里的资源第一次显示时用并且设为固定值

    /**
     * Never set here, so it starts false.
     */
    public boolean redTag;//底部导航红点标记


    /**
     * 底部菜单项的构造方法
     *
     * @param type  跳转类型
     * @param name  标题
     * @param index 导航索引
     * @param tip   角标
     * @param icon  图标url
     * @param url   h5地址或支持的协议地址
     */
    public MenuItem(String type, String name, int index, String tip, String icon, String url) {
        // URL-icon constructor; iconRes stays 0.
        this.type = type;
        this.name = name;
        this.index = index;
        this.tip = tip;
        this.icon = icon;
        this.url = url;
    }

    /**
     * Local-resource constructor; icon stays null.
     */
    public MenuItem(String type, String name, int index, String tip, int iconRes, String url) {
        this.type = type;
        this.name = name;
        this.index = index;
        this.tip = tip;
        this.iconRes = iconRes;
        this.url = url;
    }
}
