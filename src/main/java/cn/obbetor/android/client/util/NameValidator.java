package cn.obbetor.android.client.util;

import android.text.TextUtils;

/**
 * Cleans up urls and texts that come from the server or a push, and checks a verify code.
 */
public class NameValidator {

    /** Turns the HTML entities the server escapes back into their characters. */
    public static String unescape(String text) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        return text.replace("&lt;", "<")
                .replace("&gt;", ">")
                .replace("&quot;", "\"")
                .replace("&#39;", "'")
                .replace("&amp;", "&");
    }

    /** The text without leading and trailing blanks; "" for null. */
    public static String clean(String text) {
        return text == null ? "" : text.trim();
    }

    /** A verify code is 4 to 6 digits. */
    public static boolean isVerifyCode(String code) {
        return code != null && code.matches("^\\d{4,6}$");
    }
}
