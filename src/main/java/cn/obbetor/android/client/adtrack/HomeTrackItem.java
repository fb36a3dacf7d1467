/*
 * Home-screen items, each with a fixed lowercase string value that getValue returns.
 */
package cn.obbetor.android.client.adtrack;

/**
 * 曝光事件定义
 */
public enum HomeTrackItem {
    HomeLocation("home_location"), // 当前位置
    HomeOrderNum("home_order_nume"), // 进行中订单
    HomePics("home_pics"), // 首页图片
    HomeMenuMore("home_menu_more") // 更多
    ;

    private String value;

    HomeTrackItem(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
