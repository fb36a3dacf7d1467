/*
 * A Volley error that adds a numeric code and optional JSON data; code here uses negative codes
 * such as -1024 (no network), -1028 (parse failure) and -1039 (cancelled).
 */
package cn.obbetor.android.client.api.net;

import com.android.volley.VolleyError;

import org.json.JSONObject;

/**
 * description：接口错误返回
 */

public class ApiError extends VolleyError{

    public int code;

    public JSONObject data;

    public ApiError(int code, String message) {
        super(message);
        this.code = code;
    }

    public ApiError(int code, String message, JSONObject data) {
        super(message);
        this.code = code;
        this.data = data;
    }
}
