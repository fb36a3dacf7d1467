/*
 * Wraps one JSON API call: it builds a JsonRequest from the stored params, hands it to
 * HttpManager, then turns the reply into a typed result for a set of ResponseCallback objects. A
 * successful reply is stored in responseJson, passed through checkReady, and parsed on a
 * background executor by parseAndDeliver, which picks a field by key and converts it with Gson.
 * Volley failures go through errorListener and checkReady instead. Every outcome is posted to the
 * main looper, so callbacks run on the UI thread. Each send resets error and callbacks, but not
 * responseJson or cancelled.
 */
package cn.obbetor.android.client.api.net;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.obbetor.android.base.ReflectUtils;
import cn.obbetor.android.client.gson.GsonProvider;
import cn.obbetor.android.client.logging.EdjLogger;
import cn.obbetor.android.client.request.DataBody;
import cn.obbetor.android.client.util.ScreenUtil;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * description：接口请求封装
 */

public class ApiRequest {

    /**
     * Replaced on every send; getResponseData and getUrl read it, so a send has to have run first.
     */
    private JsonRequest request;
    private Map<String, String> params;
    private DataBody interceptor;
    //请求是否取消
    private boolean cancelled = false;
    /**
     * When true, cancel also sends a -1039 error to the current callbacks instead of leaving them
     * silent.
     */
    private boolean notifyOnCancel = false;
    /**
     * Each instance has its own cached thread pool, used only to run parseAndDeliver off the
     * listener thread.
     */
    private ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * Set by errorListener and cleared at the start of every send; checkReady reports it before it
     * looks at responseJson.
     */
    private VolleyError error;
    /**
     * Set once a reply arrives; cancel treats a non-null value as finished and will not cancel,
     * and no send clears it.
     */
    private JSONObject responseJson;
    /**
     * Every delivery goes through this handler, so callbacks run on the main thread whatever
     * thread produced the result.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private static GsonProvider gsonFactory = new GsonProvider();
    /**
     * Default converter from the shared provider; the two-argument constructor or setGson replace
     * it before parsing.
     */
    private Gson gson = gsonFactory.create();

    public ApiRequest(Map<String, String> params) {
        this.params = params;
    }

    public ApiRequest(Gson gson, Map<String, String> params) {
        this.gson = gson;
        this.params = params;
    }

    public JsonRequest getRequest() {
        return request;
    }

    public void setGson(Gson gson) {
        this.gson = gson;
    }

    /**
     * One listener shared by all sends; it reads the callbacks field when the failure arrives, so
     * it answers whichever callbacks the latest send stored. checkReady then finds the stored
     * error and delivers it; its return value is not needed here.
     */
    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {

            if (cancelled) {
                return;
            }
            error = volleyError;
            checkReady(callbacks);
        }
    };
    private ResponseCallback[] callbacks;

    public void setInterceptor(DataBody interceptor) {
        this.interceptor = interceptor;
    }

    /**
     * The request overloads send POST and read the "data" field of the reply unless a key is
     * given; requestData sends GET with the same default key.
     */
    public <T> void request(final Type type,
                            final ResponseCallback<T>... callbacks) {
        send(type, "data", Request.Method.POST, callbacks);
    }

    public <T> void request(final Type type, RetryPolicy mRetryPolicy,
                            final ResponseCallback<T>... callbacks) {
        send(type, "data", Request.Method.POST, mRetryPolicy, callbacks);
    }

    public <T> void request(final Type type, String key,
                            RetryPolicy mRetryPolicy,
                            final ResponseCallback<T>... callbacks) {
        send(type, key, Request.Method.POST, mRetryPolicy, callbacks);
    }

    public <T> void requestData(final Type type,
                                final ResponseCallback<T>... callbacks) {
        send(type, "data", Request.Method.GET, callbacks);
    }

    public <T> void requestData(final Type type, RetryPolicy mRetryPolicy,
                                final ResponseCallback<T>... callbacks) {
        send(type, "data", Request.Method.GET, mRetryPolicy, callbacks);
    }

    /**
     * Like request, but the caller names the reply field that holds the result.
     */
    public <T> void requestField(final Type type, final String field,
                                 final ResponseCallback<T>... callbacks) {
        send(type, field, Request.Method.POST, callbacks);
    }


    /**
     * Resets error, stores the callbacks, builds the request and queues it. On a reply, type
     * Void.class skips parsing and delivers null; any other type goes through requestAsync. The
     * retry-policy overload below differs only in passing mRetryPolicy to JsonRequest.
     */
    private <T> void send(
            final Type type,
            final String key,
            int method,
            final ResponseCallback<T>... callbacks) {
        this.callbacks = callbacks;
        this.error = null;
        this.request = new JsonRequest(method, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject json) {
                        if (cancelled) {
                            return;
                        }
                        responseJson = json;

                        if (Void.class.equals(type)) {
                            deliverSuccess(null, callbacks);
                        } else {
                            requestAsync(type, key, callbacks);
                        }
                    }
                }, errorListener
        );
        // The DataBody is attached only when set; OkHttpStack adds a body interceptor only for
        // requests that carry one.
        if (interceptor != null) {
            this.request.setDataBody(interceptor);
        }
        logRequest(this.request);
        HttpManager.getInstance().add(this.request, errorListener);
    }

    private <T> void send(final Type type,
                          final String key,
                          int method,
                          RetryPolicy mRetryPolicy,
                          final ResponseCallback<T>... callbacks) {
        this.callbacks = callbacks;
        this.error = null;
        this.request = new JsonRequest(method, mRetryPolicy, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject json) {
                        if (cancelled) {
                            return;
                        }
                        responseJson = json;

                        if (Void.class.equals(type)) {
                            deliverSuccess(null, callbacks);
                        } else {
                            requestAsync(type, key, callbacks);
                        }
                    }
                }, errorListener
        );
        if (interceptor != null) {
            this.request.setDataBody(interceptor);
        }
        logRequest(this.request);
        HttpManager.getInstance().add(this.request, errorListener);
    }

    public JSONObject getResponseData() {
        return this.request.getData();
    }

    public JSONObject getResponseJson() {
        return responseJson;
    }

    /**
     * Once a reply has been stored this does nothing, so that reply is still delivered. Otherwise
     * it sets the flag, cancels the Volley request and, only with notifyOnCancel, reports -1039;
     * listeners that fire later see the flag and return.
     */
    public void cancel() {
        // 如果已经响应，则不取消了
        if (this.responseJson != null) {
            return;
        }
        this.cancelled = true;
        Request<JSONObject> r = this.request;
        if (r != null) {
            r.cancel();
        }
        if (this.notifyOnCancel) {
            deliverError(new ApiError(-1039, "已取消"),
                    callbacks);
        }
    }

    public void setNotifyOnCancel(boolean notifyOnCancel) {
        this.notifyOnCancel = notifyOnCancel;
    }

    public String getUrl() {
        return request.getRequestUrl();
    }

    /**
     * checkReady runs first on the calling thread; parsing is handed to the executor only when
     * there is no cancel, no error and a stored reply.
     */
    public <T> void requestAsync(final Type type, final String key,
                                 final ResponseCallback<T>... callbacks) {
        if (!checkReady(callbacks))
            return;
        executor.submit(new Runnable() {  // 异步解析和回调
            public void run() {
                parseAndDeliver(type, key, callbacks);
            }
        });
    }


    /**
     * Chooses the result by type: JSONObject returns the whole reply or the object under key;
     * JSONArray returns the array under key; a List type converts that array with Gson; any other
     * type converts the key's value or the whole reply. For example, Integer.class with key
     * "count" and reply {"count":5} gives Gson the text 5 and the result 5.
     */
    private <T> void parseAndDeliver(Type type, String key,
                                     ResponseCallback<T>... callbacks) {

        try {
            Object res = null;
            String json = null;
            // For JSONObject, a missing or non-object field under key gives null and so the -1028
            // error; for JSONArray, an empty key leaves res null with the same outcome.
            if (type.equals(JSONObject.class)) {
                //如果不需要解析数据，返回json
                //根据是否有key判断返回json中数据
                res = (TextUtils.isEmpty(key)) ? responseJson : responseJson
                        .optJSONObject(key);
            } else if (type.equals(JSONArray.class)) {
                //有key时返回json中的数组
                if (!TextUtils.isEmpty(key)) {
                    res = responseJson.optJSONArray(key);
                }
            } else {
                // The raw type must be List or a subclass. An empty key leaves json null; a key
                // with no array makes toString throw, and the catch turns that into -1028.
                if (type instanceof ParameterizedType
                        && ReflectUtils.isSubclassOf(
                        (Class<?>) ((ParameterizedType) type).getRawType(),
                        List.class)) {
                    if (!TextUtils.isEmpty(key)) {
                        JSONArray jsonArray = responseJson.optJSONArray(key);
                        json = jsonArray.toString();
                    }

                } else {
                    // A non-null field value is turned back into text and read with Gson, so
                    // nested objects and plain values both work; text read as a String is quoted.
                    if (responseJson != null && (TextUtils.isEmpty(key) || responseJson.opt(key) != null)) {
                        Object value = (TextUtils.isEmpty(key)) ? responseJson : responseJson.opt(key);
                        // A field holding 5 and read as Integer becomes the text 5; a field
                        // holding abc and read as String becomes "abc" with quotes, which Gson
                        // reads back to abc.
                        json = (value instanceof String && type == String.class) ? JSONObject.quote((String) value)
                                : value.toString();
                    }
                }

                if (json != null) {
                    res = gson.fromJson(json, type);
                }
            }
            // A field holding JSON null becomes the text null, Gson returns null, and the caller
            // gets -1028 rather than a null success.
            if (res == null) {
                deliverError(new ApiError(-1028, "解析数据失败：" + type), callbacks);
            } else {
                deliverSuccess((T) res, callbacks);
            }

        } catch (Exception e) {
            e.printStackTrace();
            deliverError(new ApiError(-1028, "解析数据失败：" + type + e.getMessage()),
                    callbacks);
        }
    }

    /**
     * Checks in a fixed order: cancelled gives -1039, a stored Volley error is passed on as is,
     * and a missing reply gives -1029. Each failure is delivered here, so callers only need to
     * stop when it returns false.
     */
    private <T> boolean checkReady(ResponseCallback<T>... callbacks) {
        if (cancelled) {
            deliverError(new ApiError(-1039, "已取消"),
                    callbacks);
            return false;
        }
        if (error != null) {
            deliverError(error, callbacks);
            return false;
        }
        if (responseJson == null) {
            deliverError(new ApiError(-1029, "无数据"), callbacks);
            return false;
        }
        return true;
    }

    /**
     * Does nothing when there are no callbacks; otherwise one posted task calls onError on each
     * non-null callback in array order.
     */
    private void deliverError(final VolleyError volleyError,
                              final ResponseCallback... callbacks) {
        if (callbacks == null || callbacks.length == 0) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (ResponseCallback cb : callbacks) {
                    if (cb != null) {
                        cb.onError(ApiRequest.this, volleyError);
                    }
                }
            }
        });
    }

    /**
     * Same pattern as deliverError; res is null for Void requests.
     */
    private <T> void deliverSuccess(final T res,
                                    final ResponseCallback<T>... callbacks) {
        if (callbacks == null || callbacks.length == 0) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (ResponseCallback cb : callbacks) {
                    if (cb != null) {
                        cb.onSuccess(ApiRequest.this, res);
                    }
                }
            }
        });
    }

    // 打印日志
    private static void logRequest(BaseRequest r) {
        // For debugging only: builds the base URL for the method plus a query of method and
        // params, then logs it. Any failure while doing so is printed and ignored, so logging
        // never stops the request.
        if (r == null) {
            return;
        }
        try {
            String method = r.getMethodName();

            String baseUrl = BaseRequest.getBaseUrl(method);

            Map<String, String> params = r.getParams();

            StringBuilder query = new StringBuilder("method=").append(method)
                    .append("&");
            query = query.append(ScreenUtil
                    .mapToQuery(params));
            String url = baseUrl + "?" + query;
            EdjLogger.debug("Volley-get", "Volley, request POST: " + url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
