package cn.obbetor.android.client.net.glide;

import a.a.k0;

import com.bumptech.glide.load.q.g_2;
import com.bumptech.glide.load.q.n;
import com.bumptech.glide.load.q.o;
import com.bumptech.glide.load.q.r;

import f.f0;
import f.j;

import java.io.InputStream;

public class OkHttpModelLoader implements n<g_2, InputStream> {

    private final j.a_2 callFactory;

    public OkHttpModelLoader(@k0 j.a_2 client) {
        this.callFactory = client;
    }

    @Override
    public n.a_2<InputStream> a(@k0 g_2 url, int width, int height,
            @k0 com.bumptech.glide.load.j options) {
        return new n.a_2<>(url, new OkHttpFetcher(callFactory, url));
    }

    @Override
    public boolean a(@k0 g_2 url) {
        return true;
    }

    public static class Factory implements o<g_2, InputStream> {

        private static volatile j.a_2 internalClient;

        private final j.a_2 callFactory;

        private static j.a_2 getInternalClient() {
            if (internalClient == null) {
                synchronized (Factory.class) {
                    if (internalClient == null) {
                        internalClient = new f0();
                    }
                }
            }
            return internalClient;
        }

        public Factory() {
            this(getInternalClient());
        }

        public Factory(@k0 j.a_2 client) {
            this.callFactory = client;
        }

        @Override
        public void a() {

        }

        @k0
        @Override
        public n<g_2, InputStream> a(
                r multiFactory) {
            return new OkHttpModelLoader(callFactory);
        }
    }
}
