/*
 * Draws a circular progress indicator: a ring in the track color, then an arc or pie slice in the
 * progress color covering progress/max of a full turn starting at the 3 o'clock position, with the
 * percentage in the centre for the stroke style. Colors, sizes, max, text visibility and style
 * come from styled attributes, and setters allow later changes. setProgress clamps to max and
 * requests a redraw from any thread through postInvalidate; the other setters do not redraw by
 * themselves.
 */
package cn.obbetor.android.client.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import cn.obbetor.android.client.R;

/**
 * 带百分比进度条
 */
public class RoundProcesserBar extends View {

    private Paint paint = new Paint();

    private int trackColor;
    private int progressColor;
    private int textColor;
    private float textSize;
    private float strokeWidth;
    private long max;
    private long progress;
    private boolean showText;
    /**
     * STYLE_STROKE draws an outlined arc plus the text; STYLE_FILL_STROKE draws a filled pie slice
     * with no text; any other value draws only the ring.
     */
    private int style;

    public static final int STYLE_STROKE = 0;
    public static final int STYLE_FILL_STROKE = 1;

    public RoundProcesserBar(Context context) {
        this(context, null);
    }

    public RoundProcesserBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundProcesserBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);

        this.trackColor = typedArray.getColor(1, Color.RED);// 外圆颜色
        this.progressColor = typedArray.getColor(2, Color.GREEN);// 圆弧颜色
        this.textColor = typedArray.getColor(5, Color.GREEN);// 文字颜色
        // Fallbacks are raw pixel values: 15 px text and a 5 px stroke when the attributes are
        // absent.
        this.textSize = typedArray.getDimension(7, 15);// 文字大小
        this.strokeWidth = typedArray.getDimension(3, 5);// 圆弧粗细
        this.max = typedArray.getInteger(0, 100);// 最大值
        this.showText = typedArray.getBoolean(6, true);// 是否显示文字
        this.style = typedArray.getInt(4, 0);// 样式

        typedArray.recycle();

    }

    public int getTrackColor() {
        return trackColor;
    }

    public void setTrackColor(int trackColor) {
        this.trackColor = trackColor;
    }

    public int getProgressColor() {
        return progressColor;
    }

    public void setProgressColor(int progressColor) {
        this.progressColor = progressColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public synchronized void setMax(long max) {
        if (max < 0) {
            throw new IllegalArgumentException("max not less than 0");
        }
        this.max = max;
    }

    /**
     * Example: with max 100, setProgress(130) stores 100, while a negative value throws.
     */
    public synchronized void setProgress(long progress) {
        if (progress < 0) {
            throw new IllegalArgumentException("progress not less than 0");
        }

        if(progress > max){
            progress = max;
        }

        if (progress <= max) {
            this.progress = progress;
            postInvalidate();
        }

    }

    public synchronized long getMax() {
        return max;
    }

    public synchronized long getProgress() {
        return progress;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public int getTextColor() {
        return textColor;
    }

    public float getTextSize() {
        return textSize;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        /**
         * 画最外层的大圆环
         */
        int centre = getWidth() / 2; // 获取圆心的x坐标
        // The centre is (width/2, width/2), so the drawing fits a square view; the radius is
        // reduced by half the stroke to keep the ring inside the bounds, e.g. width 200 and stroke
        // 10 give centre 100 and radius 95.
        int radius = (int) (centre - strokeWidth / 2); // 圆环的半径
        paint.setColor(trackColor); // 设置圆环的颜色
        paint.setStyle(Paint.Style.STROKE); // 设置空心
        paint.setStrokeWidth(strokeWidth); // 设置圆环的宽度
        paint.setAntiAlias(true);  //消除锯齿
        canvas.drawCircle(centre, centre, radius, paint); //画出圆环

        paint.setStrokeWidth(0);
        paint.setColor(textColor);
        paint.setTextSize(textSize);
        paint.setTypeface(Typeface.DEFAULT_BOLD); //设置字体
        // Example: progress 37 of max 200 gives 18.5, truncated to 18.
        int percent = (int) (((float) progress / (float) max) * 100);  //中间的进度百分比，先转换成float在进行除法运算，不然都为0
        float textWidth = paint.measureText(percent + "%");   //测量字体宽度，我们需要根据字体的宽度设置在圆环中间

        // A percentage of 0 is not drawn.
        if (showText && percent != 0 && style == STYLE_STROKE) {
            // Lowering the baseline by half the text size roughly centres the text vertically.
            canvas.drawText(percent + "%", centre - textWidth / 2, centre + textSize / 2, paint); //画出进度百分比
        }

        /**
         * 画圆弧 ，画圆环的进度
         */

        paint.setStrokeWidth(strokeWidth); //设置圆环的宽度
        paint.setColor(progressColor);  //设置进度的颜色

        int left = centre - radius;
        int top = left;    //圆环的外切正方形
        int right = centre + radius;
        int bottom = right;
        RectF oval = new RectF(left, top, right, bottom);//用于定义的圆弧的形状和大小的界限


        switch (style) {
            case STYLE_STROKE: {
                paint.setStyle(Paint.Style.STROKE);
                // Start angle 360 is the same as 0, the 3 o'clock position, and the sweep runs
                // clockwise; progress 25 of 100 sweeps 90 degrees.
                canvas.drawArc(oval, 360, progress * 360.0f / max, false, paint);  //根据进度画圆弧
                break;
            }
            case STYLE_FILL_STROKE: {
                paint.setStyle(Paint.Style.FILL_AND_STROKE);

                if (progress != 0) {
                    // useCenter true closes the arc to the centre as a pie slice; zero progress
                    // draws nothing.
                    canvas.drawArc(oval, 360, progress * 360.0f / max, true, paint);  //根据进度画圆弧
                }

                break;
            }
        }

    }
}
