package cn.obbetor.android.client.api.net;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;

import okhttp3.Response;

import java.io.IOException;
import java.util.Map;

/**
 * okhttp
 */
public interface HttpStack2 {
    /**
     * Performs an HTTP request with the given parameters.
     * 执行一个HTTP请求
     *
     * @param request
     *            the request to perform
     * @param additionalHeaders
     *            additional headers to be sent together with
     *            {@link Request#getHeaders()}
     * @return the HTTP response
     */
    Response performRequest(Request<?> request, Map<String, String> additionalHeaders) throws IOException, AuthFailureError;
}
