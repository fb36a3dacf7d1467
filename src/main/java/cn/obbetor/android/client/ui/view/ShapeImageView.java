/*
 * Image view that paints its picture clipped to a rounded rectangle, circle or oval, with an
 * optional stroked border. Each image set through setImageDrawable or setImageResource is copied
 * into a bitmap and wrapped in a BitmapShader. onSizeChanged rebuilds the rectangles and the
 * shader matrix so the bitmap covers the view in the manner of CENTER_CROP. onDraw replaces
 * ImageView's own drawing: it fills the chosen shape with the shader paint, then strokes the
 * border.
 */
package cn.obbetor.android.client.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.obbetor.android.client.R;

public class ShapeImageView extends ImageView {

    /**
     * Shape codes compared in onDraw; any value other than circle or oval draws a rounded
     * rectangle.
     */
    public static int SHAPE_ROUND_RECT = 1;
    public static int SHAPE_CIRCLE = 2;
    public static int SHAPE_OVAL = 3;


    private float borderWidth = 0;
    private int borderColor = Color.WHITE;
    private int shape = SHAPE_ROUND_RECT;
    private float radius = 0;


    private Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF drawRect = new RectF();//矩形形状
    /**
     * Inset by half the border width on every side, because a stroke is centred on its path; this
     * keeps the whole border inside the view.
     */
    private RectF borderRect = new RectF();
    private final Matrix matrix = new Matrix();

    private Bitmap bitmap;
    private BitmapShader shader;
    private Paint imagePaint = new Paint();



    public ShapeImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShapeImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        loadAttributes(attrs);
        borderPaint.setStyle(Paint.Style.STROKE);//空心
        borderPaint.setStrokeWidth(borderWidth);
        borderPaint.setColor(borderColor);
        borderPaint.setAntiAlias(true);

        imagePaint.setAntiAlias(true);
        // Calls the superclass directly, because the overridden setScaleType accepts only
        // CENTER_CROP and does not pass it on.
        super.setScaleType(ScaleType.CENTER_CROP);
    }

    private void updateRects() {//更新矩形

        drawRect.top = 0;
        drawRect.left = 0;
        drawRect.right = getWidth();//整个矩形
        drawRect.bottom = getHeight();

        borderRect.top = borderWidth / 2;//空心矩形
        borderRect.left = borderWidth / 2;
        borderRect.right = getWidth() - borderWidth / 2;
        borderRect.bottom = getHeight() - borderWidth / 2;
    }

    private void updateShader() {//使用Bitmap设置画笔BitmapShader
        // ImageView's constructor can call setImageDrawable before this class's field initializers
        // run, and at that point imagePaint is still null.
        if (imagePaint == null) {
            // not inited yet
            return;
        }
        if (bitmap == null) {
            invalidate();
            return;
        }

        shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        imagePaint.setShader(shader);
        setImageMatrix();
    }

    private void setImageMatrix() {
        matrix.set(null);//initialize matrix to identity
        float scale;
        float dx = 0;
        float dy = 0;
        // Scales by the larger of the two ratios so the bitmap covers the whole view, then centres
        // it. For example, a 200x100 view with a 100x100 bitmap gives scale 2 and a 200x200 image,
        // with dx 0 and dy -50, which crops 50px from the top and bottom.
        float val = Math.max(getWidth() * 1.0f / bitmap.getWidth(), getHeight() * 1.0f / bitmap.getHeight());

        dx = (getWidth() - bitmap.getWidth() * val) / 2;
        dy = (getHeight() - bitmap.getHeight() * val) / 2;
        scale = val;

        matrix.setScale(scale, scale);
        matrix.postTranslate(dx, dy);
        shader.setLocalMatrix(matrix);
        invalidate();
    }

    public Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        // Drawables with no intrinsic size report -1, and a bitmap needs positive dimensions, so
        // each side is at least 1px.
        int w = Math.max(1, drawable.getIntrinsicWidth());
        int h = Math.max(1, drawable.getIntrinsicHeight());
        // Opaque drawables need no alpha channel and use the smaller 16-bit RGB_565 format; all
        // others use ARGB_8888.
        Bitmap bmp = Bitmap.createBitmap(w, h, drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bmp);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bmp;
    }

    public float getBorderWidth() {
        return borderWidth;
    }

    public void setShape(int shape) {
        this.shape = shape;
    }

    public int getShape() {
        return shape;
    }

    // 按形状绘制图片，再绘制边框
    @Override
    public void onDraw(Canvas canvas) {
        // draw
        if (getDrawable() != null) {

            if(shape == SHAPE_CIRCLE){
                // The radius is half the shorter side, so a non-square view shows a centred
                // circle.
                canvas.drawCircle(getWidth() / 2,
                        getHeight() / 2,
                        Math.min(getWidth(), getHeight()) / 2,
                        imagePaint);
            }else if(shape == SHAPE_OVAL){
                canvas.drawOval(drawRect, imagePaint);
            }else{
                canvas.drawRoundRect(drawRect, radius, radius, imagePaint);
            }
        }

        // draw border
        if (borderWidth > 0) {
            if(shape == SHAPE_CIRCLE){
                // Subtracting half the stroke width keeps the circular border inside the same
                // circle that the image fills.
                canvas.drawCircle(drawRect.right / 2,
                        drawRect.bottom / 2,
                        Math.min(drawRect.right, drawRect.bottom) / 2 - borderWidth / 2,
                        borderPaint);
            }else if(shape == SHAPE_OVAL){
                canvas.drawOval(borderRect, borderPaint);
            }else{
                canvas.drawRoundRect(borderRect, radius, radius, borderPaint);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * 当View的尺寸发生变化时重新设置drawRect，然后重新创建BitmapShader，最后重新设置Matrix
     *
     * @param w    - 当前宽度
     * @param h    - 当前高度
     * @param oldw - 原始宽度
     * @param oldh - 原始高度
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateRects();//更新矩形
        updateShader();//更新BitmapShader
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        bitmap = drawableToBitmap(drawable);
        updateShader();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        bitmap = drawableToBitmap(getDrawable());
        updateShader();
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        if (scaleType != ScaleType.CENTER_CROP) {
            // Any other type is rejected. CENTER_CROP itself is accepted but changes nothing,
            // since the shader matrix does the cropping.
            throw new IllegalArgumentException(String.format("ScaleType %s not supported.", scaleType));

        }
    }

    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
        this.borderPaint.setStrokeWidth(borderWidth);
        // Rebuilds the border rectangle, because its inset depends on the stroke width.
        updateRects();
        invalidate();
    }

    public float getRadius() {
        return radius;
    }

    private void loadAttributes(AttributeSet attrs) {
        TypedArray tArray = getContext().obtainStyledAttributes(attrs, R.styleable.ShapeImageView);
        // Values are read by index into the styleable array, so these indices must match the order
        // of its declared attributes. Each default is the field's current value.
        shape = tArray.getInt(3, shape);
        radius = tArray.getDimension(2, radius);//矩形圆角
        borderWidth = tArray.getDimension(1, borderWidth);
        borderColor = tArray.getColor(0, borderColor);
        tArray.recycle();
    }

    public int getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
        this.borderPaint.setColor(borderColor);
        invalidate();
    }

    public void setRadius(float radius) {
        this.radius = radius;
        invalidate();
    }
}
