package cn.obbetor.android.client.util;

import app.art.android.eplus.util.common.ByteEncoder;

import cn.obbetor.android.client.AppConfig;

import java.util.Map;
import java.util.TreeMap;

/**
 * Request signature ("sig"): the parameters sorted by name, each name followed by its value, then
 * the secret, MD5 in hex. Parameters without a value are left out.
 */
public class SignUtil {

    /** Signature of the app's own API (appkey AppConfig.APP_ID). */
    public static String sign(Map<String, String> params) {
        return sign(params, AppConfig.SIGN_KEY);
    }

    /** Signature of the open API (appkey AppConfig.BUILD_CODE, from AppConfig.CHANNEL_ID). */
    public static String signOpenApi(Map<String, String> params) {
        return sign(params, AppConfig.APP_KEY);
    }

    private static String sign(Map<String, String> params, String secret) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
            if (entry.getValue() != null) {
                text.append(entry.getKey()).append(entry.getValue());
            }
        }
        return ByteEncoder.encode(text.append(secret).toString());
    }
}
