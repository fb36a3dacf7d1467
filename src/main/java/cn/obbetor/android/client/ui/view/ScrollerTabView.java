/*
 * Draws a filled indicator bar that slides between equal-width tabs. Callers set the tab count and
 * colour, then pass the current page and its scroll fraction to setPositionOffset, which redraws.
 * onDraw turns position plus offset into an x range one tab wide, shrunk by inset on each side.
 */
package cn.obbetor.android.client.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ScrollerTabView extends View {
    private int position;
    private float positionOffset; // 偏移量
    private float viewWidth;
    private int tabCount;

    private int indicatorColor; //指示器的颜色
    private int indicatorExtra;

    /**
     * Computed once, on the first draw; a later change in the view's width does not recompute it.
     */
    private float tabWidth;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF indicatorRect; // 绘制指示器的矩形
    private int inset = 0;

    public ScrollerTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Does not redraw; the new position appears at the next draw.
     */
    public void setPosition(int position){
        this.position = position;
        positionOffset = 0;
    }
    public void setInset(int inset){
        this.inset = inset;
    }

    public void setTabCount(int tabCount){
        this.tabCount = tabCount;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // tabCount must be set before the first draw, because the view's width is divided by it
        // here.
        if (tabWidth == 0) {
            viewWidth = getWidth(); // 整个控件的宽度
            tabWidth = viewWidth / tabCount;
        }

        // For example, a 300px view with 3 tabs gives a tabWidth of 100; position 1 with offset
        // 0.5 puts the bar at 150..250, or at 160..240 with an inset of 10.
        float offsetX = (position + positionOffset) * tabWidth;
        float left = offsetX;
        float right = offsetX + tabWidth;
        final float top = getPaddingTop();
        final float bottom = (float) (getHeight() - getPaddingBottom());
        // 创建 指示器 的 矩形
        if (indicatorRect == null) {
            indicatorRect = new RectF(left + inset, top, right - inset, bottom);
        } else {
            indicatorRect.set(left + inset, top, right - inset, bottom);
        }
        paint.setColor(indicatorColor);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRoundRect(indicatorRect, 0, 0, paint);
    }

    public void setPositionOffset(int position, float positionOffset) {
        this.position = position;
        this.positionOffset = positionOffset;
        invalidate(); // 会触发onDraw();
    }

    public void setIndicatorColors(int indicatorColor, int indicatorExtra) {
        this.indicatorColor = indicatorColor;
        this.indicatorExtra = indicatorExtra;
    }
}
