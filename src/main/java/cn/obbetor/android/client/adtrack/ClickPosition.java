/*
 * Places in the app where ad or click events happen, each with a numeric string code.
 * reportAdEvent sends that code as the event type, and the lowercased enum name starts its
 * statistics key.
 */
package cn.obbetor.android.client.adtrack;

/**
 * 点击事件定义
 */
public enum ClickPosition {
    C_LAUNCHER("50001"), // 启动
    C_HOME_ICON("50003"), // 首页图标
    C_HOMENAV_BOTTOM("50004"), // 首页底部导航
    C_MENULEFT_BOTTOM("50005"), // 左侧菜单底部
    C_MENULEFT_MIDDLE("50006"), // 左侧菜单中部
    C_ORDERPROCESS_UP("50007"), // 下单流程上部
    C_ORDERPROCESS_BOTTOM("50008"), // 下单流程下部
    C_HOME_ADS1("50011"), // 首页广告位一
    C_HOME_ADS2("50012"), // 首页广告位二
    C_HOME_ADS3("50013"), // 首页广告位三
    C_HOME_ADS4("50014"), // 首页广告位四
    C_HOME_ADS5("50015"), // 首页广告位五
    C_POP_WINDOW("50016"), // 弹窗
    C_HOME_ADS("50017"), // 首页广告

    ;

    private String value;

    ClickPosition(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * Scans every constant in order and returns null when nothing matches, including when the
     * value is null.
     */
    public static ClickPosition fromValue(String value) {
        ClickPosition[] items = ClickPosition.values();
        for (ClickPosition item : items) {
            if (item.getValue().equals(value)) {
                return item;
            }
        }
        return null;
    }
}
