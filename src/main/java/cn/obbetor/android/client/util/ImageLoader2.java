/*
 * Wraps one shared Glide RequestManager to load images into views, fetch bitmaps for callbacks,
 * preload images into the disk cache and clear that cache. Empty or null URLs never start a
 * request, and where a listener or callback is given they are reported at once as a failure.
 * loadBitmaps and preloadWithCallback each keep their own AtomicInteger count and AtomicBoolean
 * flag, shared by the per-URL callbacks. Their final callback fires when the count reaches the
 * number of URLs, in whatever order the loads finish.
 */
package cn.obbetor.android.client.util;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.art.android.eplus.callback.functional.Consumer1;
import app.art.android.eplus.callback.functional.Consumer2;

import cn.obbetor.android.client.EDJApp;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.request.target.CustomTarget;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class ImageLoader2 {

    public interface ImageLoadListener {
        void onLoadFailed();

        void onLoadSucceeded();
    }

    /**
     * Created when the class loads from EDJApp.getInstance(), which must already exist by then,
     * and shared by every method here.
     */
    public static RequestManager requestManager = Glide.with(EDJApp.getInstance());

    public static void load(ImageView view, int radius, int placeHolder, String url, ImageLoadListener listener) {
        if (TextUtils.isEmpty(url)) {
            if (null != listener) {
                listener.onLoadFailed();
            }
        } else {
            RequestOptions options = new RequestOptions();
            // Zero or a negative id means no placeholder.
            if (placeHolder > 0) {
                options.placeholder(placeHolder);
            }
            if (radius > 0) {
                // RoundedCorners rounds all four corners by radius in pixels, and no dp conversion
                // happens here.
                options.transform(new RoundedCorners(radius));
            }
            if (null != listener) {
                // The view is not the Glide target on this path, so a later load into the same
                // view does not cancel this one, and the bitmap is set by hand before success is
                // reported.
                requestManager.asBitmap().load(url).apply(options).into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                        view.setImageBitmap(bitmap);
                        listener.onLoadSucceeded();
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable drawable) {
                        super.onLoadFailed(drawable);
                        listener.onLoadFailed();
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable drawable) {
                    }
                });
            } else {
                // Without a listener the view itself is the target, so Glide sizes the load to it
                // and cancels it when another load goes into that view.
                requestManager.asBitmap().load(url).apply(options).into(view);
            }
        }
    }

    public static void load(ImageView view, int placeHolder, String url) {
        // A radius of 0 skips rounding.
        load(view, 0, placeHolder, url, null);
    }

    public static void load(ImageView view, int radius, int placeHolder, String url) {
        load(view, radius, placeHolder, url, null);
    }

    public static void load(ImageView view, int placeHolder, String url, ImageLoadListener callback) {
        load(view, 0, placeHolder, url, callback);
    }

    /**
     * CustomTarget's no-argument constructor asks for the original size, so the bitmap is not
     * scaled down to any view, and the callback receives null for an empty URL or a failed load.
     */
    public static void loadBitmap(String url, Consumer1<Bitmap> callback) {
        if (TextUtils.isEmpty(url)) {
            if (callback != null) {
                callback.accept(null);
            }
        } else {
            requestManager.asBitmap().load(url).into(new CustomTarget<Bitmap>() {
                @Override
                public void onLoadFailed(@Nullable Drawable drawable) {
                    super.onLoadFailed(drawable);
                    if (null != callback) {
                        callback.accept(null);
                    }
                }

                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    if (null != callback) {
                        callback.accept(resource);
                    }
                }

                @Override
                public void onLoadCleared(@Nullable Drawable drawable) {
                }
            });
        }
    }

    public static void loadBitmapSized(String url, int width, int height, Consumer1<Bitmap> callback) {
        if (TextUtils.isEmpty(url)) {
            if (callback != null) {
                callback.accept(null);
            }
        } else {
            // override fixes the decoded size at width by height pixels, and failures and empty
            // URLs again give the callback null.
            requestManager.asBitmap().load(url).override(width, height).into(new CustomTarget<Bitmap>() {
                @Override
                public void onLoadFailed(@Nullable Drawable drawable) {
                    super.onLoadFailed(drawable);
                    if (null != callback) {
                        callback.accept(null);
                    }
                }

                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    if (null != callback) {
                        callback.accept(resource);
                    }
                }

                @Override
                public void onLoadCleared(@Nullable Drawable drawable) {
                }
            });
        }
    }

    /**
     * For urls "a", "" and "b", the empty one is counted at once with isSuccess false. When both
     * loads finish, the count reaches 3 and the callback gets false plus a map holding whichever
     * of "a" and "b" loaded.
     */
    public static void loadBitmaps(Consumer2<Boolean, Map<String, Bitmap>> callback, String... urls) {
        // Only successful loads enter the map, keyed by URL, so a repeated URL shares one entry
        // yet still counts once per occurrence toward the total.
        Map<String, Bitmap> bitmaps = new HashMap<>();
        if (null == urls || urls.length == 0) {
            if (null != callback) {
                callback.accept(false, bitmaps);
            }
        } else {
            AtomicInteger count = new AtomicInteger(0);
            AtomicBoolean isSuccess = new AtomicBoolean(true);
            Runnable checkFinalCallback = () -> {
                int current = count.addAndGet(1);
                // Fires only when the count equals urls.length, so exactly once, after the last
                // URL is reported.
                if (current == urls.length && null != callback)
                    callback.accept(isSuccess.get(), bitmaps);
            };
            for (final String url : urls) {
                if (TextUtils.isEmpty(url)) {
                    isSuccess.set(false);
                    checkFinalCallback.run();
                } else {
                    requestManager.asBitmap().load(url).into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            // Puts are guarded by the map's own lock.
                            synchronized (bitmaps) {
                                bitmaps.put(url, resource);
                            }
                            checkFinalCallback.run();
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable drawable) {
                            super.onLoadFailed(drawable);
                            isSuccess.set(false);
                            checkFinalCallback.run();
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable drawable) {
                        }
                    });
                }
            }
        }
    }

    /**
     * 预加载图片, 不回调
     */
    public static void preload(String... urls) {
        // skipMemoryCache with DiskCacheStrategy.ALL writes the source and decoded data to disk
        // without keeping them in memory, and empty URLs are skipped.
        for (String url : urls) {
            if (!TextUtils.isEmpty(url))
                requestManager.asBitmap().load(url).skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.ALL).preload();
        }
    }

    /**
     * 预加载图片, 所有图片都处理完后回调
     * 当所有图片都成功时, 回调为true
     */
    public static void preloadWithCallback(Consumer1<Boolean> callback, String... urls) {
        // Each URL, empty or not, counts once, and the result stays true only if no URL is empty
        // and no load fails.
        AtomicInteger count = new AtomicInteger(0);
        AtomicBoolean isSuccess = new AtomicBoolean(true);
        Runnable checkFinalCallback = () -> {
            int current = count.addAndGet(1);
            if (current == urls.length && null != callback)
                callback.accept(isSuccess.get());
        };
        for (String url : urls) {
            if (TextUtils.isEmpty(url)) {
                isSuccess.set(false);
                checkFinalCallback.run();
            } else {
                requestManager.asBitmap().load(url).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.ALL).listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        isSuccess.set(false);
                        checkFinalCallback.run();
                        // Returning false leaves Glide's normal handling in place, so the listener
                        // only observes.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        checkFinalCallback.run();
                        return false;
                    }
                }).preload();
            }
        }
    }

    public static void clearDiskCache() {
        // Glide's clearDiskCache must not run on the main thread, so a dedicated HandlerThread
        // runs it and quits in finally, even when clearing throws.
        HandlerThread handlerThread = new HandlerThread("clearGlideCache");
        handlerThread.start();
        new Handler(handlerThread.getLooper()).post(() -> {
            try {
                Glide.get(EDJApp.getInstance()).clearDiskCache();
            } finally {
                handlerThread.quit();
            }
        });
    }
}
