/*
 * Ad event kinds, each with a numeric string code. reportAdEvent sends the code as the action and
 * puts the lowercased name into the statistics key.
 */
package cn.obbetor.android.client.adtrack;

/**
 * 事件类型定义
 */
public enum ClickEventType {
    Null("0"),
    Click("1"),
    DoubleClick("2"),
    Open("3"),
    Close("4"),
    Show("5"),
    StayTime("6"),
    Success("7"),
    Failed("8"),
    ;

    private String value;

    ClickEventType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
