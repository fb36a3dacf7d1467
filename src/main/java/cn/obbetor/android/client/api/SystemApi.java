/*
 * Static builders for config, driver-tag, version-check and push-registration calls. Most put a
 * "method" name and form fields into a HashMap, wrap it in a POST JsonRequest, add it to
 * HttpManager's RequestManager together with the error listener, and return it.
 * requestConfigInitDynamic instead goes through ApiRequest with a short retry policy.
 * requestConfigInit wraps the caller's listeners so that only the response's "data" object is
 * passed on, and each outcome is recorded in ApiStatistics.
 */
package cn.obbetor.android.client.api;

import android.text.TextUtils;

import cn.obbetor.android.client.api.net.ApiRequest;
import cn.obbetor.android.client.api.net.BaseApi;
import cn.obbetor.android.client.api.net.HttpManager;
import cn.obbetor.android.client.api.net.JsonRequest;
import cn.obbetor.android.client.api.net.RequestManager;
import cn.obbetor.android.client.api.net.ResponseCallback;
import cn.obbetor.android.client.config2.AccountManager;
import cn.obbetor.android.client.config.model.RemoteConfig;
import cn.obbetor.android.client.module.setting.develop.ApiStatistics;
import cn.obbetor.android.client.util.DeviceInfo;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SystemApi extends BaseApi {

    /**
     * Delegates with dynamic "0" and an empty key, so neither optional field is sent.
     */
    public static JsonRequest requestConfigDefault(String configNames, Response.Listener<JSONObject> successListener,
                                                   final Response.ErrorListener errorListener) {
        return requestConfigInit(configNames, "0", "", successListener, errorListener);
    }

    public static JsonRequest requestDriverTag(String driverId, Response.Listener<JSONObject> successListener,
                                               final Response.ErrorListener errorListener) {

        // Returns null without sending anything when there is no account token or driverId is
        // empty. Callers must handle the null.
        if (TextUtils.isEmpty(AccountManager.getToken()) || TextUtils.isEmpty(driverId)) {
            return null;
        }
        RequestManager requestManager = HttpManager.getInstance();
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "c.config.driver.tag");
        params.put("driver_id", driverId);
        JsonRequest request = new JsonRequest(Request.Method.POST, params, successListener, errorListener);
        requestManager.add(request, errorListener);
        return request;
    }

    /**
     * dynamic must be non-null because equals is called on it. Only "1" adds the dynamic field,
     * and key is sent only when non-empty.
     */
    public static JsonRequest requestConfigInit(final String configNames, String dynamic, String key,
                                                final Response.Listener<JSONObject> successListener, final Response.ErrorListener errorListener) {
        RequestManager requestManager = HttpManager.getInstance();
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "c.config.init");
        params.put("config_name_ary", configNames);

        if (dynamic.equals("1")) {
            params.put("dynamic", dynamic);
        }
        if (!TextUtils.isEmpty(key)) {
            params.put("key", key);
        }

        JsonRequest request = new JsonRequest(Request.Method.POST, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // A null response or a missing "data" object ends the callback silently. The
                // caller's listener is not invoked and no statistic is recorded.
                if (response == null) {
                    return;
                }
                JSONObject data = response.optJSONObject("data");
                if (data == null) {
                    return;
                }
                if (successListener != null) {
                    successListener.onResponse(data);
                }
                // Recorded after the caller's listener runs, under a label that includes the
                // requested config names.
                ApiStatistics.record("c.config.init --> " + configNames, true);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (errorListener != null) {
                    errorListener.onErrorResponse(error);
                }
                // Failures are recorded with false under the same label as successes.
                ApiStatistics.record("c.config.init --> " + configNames, false);
            }
        });
        requestManager.add(request, errorListener);
        return request;
    }

    /**
     * Always sends dynamic=1. Unlike requestConfigInit, the RemoteConfig result comes through
     * ApiRequest parsing rather than a raw JSONObject.
     */
    public static ApiRequest requestConfigInitDynamic(String configNames, String key, ResponseCallback<RemoteConfig> callback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "c.config.init");
        params.put("config_name_ary", configNames);
        params.put("dynamic", "1");
        if (!TextUtils.isEmpty(key)) {
            params.put("key", key);
        }
        ApiRequest request = new ApiRequest(params);

        // The retry policy sets a 1500 ms timeout, zero retries and a backoff multiplier of 1.0,
        // so one slow attempt fails at once.
        request.requestData(RemoteConfig.class, new DefaultRetryPolicy(1500, 0, 1.0f), callback);
        return request;
    }



    public static JsonRequest requestVersionCheck(boolean userCheck, Response.Listener<JSONObject> successListener,
                                                  Response.ErrorListener errorListener) {
        RequestManager requestManager = HttpManager.getInstance();
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "c.version.v2.get");
        // user_check is sent as "1" only when userCheck is true. Otherwise the field is left out
        // entirely.
        if (userCheck) {
            params.put("user_check", "1");
        }

        JsonRequest request = new JsonRequest(Request.Method.POST, params, successListener, errorListener);
        requestManager.add(request, errorListener);
        return request;
    }

    public static JsonRequest registerPush(String clientId, String token, Response.Listener<JSONObject> successListener,
                                           Response.ErrorListener errorListener) {
        RequestManager requestManager = HttpManager.getInstance();
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "c.push.register");
        params.put("client_id", clientId);

        // A null token is replaced with an empty string, so the token field is always present.
        if (token == null) {
            token = "";
        }
        params.put("token", token);

        // type is always sent as the constant "1".
        params.put("type", "1");

        // The device identifier comes from DeviceInfo and is sent with every registration.
        params.put("udid", DeviceInfo.getInstance().getUdid());
        JsonRequest request = new JsonRequest(Request.Method.POST, params, successListener, errorListener);
        requestManager.add(request, errorListener);
        return request;
    }

}
