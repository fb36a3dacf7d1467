package cn.obbetor.android.client.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.c_2;
import com.bumptech.glide.load.b_2;
import com.bumptech.glide.s.a_2;

import java.io.File;
import java.net.URL;

/**
 * 作用：glide请求创建类
 */
public class GlideRequestBuilder<TranscodeType> extends com.bumptech.glide.k<TranscodeType> implements Cloneable {


    /**
     * This constructor builds from another builder. R() below uses it to change the transcode type
     * while starting from this builder.
     */
    GlideRequestBuilder(@a.a.k0 Class<TranscodeType> transcodeClass, @a.a.k0 com.bumptech.glide.k<?> other) {
        super(transcodeClass, other);
    }

    /**
     * Both constructors have package access, so only code in this package can create a builder
     * directly.
     */
    GlideRequestBuilder(@a.a.k0 c_2 glide, @a.a.k0 com.bumptech.glide.l requestManager, @a.a.k0 Class<TranscodeType> transcodeClass, @a.a.k0 Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    /**
     * Each override from here on only calls the superclass and casts the result back to
     * GlideRequestBuilder, so chained calls keep the generic builder type. The cast is unchecked
     * on TranscodeType.
     */
    @Override
    @a.a.j
    @a.a.k0
    public GlideRequestBuilder<TranscodeType> N() {
        return (GlideRequestBuilder) super.N();
    }

    @Override
    @a.a.j
    @a.a.k0
    public GlideRequestBuilder<TranscodeType> O() {
        return (GlideRequestBuilder) super.O();
    }

    @Override
    @a.a.j
    @a.a.k0
    public GlideRequestBuilder<TranscodeType> P() {
        return (GlideRequestBuilder) super.P();
    }

    @Override
    @a.a.j
    @a.a.k0
    public GlideRequestBuilder<TranscodeType> Q() {
        return (GlideRequestBuilder) super.Q();
    }

    /**
     * This returns a separate File-typed builder made from this one, then applies k.D6 to it. The
     * receiver's own type parameter is left unchanged.
     */
    @Override
    @a.a.j
    @a.a.k0
    protected GlideRequestBuilder<File> R() {
        // The diamond operator infers File from File.class, and a(a_2) then returns that
        // File-typed builder.
        return (new GlideRequestBuilder<>(File.class, this)).a(com.bumptech.glide.k.D6);
    }

    @Override
    @a.a.j
    @a.a.k0
    public GlideRequestBuilder<TranscodeType> g() {
        return (GlideRequestBuilder) super.g();
    }

    @Override
    @a.a.j
    @a.a.k0
    public GlideRequestBuilder<TranscodeType> h() {
        return (GlideRequestBuilder) super.h();
    }

    @Override
    @a.a.j
    @a.a.k0
    public GlideRequestBuilder<TranscodeType> e(@a.a.s int placeholderId) {
        return (GlideRequestBuilder) super.e(placeholderId);
    }

    /**
     * The annotation limits the value to zero or more. It is passed to f(int) unchanged.
     */
    @Override
    @a.a.j
    @a.a.k0
    public GlideRequestBuilder<TranscodeType> f(@a.a.b0(from = 0L) int timeoutMs) {
        return (GlideRequestBuilder) super.f(timeoutMs);
    }

    @Override
    @a.a.j
    public GlideRequestBuilder<TranscodeType> clone() {
        return (GlideRequestBuilder) super.clone();
    }

    @Override
    @a.a.j
    @a.a.k0
    public GlideRequestBuilder<TranscodeType> e() {
        return (GlideRequestBuilder) super.e();
    }

    @Override
    @a.a.j
    @a.a.k0
    public GlideRequestBuilder<TranscodeType> f() {
        return (GlideRequestBuilder) super.f();
    }

    @Override
    @a.a.j
    @a.a.k0
    public GlideRequestBuilder<TranscodeType> c(boolean flag) {
        return (GlideRequestBuilder) super.c(flag);
    }

    @Override
    @a.a.j
    @a.a.k0
    public GlideRequestBuilder<TranscodeType> d(boolean useAnimationPool) {
        return (GlideRequestBuilder) super.d(useAnimationPool);
    }

    @Override
    @a.a.j
    @a.a.k0
    public GlideRequestBuilder<TranscodeType> c(@a.a.l0 Drawable errorDrawable) {
        return (GlideRequestBuilder) super.c(errorDrawable);
    }

    @Override
    @a.a.j
    @a.a.k0
    public GlideRequestBuilder<TranscodeType> d(@a.a.l0 Drawable placeholderDrawable) {
        return (GlideRequestBuilder) super.d(placeholderDrawable);
    }

    @Override
    @a.a.j
    @a.a.k0
    public GlideRequestBuilder<TranscodeType> c(@a.a.s int errorId) {
        return (GlideRequestBuilder) super.c(errorId);
    }

    @Override
    @a.a.j
    @a.a.k0
    public GlideRequestBuilder<TranscodeType> d(int placeholderId) {
        return (GlideRequestBuilder) super.d(placeholderId);
    }

    @Override
    @a.a.j
    @a.a.k0
    public GlideRequestBuilder<TranscodeType> c() {
        return (GlideRequestBuilder) super.c();
    }

    @Override
    @a.a.j
    @a.a.k0
    public GlideRequestBuilder<TranscodeType> d() {
        return (GlideRequestBuilder) super.d();
    }

    @Override
    @a.a.j
    @a.a.k0
    public GlideRequestBuilder<TranscodeType> b(@a.a.l0 Drawable placeholder) {
        return (GlideRequestBuilder) super.b(placeholder);
    }

    @Override
    @a.a.j
    @a.a.k0
    public GlideRequestBuilder<TranscodeType> b(@a.a.s int placeholderId) {
        return (GlideRequestBuilder) super.b(placeholderId);
    }

    @Override
    @a.a.j
    @a.a.k0
    public GlideRequestBuilder<TranscodeType> b(boolean skip) {
        return (GlideRequestBuilder) super.b(skip);
    }

    @Override
    @a.a.j
    @a.a.k0
    public GlideRequestBuilder<TranscodeType> b() {
        return (GlideRequestBuilder) super.b();
    }

    @Override
    @a.a.j
    @a.a.k0
    public GlideRequestBuilder<TranscodeType> b(@a.a.k0 com.bumptech.glide.load.n<Bitmap> transformation) {
        return (GlideRequestBuilder) super.b(transformation);
    }

    @Override
    @a.a.j
    @Deprecated
    @a.a.k0
    public GlideRequestBuilder<TranscodeType> b(@a.a.k0 com.bumptech.glide.load.n<Bitmap>... transformations) {
        return (GlideRequestBuilder) super.b(transformations);
    }

    @Override
    @a.a.j
    @a.a.k0
    public <Y> GlideRequestBuilder<TranscodeType> b(@a.a.k0 Class<Y> resourceClass, @a.a.k0 com.bumptech.glide.load.n<Y> transformation) {
        return (GlideRequestBuilder) super.b(resourceClass, transformation);
    }

    /**
     * The listener may be null according to its annotation. It is passed to b(g_2), which is a
     * different overload from a(g_2) below.
     */
    @Override
    @a.a.j
    @a.a.k0
    public GlideRequestBuilder<TranscodeType> b(@a.a.l0 com.bumptech.glide.s.g_2<TranscodeType> requestListener) {
        return (GlideRequestBuilder) super.b(requestListener);
    }

    /**
     * The thumbnail request may be null, and it must have the same TranscodeType as this builder.
     */
    @Override
    @a.a.j
    @a.a.k0
    public GlideRequestBuilder<TranscodeType> b(@a.a.l0 com.bumptech.glide.k<TranscodeType> thumbnailRequest) {
        return (GlideRequestBuilder) super.b(thumbnailRequest);
    }

    /**
     * This float overload carries no range annotation, unlike a(float), which is limited to the
     * range 0.0 to 1.0.
     */
    @Override
    @a.a.j
    @a.a.k0
    public GlideRequestBuilder<TranscodeType> b(float sizeMultiplier) {
        return (GlideRequestBuilder) super.b(sizeMultiplier);
    }

    @Override
    @a.a.j
    @a.a.k0
    public GlideRequestBuilder<TranscodeType> a(@a.a.t(from = 0.0D, to = 1.0D) float sizeMultiplier) {
        return (GlideRequestBuilder) super.a(sizeMultiplier);
    }

    @Override
    @a.a.j
    @a.a.k0
    public GlideRequestBuilder<TranscodeType> a(boolean flag) {
        return (GlideRequestBuilder) super.a(flag);
    }

    @Override
    @a.a.j
    @a.a.k0
    public GlideRequestBuilder<TranscodeType> a(@a.a.k0 com.bumptech.glide.load.p.j diskCacheStrategy) {
        return (GlideRequestBuilder) super.a(diskCacheStrategy);
    }

    @Override
    @a.a.j
    @a.a.k0
    public GlideRequestBuilder<TranscodeType> a(@a.a.k0 com.bumptech.glide.i priority) {
        return (GlideRequestBuilder) super.a(priority);
    }

    @Override
    @a.a.j
    @a.a.k0
    public GlideRequestBuilder<TranscodeType> a(@a.a.l0 Resources.Theme theme) {
        return (GlideRequestBuilder) super.a(theme);
    }

    @Override
    @a.a.j
    @a.a.k0
    public GlideRequestBuilder<TranscodeType> a(int width, int height) {
        return (GlideRequestBuilder) super.a(width, height);
    }

    @Override
    @a.a.j
    @a.a.k0
    public GlideRequestBuilder<TranscodeType> a(@a.a.k0 com.bumptech.glide.load.g_2 signature) {
        return (GlideRequestBuilder) super.a(signature);
    }

    /**
     * The option and the value must agree on Y, so the compiler rejects a value of the wrong type.
     */
    @Override
    @a.a.j
    @a.a.k0
    public <Y> GlideRequestBuilder<TranscodeType> a(@a.a.k0 com.bumptech.glide.load.i<Y> option, @a.a.k0 Y value) {
        return (GlideRequestBuilder) super.a(option, value);
    }

    @Override
    @a.a.j
    @a.a.k0
    public GlideRequestBuilder<TranscodeType> a(@a.a.k0 Class<?> clazz) {
        return (GlideRequestBuilder) super.a(clazz);
    }

    @Override
    @a.a.j
    @a.a.k0
    public GlideRequestBuilder<TranscodeType> a(@a.a.k0 Bitmap.CompressFormat format) {
        return (GlideRequestBuilder) super.a(format);
    }

    /**
     * The annotation limits quality to the range 0 to 100, and it is passed through without
     * clamping.
     */
    @Override
    @a.a.j
    @a.a.k0
    public GlideRequestBuilder<TranscodeType> a(@a.a.b0(from = 0L, to = 100L) int quality) {
        return (GlideRequestBuilder) super.a(quality);
    }

    /**
     * The annotation limits frameTimeMicros to zero or more. The long type selects this overload
     * over a(int).
     */
    @Override
    @a.a.j
    @a.a.k0
    public GlideRequestBuilder<TranscodeType> a(@a.a.b0(from = 0L) long frameTimeMicros) {
        return (GlideRequestBuilder) super.a(frameTimeMicros);
    }

    @Override
    @a.a.j
    @a.a.k0
    public GlideRequestBuilder<TranscodeType> a(@a.a.k0 b_2 format) {
        return (GlideRequestBuilder) super.a(format);
    }

    @Override
    @a.a.j
    @a.a.k0
    public GlideRequestBuilder<TranscodeType> a(@a.a.k0 com.bumptech.glide.load.r.d.p downsampleStrategy) {
        return (GlideRequestBuilder) super.a(downsampleStrategy);
    }

    @Override
    @a.a.j
    @a.a.k0
    public GlideRequestBuilder<TranscodeType> a(@a.a.k0 com.bumptech.glide.load.n<Bitmap>... transformations) {
        return (GlideRequestBuilder) super.a(transformations);
    }

    @Override
    @a.a.j
    @a.a.k0
    public GlideRequestBuilder<TranscodeType> a(@a.a.k0 com.bumptech.glide.load.n<Bitmap> transformation) {
        return (GlideRequestBuilder) super.a(transformation);
    }

    @Override
    @a.a.j
    @a.a.k0
    public <Y> GlideRequestBuilder<TranscodeType> a(@a.a.k0 Class<Y> resourceClass, @a.a.k0 com.bumptech.glide.load.n<Y> transformation) {
        return (GlideRequestBuilder) super.a(resourceClass, transformation);
    }

    @Override
    @a.a.j
    @a.a.k0
    public GlideRequestBuilder<TranscodeType> a(@a.a.k0 a_2<?> requestOptions) {
        return (GlideRequestBuilder) super.a(requestOptions);
    }

    @Override
    @a.a.j
    @a.a.k0
    public GlideRequestBuilder<TranscodeType> a(@a.a.k0 com.bumptech.glide.m<?, ? super TranscodeType> transitionOptions) {
        return (GlideRequestBuilder) super.a(transitionOptions);
    }

    @Override
    @a.a.j
    @a.a.k0
    public GlideRequestBuilder<TranscodeType> a(@a.a.l0 com.bumptech.glide.s.g_2<TranscodeType> requestListener) {
        return (GlideRequestBuilder) super.a(requestListener);
    }

    @Override
    @a.a.k0
    public GlideRequestBuilder<TranscodeType> a(@a.a.l0 com.bumptech.glide.k<TranscodeType> thumbnailRequest) {
        return (GlideRequestBuilder) super.a(thumbnailRequest);
    }

    @Override
    @a.a.j
    @a.a.k0
    @SafeVarargs
    public final GlideRequestBuilder<TranscodeType> a(@a.a.l0 com.bumptech.glide.k<TranscodeType>... thumbnails) {
        return (GlideRequestBuilder) super.a(thumbnails);
    }

    /**
     * This takes any model type. The more specific overloads below win whenever the static
     * argument type matches one of them.
     */
    @Override
    @a.a.j
    @a.a.k0
    public GlideRequestBuilder<TranscodeType> a(@a.a.l0 Object model) {
        return (GlideRequestBuilder) super.a(model);
    }

    @Override
    @a.a.j
    @a.a.k0
    public GlideRequestBuilder<TranscodeType> a(@a.a.l0 Bitmap bitmap) {
        return (GlideRequestBuilder) super.a(bitmap);
    }

    @Override
    @a.a.j
    @a.a.k0
    public GlideRequestBuilder<TranscodeType> a(@a.a.l0 Drawable drawable) {
        return (GlideRequestBuilder) super.a(drawable);
    }

    @Override
    @a.a.j
    @a.a.k0
    public GlideRequestBuilder<TranscodeType> a(@a.a.l0 String string) {
        return (GlideRequestBuilder) super.a(string);
    }

    @Override
    @a.a.j
    @a.a.k0
    public GlideRequestBuilder<TranscodeType> a(@a.a.l0 Uri uri) {
        return (GlideRequestBuilder) super.a(uri);
    }

    @Override
    @a.a.j
    @a.a.k0
    public GlideRequestBuilder<TranscodeType> a(@a.a.l0 File file) {
        return (GlideRequestBuilder) super.a(file);
    }

    /**
     * The resource id is a boxed Integer and may be null, so this overload is used only when the
     * static type is Integer and not int.
     */
    @Override
    @a.a.j
    @a.a.k0
    public GlideRequestBuilder<TranscodeType> a(@a.a.l0 @a.a.o0 @a.a.s Integer resourceId) {
        return (GlideRequestBuilder) super.a(resourceId);
    }

    @Override
    @a.a.j
    @Deprecated
    public GlideRequestBuilder<TranscodeType> a(@a.a.l0 URL url) {
        return (GlideRequestBuilder) super.a(url);
    }

    /**
     * The byte array may be null, and it is passed on as the model without being copied here.
     */
    @Override
    @a.a.j
    @a.a.k0
    public GlideRequestBuilder<TranscodeType> a(@a.a.l0 byte[] model) {
        return (GlideRequestBuilder) super.a(model);
    }
}
