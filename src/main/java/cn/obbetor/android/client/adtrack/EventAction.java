/*
 * Named event actions, each carrying a lowercase string value that getValue returns.
 */
package cn.obbetor.android.client.adtrack;

/**
 * 事件类型定义
 */
public enum EventAction {
    Show("show"), // 展示类型
    Webpage("webpage"), // 网页呼出
    Share("share"),
    Message("message"),
    Click("click"), // 点击类型
    Get("get"), // 领取类型
    ;

    private String value;

    EventAction(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
    
    /**
     * Maps a value back to its constant by exact, case-sensitive match. "Show" or a null value
     * gives null, because only the lowercase strings match.
     */
    public static EventAction fromValue(String value) {
        if (Show.value.equals(value)) {
            return Show;
        } else if (Webpage.value.equals(value)) {
            return Webpage;
        } else if (Share.value.equals(value)) {
            return Share;
        } else if (Message.value.equals(value)) {
            return Message;
        } else if (Click.value.equals(value)) {
            return Click;
        } else if (Get.value.equals(value)) {
            return Get;
        } else {
            return null;
        }
    }
}
