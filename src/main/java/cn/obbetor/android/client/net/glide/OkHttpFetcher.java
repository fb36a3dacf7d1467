package cn.obbetor.android.client.net.glide;

import a.a.k0;

import android.util.Log;

import com.bumptech.glide.i;
import com.bumptech.glide.load.q.g_2;

import f.i0;
import f.j;
import f.k;
import f.l0;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

public class OkHttpFetcher implements com.bumptech.glide.load.o.d_2<InputStream>, k {

    private static final String TAG = "OkHttpFetcher";

    private final j.a_2 callFactory;

    private final g_2 glideUrl;

    private InputStream stream;

    private l0 responseBody;

    private com.bumptech.glide.load.o.d_2.a_2<? super InputStream> callback;

    private volatile j call;

    public OkHttpFetcher(j.a_2 callFactory, g_2 url) {
        this.callFactory = callFactory;
        this.glideUrl = url;
    }

    @Override
    public void a(@k0 i priority,
                                  @k0 com.bumptech.glide.load.o.d_2.a_2<? super InputStream> callback) {
        i0.a_2 requestBuilder = new i0.a_2().b(glideUrl.c());
        for (Map.Entry<String, String> headerEntry : glideUrl.b().entrySet()) {
            String key = headerEntry.getKey();
            requestBuilder.a(key, headerEntry.getValue());
        }
        i0 request = requestBuilder.a();
        this.callback = callback;

        call = callFactory.a(request);
        call.a(this);
    }

    @Override
    public void b() {
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (IOException e) {
            // Ignored
        }
        l0 temp = responseBody;
        if (temp != null) {
            temp.close();
        }
        callback = null;
    }

    @k0
    @Override
    public Class<InputStream> a() {
        return InputStream.class;
    }

    @k0
    @Override
    public com.bumptech.glide.load.a_2 c() {
        return com.bumptech.glide.load.a_2.REMOTE;
    }

    @Override
    public void cancel() {
        j temp = call;
        if (temp != null) {
            temp.cancel();
        }
    }

    @Override
    public void onFailure(@k0 j call, @k0 IOException e) {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "OkHttp failed to obtain result", e);
        }

        callback.a(e);
    }

    @Override
    public void onResponse(@k0 j call,
                                        @k0 f.k0 response) {
        responseBody = response.a();
        if (response.q()) {
            long contentLength = com.bumptech.glide.u.k.a(responseBody).contentLength();
            stream = com.bumptech.glide.u.c_2.a(responseBody.byteStream(), contentLength);
            callback.a(stream);
        } else {
            callback.a(new com.bumptech.glide.load.e_2(response.r(), response.h()));
        }
    }
}
