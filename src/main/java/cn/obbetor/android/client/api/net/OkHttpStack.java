package cn.obbetor.android.client.api.net;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;

import cn.obbetor.android.client.request.BodyInterceptor;

import f.d0;
import f.f0;
import f.i0;
import f.j0;
import f.k0;
import f.u;

import java.io.IOException;
import java.net.Proxy;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * okhttp
 */
public class OkHttpStack implements HttpStack2 {
    private final f0 client;

    public OkHttpStack(f0 client) {
        this.client = client;
    }


    @Override
    public k0 performRequest(Request<?> request, Map<String, String> additionalHeaders) throws IOException, AuthFailureError {
        int timeoutMs = request.getTimeoutMs();

        // A new client is derived on every call so that the request's own timeout applies to the
        // connect, read and write limits alike.
        f0 client = null;

        u okHttp = new u();

        okHttp.b(20);
        // When HttpManager.enabled is true, the system proxy is bypassed.
        if (cn.obbetor.android.client.api.net.HttpManager.enabled) {
            client = this.client.r()
                    .d(timeoutMs, TimeUnit.MILLISECONDS)
                    .b(timeoutMs, TimeUnit.MILLISECONDS)
                    .e(timeoutMs, TimeUnit.MILLISECONDS)
                    .a(okHttp)
                    .a(Proxy.NO_PROXY)
                    .a();
        } else {

            client = this.client.r()
                    .d(timeoutMs, TimeUnit.MILLISECONDS)
                    .b(timeoutMs, TimeUnit.MILLISECONDS)
                    .e(timeoutMs, TimeUnit.MILLISECONDS)
                    .a(okHttp)
                    .a();


        }

        if (request instanceof BaseRequest) {
            BaseRequest<?> baseRequest = (BaseRequest) request;

            // A request carrying a DataBody gets a client built from the base client with its
            // interceptor; this client replaces the one above and does not set Proxy.NO_PROXY.
            if (baseRequest.getDataBody() != null) {

                BodyInterceptor interceptor = new BodyInterceptor();
                interceptor.setBody(baseRequest.getDataBody());

                client = this.client.r()
                        .d(timeoutMs, TimeUnit.MILLISECONDS)
                        .b(timeoutMs, TimeUnit.MILLISECONDS)
                        .e(timeoutMs, TimeUnit.MILLISECONDS)
                        .a(interceptor)
                        .a(okHttp)
                        .a();
            }
        }

        i0.a_2 okHttpRequestBuilder = new i0.a_2();

        Map<String, String> headers = request.getHeaders();
        // Extra headers are added after the request's own headers, so a name present in both is
        // sent twice rather than replaced.
        for (final String name : headers.keySet()) {
            okHttpRequestBuilder.a(name, headers.get(name));
        }
        for (final String name : additionalHeaders.keySet()) {
            okHttpRequestBuilder.a(name, additionalHeaders.get(name));
        }

        applyMethod(okHttpRequestBuilder, request);

        final f0 finalClient = client;
        f0 call = finalClient;
        i0 okHttpRequest = okHttpRequestBuilder.b(request.getUrl()).a();
        // The call blocks until the response arrives, so it must run on a worker thread, which is
        // how Volley's network dispatcher invokes it.
        k0 response = call.a(okHttpRequest).execute(); // 调用这句话之前，请确保已经设置好的url,request,time这三个参数
        return response;
    }


    @SuppressWarnings("deprecation")
    private void applyMethod(i0.a_2 oIRequestBuilder, Request<?> request) throws IOException,
            AuthFailureError {
        switch (request.getMethod()) {
            // A legacy request with a null body is left as the builder's default method, matching
            // Volley's treatment of it as a GET.
            case Request.Method.DEPRECATED_GET_OR_POST:
                // Ensure backwards compatibility. Volley assumes a request with a null body is a GET.
                byte[] postBody = request.getPostBody();
                if (postBody != null) {
                    oIRequestBuilder.c(j0.create(d0.b(request.getPostBodyContentType()), postBody));
                }
                break;
            case Request.Method.GET:
                oIRequestBuilder.c();
                break;
            case Request.Method.DELETE:
                oIRequestBuilder.b();
                break;
            case Request.Method.POST:
                oIRequestBuilder.c(buildBody(request));
                break;
            case Request.Method.PUT:
                oIRequestBuilder.d(buildBody(request));
                break;
            case Request.Method.HEAD:
                oIRequestBuilder.d();
                break;
            case Request.Method.OPTIONS:
                oIRequestBuilder.a("OPTIONS", (j0) null);
                break;
            case Request.Method.TRACE:
                oIRequestBuilder.a("TRACE", (j0) null);
                break;
            case Request.Method.PATCH:
                oIRequestBuilder.b(buildBody(request));
                break;
            default:
                throw new IllegalStateException("Unknown method type.");
        }
    }


    /**
     * A null body yields a null request body; for POST, PUT and PATCH, which require a body, this
     * can make the builder reject the request.
     */
    protected j0 buildBody(Request request) throws AuthFailureError {

        byte[] body = request.getBody();
        if (body == null)
            return null;
        return j0.create(d0.b(request.getBodyContentType()), body);

    }


}
