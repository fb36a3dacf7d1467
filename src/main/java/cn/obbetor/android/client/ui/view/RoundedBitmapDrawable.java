/*
 * Draws a bitmap stretched into the drawable's bounds, shrunk by a margin on every side, with
 * rounded corners. A BitmapShader on the paint does the work. onBoundsChange recomputes the target
 * rectangle and the shader's matrix, which maps the whole bitmap onto that rectangle, and draw
 * fills one rounded rectangle with it. Alpha and color filter go straight to the paint.
 */
package cn.obbetor.android.client.ui.view;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * A bitmap stretched over the bounds with rounded corners, inset by a margin.
 */
public class RoundedBitmapDrawable extends Drawable {

    private final Bitmap bitmap;
    private final float radius;
    private final int margin;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final BitmapShader shader;
    private final RectF rect = new RectF();

    public RoundedBitmapDrawable(Bitmap bitmap, float radius, int margin) {
        this.bitmap = bitmap;
        this.radius = radius;
        this.margin = margin;
        // CLAMP repeats the edge pixels outside the bitmap, though the matrix below maps the
        // bitmap exactly onto the rectangle.
        shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setShader(shader);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // For example, bounds of 0,0,100,60 with a margin of 5 give a rectangle of 5,5,95,55,
        // which is 90 by 50.
        rect.set(bounds.left + margin, bounds.top + margin, bounds.right - margin, bounds.bottom - margin);
        Matrix matrix = new Matrix();
        // The two axes are scaled separately, so the aspect ratio can change. For example, a 180
        // by 100 bitmap in a 90 by 50 rectangle is scaled by 0.5 and 0.5, then moved to 5,5.
        matrix.setScale(rect.width() / bitmap.getWidth(), rect.height() / bitmap.getHeight());
        matrix.postTranslate(rect.left, rect.top);
        shader.setLocalMatrix(matrix);
    }

    @Override
    public void draw(Canvas canvas) {
        // Until the bounds are set the rectangle is empty, so nothing is drawn.
        canvas.drawRoundRect(rect, radius, radius, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because the rounded corners leave transparent pixels.
        return PixelFormat.TRANSLUCENT;
    }
}
