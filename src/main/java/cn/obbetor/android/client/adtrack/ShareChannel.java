/*
 * Gives each of three share channels a fixed string code read through getCode, with no lookup from
 * code back to channel.
 */
package cn.obbetor.android.client.adtrack;

/**
 * 分享的渠道
 */
public enum  ShareChannel {
    WXFriend("wx_01"),

    WXFriendGroup("wx_02"),

    SinaWeibo("weibo");

    private String code;

    private ShareChannel(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
