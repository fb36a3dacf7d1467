/*
 * Feeds image bytes from an OkHttp call into Glide's data pipeline. loadData copies the URL and
 * its headers into a request, stores the callback, and enqueues the call asynchronously with this
 * object as the OkHttp callback. On a successful response, onResponse hands Glide a length-checked
 * stream; otherwise it reports an HttpException. onFailure reports the IOException. Glide later
 * calls cleanup to close the stream and body. cancel may run on another thread, and call is
 * volatile so that it sees the latest call.
 */
package cn.obbetor.android.client.net.glide;

import androidx.annotation.NonNull;

import android.util.Log;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.model.GlideUrl;

import okhttp3.Request;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.ResponseBody;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

public class OkHttpFetcher implements com.bumptech.glide.load.data.DataFetcher<InputStream>, Callback {

    private static final String TAG = "OkHttpFetcher";

    private final Call.Factory callFactory;

    private final GlideUrl glideUrl;

    private InputStream stream;

    private ResponseBody responseBody;

    private com.bumptech.glide.load.data.DataFetcher.DataCallback<? super InputStream> callback;

    private volatile Call call;

    public OkHttpFetcher(Call.Factory callFactory, GlideUrl url) {
        this.callFactory = callFactory;
        this.glideUrl = url;
    }

    @Override
    public void loadData(@NonNull Priority priority,
                                  @NonNull com.bumptech.glide.load.data.DataFetcher.DataCallback<? super InputStream> callback) {
        Request.Builder requestBuilder = new Request.Builder().url(glideUrl.toStringUrl());
        // Each header attached to the GlideUrl is copied, so the image request carries the same
        // headers as the model.
        for (Map.Entry<String, String> headerEntry : glideUrl.getHeaders().entrySet()) {
            String key = headerEntry.getKey();
            requestBuilder.addHeader(key, headerEntry.getValue());
        }
        Request request = requestBuilder.build();
        // The callback is stored before enqueue because the response can arrive on OkHttp's thread
        // as soon as the call is queued.
        this.callback = callback;

        call = callFactory.newCall(request);
        call.enqueue(this);
    }

    @Override
    public void cleanup() {
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (IOException e) {
            // Ignored
        }
        ResponseBody temp = responseBody;
        if (temp != null) {
            temp.close();
        }
        // Dropping the callback ends this fetcher's reference to the Glide request once the load
        // is finished.
        callback = null;
    }

    @NonNull
    @Override
    public Class<InputStream> getDataClass() {
        return InputStream.class;
    }

    @NonNull
    @Override
    public com.bumptech.glide.load.DataSource getDataSource() {
        return com.bumptech.glide.load.DataSource.REMOTE;
    }

    @Override
    public void cancel() {
        // Reads the volatile field once; if loadData has not run yet, there is nothing to cancel.
        Call temp = call;
        if (temp != null) {
            temp.cancel();
        }
    }

    @Override
    public void onFailure(@NonNull Call call, @NonNull IOException e) {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "OkHttp failed to obtain result", e);
        }

        callback.onLoadFailed(e);
    }

    @Override
    public void onResponse(@NonNull Call call,
                                        @NonNull okhttp3.Response response) {
        responseBody = response.body();
        if (response.isSuccessful()) {
            // checkNotNull throws if a successful response has no body; OkHttp reports -1 as the
            // length when it is unknown.
            long contentLength = com.bumptech.glide.util.Preconditions.checkNotNull(responseBody).contentLength();
            // Wrapping the stream with the expected length lets a body that ends early be detected
            // while Glide reads it.
            stream = com.bumptech.glide.util.ContentLengthInputStream.obtain(responseBody.byteStream(), contentLength);
            callback.onDataReady(stream);
        } else {
            // A non-2xx status is reported with the response message and code; the body stays in
            // responseBody so cleanup can still close it.
            callback.onLoadFailed(new com.bumptech.glide.load.HttpException(response.message(), response.code()));
        }
    }
}
