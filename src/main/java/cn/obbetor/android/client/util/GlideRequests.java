/*
 * Narrows the return types of Glide's RequestManager so that chained calls yield
 * GlideRequestBuilder and GlideRequests without casts at the call site. Apart from
 * setRequestOptions, only as() adds behaviour: it creates a GlideRequestBuilder. The superclass's
 * asBitmap, asDrawable, asGif, asFile, downloadOnly, download and load methods build their
 * requests through that override, which is what makes the casts in this class hold.
 * setRequestOptions keeps the manager's stored options typed as GlideRequestOptions.
 */
package cn.obbetor.android.client.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.net.URL;

public class GlideRequests extends RequestManager {

  /**
   * The arguments are passed to RequestManager unchanged, and the lifecycle ties this manager's
   * requests to the host's start, stop and destroy.
   */
  public GlideRequests(@NonNull Glide glide, @NonNull Lifecycle lifecycle,
                @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
    super(glide, lifecycle, treeNode, context);
  }

  /**
   * Stored options are always GlideRequestOptions: a plain RequestOptions is applied onto a fresh
   * GlideRequestOptions instead of being kept as it is.
   */
  @Override
  protected void setRequestOptions(@NonNull RequestOptions toSet) {
    if (toSet instanceof GlideRequestOptions) {
      super.setRequestOptions(toSet);
    } else {
      // apply copies the given settings onto the new instance, so nothing from a plain
      // RequestOptions is lost while the stored type changes.
      super.setRequestOptions(new GlideRequestOptions().apply(toSet));
    }
  }

  @NonNull
  @Override
  @CheckResult
  public <ResourceType> GlideRequestBuilder<ResourceType> as(@NonNull Class<ResourceType> resourceClass) {
    // Every typed builder this manager hands out is created here, so the builder class is decided
    // in one place.
    return new GlideRequestBuilder<ResourceType>(glide, this, resourceClass, context);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestBuilder<Bitmap> asBitmap() {
    // The superclass builds this from as(Bitmap.class) and only adds Bitmap decoding options, so
    // the builder already has this type.
    return (GlideRequestBuilder<Bitmap>) super.asBitmap();
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestBuilder<Drawable> asDrawable() {
    // Built through as(Drawable.class) by the superclass, so the cast restates the existing type.
    return (GlideRequestBuilder<Drawable>) super.asDrawable();
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestBuilder<GifDrawable> asGif() {
    // Built through as(GifDrawable.class) by the superclass, so the cast restates the existing
    // type.
    return (GlideRequestBuilder<GifDrawable>) super.asGif();
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestBuilder<File> downloadOnly() {
    // Fetches the source data into the disk cache and yields the cached File rather than a decoded
    // image.
    return (GlideRequestBuilder<File>) super.downloadOnly();
  }

  @NonNull
  @Override
  public synchronized GlideRequests applyDefaultRequestOptions(@NonNull RequestOptions requestOptions) {
    // Merges the given options into the existing defaults, unlike setDefaultRequestOptions, which
    // replaces them.
    return (GlideRequests) super.applyDefaultRequestOptions(requestOptions);
  }

  @NonNull
  @Override
  public GlideRequests addDefaultRequestListener(RequestListener<Object> listener) {
    // The listener joins the defaults that every request started from this manager notifies.
    return (GlideRequests) super.addDefaultRequestListener(listener);
  }

  /**
   * As with applyDefaultRequestOptions(), only the return type is narrowed.
   */
  @NonNull
  @Override
  public synchronized GlideRequests setDefaultRequestOptions(@NonNull RequestOptions requestOptions) {
    return (GlideRequests) super.setDefaultRequestOptions(requestOptions);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestBuilder<Drawable> load(@Nullable String string) {
    return (GlideRequestBuilder<Drawable>) super.load(string);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestBuilder<Drawable> load(@Nullable Bitmap bitmap) {
    return (GlideRequestBuilder<Drawable>) super.load(bitmap);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestBuilder<Drawable> load(@Nullable Drawable drawable) {
    return (GlideRequestBuilder<Drawable>) super.load(drawable);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestBuilder<Drawable> load(@Nullable Uri uri) {
    return (GlideRequestBuilder<Drawable>) super.load(uri);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestBuilder<Drawable> load(@Nullable File file) {
    return (GlideRequestBuilder<Drawable>) super.load(file);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestBuilder<Drawable> load(@RawRes @DrawableRes @Nullable Integer resourceId) {
    // The Integer may name a raw or a drawable resource, as its annotations allow.
    return (GlideRequestBuilder<Drawable>) super.load(resourceId);
  }

  @Deprecated
  @CheckResult
  @Override
  public GlideRequestBuilder<Drawable> load(@Nullable URL url) {
    // Narrows the return type of the superclass's deprecated URL overload.
    return (GlideRequestBuilder<Drawable>) super.load(url);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestBuilder<Drawable> load(@Nullable byte[] model) {
    return (GlideRequestBuilder<Drawable>) super.load(model);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestBuilder<Drawable> load(@Nullable Object model) {
    // Any other model type is resolved through the model loaders registered with Glide.
    return (GlideRequestBuilder<Drawable>) super.load(model);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestBuilder<File> asFile() {
    return (GlideRequestBuilder<File>) super.asFile();
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestBuilder<File> download(@Nullable Object model) {
    // Equivalent to downloadOnly().load(model), so the result is the cached source file.
    return (GlideRequestBuilder<File>) super.download(model);
  }
}
