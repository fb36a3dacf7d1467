/*
 * Extends Glide's RequestOptions with six lazily built shared presets, static factories that each
 * apply one setting to a new instance, and overrides that call the inherited setter and cast the
 * result back so chains stay typed as GlideRequestOptions. A preset field stays null until its
 * accessor first runs. The accessor then builds the instance, calls autoClone() last and stores
 * it, so later calls return that same object. autoClone() makes Glide apply further changes to a
 * copy, so chaining on a preset does not change what other callers receive. Each factory call, by
 * contrast, returns a new object.
 */
package cn.obbetor.android.client.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.BaseRequestOptions;

/**
 * 作用：glide配置类
 */
public final class GlideRequestOptions extends com.bumptech.glide.request.RequestOptions implements Cloneable {

    /**
     * Each of the six preset fields is written only by its own accessor, on the call that finds it
     * null, and is then returned as is.
     */
    private static GlideRequestOptions dontAnimateOptions;
    private static GlideRequestOptions dontTransformOptions;
    private static GlideRequestOptions centerCropOptions;
    private static GlideRequestOptions fitCenterOptions;
    private static GlideRequestOptions circleCropOptions;
    private static GlideRequestOptions noTransitionOptions;

    @androidx.annotation.CheckResult
    @androidx.annotation.NonNull
    public static GlideRequestOptions dontTransformOptions() {
        // Null means the preset is not built yet. After the first assignment this test fails, and
        // the stored instance is returned directly.
        if (dontTransformOptions == null) {
            // The chain runs dontTransform() and then autoClone() on a new instance, and the
            // result of autoClone() is what
            // gets cached. Because every override in this class casts its result back to
            // GlideRequestOptions, the chain keeps that type.
            dontTransformOptions = new GlideRequestOptions().dontTransform().autoClone();
        }
        // Every caller gets the same object. Code that needs independent options should call
        // clone() on it or rely on autoClone() producing a copy when it chains a setter.
        return dontTransformOptions;
    }

    @androidx.annotation.CheckResult
    @androidx.annotation.NonNull
    public static GlideRequestOptions dontAnimateOptions() {
        // This follows the same lazy pattern as the accessor above, with dontAnimate() in place
        // of dontTransform() before the final autoClone().
        if (dontAnimateOptions == null) {
            dontAnimateOptions = new GlideRequestOptions().dontAnimate().autoClone();
        }
        return dontAnimateOptions;
    }

    @androidx.annotation.CheckResult
    @androidx.annotation.NonNull
    public static GlideRequestOptions centerCropOptions() {
        // This is built once with centerCrop() and then autoClone(), and every caller after the
        // first gets the
        // cached result.
        if (centerCropOptions == null) {
            centerCropOptions = new GlideRequestOptions().centerCrop().autoClone();
        }
        return centerCropOptions;
    }

    @androidx.annotation.CheckResult
    @androidx.annotation.NonNull
    public static GlideRequestOptions fitCenterOptions() {
        // This is built once with fitCenter() and then autoClone(). fitCenter() is overridden
        // below, so the cast keeps the
        // cached value typed as GlideRequestOptions.
        if (fitCenterOptions == null) {
            fitCenterOptions = new GlideRequestOptions().fitCenter().autoClone();
        }
        return fitCenterOptions;
    }

    @androidx.annotation.CheckResult
    @androidx.annotation.NonNull
    public static GlideRequestOptions circleCropOptions() {
        // This is built once with circleCrop() and then autoClone(). circleCrop() takes no
        // argument.
        if (circleCropOptions == null) {
            circleCropOptions = new GlideRequestOptions().circleCrop().autoClone();
        }
        return circleCropOptions;
    }

    @androidx.annotation.CheckResult
    @androidx.annotation.NonNull
    public static GlideRequestOptions noTransitionOptions() {
        // This is built once with dontTransform() and then autoClone(), following the same
        // cache-on-first-call rule as
        // the other five accessors.
        if (noTransitionOptions == null) {
            // This chain is the same as the one in dontTransformOptions(), so the two accessors
            // hold separate objects with identical settings.
            noTransitionOptions = new GlideRequestOptions().dontTransform().autoClone();
        }
        return noTransitionOptions;
    }

    /**
     * Unlike withErrorResource below, this int has no resource annotation. A new instance is made
     * on every call, so the result is never one of the shared presets.
     */
    @androidx.annotation.CheckResult
    @androidx.annotation.NonNull
    public static GlideRequestOptions withPlaceholder(int placeholderResId) {
        // This passes the value to placeholder(int), not to error(int) or override(int), even though
        // those also take an int.
        return (new GlideRequestOptions()).placeholder(placeholderResId);
    }

    /**
     * Unlike the six presets, nothing is cached here: two calls with the same id return two
     * distinct objects.
     */
    @androidx.annotation.CheckResult
    @androidx.annotation.NonNull
    public static GlideRequestOptions withErrorResource(@androidx.annotation.DrawableRes int errorId) {
        // This passes the id to error(int) on a new instance.
        return (new GlideRequestOptions()).error(errorId);
    }

    /**
     * The annotation limits the value to zero or more. It is passed on unchanged to timeout(int).
     */
    @androidx.annotation.CheckResult
    @androidx.annotation.NonNull
    public static GlideRequestOptions withPriorityTimeout(@androidx.annotation.IntRange(from = 0L) int priorityTimeout) {
        return (new GlideRequestOptions()).timeout(priorityTimeout);
    }

    /**
     * The annotation limits quality to the range 0 to 100. For example, 80 is passed through as
     * 80, and encodeQuality(int) does no clamping here.
     */
    @androidx.annotation.CheckResult
    @androidx.annotation.NonNull
    public static GlideRequestOptions withQuality(@androidx.annotation.IntRange(from = 0L, to = 100L) int quality) {
        return (new GlideRequestOptions()).encodeQuality(quality);
    }

    /**
     * This passes the id to error(int), the same method that withErrorResource uses and a
     * different one from the one withPlaceholder uses.
     */
    @androidx.annotation.CheckResult
    @androidx.annotation.NonNull
    public static GlideRequestOptions withResourceId(@androidx.annotation.DrawableRes int resourceId) {
        return (new GlideRequestOptions()).error(resourceId);
    }

    @Override
    @androidx.annotation.NonNull
    public GlideRequestOptions lock() {
        // This has no @CheckResult. In Glide, lock() makes later changes to this object throw, so
        // any change after locking has to go through clone().
        return (GlideRequestOptions) super.lock();
    }

    @Override
    @androidx.annotation.CheckResult
    @androidx.annotation.NonNull
    public GlideRequestOptions optionalCenterCrop() {
        // Every override in this class follows this pattern: call the inherited method and cast
        // its result. The cast works only while that result's runtime class is
        // GlideRequestOptions; otherwise ClassCastException is thrown here.
        return (GlideRequestOptions) super.optionalCenterCrop();
    }

    @Override
    @androidx.annotation.CheckResult
    @androidx.annotation.NonNull
    public GlideRequestOptions optionalCenterInside() {
        // This takes no argument and is passed on as is. Its required counterpart is
        // centerInside() further down.
        return (GlideRequestOptions) super.optionalCenterInside();
    }

    @Override
    @androidx.annotation.CheckResult
    @androidx.annotation.NonNull
    public GlideRequestOptions optionalCircleCrop() {
        return (GlideRequestOptions) super.optionalCircleCrop();
    }

    @Override
    @androidx.annotation.CheckResult
    @androidx.annotation.NonNull
    public GlideRequestOptions optionalFitCenter() {
        return (GlideRequestOptions) super.optionalFitCenter();
    }

    @androidx.annotation.CheckResult
    @androidx.annotation.NonNull
    public static GlideRequestOptions withPlaceholderDrawable(@androidx.annotation.Nullable Drawable placeholderDrawable) {
        // A null Drawable is allowed and passed on. The Drawable overload of placeholder is chosen
        // by the declared parameter type, even when the argument is null.
        return (new GlideRequestOptions()).placeholder(placeholderDrawable);
    }

    @androidx.annotation.CheckResult
    @androidx.annotation.NonNull
    public static GlideRequestOptions withErrorDrawable(@androidx.annotation.Nullable Drawable errorDrawable) {
        // This works like withPlaceholderDrawable but sends the Drawable to error(Drawable).
        return (new GlideRequestOptions()).error(errorDrawable);
    }

    @Override
    @androidx.annotation.CheckResult
    public GlideRequestOptions clone() {
        // This returns the inherited copy cast to GlideRequestOptions. Unlike the setters, it
        // carries no @NonNull.
        return (GlideRequestOptions) super.clone();
    }

    @Override
    @androidx.annotation.CheckResult
    @androidx.annotation.NonNull
    public GlideRequestOptions dontTransform() {
        // Both dontTransformOptions() and noTransitionOptions() go through this override, which is
        // why those two presets end up with the same setting.
        return (GlideRequestOptions) super.dontTransform();
    }

    @Override
    @androidx.annotation.CheckResult
    @androidx.annotation.NonNull
    public GlideRequestOptions fitCenter() {
        // fitCenterOptions() builds its preset through this override and then calls autoClone() on
        // the result.
        return (GlideRequestOptions) super.fitCenter();
    }

    @androidx.annotation.CheckResult
    @androidx.annotation.NonNull
    public static GlideRequestOptions skipMemoryCacheOf(boolean skip) {
        // For example, skipMemoryCacheOf(true) gives a new instance with skipMemoryCache(true).
        // Passing false gives a new instance with the flag set to false, not a preset.
        return (new GlideRequestOptions()).skipMemoryCache(skip);
    }

    @Override
    @androidx.annotation.CheckResult
    @androidx.annotation.NonNull
    public GlideRequestOptions timeout(@androidx.annotation.IntRange(from = 0L) int timeoutMs) {
        return (GlideRequestOptions) super.timeout(timeoutMs);
    }

    @androidx.annotation.CheckResult
    @androidx.annotation.NonNull
    public static GlideRequestOptions transformWith(@androidx.annotation.NonNull com.bumptech.glide.load.Transformation<Bitmap> transformation) {
        // This compiles without a cast only because transform(Transformation) is overridden below
        // with return type GlideRequestOptions. The same is true of every static factory in this
        // class.
        return (new GlideRequestOptions()).transform(transformation);
    }

    @Override
    @androidx.annotation.CheckResult
    @androidx.annotation.NonNull
    public GlideRequestOptions useUnlimitedSourceGeneratorsPool(boolean b) {
        return (GlideRequestOptions) super.useUnlimitedSourceGeneratorsPool(b);
    }

    @Override
    @androidx.annotation.CheckResult
    @androidx.annotation.NonNull
    public GlideRequestOptions placeholder(@androidx.annotation.DrawableRes int placeholderId) {
        // An int argument selects this overload, and withPlaceholder(int) depends on it.
        return (GlideRequestOptions) super.placeholder(placeholderId);
    }

    @Override
    @androidx.annotation.CheckResult
    @androidx.annotation.NonNull
    public GlideRequestOptions dontAnimate() {
        // dontAnimateOptions() calls this on a new instance before autoClone(). This is the only
        // setting that preset changes.
        return (GlideRequestOptions) super.dontAnimate();
    }

    @Override
    @androidx.annotation.CheckResult
    @androidx.annotation.NonNull
    public GlideRequestOptions useAnimationPool(boolean b) {
        return (GlideRequestOptions) super.useAnimationPool(b);
    }

    @Override
    @androidx.annotation.CheckResult
    @androidx.annotation.NonNull
    public GlideRequestOptions placeholder(@androidx.annotation.Nullable Drawable placeholder) {
        // A null literal resolves here, not to placeholder(int), because an int parameter cannot
        // hold null.
        return (GlideRequestOptions) super.placeholder(placeholder);
    }

    @Override
    @androidx.annotation.CheckResult
    @androidx.annotation.NonNull
    public GlideRequestOptions disallowHardwareConfig() {
        return (GlideRequestOptions) super.disallowHardwareConfig();
    }

    @Override
    @androidx.annotation.CheckResult
    @androidx.annotation.NonNull
    public GlideRequestOptions fallback(@androidx.annotation.Nullable Drawable errorDrawable) {
        // The Drawable named errorDrawable goes to fallback(Drawable), not to error(Drawable).
        return (GlideRequestOptions) super.fallback(errorDrawable);
    }

    @Override
    @androidx.annotation.CheckResult
    @androidx.annotation.NonNull
    public GlideRequestOptions override(int errorId) {
        // The one int, named errorId here, goes to override(int), which Glide treats as both width
        // and height. So override(64) requests the same size as override(64, 64).
        return (GlideRequestOptions) super.override(errorId);
    }

    /**
     * The annotation limits the multiplier to the range 0.0 to 1.0. For example, 0.5 is passed to
     * sizeMultiplier(float) unchanged.
     */
    @androidx.annotation.CheckResult
    @androidx.annotation.NonNull
    public static GlideRequestOptions sizeMultiplierOf(@androidx.annotation.FloatRange(from = 0.0D, to = 1.0D) float sizeMultiplier) {
        return (new GlideRequestOptions()).sizeMultiplier(sizeMultiplier);
    }

    @Override
    @androidx.annotation.CheckResult
    @androidx.annotation.NonNull
    public GlideRequestOptions fallback(@androidx.annotation.DrawableRes int errorId) {
        // An int id selects this overload; a Drawable argument picks fallback(Drawable) above
        // instead.
        return (GlideRequestOptions) super.fallback(errorId);
    }

    @Override
    @androidx.annotation.CheckResult
    @androidx.annotation.NonNull
    public GlideRequestOptions circleCrop() {
        return (GlideRequestOptions) super.circleCrop();
    }

    /**
     * Each of the static factories from here on wraps exactly one setter on a new
     * instance. Which overload is used is decided by the argument type at compile time.
     */
    @androidx.annotation.CheckResult
    @androidx.annotation.NonNull
    public static GlideRequestOptions diskCacheStrategyOf(@androidx.annotation.NonNull com.bumptech.glide.load.engine.DiskCacheStrategy diskCacheStrategy) {
        return (new GlideRequestOptions()).diskCacheStrategy(diskCacheStrategy);
    }

    @Override
    @androidx.annotation.CheckResult
    @androidx.annotation.NonNull
    public GlideRequestOptions centerInside() {
        return (GlideRequestOptions) super.centerInside();
    }

    @androidx.annotation.CheckResult
    @androidx.annotation.NonNull
    public static GlideRequestOptions priorityOf(@androidx.annotation.NonNull com.bumptech.glide.Priority priority) {
        // Each call returns a new instance whose only setting is the given priority. No shared
        // Priority presets are kept.
        return (new GlideRequestOptions()).priority(priority);
    }

    /**
     * Width and height are passed to override(int, int) as given, and this method checks neither of them.
     */
    @androidx.annotation.CheckResult
    @androidx.annotation.NonNull
    public static GlideRequestOptions overrideSize(int width, int height) {
        return (new GlideRequestOptions()).override(width, height);
    }

    @androidx.annotation.CheckResult
    @androidx.annotation.NonNull
    public static GlideRequestOptions signatureOf(@androidx.annotation.NonNull com.bumptech.glide.load.Key signature) {
        // The Key is passed on as given. Two calls with equal keys still return two distinct
        // option objects.
        return (new GlideRequestOptions()).signature(signature);
    }

    @androidx.annotation.CheckResult
    @androidx.annotation.NonNull
    public static <T> GlideRequestOptions withOption(@androidx.annotation.NonNull com.bumptech.glide.load.Option<T> option, @androidx.annotation.NonNull T value) {
        // T binds the value to the option's type, so withOption(intOption, "x") does not compile
        // when intOption is an Option<Integer>.
        return (new GlideRequestOptions()).set(option, value);
    }

    @androidx.annotation.CheckResult
    @androidx.annotation.NonNull
    public static GlideRequestOptions decodeType(@androidx.annotation.NonNull Class<?> clazz) {
        return (new GlideRequestOptions()).decode(clazz);
    }

    @androidx.annotation.CheckResult
    @androidx.annotation.NonNull
    public static GlideRequestOptions decodeFormat(@androidx.annotation.NonNull DecodeFormat format) {
        return (new GlideRequestOptions()).format(format);
    }

    /**
     * The annotation limits the time to zero or more. The long parameter type selects frame(long), not
     * encodeQuality(int).
     */
    @androidx.annotation.CheckResult
    @androidx.annotation.NonNull
    public static GlideRequestOptions frameTimeMicros(@androidx.annotation.IntRange(from = 0L) long time) {
        return (new GlideRequestOptions()).frame(time);
    }

    @androidx.annotation.CheckResult
    @androidx.annotation.NonNull
    public static GlideRequestOptions downsampleStrategy(@androidx.annotation.NonNull com.bumptech.glide.load.resource.bitmap.DownsampleStrategy downsampleStrategy) {
        return (new GlideRequestOptions()).downsample(downsampleStrategy);
    }

    @androidx.annotation.CheckResult
    @androidx.annotation.NonNull
    public static GlideRequestOptions encodeFormatOf(@androidx.annotation.NonNull Bitmap.CompressFormat format) {
        return (new GlideRequestOptions()).encodeFormat(format);
    }

    @Override
    @androidx.annotation.CheckResult
    @androidx.annotation.NonNull
    public GlideRequestOptions error(@androidx.annotation.Nullable Drawable placeholder) {
        // error(Drawable) and error(int) below both exist. For a null argument only this one
        // applies, because the int overload cannot take null.
        return (GlideRequestOptions) super.error(placeholder);
    }

    @Override
    @androidx.annotation.CheckResult
    @androidx.annotation.NonNull
    public GlideRequestOptions sizeMultiplier(@androidx.annotation.FloatRange(from = 0.0D, to = 1.0D) float sizeMultiplier) {
        // sizeMultiplierOf(float) passes its value here on a new instance.
        return (GlideRequestOptions) super.sizeMultiplier(sizeMultiplier);
    }

    @Override
    @androidx.annotation.CheckResult
    @androidx.annotation.NonNull
    public GlideRequestOptions error(@androidx.annotation.DrawableRes int placeholderId) {
        return (GlideRequestOptions) super.error(placeholderId);
    }

    @Override
    @androidx.annotation.CheckResult
    @androidx.annotation.NonNull
    public GlideRequestOptions onlyRetrieveFromCache(boolean flag) {
        return (GlideRequestOptions) super.onlyRetrieveFromCache(flag);
    }

    @Override
    @androidx.annotation.CheckResult
    @androidx.annotation.NonNull
    public GlideRequestOptions skipMemoryCache(boolean flag) {
        // skipMemoryCacheOf(boolean) passes its flag here on a new instance.
        return (GlideRequestOptions) super.skipMemoryCache(flag);
    }

    @Override
    @androidx.annotation.CheckResult
    @androidx.annotation.NonNull
    public GlideRequestOptions diskCacheStrategy(@androidx.annotation.NonNull com.bumptech.glide.load.engine.DiskCacheStrategy diskCacheStrategy) {
        // diskCacheStrategyOf(...) passes its argument here. The annotation requires the strategy
        // to be non-null.
        return (GlideRequestOptions) super.diskCacheStrategy(diskCacheStrategy);
    }

    @Override
    @androidx.annotation.CheckResult
    @androidx.annotation.NonNull
    public GlideRequestOptions centerCrop() {
        // centerCropOptions() builds its preset through this override before autoClone() is
        // applied.
        return (GlideRequestOptions) super.centerCrop();
    }

    @Override
    @androidx.annotation.CheckResult
    @androidx.annotation.NonNull
    public GlideRequestOptions priority(@androidx.annotation.NonNull com.bumptech.glide.Priority priority) {
        return (GlideRequestOptions) super.priority(priority);
    }

    @Override
    @androidx.annotation.CheckResult
    @androidx.annotation.NonNull
    public GlideRequestOptions transform(@androidx.annotation.NonNull com.bumptech.glide.load.Transformation<Bitmap> transformation) {
        return (GlideRequestOptions) super.transform(transformation);
    }

    @Override
    @androidx.annotation.CheckResult
    @androidx.annotation.NonNull
    public GlideRequestOptions theme(@androidx.annotation.Nullable Resources.Theme theme) {
        // The annotation allows a null theme, and it is passed on like any other value.
        return (GlideRequestOptions) super.theme(theme);
    }

    @Override
    @androidx.annotation.CheckResult
    @SafeVarargs
    @Deprecated
    @androidx.annotation.NonNull
    public final GlideRequestOptions transforms(@androidx.annotation.NonNull com.bumptech.glide.load.Transformation<Bitmap>... transformation) {
        // This method is final because @SafeVarargs is allowed only on static, final or private
        // methods. The deprecated call passes the whole array on.
        return (GlideRequestOptions) super.transforms(transformation);
    }

    @Override
    @androidx.annotation.CheckResult
    @androidx.annotation.NonNull
    public GlideRequestOptions override(int width, int height) {
        // Width comes first, then height, and neither is checked. overrideSize(width, height) uses
        // this override.
        return (GlideRequestOptions) super.override(width, height);
    }

    @Override
    @androidx.annotation.CheckResult
    @androidx.annotation.NonNull
    public <Y> GlideRequestOptions transform(@androidx.annotation.NonNull Class<Y> resourceClass, @androidx.annotation.NonNull com.bumptech.glide.load.Transformation<Y> transformation) {
        // Y must match between resourceClass and transformation, so a mismatched pair fails at
        // compile time.
        return (GlideRequestOptions) super.transform(resourceClass, transformation);
    }

    @Override
    @androidx.annotation.CheckResult
    @androidx.annotation.NonNull
    public GlideRequestOptions signature(@androidx.annotation.NonNull com.bumptech.glide.load.Key signature) {
        return (GlideRequestOptions) super.signature(signature);
    }

    @Override
    @androidx.annotation.CheckResult
    @androidx.annotation.NonNull
    public <Y> GlideRequestOptions set(@androidx.annotation.NonNull com.bumptech.glide.load.Option<Y> option, @androidx.annotation.NonNull Y value) {
        // withOption(...) reaches this method with T inferred from the option, so the same
        // compile-time pairing applies.
        return (GlideRequestOptions) super.set(option, value);
    }

    @Override
    @androidx.annotation.CheckResult
    @androidx.annotation.NonNull
    public GlideRequestOptions decode(@androidx.annotation.NonNull Class<?> clazz) {
        // decodeType(Class) passes its class here. Class<?> accepts any class, and nothing here
        // checks it against the load.
        return (GlideRequestOptions) super.decode(clazz);
    }

    @Override
    @androidx.annotation.CheckResult
    @androidx.annotation.NonNull
    public GlideRequestOptions encodeFormat(@androidx.annotation.NonNull Bitmap.CompressFormat format) {
        return (GlideRequestOptions) super.encodeFormat(format);
    }

    @Override
    @androidx.annotation.CheckResult
    @androidx.annotation.NonNull
    public GlideRequestOptions encodeQuality(@androidx.annotation.IntRange(from = 0L, to = 100L) int quality) {
        // withQuality(int) arrives here on a new instance. Only lint checks the annotated range of
        // 0 to 100.
        return (GlideRequestOptions) super.encodeQuality(quality);
    }

    @Override
    @androidx.annotation.CheckResult
    @androidx.annotation.NonNull
    public GlideRequestOptions frame(@androidx.annotation.IntRange(from = 0L) long time) {
        // frameTimeMicros(long) passes its value here unchanged. The annotation asks for zero or
        // more.
        return (GlideRequestOptions) super.frame(time);
    }

    @Override
    @androidx.annotation.CheckResult
    @androidx.annotation.NonNull
    public GlideRequestOptions format(@androidx.annotation.NonNull DecodeFormat format) {
        // decodeFormat(DecodeFormat) uses this override, even though the factory and this method
        // have different names.
        return (GlideRequestOptions) super.format(format);
    }

    @Override
    @androidx.annotation.CheckResult
    @androidx.annotation.NonNull
    public GlideRequestOptions downsample(@androidx.annotation.NonNull com.bumptech.glide.load.resource.bitmap.DownsampleStrategy downsampleStrategy) {
        // downsampleStrategy(...) passes its argument here. The factory and this method have
        // different names for the same setting.
        return (GlideRequestOptions) super.downsample(downsampleStrategy);
    }

    @Override
    @androidx.annotation.CheckResult
    @SafeVarargs
    @androidx.annotation.NonNull
    public final GlideRequestOptions transform(@androidx.annotation.NonNull com.bumptech.glide.load.Transformation<Bitmap>... transformation) {
        // This is also final so it can carry @SafeVarargs. Unlike transforms(...) above, it is not
        // deprecated, and the array goes to super.transform(...) as a whole.
        return (GlideRequestOptions) super.transform(transformation);
    }

    @Override
    @androidx.annotation.CheckResult
    @androidx.annotation.NonNull
    public GlideRequestOptions optionalTransform(@androidx.annotation.NonNull com.bumptech.glide.load.Transformation<Bitmap> transformation) {
        return (GlideRequestOptions) super.optionalTransform(transformation);
    }

    @Override
    @androidx.annotation.CheckResult
    @androidx.annotation.NonNull
    public <Y> GlideRequestOptions optionalTransform(@androidx.annotation.NonNull Class<Y> resourceClass, @androidx.annotation.NonNull com.bumptech.glide.load.Transformation<Y> transformation) {
        return (GlideRequestOptions) super.optionalTransform(resourceClass, transformation);
    }

    @Override
    @androidx.annotation.CheckResult
    @androidx.annotation.NonNull
    public GlideRequestOptions apply(@androidx.annotation.NonNull BaseRequestOptions<?> other) {
        // BaseRequestOptions<?> accepts options of any self type. The merged result is cast to
        // this class, so chaining continues on GlideRequestOptions.
        return (GlideRequestOptions) super.apply(other);
    }

    @Override
    @androidx.annotation.NonNull
    public GlideRequestOptions autoClone() {
        // Every preset accessor calls this last in its chain, so each stored preset is the value
        // returned here. Like lock(), it has no @CheckResult.
        return (GlideRequestOptions) super.autoClone();
    }
}
