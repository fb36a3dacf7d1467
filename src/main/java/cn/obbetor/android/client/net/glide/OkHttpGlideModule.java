/*
 * Glide module that registers an OkHttp-based loader for GlideUrl images, using a client
 * configured here. The client takes its socket factory and trust manager from
 * AppConfig.defaultSslParams. It has 20-second read and connect timeouts. applyOptions leaves
 * Glide's defaults unchanged.
 */
package cn.obbetor.android.client.net.glide;

import android.content.Context;

import cn.obbetor.android.client.util.AppConfig;

import com.bumptech.glide.Registry;
import com.bumptech.glide.load.model.GlideUrl;

import okhttp3.OkHttpClient;

import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class OkHttpGlideModule implements com.bumptech.glide.module.GlideModule {

    @Override
    public void applyOptions(Context context, com.bumptech.glide.GlideBuilder builder) {

    }

    @Override
    public void registerComponents(Context context, com.bumptech.glide.Glide glide,
            Registry registry) {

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

        // The client is built once here and handed to the loader factory, so every image request
        // shares its connection pool and settings.
        OkHttpClient.Builder httpBuilder = new OkHttpClient.Builder();
        final AppConfig.ServerConfig sslParams = AppConfig.defaultSslParams();
        // Socket factory and trust manager come as a pair from AppConfig.defaultSslParams; OkHttp
        // needs the matching trust manager alongside the factory.
        httpBuilder.sslSocketFactory(sslParams.socketFactory, sslParams.trustManager);
        // A server that stalls longer than 20 seconds fails the load with an IOException, which
        // reaches Glide through OkHttpFetcher.onFailure.
        httpBuilder.readTimeout(20, TimeUnit.SECONDS);
        httpBuilder.connectTimeout(20, TimeUnit.SECONDS);

        // replace drops Glide's default loaders for GlideUrl to InputStream, so images load only
        // through this client.
        registry.replace(GlideUrl.class, InputStream.class,
                new OkHttpModelLoader.Factory(httpBuilder.build()));
    }
}
