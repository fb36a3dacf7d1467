/*
 * Volley request whose URL is built by BaseRequest from the "method" parameter and whose JSON
 * reply Gson reads into responseClass; a parsed result that extends BaseResponse with a nonzero
 * code still ends at the error listener through BaseRequest.deliverResponse.
 */
package cn.obbetor.android.client.api.net;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * Request whose JSON answer is read with Gson into the given model class.
 */
public class CouponListRequest<T> extends BaseRequest<T> {

    private final Class<T> responseClass;

    public CouponListRequest(int method, Class<T> responseClass, Map<String, String> params,
                             Response.Listener<T> listener, Response.ErrorListener errorListener) {
        // Passing null headers makes getHeaders return an empty map, and the URL comes from
        // params.
        super(method, null, params, listener, errorListener);
        this.responseClass = responseClass;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the Content-Type header, falling back to utf-8 when it names
            // none.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
            T result = gson.fromJson(json, responseClass);
            // Gson gives null for an empty body, which would otherwise be delivered as a success.
            if (result == null) {
                return Response.error(new ParseError(response));
            }
            return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        }
    }
}
