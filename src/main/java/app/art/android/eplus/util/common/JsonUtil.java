/*
 * Lenient typed getters over org.json objects. Each tries the strict getter first, then falls back
 * to the value's string form with commas removed. They return INVALID_VALUE (or "" for strings)
 * when the object or key is null, the key is missing, or parsing fails, and they never throw.
 */
package app.art.android.eplus.util.common;

import android.text.TextUtils;

import org.json.JSONObject;

import app.art.android.eplus.util.ErrorHandler;

/**
 * JSON解析工具类
 */
public class JsonUtil {
    /**
     * 无效值
     */
    public static final int INVALID_VALUE = -99999;

    /**
     * 获取JSON中的double数据
     *
     * @return 失败时返回INVALID_VALUE
     */
    public static double getDouble(JSONObject object, String key) {
        if (object != null && key != null) {
            try {
                // This fails for a missing key or for text such as "1,234.5", which the fallback
                // below handles.
                return object.getDouble(key);
            } catch (Exception e) {
                try {
                    String value = object.optString(key);
                    // "null" text is checked only here. "1,234.5" parses as 1234.5, and the ""
                    // from a missing key gives -99999, the same number as INVALID_VALUE.
                    return TextUtils.isEmpty(value) || "null".equalsIgnoreCase(value) ? -99999 : Double
                            .parseDouble(value.replaceAll(",", ""));
                } catch (Exception e1) {
                    e1.printStackTrace();
                    return -99999;
                }
            }
        }
        return -99999;
    }

    /**
     * 获取JSON中的int数据
     *
     * @return 失败时返回INVALID_VALUE
     */
    public static int getInt(JSONObject object, String key) {
        if (object != null && key != null) {
            try {
                return object.getInt(key);
            } catch (Exception ex) {
                try {
                    String value = object.optString(key);
                    // Commas go first, so "1,234" gives 1234. A fallback value like "1,234.5"
                    // still fails parseInt and returns INVALID_VALUE.
                    return TextUtils.isEmpty(value) ? INVALID_VALUE : Integer.parseInt(value.replaceAll(",", ""));
                } catch (Exception sex) {
                    ErrorHandler.ignoreError(sex);
                    return INVALID_VALUE;
                }
            }
        }
        return INVALID_VALUE;
    }


    /**
     * 获取JSON中的long数据
     *
     * @return 失败时返回INVALID_VALUE
     */
    public static long getLong(JSONObject object, String key) {
        if (object != null && key != null) {
            try {
                return object.getLong(key);
            } catch (Exception ex) {
                try {
                    String value = object.optString(key);
                    // Same as getInt but with Long.parseLong, so values beyond int range, such as
                    // "3,000,000,000", still parse.
                    return TextUtils.isEmpty(value) ? INVALID_VALUE : Long.parseLong(value.replaceAll(",", ""));
                } catch (Exception sex) {
                    ErrorHandler.ignoreError(sex);
                    return INVALID_VALUE;
                }
            }
        }
        return INVALID_VALUE;
    }

    /**
     * 获取JSON中的string数据
     *
     * @return 返回String，null时返回空字符串""，不返回null
     */
    public static String getString(JSONObject object, String key) {
        if (object != null && key != null) {
            try {
                // optString gives "" for a missing key and the string form of any non-string
                // value.
                return object.optString(key);
            } catch (Exception e) {
                ErrorHandler.ignoreError(e);
                return "";
            }
        }
        return "";
    }


}
