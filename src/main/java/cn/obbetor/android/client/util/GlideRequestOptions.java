package cn.obbetor.android.client.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.b_2;
import com.bumptech.glide.s.a_2;

/**
 * 作用：glide配置类
 */
public final class GlideRequestOptions extends com.bumptech.glide.s.h_2 implements Cloneable {

    /**
     * Each of these six fields holds one instance, built on the first call to its accessor and
     * then handed to every later caller, so all callers share the same object.
     */
    private static GlideRequestOptions dontAnimateOptions;
    private static GlideRequestOptions dontTransformOptions;
    private static GlideRequestOptions centerCropOptions;
    private static GlideRequestOptions fitCenterOptions;
    private static GlideRequestOptions circleCropOptions;
    private static GlideRequestOptions noTransitionOptions;

    @a.a.j
    @a.a.k0
    public static GlideRequestOptions dontTransformOptions() {
        // The instance is built only while the field is still null. After that, every call returns
        // the same object without building it again.
        if (dontTransformOptions == null) {
            // The chain runs c() and then a() on a new instance, and the result of a() is what
            // gets cached. Because every override in this class casts its result back to
            // GlideRequestOptions, the chain keeps that type.
            dontTransformOptions = new GlideRequestOptions().c().a();
        }
        return dontTransformOptions;
    }

    @a.a.j
    @a.a.k0
    public static GlideRequestOptions dontAnimateOptions() {
        // This follows the same lazy pattern as the accessor above, with b() in place of c()
        // before the final a().
        if (dontAnimateOptions == null) {
            dontAnimateOptions = new GlideRequestOptions().b().a();
        }
        return dontAnimateOptions;
    }

    @a.a.j
    @a.a.k0
    public static GlideRequestOptions centerCropOptions() {
        // This is built once with d() and then a(), and every caller after the first gets the
        // cached result.
        if (centerCropOptions == null) {
            centerCropOptions = new GlideRequestOptions().d().a();
        }
        return centerCropOptions;
    }

    @a.a.j
    @a.a.k0
    public static GlideRequestOptions fitCenterOptions() {
        // This is built once with h() and then a(). h() is overridden below, so the cast keeps the
        // cached value typed as GlideRequestOptions.
        if (fitCenterOptions == null) {
            fitCenterOptions = new GlideRequestOptions().h().a();
        }
        return fitCenterOptions;
    }

    @a.a.j
    @a.a.k0
    public static GlideRequestOptions circleCropOptions() {
        // This is built once with f() and then a(). f() is the no-argument overload here, not
        // f(int).
        if (circleCropOptions == null) {
            circleCropOptions = new GlideRequestOptions().f().a();
        }
        return circleCropOptions;
    }

    @a.a.j
    @a.a.k0
    public static GlideRequestOptions noTransitionOptions() {
        // This is built once with g() and then a(), following the same cache-on-first-call rule as
        // the other five accessors.
        if (noTransitionOptions == null) {
            noTransitionOptions = new GlideRequestOptions().g().a();
        }
        return noTransitionOptions;
    }

    /**
     * Unlike the cached accessors, every static method from here on builds a fresh instance on
     * each call, so callers never share the result.
     */
    @a.a.j
    @a.a.k0
    public static GlideRequestOptions withPlaceholder(int placeholderResId) {
        // This passes the id to the d(int) overload, not to b(int) or e(int), even though those
        // overloads also take an int id.
        return (new GlideRequestOptions()).d(placeholderResId);
    }

    @a.a.j
    @a.a.k0
    public static GlideRequestOptions withErrorResource(@a.a.s int errorId) {
        // This passes the id to the e(int) overload on a new instance.
        return (new GlideRequestOptions()).e(errorId);
    }

    /**
     * The annotation limits the value to zero or more. It is passed on unchanged to f(int).
     */
    @a.a.j
    @a.a.k0
    public static GlideRequestOptions withPriorityTimeout(@a.a.b0(from = 0L) int priorityTimeout) {
        return (new GlideRequestOptions()).f(priorityTimeout);
    }

    /**
     * The annotation limits quality to the range 0 to 100. For example, 80 is passed through as
     * 80, and a(int) does no clamping here.
     */
    @a.a.j
    @a.a.k0
    public static GlideRequestOptions withQuality(@a.a.b0(from = 0L, to = 100L) int quality) {
        return (new GlideRequestOptions()).a(quality);
    }

    /**
     * This passes the id to b(int), so it is a different overload from the ones withPlaceholder
     * and withErrorResource use.
     */
    @a.a.j
    @a.a.k0
    public static GlideRequestOptions withResourceId(@a.a.s int resourceId) {
        return (new GlideRequestOptions()).b(resourceId);
    }

    /**
     * Each override from here on only calls the superclass and casts the result back to this
     * class, which lets chained calls keep GlideRequestOptions as their type. The cast throws
     * ClassCastException if the superclass returns an object of another runtime type.
     */
    @Override
    @a.a.k0
    public GlideRequestOptions M() {
        return (GlideRequestOptions) super.M();
    }

    @Override
    @a.a.j
    @a.a.k0
    public GlideRequestOptions N() {
        return (GlideRequestOptions) super.N();
    }

    @Override
    @a.a.j
    @a.a.k0
    public GlideRequestOptions O() {
        return (GlideRequestOptions) super.O();
    }

    @Override
    @a.a.j
    @a.a.k0
    public GlideRequestOptions P() {
        return (GlideRequestOptions) super.P();
    }

    @Override
    @a.a.j
    @a.a.k0
    public GlideRequestOptions Q() {
        return (GlideRequestOptions) super.Q();
    }

    @a.a.j
    @a.a.k0
    public static GlideRequestOptions withPlaceholderDrawable(@a.a.l0 Drawable placeholderDrawable) {
        return (new GlideRequestOptions()).b(placeholderDrawable);
    }

    @a.a.j
    @a.a.k0
    public static GlideRequestOptions withErrorDrawable(@a.a.l0 Drawable errorDrawable) {
        return (new GlideRequestOptions()).d(errorDrawable);
    }

    @Override
    @a.a.j
    public GlideRequestOptions clone() {
        return (GlideRequestOptions) super.clone();
    }

    @Override
    @a.a.j
    @a.a.k0
    public GlideRequestOptions g() {
        return (GlideRequestOptions) super.g();
    }

    @Override
    @a.a.j
    @a.a.k0
    public GlideRequestOptions h() {
        return (GlideRequestOptions) super.h();
    }

    @a.a.j
    @a.a.k0
    public static GlideRequestOptions skipMemoryCache(boolean skip) {
        return (new GlideRequestOptions()).b(skip);
    }

    @Override
    @a.a.j
    @a.a.k0
    public GlideRequestOptions f(@a.a.b0(from = 0L) int timeoutMs) {
        return (GlideRequestOptions) super.f(timeoutMs);
    }

    @a.a.j
    @a.a.k0
    public static GlideRequestOptions transformWith(@a.a.k0 com.bumptech.glide.load.n<Bitmap> transformation) {
        return (new GlideRequestOptions()).b(transformation);
    }

    @Override
    @a.a.j
    @a.a.k0
    public GlideRequestOptions d(boolean b) {
        return (GlideRequestOptions) super.d(b);
    }

    @Override
    @a.a.j
    @a.a.k0
    public GlideRequestOptions e(@a.a.s int placeholderId) {
        return (GlideRequestOptions) super.e(placeholderId);
    }

    @Override
    @a.a.j
    @a.a.k0
    public GlideRequestOptions f() {
        return (GlideRequestOptions) super.f();
    }

    @Override
    @a.a.j
    @a.a.k0
    public GlideRequestOptions c(boolean b) {
        return (GlideRequestOptions) super.c(b);
    }

    @Override
    @a.a.j
    @a.a.k0
    public GlideRequestOptions d(@a.a.l0 Drawable placeholder) {
        return (GlideRequestOptions) super.d(placeholder);
    }

    @Override
    @a.a.j
    @a.a.k0
    public GlideRequestOptions e() {
        return (GlideRequestOptions) super.e();
    }

    @Override
    @a.a.j
    @a.a.k0
    public GlideRequestOptions c(@a.a.l0 Drawable errorDrawable) {
        return (GlideRequestOptions) super.c(errorDrawable);
    }

    @Override
    @a.a.j
    @a.a.k0
    public GlideRequestOptions d(int errorId) {
        return (GlideRequestOptions) super.d(errorId);
    }

    /**
     * The annotation limits the multiplier to the range 0.0 to 1.0. For example, 0.5 is passed to
     * a(float) unchanged.
     */
    @a.a.j
    @a.a.k0
    public static GlideRequestOptions sizeMultiplier(@a.a.t(from = 0.0D, to = 1.0D) float sizeMultiplier) {
        return (new GlideRequestOptions()).a(sizeMultiplier);
    }

    @Override
    @a.a.j
    @a.a.k0
    public GlideRequestOptions c(@a.a.s int errorId) {
        return (GlideRequestOptions) super.c(errorId);
    }

    @Override
    @a.a.j
    @a.a.k0
    public GlideRequestOptions d() {
        return (GlideRequestOptions) super.d();
    }

    /**
     * Each of the static factories from here on wraps exactly one a(...) overload on a new
     * instance. Which overload is used is decided by the argument type at compile time.
     */
    @a.a.j
    @a.a.k0
    public static GlideRequestOptions diskCacheStrategy(@a.a.k0 com.bumptech.glide.load.p.j diskCacheStrategy) {
        return (new GlideRequestOptions()).a(diskCacheStrategy);
    }

    @Override
    @a.a.j
    @a.a.k0
    public GlideRequestOptions c() {
        return (GlideRequestOptions) super.c();
    }

    @a.a.j
    @a.a.k0
    public static GlideRequestOptions priority(@a.a.k0 com.bumptech.glide.i priority) {
        return (new GlideRequestOptions()).a(priority);
    }

    /**
     * Width and height are passed to a(int, int) as given, and this method checks neither of them.
     */
    @a.a.j
    @a.a.k0
    public static GlideRequestOptions overrideSize(int width, int height) {
        return (new GlideRequestOptions()).a(width, height);
    }

    @a.a.j
    @a.a.k0
    public static GlideRequestOptions signatureOf(@a.a.k0 com.bumptech.glide.load.g_2 signature) {
        return (new GlideRequestOptions()).a(signature);
    }

    /**
     * The option and the value must agree on T, so the compiler rejects a value whose type does
     * not match the option.
     */
    @a.a.j
    @a.a.k0
    public static <T> GlideRequestOptions withOption(@a.a.k0 com.bumptech.glide.load.i<T> option, @a.a.k0 T value) {
        return (new GlideRequestOptions()).a(option, value);
    }

    @a.a.j
    @a.a.k0
    public static GlideRequestOptions decodeType(@a.a.k0 Class<?> clazz) {
        return (new GlideRequestOptions()).a(clazz);
    }

    @a.a.j
    @a.a.k0
    public static GlideRequestOptions decodeFormat(@a.a.k0 b_2 format) {
        return (new GlideRequestOptions()).a(format);
    }

    /**
     * The annotation limits the time to zero or more. The long parameter type selects a(long), not
     * a(int).
     */
    @a.a.j
    @a.a.k0
    public static GlideRequestOptions frameTimeMicros(@a.a.b0(from = 0L) long time) {
        return (new GlideRequestOptions()).a(time);
    }

    @a.a.j
    @a.a.k0
    public static GlideRequestOptions downsampleStrategy(@a.a.k0 com.bumptech.glide.load.r.d.p downsampleStrategy) {
        return (new GlideRequestOptions()).a(downsampleStrategy);
    }

    @a.a.j
    @a.a.k0
    public static GlideRequestOptions encodeFormat(@a.a.k0 Bitmap.CompressFormat format) {
        return (new GlideRequestOptions()).a(format);
    }

    @Override
    @a.a.j
    @a.a.k0
    public GlideRequestOptions b(@a.a.l0 Drawable placeholder) {
        return (GlideRequestOptions) super.b(placeholder);
    }

    @Override
    @a.a.j
    @a.a.k0
    public GlideRequestOptions a(@a.a.t(from = 0.0D, to = 1.0D) float sizeMultiplier) {
        return (GlideRequestOptions) super.a(sizeMultiplier);
    }

    @Override
    @a.a.j
    @a.a.k0
    public GlideRequestOptions b(@a.a.s int placeholderId) {
        return (GlideRequestOptions) super.b(placeholderId);
    }

    @Override
    @a.a.j
    @a.a.k0
    public GlideRequestOptions a(boolean flag) {
        return (GlideRequestOptions) super.a(flag);
    }

    @Override
    @a.a.j
    @a.a.k0
    public GlideRequestOptions b(boolean flag) {
        return (GlideRequestOptions) super.b(flag);
    }

    @Override
    @a.a.j
    @a.a.k0
    public GlideRequestOptions a(@a.a.k0 com.bumptech.glide.load.p.j diskCacheStrategy) {
        return (GlideRequestOptions) super.a(diskCacheStrategy);
    }

    @Override
    @a.a.j
    @a.a.k0
    public GlideRequestOptions b() {
        return (GlideRequestOptions) super.b();
    }

    @Override
    @a.a.j
    @a.a.k0
    public GlideRequestOptions a(@a.a.k0 com.bumptech.glide.i priority) {
        return (GlideRequestOptions) super.a(priority);
    }

    @Override
    @a.a.j
    @a.a.k0
    public GlideRequestOptions b(@a.a.k0 com.bumptech.glide.load.n<Bitmap> transformation) {
        return (GlideRequestOptions) super.b(transformation);
    }

    @Override
    @a.a.j
    @a.a.k0
    public GlideRequestOptions a(@a.a.l0 Resources.Theme theme) {
        return (GlideRequestOptions) super.a(theme);
    }

    @Override
    @a.a.j
    @SafeVarargs
    @Deprecated
    @a.a.k0
    public final GlideRequestOptions b(@a.a.k0 com.bumptech.glide.load.n<Bitmap>... transformation) {
        return (GlideRequestOptions) super.b(transformation);
    }

    @Override
    @a.a.j
    @a.a.k0
    public GlideRequestOptions a(int width, int height) {
        return (GlideRequestOptions) super.a(width, height);
    }

    @Override
    @a.a.j
    @a.a.k0
    public <Y> GlideRequestOptions b(@a.a.k0 Class<Y> resourceClass, @a.a.k0 com.bumptech.glide.load.n<Y> transformation) {
        return (GlideRequestOptions) super.b(resourceClass, transformation);
    }

    @Override
    @a.a.j
    @a.a.k0
    public GlideRequestOptions a(@a.a.k0 com.bumptech.glide.load.g_2 signature) {
        return (GlideRequestOptions) super.a(signature);
    }

    @Override
    @a.a.j
    @a.a.k0
    public <Y> GlideRequestOptions a(@a.a.k0 com.bumptech.glide.load.i<Y> option, @a.a.k0 Y value) {
        return (GlideRequestOptions) super.a(option, value);
    }

    @Override
    @a.a.j
    @a.a.k0
    public GlideRequestOptions a(@a.a.k0 Class<?> clazz) {
        return (GlideRequestOptions) super.a(clazz);
    }

    @Override
    @a.a.j
    @a.a.k0
    public GlideRequestOptions a(@a.a.k0 Bitmap.CompressFormat format) {
        return (GlideRequestOptions) super.a(format);
    }

    @Override
    @a.a.j
    @a.a.k0
    public GlideRequestOptions a(@a.a.b0(from = 0L, to = 100L) int quality) {
        return (GlideRequestOptions) super.a(quality);
    }

    @Override
    @a.a.j
    @a.a.k0
    public GlideRequestOptions a(@a.a.b0(from = 0L) long time) {
        return (GlideRequestOptions) super.a(time);
    }

    @Override
    @a.a.j
    @a.a.k0
    public GlideRequestOptions a(@a.a.k0 b_2 format) {
        return (GlideRequestOptions) super.a(format);
    }

    @Override
    @a.a.j
    @a.a.k0
    public GlideRequestOptions a(@a.a.k0 com.bumptech.glide.load.r.d.p downsampleStrategy) {
        return (GlideRequestOptions) super.a(downsampleStrategy);
    }

    @Override
    @a.a.j
    @SafeVarargs
    @a.a.k0
    public final GlideRequestOptions a(@a.a.k0 com.bumptech.glide.load.n<Bitmap>... transformation) {
        return (GlideRequestOptions) super.a(transformation);
    }

    @Override
    @a.a.j
    @a.a.k0
    public GlideRequestOptions a(@a.a.k0 com.bumptech.glide.load.n<Bitmap> transformation) {
        return (GlideRequestOptions) super.a(transformation);
    }

    @Override
    @a.a.j
    @a.a.k0
    public <Y> GlideRequestOptions a(@a.a.k0 Class<Y> resourceClass, @a.a.k0 com.bumptech.glide.load.n<Y> transformation) {
        return (GlideRequestOptions) super.a(resourceClass, transformation);
    }

    @Override
    @a.a.j
    @a.a.k0
    public GlideRequestOptions a(@a.a.k0 a_2<?> other) {
        return (GlideRequestOptions) super.a(other);
    }

    /**
     * This is the last step in every cached chain above, and the cached field stores what it
     * returns.
     */
    @Override
    @a.a.k0
    public GlideRequestOptions a() {
        return (GlideRequestOptions) super.a();
    }
}
