/*
 * Registered with Glide through the annotation, it swaps the GlideUrl-to-InputStream loader for
 * the OkHttp one, which is built on the Factory's shared default client.
 */
package cn.obbetor.android.client.net.glide;

import android.content.Context;

import com.bumptech.glide.Registry;
import com.bumptech.glide.load.model.GlideUrl;

import java.io.InputStream;

@com.bumptech.glide.annotation.GlideModule
public final class OkHttpGlideAppModule extends com.bumptech.glide.module.AppGlideModule {

    @Override
    public void registerComponents(Context context, com.bumptech.glide.Glide glide, Registry registry) {
        // replace removes Glide's built-in loaders for this model and data pair, so every GlideUrl
        // load goes through OkHttp.
        registry.replace(GlideUrl.class, InputStream.class, new OkHttpModelLoader.Factory());
    }
}
