package cn.obbetor.android.client.api.net;

import android.content.Context;

import cn.obbetor.android.client.net.interceptor.RequestSignInterceptor;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.Network;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.NoCache;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

/**
 * Builds the Volley queue of the app: requests go out through OkHttpStack on an OkHttp client
 * whose RequestSignInterceptor adds the common fields and the signature; responses are delivered
 * on the main thread.
 */
public class RequestQueueFactory {

    /**
     * @param stack            null for an OkHttpStack on a signing client
     * @param diskCache        false: responses are not cached
     * @param maxDiskCacheBytes cache size when diskCache is true; -1 for Volley's default
     */
    public static RequestQueue newRequestQueue(Context context, HttpStack2 stack, boolean diskCache,
                                               int maxDiskCacheBytes) {
        if (stack == null) {
            stack = new FormOkHttpStack(new OkHttpClient.Builder()
                    .addInterceptor(new RequestSignInterceptor())
                    .build());
        }
        Cache cache;
        if (diskCache) {
            File dir = new File(context.getCacheDir(), "volley");
            cache = maxDiskCacheBytes <= -1 ? new DiskBasedCache(dir) : new DiskBasedCache(dir, maxDiskCacheBytes);
        } else {
            cache = new NoCache();
        }
        RequestQueue queue = new RequestQueue(cache, new StackNetwork(stack));
        queue.start();
        return queue;
    }

    /**
     * Sends the parameters of a BaseRequest as a form, which RequestSignInterceptor reads and
     * signs; null values are left out.
     */
    static class FormOkHttpStack extends OkHttpStack {

        FormOkHttpStack(OkHttpClient client) {
            super(client);
        }

        @Override
        protected RequestBody buildBody(Request request) throws AuthFailureError {
            if (!(request instanceof BaseRequest)) {
                return super.buildBody(request);
            }
            FormBody.Builder form = new FormBody.Builder();
            Map<String, String> params = ((BaseRequest<?>) request).getParams();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    if (entry.getValue() != null) {
                        form.add(entry.getKey(), entry.getValue());
                    }
                }
            }
            return form.build();
        }
    }

    /**
     * Volley Network on an HttpStack2: a status outside 200-299 becomes a ServerError, a timeout
     * is retried as the request's RetryPolicy allows, other I/O failures become NoConnectionError.
     */
    static class StackNetwork implements Network {

        private final HttpStack2 stack;

        StackNetwork(HttpStack2 stack) {
            this.stack = stack;
        }

        @Override
        public NetworkResponse performRequest(Request<?> request) throws VolleyError {
            while (true) {
                long start = System.currentTimeMillis();
                try (Response response = stack.performRequest(request, new HashMap<String, String>())) {
                    Map<String, String> headers = new HashMap<String, String>();
                    for (String name : response.headers().names()) {
                        headers.put(name, response.header(name));
                    }
                    byte[] data = response.body() != null ? response.body().bytes() : new byte[0];
                    NetworkResponse networkResponse = new NetworkResponse(response.code(), data, headers,
                            false, System.currentTimeMillis() - start);
                    if (response.code() < 200 || response.code() > 299) {
                        throw new ServerError(networkResponse);
                    }
                    return networkResponse;
                } catch (SocketTimeoutException e) {
                    request.getRetryPolicy().retry(new TimeoutError());
                } catch (IOException e) {
                    throw new NoConnectionError(e);
                }
            }
        }
    }
}
