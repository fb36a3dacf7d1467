/*
 * Logs each request's method, URL, headers and form or JSON body, then the response status text,
 * headers and body, around the call to the next interceptor. The request body is written into a
 * scratch buffer. The response source is fully buffered and then read from a clone, so the
 * returned response still has its body unread.
 */
package cn.obbetor.android.client.net.interceptor;

import android.util.Log;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class LoggingInterceptor implements Interceptor {
    public static final String TAG = "NetWorkLogger";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Log.d(TAG,"============ start ============");
        logRequest(request);

        Response response = chain.proceed(request);
        logResponse(response);
        Log.d(TAG,"===== end url:" + request.url());
        Log.d(TAG,"============  end  ============");
        return response;
    }

    private void logRequest(Request request){
        if(request == null) return;

        Charset UTF8 = StandardCharsets.UTF_8;
        Log.d(TAG,"===== method :" + request.method() + " url " + request.url() + "\n");
        Log.d(TAG,"===== header :\n"+ request.headers());

        RequestBody requestBody = request.body();

        if(requestBody == null) return;

        try {
            Buffer requestBuffer = new Buffer();
            requestBody.writeTo(requestBuffer);

            MediaType requestType = requestBody.contentType();
            Charset charset = requestType == null ? null : requestType.charset();
            // The charset comes from the body's content type and falls back to UTF-8 when the type
            // or its charset is missing.
            Log.d(TAG,"===== params :"+ requestBuffer.readString(charset == null?UTF8:charset));
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    private void logResponse(Response response){
        if(response == null) return;

        if (!response.isSuccessful()) {
            Log.d(TAG,"=====response:" + response.message());
        }

        ResponseBody responseBody = response.body();

        if(responseBody == null) return;

        Log.d(TAG,"===== header :\n"+ response.headers());

        long contentLength = responseBody.contentLength();
        BufferedSource source = responseBody.source();

        try {
            // Requesting Long.MAX_VALUE bytes pulls the whole body into the source's buffer; a
            // read error is only printed, and logging goes on with what was buffered.
            source.request(Long.MAX_VALUE);
        } catch (IOException e) {
            e.printStackTrace();
        }

        Buffer buffer = source.buffer();
        Charset charset = StandardCharsets.UTF_8;
        MediaType contentType = responseBody.contentType();
        if (contentType != null && contentType.charset() != null) {
            charset = contentType.charset();
        }

        // An unknown length (-1, as with chunked bodies) is still logged; only a declared zero
        // length is skipped.
        if(contentLength != 0) {
            // Reading a clone leaves the original buffer intact, so the caller's converter still
            // sees the full body.
            String content = buffer.clone().readString(charset);
            try {
                Log.d(TAG,"=====response:"+ content);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
