/*
 * View actions, each with a numeric string code from "1" to "6" that getValue returns.
 */
package cn.obbetor.android.client.adtrack;

/**
 * 点击行为定义
 */
public enum ViewAction {
    Click("1"), // 单击
    DoubleClick("2"), // 双击
    Open("3"), // 打开
    Close("4"), // 关闭
    Visit("5"), // 访问
    StayTime("6"), // 停留时间
    ;

    private String value;

    ViewAction(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
