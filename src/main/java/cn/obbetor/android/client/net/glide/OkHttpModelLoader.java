/*
 * Connects Glide to OkHttp: the Factory creates loaders, and each loader turns a GlideUrl into
 * LoadData backed by a new OkHttpFetcher. Every fetcher issues its request through the same
 * Call.Factory. The no-argument Factory uses one lazily created, process-wide OkHttpClient, while
 * the other constructor takes a caller-supplied client.
 */
package cn.obbetor.android.client.net.glide;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import okhttp3.OkHttpClient;
import okhttp3.Call;

import java.io.InputStream;

public class OkHttpModelLoader implements ModelLoader<GlideUrl, InputStream> {

    private final Call.Factory callFactory;

    public OkHttpModelLoader(@NonNull Call.Factory client) {
        this.callFactory = client;
    }

    @Override
    public LoadData<InputStream> buildLoadData(@NonNull GlideUrl url, int width, int height,
            @NonNull com.bumptech.glide.load.Options options) {
        // The GlideUrl itself serves as the source key, so equal URLs share cached results.
        return new LoadData<>(url, new OkHttpFetcher(callFactory, url));
    }

    @Override
    public boolean handles(@NonNull GlideUrl url) {
        // Accepts every GlideUrl, so no URL is passed on to another loader.
        return true;
    }

    public static class Factory implements ModelLoaderFactory<GlideUrl, InputStream> {

        /**
         * Shared by all factories built with the no-argument constructor, so they reuse one
         * client.
         */
        private static volatile Call.Factory internalClient;

        private final Call.Factory callFactory;

        private static Call.Factory getInternalClient() {
            // Double-checked locking: the volatile read skips the lock once the client is set, and
            // the second check inside the lock keeps two threads from each creating a client.
            if (internalClient == null) {
                synchronized (Factory.class) {
                    if (internalClient == null) {
                        internalClient = new OkHttpClient();
                    }
                }
            }
            return internalClient;
        }

        public Factory() {
            this(getInternalClient());
        }

        public Factory(@NonNull Call.Factory client) {
            this.callFactory = client;
        }

        /**
         * Nothing is released here; the client outlives the factory.
         */
        @Override
        public void teardown() {

        }

        @NonNull
        @Override
        public ModelLoader<GlideUrl, InputStream> build(
                MultiModelLoaderFactory multiFactory) {
            return new OkHttpModelLoader(callFactory);
        }
    }
}
