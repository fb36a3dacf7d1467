package cn.obbetor.android.client.api.net;

import android.net.Uri;

import cn.obbetor.android.client.net.interceptor.RequestSignInterceptor;
import cn.obbetor.android.client.request.DataBody;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.google.gson.Gson;

import java.util.Collections;
import java.util.Map;

import org.json.JSONObject;

/**
 * Volley request to the app's own server. The operation is named by the "method" parameter: a
 * dotted name (c.login) is posted to the host that RequestSignInterceptor.resolveHost picks, a
 * name with slashes (booking/customer/cancel) is appended to that host as a path. GET requests
 * carry the parameters in the query, POST requests as a form; the common fields and the
 * signature are added by RequestSignInterceptor on the OkHttp client of the queue.
 */
public abstract class BaseRequest<T> extends Request<T> {

    public static final String LOG_TAG = "BaseRequest";

    protected Gson gson = new Gson();

    private final Response.Listener<T> listener;
    private final Map<String, String> headers;
    private final Map<String, String> params;
    private final String url;
    private DataBody dataBody;

    public BaseRequest(int method, Map<String, String> headers, Map<String, String> params,
                       Response.Listener<T> listener, Response.ErrorListener errorListener) {
        this(method, null, null, headers, params, listener, errorListener);
    }

    public BaseRequest(int method, String url, Map<String, String> headers, Map<String, String> params,
                       Response.Listener<T> listener, Response.ErrorListener errorListener) {
        this(method, url, null, headers, params, listener, errorListener);
    }

    public BaseRequest(int method, RetryPolicy retryPolicy, Map<String, String> headers, Map<String, String> params,
                       Response.Listener<T> listener, Response.ErrorListener errorListener) {
        this(method, null, retryPolicy, headers, params, listener, errorListener);
    }

    /**
     * A null url is taken from the "method" parameter; a null retry policy keeps Volley's default.
     */
    public BaseRequest(int method, String url, RetryPolicy retryPolicy, Map<String, String> headers,
                       Map<String, String> params, Response.Listener<T> listener,
                       Response.ErrorListener errorListener) {
        super(method, url != null ? url : getMethodUrl(params), errorListener);
        this.url = super.getUrl();
        this.headers = headers;
        this.params = params;
        this.listener = listener;
        if (retryPolicy != null) {
            setRetryPolicy(retryPolicy);
        }
    }

    /**
     * Host for an operation name, chosen as for the OkHttp/Retrofit calls.
     */
    public static String getBaseUrl(String method) {
        return RequestSignInterceptor.resolveHost(method);
    }

    private static String getMethodUrl(Map<String, String> params) {
        String method = params != null ? params.get("method") : null;
        String baseUrl = getBaseUrl(method);
        return method != null && method.contains("/") ? baseUrl + method : baseUrl;
    }

    public String getMethodName() {
        return params != null ? params.get("method") : null;
    }

    /**
     * The URL sent: for GET the parameters are appended as a query, null values left out.
     */
    public String getRequestUrl() {
        if (getMethod() != Method.GET || params == null || params.isEmpty()) {
            return url;
        }
        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getValue() != null) {
                builder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        return builder.build().toString();
    }

    @Override
    public String getUrl() {
        return getRequestUrl();
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers != null ? headers : Collections.<String, String>emptyMap();
    }

    @Override
    public Map<String, String> getParams() {
        return params;
    }

    public DataBody getDataBody() {
        return dataBody;
    }

    public void setDataBody(DataBody dataBody) {
        this.dataBody = dataBody;
    }

    /**
     * A reply whose code is not 0 is the server refusing: it reaches the error listener as an
     * ApiError carrying that code and message, as the Retrofit path does in BaseObserver.
     */
    @Override
    protected void deliverResponse(T response) {
        if (response instanceof JSONObject && ((JSONObject) response).optInt("code", 0) != 0) {
            JSONObject json = (JSONObject) response;
            deliverError(new ApiError(json.optInt("code"), json.optString("message", "未知错误"), json));
            return;
        }
        if (response instanceof BaseResponse && ((BaseResponse) response).code != 0) {
            deliverError(new ApiError(((BaseResponse) response).code, ((BaseResponse) response).message, null));
            return;
        }
        if (listener != null) {
            listener.onResponse(response);
        }
    }
}
