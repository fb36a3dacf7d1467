/*
 * Content panel that slides sideways by scrolling itself, uncovering menus that sit beneath it in
 * the parent. Its only child is a black FrameLayout holding the content; the menu views are only
 * referenced, to switch their visibility and read their widths. The show methods start a 500 ms
 * Scroller run through animateScrollTo, and computeScroll applies each frame's offset until the
 * run ends. A scroll of 0 is the rest position.
 */
package cn.obbetor.android.client.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.Scroller;

public class SlidingView extends ViewGroup {

    private View leftView;

    private View rightView;

    private FrameLayout contentContainer;

    private Scroller scroller;

    /**
     * Ease-out curve (v-1)^5 + 1, fast at first and slowing to a stop. For example, halfway
     * through the time, 0.5 gives 0.96875 of the distance.
     */
    private static final Interpolator SCROLL_INTERPOLATOR = new Interpolator() {
        @Override
        public float getInterpolation(float v) {
            v -= 1.0f;
            return v * v * v * v * v + 1.0f;
        }
    };


    public View getRightView() {
        return rightView;
    }

    public View getLeftView() {
        return leftView;
    }

    public SlidingView(Context context) {
        super(context);
        initView();
    }

    public SlidingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SlidingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        contentContainer = new FrameLayout(getContext());
        contentContainer.setBackgroundColor(Color.BLACK);
        scroller = new Scroller(getContext(), SCROLL_INTERPOLATOR);
        this.addView(contentContainer);
    }

    public void setLeftView(View view) {
        this.leftView = view;
    }

    public void setRightView(View view) {
        this.rightView = view;
    }

    public void setContent(View view) {
        if (contentContainer.getChildCount() > 0) {
            contentContainer.removeAllViews();
        }
        contentContainer.addView(view);
    }

    @Override
    public void computeScroll() {
        // The framework calls this while drawing. scrollTo applies the current position, and
        // invalidate requests the next frame.
        if (!scroller.isFinished()) {
            if (scroller.computeScrollOffset()) {
                int oldX = getScrollX();
                int oldY = getScrollY();
                int x = scroller.getCurrX();
                int y = scroller.getCurrY();
                if (oldX != x || oldY != y) {
                    scrollTo(x, y);
                }
                // Keep on drawing until the animation has finished.
                invalidate();
            } else {
                // Done, disable the cache
                disableChildDrawingCache();
            }
        } else {
            // Scroller finished, make sure that drawing cache is disabled
            disableChildDrawingCache();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Only the content container is laid out, and it fills this view; the menu views are not
        // children here.
        contentContainer.layout(0, 0, r - l, b - t);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        contentContainer.measure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
        postInvalidate();
    }

    public void toggle() {
        // Opens the left menu from rest, and closes whichever menu is open; any other offset does
        // nothing.
        int left = rightView.getWidth();
        int currentScroll = getScrollX();
        if (currentScroll == left - 10) {
            showRightView();
        } else if (currentScroll == 0 || currentScroll == -left) {
            showLeftView();
        }
    }

    /**
     * From rest, it scrolls by minus the left view's width to open the menu; from that open
     * offset, it scrolls back by the same amount. At any other offset it only changes visibility.
     */
    public void showLeftView() {
        leftView.setVisibility(View.VISIBLE);
        rightView.setVisibility(View.GONE);

        int left = leftView.getWidth();
        int currentScroll = getScrollX();
        if (currentScroll == 0) {
            animateScrollTo(-left);
        } else if (currentScroll == -left) {
            animateScrollTo(left);
        }
    }

    public boolean showRightView() {
        leftView.setVisibility(View.GONE);
        leftView.clearFocus();

        rightView.setVisibility(View.VISIBLE);
        rightView.requestFocus();

        // Right open position stops 10px short of the full width.
        int left = rightView.getWidth() - 10;
        int currentScroll = getScrollX();
        if (currentScroll == 0) {
            animateScrollTo(left);
            // Returns false only when this call starts opening the right menu from rest.
            return false;
        } else if (currentScroll == left) {
            animateScrollTo(-left);
        }
        return true;
    }

    void scrollToggle() {
        int left = leftView.getWidth();
        int currentScroll = getScrollX();
        if (currentScroll == 0) {
            animateScrollTo(-left);
        } else if (currentScroll == -left) {
            animateScrollTo(left);
        }
    }

    /**
     * dx is relative, so the scroll ends at getScrollX() + dx; for example, from -200 a dx of 200
     * ends at 0.
     */
    void animateScrollTo(int dx) {
        final int sx = getScrollX();
        final int sy = getScrollY();
        scroller.startScroll(sx, sy, dx, getScrollY(), 500);
        invalidate();
    }

    void enableChildDrawingCache() {
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View layer = getChildAt(i);
            layer.setDrawingCacheEnabled(true);
        }
    }

    void disableChildDrawingCache() {
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View layer = getChildAt(i);
            layer.setDrawingCacheEnabled(false);
        }
    }
}
