/*
 * A Volley request whose reply is a JSON object. getBody gzips the inherited body when the
 * request's Content-Encoding header says gzip. parseNetworkResponse decodes the bytes, rejects
 * non-2xx status and empty text, parses the JSON, keeps it in data and logs the call. ApiRequest
 * builds it through the constructors below and later reads getData for the raw reply.
 */
package cn.obbetor.android.client.api.net;

import android.text.TextUtils;

import cn.obbetor.android.client.logging.EdjLogger;
import cn.obbetor.android.client.util.GzipUtil;
import cn.obbetor.android.client.util.ScreenUtil;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 响应: json <br>
 */
public class JsonRequest extends BaseRequest<JSONObject> {

    /**
     * Written only by a successful parse, so a failed parse leaves the previous value in place.
     */
    private JSONObject data;

    public JSONObject getData() {
        return data;
    }


    /**
     * Compression happens only when the header value is exactly gzip. If GzipUtil returns null the
     * plain body is sent, and any exception makes the body null.
     */
    @Override
    public byte[] getBody() {
        try {
            Map<String, String> headers = getHeaders();
            if (headers != null && headers.get("Content-Encoding") != null && headers.get("Content-Encoding").equals("gzip")) {
                byte[] bodyBytes = super.getBody();
                ByteArrayOutputStream gzipStream = GzipUtil.compress(bodyBytes);
                if (gzipStream != null) {
                    bodyBytes = gzipStream.toByteArray();
                    return bodyBytes;
                } else {
                    return super.getBody();
                }
            } else {
                return super.getBody();
            }
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the response headers, falling back to utf-8. The text is
            // decoded before the status check, so an unsupported charset fails as a ParseError
            // even on an error status.
            String jsonString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers,
                            "utf-8"));
            // Any status outside 200 to 299 becomes a ServerError with no body attached, whatever
            // the server sent.
            if (response.statusCode < 200 || response.statusCode > 299) {
                return Response.error(new ServerError());
            }
            if (!TextUtils.isEmpty(jsonString)) {
                data = new JSONObject(jsonString);
                Response<JSONObject> result = Response.success(data,
                        HttpHeaderParser.parseCacheHeaders(response));
                try {
                    String method = getParams().get("method");
                    // For methods in ApiPaths.driverPaths only the method name goes to the log
                    // file, not the reply text; with no method parameter nothing is written.
                    if (!TextUtils.isEmpty(method) && !ApiPaths.driverPaths.contains(method)) {
                        EdjLogger.logToFile(method + ", " + jsonString);
                    } else if (!TextUtils.isEmpty(method)) {
                        EdjLogger.logToFile(method);
                    }
                    // If the params cannot be serialized, the debug line is written again without
                    // them.
                    try {
                        String args = gson.toJson(getParams());
                        EdjLogger.getLogger(BaseRequest.LOG_TAG).debug("method=%s%nparams=%s%nresponse=%s", getUrl(), args, gson.toJson(result.result));
                    } catch (Exception e2) {
                        EdjLogger.getLogger(BaseRequest.LOG_TAG).debug("method=%s%nresponse=%s", getUrl(), gson.toJson(result.result));
                    }
                } catch (Exception e2) {
                    ScreenUtil.logException(e2);
                }
                return result;
            } else {
                // Empty reply text is a ParseError rather than an empty object.
                return Response.error(new ParseError(new VolleyError("json为空")));
            }
        } catch (UnsupportedEncodingException e) {
            ScreenUtil.logException(e);
            return Response.error(new ParseError(e));
        } catch (JSONException jsonError) {
            ScreenUtil.logException(jsonError);
            return Response.error(new ParseError(jsonError));
        }
    }

    /**
     * The constructors only forward to BaseRequest; those without a headers argument pass null for
     * it.
     */
    public JsonRequest(int method, String url, RetryPolicy retryPolicy, Map<String, String> params, Response.Listener<JSONObject> listener,
                       Response.ErrorListener errorListener) {
        super(method, url, retryPolicy, null, params, listener, errorListener);
    }

    public JsonRequest(int method, Map<String, String> params, Response.Listener<JSONObject> listener,
                       Response.ErrorListener errorListener) {
        super(method, null, params, listener, errorListener);
    }

    public JsonRequest(int method, String url, Map<String, String> params, Response.Listener<JSONObject> listener,
                       Response.ErrorListener errorListener) {
        super(method, url, null, params, listener, errorListener);
    }

    public JsonRequest(int method, Map<String, String> headers, Map<String, String> params, Response.Listener<JSONObject> listener,
                       Response.ErrorListener errorListener) {
        super(method, headers, params, listener, errorListener);
    }

    public JsonRequest(int method, RetryPolicy retryPolicy, Map<String, String> params, Response.Listener<JSONObject> listener,
                       Response.ErrorListener errorListener) {

        super(method, retryPolicy, null, params, listener, errorListener);
    }

    public JsonRequest(int method, RetryPolicy retryPolicy, Map<String, String> headers, Map<String, String> params, Response.Listener<JSONObject> listener,
                       Response.ErrorListener errorListener) {

        super(method, retryPolicy, headers, params, listener, errorListener);
    }


}
