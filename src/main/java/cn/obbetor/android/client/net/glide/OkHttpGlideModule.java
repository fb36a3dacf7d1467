package cn.obbetor.android.client.net.glide;

import android.content.Context;

import cn.obbetor.android.client.util.AppConfig;

import com.bumptech.glide.j;
import com.bumptech.glide.load.q.g_2;

import f.f0;

import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class OkHttpGlideModule implements com.bumptech.glide.q.c_2 {

    @Override
    public void a(Context context, com.bumptech.glide.d_2 builder) {

    }

    @Override
    public void a(Context context, com.bumptech.glide.c_2 glide,
            j registry) {

        // create custom x509trustmanager.
        X509TrustManager x509TrustManager = new X509TrustManager() {
            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
            }
        };
        try {
            SSLContext sslContext;
            sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, new TrustManager[]{x509TrustManager}, new SecureRandom());
        } catch (NoSuchAlgorithmException | KeyManagementException e) {
            e.printStackTrace();
        }

        f0.b_2 httpBuilder = new f0.b_2();
        final AppConfig.ServerConfig sslParams = AppConfig.defaultSslParams();
        httpBuilder.a(sslParams.socketFactory, sslParams.trustManager);
        httpBuilder.b(20, TimeUnit.SECONDS);
        httpBuilder.d(20, TimeUnit.SECONDS);

        registry.c(g_2.class, InputStream.class,
                new OkHttpModelLoader.Factory(httpBuilder.a()));
    }
}
