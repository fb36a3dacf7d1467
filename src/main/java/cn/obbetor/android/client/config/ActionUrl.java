/*
 * Fixed action URLs: each enum constant holds one string, and getUrl returns it unchanged.
 */
package cn.obbetor.android.client.config;

/**
 * 统一 的url链接最后跳转动作
 */
public enum ActionUrl {
    Close("action://close"),
    Exit("action://exit"),
    NoPop("action://nopop")
    ;

    ActionUrl(String url) {
        this.url = url;
    }

    private String url;

    public String getUrl() {
        return url;
    }
}
