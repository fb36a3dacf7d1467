/*
 * Runs a Volley request through OkHttp on the calling thread. For each call it derives a fresh
 * client from the shared one, with the request's timeout and a new dispatcher, and with no proxy
 * when HttpManager.enabled is set. It also adds a BodyInterceptor when the request is a
 * BaseRequest with a DataBody. It then copies headers, maps the Volley method and body onto an
 * OkHttp request, and returns the raw response for the caller to read.
 */
package cn.obbetor.android.client.api.net;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;

import cn.obbetor.android.client.request.BodyInterceptor;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.Dispatcher;

import java.io.IOException;
import java.net.Proxy;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * okhttp
 */
public class OkHttpStack implements HttpStack2 {
    /**
     * The base client; it is never changed, and every call builds a derived copy from it.
     */
    private final OkHttpClient client;

    public OkHttpStack(OkHttpClient client) {
        this.client = client;
    }


    @Override
    public Response performRequest(Request<?> request, Map<String, String> additionalHeaders) throws IOException, AuthFailureError {
        // The same timeout is used for connect, read and write; for example, 15000 from the retry
        // policy gives 15 seconds for each phase.
        int timeoutMs = request.getTimeoutMs();

        OkHttpClient client = null;

        // A new dispatcher is made per call, so the limit of 20 counts only requests on this
        // call's client, not across calls.
        Dispatcher okHttp = new Dispatcher();

        okHttp.setMaxRequests(20);
        // Proxy.NO_PROXY makes the client connect directly even if a system proxy is set.
        if (cn.obbetor.android.client.api.net.HttpManager.enabled) {
            client = this.client.newBuilder()
                    .connectTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                    .readTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                    .writeTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                    .dispatcher(okHttp)
                    .proxy(Proxy.NO_PROXY)
                    .build();
        } else {

            client = this.client.newBuilder()
                    .connectTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                    .readTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                    .writeTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                    .dispatcher(okHttp)
                    .build();


        }

        if (request instanceof BaseRequest) {
            BaseRequest<?> baseRequest = (BaseRequest) request;

            // A request carrying a DataBody gets a client built from the one above with its
            // interceptor added, so the proxy setting chosen above is kept.
            if (baseRequest.getDataBody() != null) {

                BodyInterceptor interceptor = new BodyInterceptor();
                interceptor.setBody(baseRequest.getDataBody());

                client = client.newBuilder()
                        .connectTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                        .readTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                        .writeTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                        .addInterceptor(interceptor)
                        .dispatcher(okHttp)
                        .build();
            }
        }

        okhttp3.Request.Builder okHttpRequestBuilder = new okhttp3.Request.Builder();

        // Request headers go first, then additionalHeaders; addHeader appends, so a name present
        // in both maps is sent twice.
        Map<String, String> headers = request.getHeaders();
        for (final String name : headers.keySet()) {
            okHttpRequestBuilder.addHeader(name, headers.get(name));
        }
        for (final String name : additionalHeaders.keySet()) {
            okHttpRequestBuilder.addHeader(name, additionalHeaders.get(name));
        }

        applyMethod(okHttpRequestBuilder, request);

        final OkHttpClient finalClient = client;
        OkHttpClient call = finalClient;
        okhttp3.Request okHttpRequest = okHttpRequestBuilder.url(request.getUrl()).build();
        // execute blocks until the response headers arrive or the timeout passes, and throws
        // IOException on failure; the body is left open for the caller.
        Response response = call.newCall(okHttpRequest).execute(); // 调用这句话之前，请确保已经设置好的url,request,time这三个参数
        return response;
    }


    @SuppressWarnings("deprecation")
    private void applyMethod(okhttp3.Request.Builder requestBuilder, Request<?> request) throws IOException,
            AuthFailureError {
        switch (request.getMethod()) {
            case Request.Method.DEPRECATED_GET_OR_POST:
                // Ensure backwards compatibility. Volley assumes a request with a null body is a GET.
                byte[] postBody = request.getPostBody();
                // With no body nothing is set, so the builder keeps its default GET.
                if (postBody != null) {
                    requestBuilder.post(RequestBody.create(MediaType.parse(request.getPostBodyContentType()), postBody));
                }
                break;
            case Request.Method.GET:
                requestBuilder.get();
                break;
            case Request.Method.DELETE:
                requestBuilder.delete();
                break;
            case Request.Method.POST:
                requestBuilder.post(buildBody(request));
                break;
            case Request.Method.PUT:
                requestBuilder.put(buildBody(request));
                break;
            case Request.Method.HEAD:
                requestBuilder.head();
                break;
            case Request.Method.OPTIONS:
                // OPTIONS and TRACE carry no body.
                requestBuilder.method("OPTIONS", null);
                break;
            case Request.Method.TRACE:
                requestBuilder.method("TRACE", null);
                break;
            case Request.Method.PATCH:
                requestBuilder.patch(buildBody(request));
                break;
            default:
                // A method code outside Volley's set fails here, before any network call.
                throw new IllegalStateException("Unknown method type.");
        }
    }


    /**
     * The bytes come from getBody, so JsonRequest's gzip step applies here; a null body yields a
     * null RequestBody.
     */
    protected RequestBody buildBody(Request request) throws AuthFailureError {

        byte[] body = request.getBody();
        if (body == null)
            return null;
        return RequestBody.create(MediaType.parse(request.getBodyContentType()), body);

    }


}
