/*
 * Round countdown badge: a translucent circle with a skip label, and below it the remaining count
 * followed by an "s" unit. onMeasure makes the view square, sized to the circle plus horizontal
 * padding where the parent allows. onDraw centres everything on that square, and setCountdown
 * updates the number and redraws.
 */
package cn.obbetor.android.client.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import app.art.android.eplus.ui.util.DensityUtils;

import cn.obbetor.android.client.R;

public class SplashJumpView extends View {
    private Context context;
    private int radius;
    /**
     * Side length of the square chosen in onMeasure; onDraw centres on size / 2.
     */
    private int size;
    private int countdown;
    Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint skipTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint countPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint unitPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SplashJumpView(Context context) {
        this(context, null);
    }

    public SplashJumpView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initPaints();
    }

    private void initPaints() {
        // Circle radius of 20dp; onMeasure uses twice this value as the desired side.
        radius = DensityUtils.dpToPx(context, 20.0F);

        circlePaint.setColor(getResources().getColor(R.color.black_40_transparent_bg));
        skipTextPaint.setColor(Color.WHITE);
        skipTextPaint.setTextSize(DensityUtils.dpToPx(context, 8.0F));
        skipTextPaint.setTextAlign(Paint.Align.CENTER);

        countPaint.setColor(Color.WHITE);
        countPaint.setTextSize(DensityUtils.dpToPx(context, 8.0F));
        countPaint.setTextAlign(Paint.Align.CENTER);

        unitPaint.setColor(Color.WHITE);
        unitPaint.setTextSize(DensityUtils.dpToPx(context, 8.0F));
        unitPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawCircle(size / 2, size / 2, radius, circlePaint);
        canvas.drawText("跳过", size / 2, size / 2, skipTextPaint);
        String text = countdown + "";
        float textWidth = countPaint.measureText(text);
        canvas.save();
        // With centre-aligned text, shifting left by half the number's width and 9dp down centres
        // the number at size / 2 - textWidth / 2, below the label. restore undoes the shift before
        // the unit is drawn.
        canvas.translate(-textWidth / 2, DensityUtils.dpToPx(context, 9.0F));
        canvas.drawText(countdown + "", size / 2, size / 2, countPaint);
        canvas.restore();
        // Shifting right by half the number's width centres the "s" at size / 2 + textWidth / 2,
        // so the number and unit sit side by side around the centre. For example, a 10px-wide "5"
        // is centred 5px left of centre and the "s" 5px right of it.
        canvas.translate(textWidth / 2, DensityUtils.dpToPx(context, 9.0F));
        canvas.drawText("s", size / 2, size / 2, unitPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int desiredWidth = radius * 2 + getPaddingLeft() + getPaddingRight();
        int width = resolveSize(desiredWidth, widthMeasureSpec);
        int height = resolveSize(desiredWidth, heightMeasureSpec);
        // The desired size is used for both sides, and the smaller resolved side is taken, so the
        // measured view is always square.
        size = Math.min(width, height);
        setMeasuredDimension(size, size);
    }

    public void setCountdown(int countdown) {
        this.countdown = countdown;
        invalidate();
    }
}
