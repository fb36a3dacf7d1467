/*
 * Circular progress ring: onDraw paints a full thin ring, then draws a wider white arc over it
 * whose length is sweepAngle degrees, starting at the top and running clockwise. Callers drive
 * progress through setSweepAngle, which redraws at once. Each constructor sets the 2dp inset that
 * keeps the stroke inside the view's bounds.
 */
package cn.obbetor.android.client.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import app.art.android.eplus.ui.util.DensityUtils;

import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;

public class RoundProgressView extends View {
    private int strokeWidth = DensityUtils.dpToPx(EDJApp.getInstance(), 2.0F);

    private int strokePadding;

    /**
     * Arc length in degrees, not a fraction; a value of 360 closes the ring.
     */
    private float sweepAngle = 0.5F;

    private Paint paint = new Paint();

    private int viewWidth;

    private int viewHeight;

    private float scale = 1.0F;

    public float getScale() {
        return this.scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public float getSweepAngle() {
        return this.sweepAngle;
    }

    public void setSweepAngle(float sweepAngle) {
        this.sweepAngle = sweepAngle;
        invalidate();
    }

    public void initPadding() {
        this.strokePadding = DensityUtils.dpToPx(EDJApp.getInstance(), 2.0F);
    }

    @Override
    @SuppressLint("DrawAllocation")
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        this.viewWidth = getWidth();
        this.viewHeight = getHeight();
        this.paint.reset();
        this.paint.setAntiAlias(true);
        this.paint.setStrokeWidth(this.strokeWidth);
        this.paint.setColor(getResources().getColor(R.color.color_09a6ed));
        this.paint.setStyle(Paint.Style.STROKE);
        // The box is a square sized from the width only, inset by strokePadding on each side. For
        // example, a 100px-wide view with a 4px inset gives a box from 4 to 96 on both axes, so
        // the view's height plays no part.
        RectF rectF = new RectF(new Rect(0 + this.strokePadding, 0 + this.strokePadding, this.viewWidth - this.strokePadding, this.viewWidth - this.strokePadding));
        canvas.drawArc(rectF, 0.0F, 360.0F, false, this.paint);
        this.paint.reset();
        this.paint.setAntiAlias(true);
        // The progress arc is 5px thicker than the base ring, so it fully covers the ring where
        // the two overlap.
        this.paint.setStrokeWidth(this.strokeWidth + 5);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setColor(getResources().getColor(R.color.white));
        // Android measures angles clockwise from 3 o'clock, so 270 starts the arc at 12 o'clock; a
        // sweepAngle of 90 ends it at 3 o'clock.
        canvas.drawArc(rectF, 270.0F, this.sweepAngle, false, this.paint);
    }

    public RoundProgressView(Context context) {
        super(context);
        initPadding();
    }

    public RoundProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPadding();
    }

    public RoundProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPadding();
    }
}
