/*
 * Loads an image URL or resource id into an ImageView through Glide as a bitmap. The bitmap is
 * cropped to the view's aspect ratio, and the chosen corners are rounded with
 * RoundedCornersTransformation. The radius is given in dp and converted to pixels. ImageOptions
 * chooses the rounded corners, and a null one leaves all four square. The short overloads pass no
 * placeholder, no error image and no corner options.
 */
package cn.obbetor.android.client.util;

import android.content.Context;
import android.widget.ImageView;

import app.art.android.eplus.ui.util.DensityUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;

/**
 * Glide 图片加载
 */

public class ImageLoader {

    /**
     * Flags in setCorners order, top-left, top-right, bottom-left, bottom-right, and true means
     * that corner is rounded.
     */
    public static class ImageOptions {

        boolean topLeft;
        boolean topRight;
        boolean bottomLeft;
        boolean bottomRight;

        public ImageOptions(boolean topLeft, boolean topRight, boolean bottomLeft, boolean bottomRight) {
            this.topLeft = topLeft;
            this.topRight = topRight;
            this.bottomLeft = bottomLeft;
            this.bottomRight = bottomRight;
        }
    }

    public static void load(Context context, String url, ImageView target, int radius) {
        // Zero for placeholder and error means no resource, and the null options square every
        // corner, so only the crop applies.
        load(context, url, 0, 0, target, radius, null);
    }

    public static void load(Context context, int resourceId, ImageView target, int radius) {
        load(context, resourceId, target, radius, null);
    }

    public static void load(Context context, String url, int placeholder, int error, ImageView target, int radius, ImageOptions o) {
        // A new transformation per call, because its corner flags are mutable state.
        RoundedCornersTransformation imageTransform = new RoundedCornersTransformation(context, DensityUtils.dpToPx(context, radius));
        if (o == null) {
            imageTransform.setCorners(false, false, false, false);
        } else {
            imageTransform.setCorners(o.topLeft, o.topRight, o.bottomLeft, o.bottomRight);
        }
        RequestOptions options = new RequestOptions()
                .priority(Priority.HIGH)
                .transform(imageTransform);
        // HIGH priority lets Glide schedule this request ahead of normal-priority ones.
        Glide.with(context).asBitmap()
                .load(url)
                .placeholder(placeholder)
                .error(error)
                .apply(options)
                .into(target);
    }

    public static void load(Context context, int resourceId, ImageView target, int radius, ImageOptions o) {
        RoundedCornersTransformation imageTransform = new RoundedCornersTransformation(context, DensityUtils.dpToPx(context, radius));
        if (o == null) {
            imageTransform.setCorners(false, false, false, false);
        } else {
            imageTransform.setCorners(o.topLeft, o.topRight, o.bottomLeft, o.bottomRight);
        }
        RequestOptions options = new RequestOptions()
                .priority(Priority.HIGH)
                .transform(imageTransform);
        Glide.with(context).asBitmap()
                .load(resourceId)
                .apply(options)
                .into(target);
    }

}
