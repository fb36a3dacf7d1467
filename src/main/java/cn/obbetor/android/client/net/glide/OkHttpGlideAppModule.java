package cn.obbetor.android.client.net.glide;

import android.content.Context;

import com.bumptech.glide.j;
import com.bumptech.glide.load.q.g_2;

import java.io.InputStream;

@com.bumptech.glide.n.c_2
public final class OkHttpGlideAppModule extends com.bumptech.glide.q.d_2 {

    @Override
    public void a(Context context, com.bumptech.glide.c_2 glide, j registry) {
        registry.c(g_2.class, InputStream.class, new OkHttpModelLoader.Factory());
    }
}
