/*
 * A Glide bitmap transformation that centre-crops the decoded bitmap to the output's aspect ratio
 * and draws it with rounded corners, then redraws the chosen corners square. The crop keeps the
 * source's resolution and scales the radius by the same factor, so corners look as large as radius
 * once shown at outWidth by outHeight. Output bitmaps come from Glide's BitmapPool when possible
 * and are returned wrapped for that pool.
 */
package cn.obbetor.android.client.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

import java.security.MessageDigest;

/**
 * A {@link Transformation} which creates rounded corners.
 */
public class RoundedCornersTransformation implements Transformation<Bitmap> {

    /**
     * Taken from Glide at construction, supplying output bitmaps and receiving them back through
     * the returned resource.
     */
    private BitmapPool bitmapPool;
    /**
     * Measured against the output size, and rescaled to the cropped bitmap in transform.
     */
    private float radius;
    private boolean roundTopLeft;
    private boolean roundTopRight;
    private boolean roundBottomLeft;
    private boolean roundBottomRight;

    public RoundedCornersTransformation(Context context, float radius) {
        bitmapPool = Glide.get(context).getBitmapPool();
        this.radius = radius;
    }

    // A corner passed as false is drawn square.
    public void setCorners(boolean roundTopLeft, boolean roundTopRight, boolean roundBottomLeft, boolean roundBottomRight) {
        this.roundTopLeft = roundTopLeft;
        this.roundTopRight = roundTopRight;
        this.roundBottomLeft = roundBottomLeft;
        this.roundBottomRight = roundBottomRight;
    }

    @NonNull
    @Override
    public Resource<Bitmap> transform(@NonNull Context context, @NonNull Resource<Bitmap> resource,
                                      int outWidth, int outHeight) {
        // Example with output 200 by 100 and source 400 by 300: width stays 400 and height is 400
        // times 0.5, which is 200, so the crop is 400 by 200. With a 400 by 150 source, 200
        // exceeds 150, so height becomes 150 and width 150 times 2, which is 300.
        Bitmap bitmap = resource.get();
        int targetWidth;
        int targetHeight;
        // Pick the largest centered region of the source that has the output's aspect ratio.
        if (outWidth > outHeight) {
            targetWidth = bitmap.getWidth();
            targetHeight = (int) (targetWidth * ((float) outHeight / (float) outWidth));
            if (targetHeight > bitmap.getHeight()) {
                targetHeight = bitmap.getHeight();
                targetWidth = (int) (targetHeight * ((float) outWidth / (float) outHeight));
            }
        } else if (outWidth < outHeight) {
            targetHeight = bitmap.getHeight();
            targetWidth = (int) (targetHeight * ((float) outWidth / (float) outHeight));
            if (targetWidth > bitmap.getWidth()) {
                targetWidth = bitmap.getWidth();
                targetHeight = (int) (targetWidth * ((float) outHeight / (float) outWidth));
            }
        } else {
            // A square output takes the shorter source side.
            targetWidth = Math.min(bitmap.getWidth(), bitmap.getHeight());
            targetHeight = targetWidth;
        }

        // Example: radius 10 with crop height 200 and output height 100 becomes 20, which appears
        // as 10 once the bitmap is shown 100 high.
        float radius = this.radius * ((float) targetHeight / (float) outHeight);

        // ARGB_8888 has an alpha channel, so the cut-off corners stay transparent.
        Bitmap output = bitmapPool.get(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
        if (output == null) {
            output = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();

        BitmapShader shader =
                new BitmapShader(bitmap, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP);
        // Example above: dy is (300 − 200) / 2, which is 50, so the shader shifts up by 50 pixels
        // and the crop is centred.
        int dx = (bitmap.getWidth() - targetWidth) / 2;
        int dy = (bitmap.getHeight() - targetHeight) / 2;
        if (dx != 0 || dy != 0) {
            Matrix matrix = new Matrix();
            matrix.setTranslate(-dx, -dy);
            shader.setLocalMatrix(matrix);
        }

        paint.setShader(shader);
        paint.setAntiAlias(true);

        RectF rectF = new RectF(0f, 0f, canvas.getWidth(), canvas.getHeight());
        // Fills the canvas with the shifted source, leaving the four corner arcs transparent.
        canvas.drawRoundRect(rectF, radius, radius, paint);

        // A radius-by-radius square drawn with the same shader refills the cut corner with source
        // pixels, making that corner square again.
        if (!roundTopLeft) {
            canvas.drawRect(0, 0, radius, radius, paint);
        }
        if (!roundTopRight) {
            canvas.drawRect(canvas.getWidth() - radius, 0, canvas.getWidth(), radius, paint);
        }
        if (!roundBottomLeft) {
            canvas.drawRect(0, canvas.getHeight() - radius, radius, canvas.getHeight(), paint);
        }
        if (!roundBottomRight) {
            canvas.drawRect(canvas.getWidth() - radius, canvas.getHeight() - radius, canvas.getWidth(), canvas.getHeight(), paint);
        }

        // Returns a new resource, and the input resource is not recycled here.
        return BitmapResource.obtain(output, bitmapPool);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
    }
}
