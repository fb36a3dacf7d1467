/*
 * Strips fields in place from a JSON object, or from one nested object named by field, when they
 * hold the wrong kind of value.
 */
package cn.obbetor.android.client.api.net;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * description：json数据格式化
 */

public class JsonFieldUtils {
    public static void removeArrayFields(JSONObject json, String field,
                                         String... names) {
        removeFields(false, json, field, names);
    }

    public static void removeObjectFields(JSONObject json, String field,
                                          String... names) {
        removeFields(true, json, field, names);
    }

    /**
     * 删除给定的字段中不是对象(isObject)或数组的那些字段
     */
    public static void removeFields(boolean isObject, JSONObject json,
                                    String field, String... names) {
        if (json == null || names == null) {
            return;
        }
        json = TextUtils.isEmpty(field) ? json : json.optJSONObject(field);
        if (json == null) {
            return;
        }
        for (String name : names) {
            // Removes only keys that exist but are not the wanted kind. With isObject false and
            // name "list", {"list":"x"} loses list, {"list":[]} keeps it, and an absent list is
            // left alone.
            boolean removed = !((isObject) ? json.optJSONObject(name) != null
                    : json.optJSONArray(name) != null)
                    && json.has(name);
            if (removed) {
                json.remove(name);
            }
        }
    }
}
