/*
 * Wraps Glide's RequestBuilder so that chained option, listener, thumbnail and load calls return
 * GlideRequestBuilder with the same transcode type instead of the base type, so callers can keep
 * chaining on the subclass. Every override except getDownloadOnlyRequest() passes its arguments
 * unchanged to the inherited method and casts the result back with a raw, unchecked cast, so all
 * builder state lives in the base class. There are two package-private constructors. One takes the
 * Glide instance, request manager, transcode class and context. The other copies another builder
 * under a new transcode class, which getDownloadOnlyRequest() uses to get a File-typed builder
 * with DOWNLOAD_ONLY_OPTIONS applied.
 */
package cn.obbetor.android.client.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.BaseRequestOptions;

import java.io.File;
import java.net.URL;

/**
 * 作用：glide请求创建类
 */
public class GlideRequestBuilder<TranscodeType> extends com.bumptech.glide.RequestBuilder<TranscodeType> implements Cloneable {


    /**
     * This constructor builds from another builder. getDownloadOnlyRequest() below uses it to change the transcode type
     * while starting from this builder.
     */
    GlideRequestBuilder(@androidx.annotation.NonNull Class<TranscodeType> transcodeClass, @androidx.annotation.NonNull com.bumptech.glide.RequestBuilder<?> other) {
        // The other builder may have any transcode type because its parameter is
        // RequestBuilder<?>. Only transcodeClass fixes the new builder's type; for example,
        // File.class gives GlideRequestBuilder<File>.
        super(transcodeClass, other);
    }

    /**
     * This constructor is package-private, so only code in cn.obbetor.android.client.util can
     * create a builder this way. All four arguments are declared non-null and go to the base
     * constructor unchanged.
     */
    GlideRequestBuilder(@androidx.annotation.NonNull Glide glide, @androidx.annotation.NonNull com.bumptech.glide.RequestManager requestManager, @androidx.annotation.NonNull Class<TranscodeType> transcodeClass, @androidx.annotation.NonNull Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @Override
    @androidx.annotation.CheckResult
    @androidx.annotation.NonNull
    public GlideRequestBuilder<TranscodeType> optionalCenterCrop() {
        // The raw cast works only while the inherited method returns an object whose runtime class
        // is GlideRequestBuilder; otherwise this line throws ClassCastException. The other
        // forwarding overrides depend on the same condition.
        return (GlideRequestBuilder) super.optionalCenterCrop();
    }

    @Override
    @androidx.annotation.CheckResult
    @androidx.annotation.NonNull
    public GlideRequestBuilder<TranscodeType> optionalCenterInside() {
        // The caller gets whatever the inherited call returns, which is not necessarily this
        // reference, so the return value has to be kept, as @CheckResult asks.
        return (GlideRequestBuilder) super.optionalCenterInside();
    }

    @Override
    @androidx.annotation.CheckResult
    @androidx.annotation.NonNull
    public GlideRequestBuilder<TranscodeType> optionalCircleCrop() {
        return (GlideRequestBuilder) super.optionalCircleCrop();
    }

    @Override
    @androidx.annotation.CheckResult
    @androidx.annotation.NonNull
    public GlideRequestBuilder<TranscodeType> optionalFitCenter() {
        return (GlideRequestBuilder) super.optionalFitCenter();
    }

    /**
     * This returns a separate File-typed builder made from this one, then applies DOWNLOAD_ONLY_OPTIONS to it. The
     * receiver's own type parameter is left unchanged.
     */
    @Override
    @androidx.annotation.CheckResult
    @androidx.annotation.NonNull
    protected GlideRequestBuilder<File> getDownloadOnlyRequest() {
        // The diamond operator infers File from File.class, and apply(BaseRequestOptions) then returns that
        // File-typed builder.
        return (new GlideRequestBuilder<>(File.class, this)).apply(DOWNLOAD_ONLY_OPTIONS);
    }

    @Override
    @androidx.annotation.CheckResult
    @androidx.annotation.NonNull
    public GlideRequestBuilder<TranscodeType> dontTransform() {
        return (GlideRequestBuilder) super.dontTransform();
    }

    @Override
    @androidx.annotation.CheckResult
    @androidx.annotation.NonNull
    public GlideRequestBuilder<TranscodeType> fitCenter() {
        return (GlideRequestBuilder) super.fitCenter();
    }

    @Override
    @androidx.annotation.CheckResult
    @androidx.annotation.NonNull
    public GlideRequestBuilder<TranscodeType> placeholder(@androidx.annotation.DrawableRes int placeholderId) {
        // The overload is chosen at compile time: an int resource id comes here. A null literal
        // can only match placeholder(Drawable) below, because an int parameter cannot hold null.
        return (GlideRequestBuilder) super.placeholder(placeholderId);
    }

    /**
     * The annotation limits the value to zero or more. It is passed to timeout(int) unchanged.
     */
    @Override
    @androidx.annotation.CheckResult
    @androidx.annotation.NonNull
    public GlideRequestBuilder<TranscodeType> timeout(@androidx.annotation.IntRange(from = 0L) int timeoutMs) {
        return (GlideRequestBuilder) super.timeout(timeoutMs);
    }

    @Override
    @androidx.annotation.CheckResult
    public GlideRequestBuilder<TranscodeType> clone() {
        // Unlike the setters, clone() has no @NonNull. It returns the inherited copy cast to this
        // class, so the copy keeps the subclass chaining methods and the same transcode type.
        return (GlideRequestBuilder) super.clone();
    }

    @Override
    @androidx.annotation.CheckResult
    @androidx.annotation.NonNull
    public GlideRequestBuilder<TranscodeType> disallowHardwareConfig() {
        return (GlideRequestBuilder) super.disallowHardwareConfig();
    }

    @Override
    @androidx.annotation.CheckResult
    @androidx.annotation.NonNull
    public GlideRequestBuilder<TranscodeType> dontAnimate() {
        return (GlideRequestBuilder) super.dontAnimate();
    }

    @Override
    @androidx.annotation.CheckResult
    @androidx.annotation.NonNull
    public GlideRequestBuilder<TranscodeType> useAnimationPool(boolean flag) {
        return (GlideRequestBuilder) super.useAnimationPool(flag);
    }

    @Override
    @androidx.annotation.CheckResult
    @androidx.annotation.NonNull
    public GlideRequestBuilder<TranscodeType> useUnlimitedSourceGeneratorsPool(boolean useAnimationPool) {
        // The parameter is named useAnimationPool, but it is passed to
        // useUnlimitedSourceGeneratorsPool(boolean), not to useAnimationPool(boolean) above.
        return (GlideRequestBuilder) super.useUnlimitedSourceGeneratorsPool(useAnimationPool);
    }

    @Override
    @androidx.annotation.CheckResult
    @androidx.annotation.NonNull
    public GlideRequestBuilder<TranscodeType> fallback(@androidx.annotation.Nullable Drawable errorDrawable) {
        // The Drawable named errorDrawable goes to fallback(Drawable), not to error(Drawable). A
        // null argument is allowed and selects this overload over fallback(int).
        return (GlideRequestBuilder) super.fallback(errorDrawable);
    }

    @Override
    @androidx.annotation.CheckResult
    @androidx.annotation.NonNull
    public GlideRequestBuilder<TranscodeType> placeholder(@androidx.annotation.Nullable Drawable placeholderDrawable) {
        return (GlideRequestBuilder) super.placeholder(placeholderDrawable);
    }

    @Override
    @androidx.annotation.CheckResult
    @androidx.annotation.NonNull
    public GlideRequestBuilder<TranscodeType> fallback(@androidx.annotation.DrawableRes int errorId) {
        // An int argument selects this overload. The id is passed on unchanged, and @DrawableRes
        // is only a lint hint, not a runtime check.
        return (GlideRequestBuilder) super.fallback(errorId);
    }

    @Override
    @androidx.annotation.CheckResult
    @androidx.annotation.NonNull
    public GlideRequestBuilder<TranscodeType> override(int placeholderId) {
        // The single int, named placeholderId here, goes to override(int), which Glide applies as
        // both width and height. For example, override(200) requests the same size as
        // override(200, 200) further down.
        return (GlideRequestBuilder) super.override(placeholderId);
    }

    @Override
    @androidx.annotation.CheckResult
    @androidx.annotation.NonNull
    public GlideRequestBuilder<TranscodeType> centerInside() {
        return (GlideRequestBuilder) super.centerInside();
    }

    @Override
    @androidx.annotation.CheckResult
    @androidx.annotation.NonNull
    public GlideRequestBuilder<TranscodeType> circleCrop() {
        return (GlideRequestBuilder) super.circleCrop();
    }

    @Override
    @androidx.annotation.CheckResult
    @androidx.annotation.NonNull
    public GlideRequestBuilder<TranscodeType> error(@androidx.annotation.Nullable Drawable placeholder) {
        // error has three overloads here: Drawable, int and RequestBuilder. A bare null literal
        // matches both the Drawable and the RequestBuilder forms, so the call is ambiguous and the
        // caller must cast null to pick one.
        return (GlideRequestBuilder) super.error(placeholder);
    }

    @Override
    @androidx.annotation.CheckResult
    @androidx.annotation.NonNull
    public GlideRequestBuilder<TranscodeType> error(@androidx.annotation.DrawableRes int placeholderId) {
        return (GlideRequestBuilder) super.error(placeholderId);
    }

    @Override
    @androidx.annotation.CheckResult
    @androidx.annotation.NonNull
    public GlideRequestBuilder<TranscodeType> skipMemoryCache(boolean skip) {
        // The boolean is passed on as given and only affects the memory cache. Disk caching is set
        // separately through diskCacheStrategy(...).
        return (GlideRequestBuilder) super.skipMemoryCache(skip);
    }

    @Override
    @androidx.annotation.CheckResult
    @androidx.annotation.NonNull
    public GlideRequestBuilder<TranscodeType> centerCrop() {
        return (GlideRequestBuilder) super.centerCrop();
    }

    @Override
    @androidx.annotation.CheckResult
    @androidx.annotation.NonNull
    public GlideRequestBuilder<TranscodeType> transform(@androidx.annotation.NonNull com.bumptech.glide.load.Transformation<Bitmap> transformation) {
        // This form takes one Bitmap transformation. Several can be passed at once through the
        // varargs transform(...) further down, and a transformation for another resource type
        // needs the two-argument form below.
        return (GlideRequestBuilder) super.transform(transformation);
    }

    @Override
    @androidx.annotation.CheckResult
    @Deprecated
    @androidx.annotation.NonNull
    public GlideRequestBuilder<TranscodeType> transforms(@androidx.annotation.NonNull com.bumptech.glide.load.Transformation<Bitmap>... transformations) {
        return (GlideRequestBuilder) super.transforms(transformations);
    }

    @Override
    @androidx.annotation.CheckResult
    @androidx.annotation.NonNull
    public <Y> GlideRequestBuilder<TranscodeType> transform(@androidx.annotation.NonNull Class<Y> resourceClass, @androidx.annotation.NonNull com.bumptech.glide.load.Transformation<Y> transformation) {
        // Y ties the resource class to the transformation, so a Transformation<Bitmap> can only be
        // paired with Bitmap.class at compile time.
        return (GlideRequestBuilder) super.transform(resourceClass, transformation);
    }

    /**
     * The listener may be null according to its annotation. It is passed to listener(RequestListener), which is a
     * different method from addListener(RequestListener) below.
     */
    @Override
    @androidx.annotation.CheckResult
    @androidx.annotation.NonNull
    public GlideRequestBuilder<TranscodeType> listener(@androidx.annotation.Nullable com.bumptech.glide.request.RequestListener<TranscodeType> requestListener) {
        return (GlideRequestBuilder) super.listener(requestListener);
    }

    @Override
    @androidx.annotation.CheckResult
    @androidx.annotation.NonNull
    public GlideRequestBuilder<TranscodeType> thumbnail(@androidx.annotation.Nullable com.bumptech.glide.RequestBuilder<TranscodeType> thumbnailRequest) {
        // This takes a separate builder of the same transcode type as the thumbnail request. Its
        // annotation allows null.
        return (GlideRequestBuilder) super.thumbnail(thumbnailRequest);
    }

    /**
     * This float overload carries no range annotation, unlike sizeMultiplier(float), which is limited to the
     * range 0.0 to 1.0.
     */
    @Override
    @androidx.annotation.CheckResult
    @androidx.annotation.NonNull
    public GlideRequestBuilder<TranscodeType> thumbnail(float sizeMultiplier) {
        return (GlideRequestBuilder) super.thumbnail(sizeMultiplier);
    }

    @Override
    @androidx.annotation.CheckResult
    @androidx.annotation.NonNull
    public GlideRequestBuilder<TranscodeType> sizeMultiplier(@androidx.annotation.FloatRange(from = 0.0D, to = 1.0D) float sizeMultiplier) {
        // The float is passed on unchanged. For example, 0.5 reaches super.sizeMultiplier(0.5f) as
        // is, and nothing in this class clamps values outside 0.0 to 1.0.
        return (GlideRequestBuilder) super.sizeMultiplier(sizeMultiplier);
    }

    @Override
    @androidx.annotation.CheckResult
    @androidx.annotation.NonNull
    public GlideRequestBuilder<TranscodeType> onlyRetrieveFromCache(boolean flag) {
        return (GlideRequestBuilder) super.onlyRetrieveFromCache(flag);
    }

    @Override
    @androidx.annotation.CheckResult
    @androidx.annotation.NonNull
    public GlideRequestBuilder<TranscodeType> diskCacheStrategy(@androidx.annotation.NonNull com.bumptech.glide.load.engine.DiskCacheStrategy diskCacheStrategy) {
        return (GlideRequestBuilder) super.diskCacheStrategy(diskCacheStrategy);
    }

    @Override
    @androidx.annotation.CheckResult
    @androidx.annotation.NonNull
    public GlideRequestBuilder<TranscodeType> priority(@androidx.annotation.NonNull com.bumptech.glide.Priority priority) {
        return (GlideRequestBuilder) super.priority(priority);
    }

    @Override
    @androidx.annotation.CheckResult
    @androidx.annotation.NonNull
    public GlideRequestBuilder<TranscodeType> theme(@androidx.annotation.Nullable Resources.Theme theme) {
        return (GlideRequestBuilder) super.theme(theme);
    }

    @Override
    @androidx.annotation.CheckResult
    @androidx.annotation.NonNull
    public GlideRequestBuilder<TranscodeType> override(int width, int height) {
        // Width and height are passed on in that order without checks, so swapping them changes
        // the request: (100, 50) and (50, 100) ask for different sizes.
        return (GlideRequestBuilder) super.override(width, height);
    }

    @Override
    @androidx.annotation.CheckResult
    @androidx.annotation.NonNull
    public GlideRequestBuilder<TranscodeType> signature(@androidx.annotation.NonNull com.bumptech.glide.load.Key signature) {
        return (GlideRequestBuilder) super.signature(signature);
    }

    @Override
    @androidx.annotation.CheckResult
    @androidx.annotation.NonNull
    public <Y> GlideRequestBuilder<TranscodeType> set(@androidx.annotation.NonNull com.bumptech.glide.load.Option<Y> option, @androidx.annotation.NonNull Y value) {
        // Y links the option to its value type, so an Option<Integer> accepts only an Integer
        // value at compile time.
        return (GlideRequestBuilder) super.set(option, value);
    }

    @Override
    @androidx.annotation.CheckResult
    @androidx.annotation.NonNull
    public GlideRequestBuilder<TranscodeType> decode(@androidx.annotation.NonNull Class<?> clazz) {
        return (GlideRequestBuilder) super.decode(clazz);
    }

    @Override
    @androidx.annotation.CheckResult
    @androidx.annotation.NonNull
    public GlideRequestBuilder<TranscodeType> encodeFormat(@androidx.annotation.NonNull Bitmap.CompressFormat format) {
        return (GlideRequestBuilder) super.encodeFormat(format);
    }

    @Override
    @androidx.annotation.CheckResult
    @androidx.annotation.NonNull
    public GlideRequestBuilder<TranscodeType> encodeQuality(@androidx.annotation.IntRange(from = 0L, to = 100L) int quality) {
        // The annotation sets a range of 0 to 100, for example 90. A value outside that range is
        // only flagged by lint, because this override passes it on unchanged.
        return (GlideRequestBuilder) super.encodeQuality(quality);
    }

    /**
     * The annotation limits frameTimeMicros to zero or more. The long type selects this overload
     * over encodeQuality(int).
     */
    @Override
    @androidx.annotation.CheckResult
    @androidx.annotation.NonNull
    public GlideRequestBuilder<TranscodeType> frame(@androidx.annotation.IntRange(from = 0L) long frameTimeMicros) {
        return (GlideRequestBuilder) super.frame(frameTimeMicros);
    }

    @Override
    @androidx.annotation.CheckResult
    @androidx.annotation.NonNull
    public GlideRequestBuilder<TranscodeType> format(@androidx.annotation.NonNull DecodeFormat format) {
        return (GlideRequestBuilder) super.format(format);
    }

    @Override
    @androidx.annotation.CheckResult
    @androidx.annotation.NonNull
    public GlideRequestBuilder<TranscodeType> downsample(@androidx.annotation.NonNull com.bumptech.glide.load.resource.bitmap.DownsampleStrategy downsampleStrategy) {
        return (GlideRequestBuilder) super.downsample(downsampleStrategy);
    }

    @Override
    @androidx.annotation.CheckResult
    @androidx.annotation.NonNull
    public GlideRequestBuilder<TranscodeType> transform(@androidx.annotation.NonNull com.bumptech.glide.load.Transformation<Bitmap>... transformations) {
        // This varargs override is not final, so it cannot carry @SafeVarargs. The
        // Transformation<Bitmap> array goes to super.transform(...) as a whole.
        return (GlideRequestBuilder) super.transform(transformations);
    }

    @Override
    @androidx.annotation.CheckResult
    @androidx.annotation.NonNull
    public GlideRequestBuilder<TranscodeType> optionalTransform(@androidx.annotation.NonNull com.bumptech.glide.load.Transformation<Bitmap> transformation) {
        return (GlideRequestBuilder) super.optionalTransform(transformation);
    }

    @Override
    @androidx.annotation.CheckResult
    @androidx.annotation.NonNull
    public <Y> GlideRequestBuilder<TranscodeType> optionalTransform(@androidx.annotation.NonNull Class<Y> resourceClass, @androidx.annotation.NonNull com.bumptech.glide.load.Transformation<Y> transformation) {
        return (GlideRequestBuilder) super.optionalTransform(resourceClass, transformation);
    }

    @Override
    @androidx.annotation.CheckResult
    @androidx.annotation.NonNull
    public GlideRequestBuilder<TranscodeType> apply(@androidx.annotation.NonNull BaseRequestOptions<?> requestOptions) {
        // getDownloadOnlyRequest() calls this on its new File-typed builder, which is why its
        // result there is GlideRequestBuilder<File>. BaseRequestOptions<?> accepts options of any
        // self type.
        return (GlideRequestBuilder) super.apply(requestOptions);
    }

    @Override
    @androidx.annotation.CheckResult
    @androidx.annotation.NonNull
    public GlideRequestBuilder<TranscodeType> transition(@androidx.annotation.NonNull com.bumptech.glide.TransitionOptions<?, ? super TranscodeType> transitionOptions) {
        // The bound "? super TranscodeType" allows transition options written for a supertype. For
        // example, options for Drawable can be used on a builder whose transcode type is a
        // Drawable subclass.
        return (GlideRequestBuilder) super.transition(transitionOptions);
    }

    @Override
    @androidx.annotation.CheckResult
    @androidx.annotation.NonNull
    public GlideRequestBuilder<TranscodeType> addListener(@androidx.annotation.Nullable com.bumptech.glide.request.RequestListener<TranscodeType> requestListener) {
        // In Glide, listener(...) above replaces any earlier listeners, while this method adds one
        // to those already set. The listener's type must match TranscodeType.
        return (GlideRequestBuilder) super.addListener(requestListener);
    }

    @Override
    @androidx.annotation.NonNull
    public GlideRequestBuilder<TranscodeType> error(@androidx.annotation.Nullable com.bumptech.glide.RequestBuilder<TranscodeType> thumbnailRequest) {
        // This takes a whole second request of the same transcode type, which Glide runs when this
        // load fails. Unlike its two error overloads above, this override has no @CheckResult.
        return (GlideRequestBuilder) super.error(thumbnailRequest);
    }

    @Override
    @androidx.annotation.CheckResult
    @androidx.annotation.NonNull
    @SafeVarargs
    public final GlideRequestBuilder<TranscodeType> thumbnail(@androidx.annotation.Nullable com.bumptech.glide.RequestBuilder<TranscodeType>... thumbnails) {
        // The method has to be final because Java allows @SafeVarargs only on static, final or
        // private methods. The @Nullable parameter is passed on as given.
        return (GlideRequestBuilder) super.thumbnail(thumbnails);
    }

    @Override
    @androidx.annotation.CheckResult
    @androidx.annotation.NonNull
    public GlideRequestBuilder<TranscodeType> load(@androidx.annotation.Nullable Object model) {
        // Overloads are chosen by the argument's declared type: a String held in a variable
        // declared as Object comes here, not to load(String).
        return (GlideRequestBuilder) super.load(model);
    }

    @Override
    @androidx.annotation.CheckResult
    @androidx.annotation.NonNull
    public GlideRequestBuilder<TranscodeType> load(@androidx.annotation.Nullable Bitmap bitmap) {
        return (GlideRequestBuilder) super.load(bitmap);
    }

    @Override
    @androidx.annotation.CheckResult
    @androidx.annotation.NonNull
    public GlideRequestBuilder<TranscodeType> load(@androidx.annotation.Nullable Drawable drawable) {
        return (GlideRequestBuilder) super.load(drawable);
    }

    @Override
    @androidx.annotation.CheckResult
    @androidx.annotation.NonNull
    public GlideRequestBuilder<TranscodeType> load(@androidx.annotation.Nullable String string) {
        return (GlideRequestBuilder) super.load(string);
    }

    @Override
    @androidx.annotation.CheckResult
    @androidx.annotation.NonNull
    public GlideRequestBuilder<TranscodeType> load(@androidx.annotation.Nullable Uri uri) {
        return (GlideRequestBuilder) super.load(uri);
    }

    @Override
    @androidx.annotation.CheckResult
    @androidx.annotation.NonNull
    public GlideRequestBuilder<TranscodeType> load(@androidx.annotation.Nullable File file) {
        return (GlideRequestBuilder) super.load(file);
    }

    @Override
    @androidx.annotation.CheckResult
    @androidx.annotation.NonNull
    public GlideRequestBuilder<TranscodeType> load(@androidx.annotation.Nullable @androidx.annotation.RawRes @androidx.annotation.DrawableRes Integer resourceId) {
        // The boxed Integer lets null through, and the @RawRes and @DrawableRes hints accept
        // either kind of id. A plain int argument is autoboxed and resolves to this overload
        // rather than load(Object).
        return (GlideRequestBuilder) super.load(resourceId);
    }

    @Override
    @androidx.annotation.CheckResult
    @Deprecated
    public GlideRequestBuilder<TranscodeType> load(@androidx.annotation.Nullable URL url) {
        // This overload is deprecated and has no @NonNull. It still passes the URL to
        // super.load(url) and returns the same subclass type as the other load overloads.
        return (GlideRequestBuilder) super.load(url);
    }

    @Override
    @androidx.annotation.CheckResult
    @androidx.annotation.NonNull
    public GlideRequestBuilder<TranscodeType> load(@androidx.annotation.Nullable byte[] model) {
        return (GlideRequestBuilder) super.load(model);
    }
}
