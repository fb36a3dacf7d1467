package cn.obbetor.android.client.config;

/**
 * 功能开关链接地址
 */
public enum SwitchLink {
    /** 自动支付 */
    AutoPay("switch://auto_pay");

    private String url;

    private SwitchLink(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
