/*
 * A NestedScrollView that hands off drags that are mostly horizontal and adds elastic overscroll
 * at both ends of its content. While the content sits at the top or bottom edge, a drag moves the
 * whole view by a third of the finger distance through translationY. On release or cancel, a
 * spring returns it to zero. Touches above topHeight are ignored and also trigger that reset, and
 * each scroll position is forwarded to an optional ScrollYListener. A dragStartY of 0 means no
 * drag anchor has been taken yet.
 */
package cn.obbetor.android.client.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.core.widget.NestedScrollView;
import androidx.dynamicanimation.animation.SpringAnimation;

import cn.obbetor.android.client.logging.EdjLogger;

/**
 * 可以拦截滑动事件的NestedScrollView
 * 横向滑动时不拦截，滑到顶部或底部时带阻尼和弹簧回弹
 */
public class CustomNestedScrollView extends NestedScrollView implements NestedScrollView.OnScrollChangeListener {

    /**
     * Sums of absolute per-move distances since the last ACTION_DOWN, not net displacement: moving
     * right 10 px and then left 10 px adds 20 to totalDx.
     */
    private float totalDy;
    private float totalDx;
    /**
     * Previous touch coordinates in view-local space, used to compute the next per-move delta.
     */
    private float lastX;
    private float lastY;

    /*抽屉滑动实现弹性*/
    private SpringAnimation springAnimation;

    /*下拉回弹实现：点击距离*/
    private float dragStartY;

    /**
     * Touches whose local y is below this value are not handled; the default 0 excludes only
     * points above the view's top edge.
     */
    private int topHeight = 0;
    private ScrollYListener scrollListener;

    public interface ScrollYListener {
        void onScrollY(int y);
    }

    public CustomNestedScrollView(@androidx.annotation.NonNull Context context) {
        super(context);
        initSpring();
    }

    public CustomNestedScrollView(@androidx.annotation.NonNull Context context, @androidx.annotation.Nullable AttributeSet attrs) {
        super(context, attrs);
        initSpring();
    }

    //初始化弹簧动画
    private void initSpring() {
        // Nested scrolling is switched off so this view handles vertical drags itself, and the
        // view registers itself as scroll listener so onScrollChange can forward positions.
        setFillViewport(true);
        setNestedScrollingEnabled(false);
        setOnScrollChangeListener(this);
        // The spring's final position is TRANSLATION_Y 0, so start() always moves the view back to
        // rest; a damping ratio of 2.0 (above 1) returns it without oscillating.
        springAnimation = new SpringAnimation(this, androidx.dynamicanimation.animation.DynamicAnimation.TRANSLATION_Y, 0);
        springAnimation.getSpring().setStiffness(1000);
        springAnimation.getSpring().setDampingRatio(2.0F);
    }

    /**
     * The spring is started only when the view is displaced; clearing dragStartY makes the next
     * edge drag take a fresh anchor.
     */
    private void resetOverScroll() {
        if (getTranslationY() != 0) {//变形位置归位
            springAnimation.start();
        }
        dragStartY = 0;
    }

    @Override
    public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

        if (scrollListener != null) {
            scrollListener.onScrollY(scrollY);
        }
    }

    public int getTopHeight() {
        return topHeight;
    }

    protected void setTopHeight(int topHeight) {
        EdjLogger.error("上拉抽屉", ">>> setTopHeight:" + topHeight);
        this.topHeight = topHeight;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // ACTION_DOWN resets the accumulators, and each ACTION_MOVE adds its deltas before the
        // direction test.
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                //解决跨页手势
                float dx = event.getX();
                float dy = event.getY();
                totalDx += Math.abs(dx - lastX);
                totalDy += Math.abs(dy - lastY);
                lastX = dx;
                lastY = dy;
                //判断是否是横向滑动 如果是则不拦截(解决ViewPager和NestedScrollView之间的冲突)
                if (totalDx > totalDy) {
                    return false;
                }
                break;
            case MotionEvent.ACTION_DOWN:
                totalDx = 0;
                totalDy = 0;
                lastX = event.getX();
                lastY = event.getY();
                break;
        }

        // An IllegalArgumentException from the superclass is printed, and the event is then
        // reported as not intercepted.
        try {
            return super.onInterceptTouchEvent(event);
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }
        return false;
    }


    /**
     * 触摸点在顶部高度以上时不处理；滑到顶部或底部时跟随手指做阻尼位移
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns false without passing the event to super, and any current translation springs
        // back.
        if(event.getY()< topHeight){
            resetOverScroll();
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                //处理下拉回弹
                if (getScrollY() <= 0) {
                    if (dragStartY == 0) {//下拉时获取高度
                        dragStartY = event.getRawY();
                    }
                    //下拉距离除以3，产生阻尼效果
                    if (event.getRawY() - dragStartY >= 0) {//只有是下滑的时候才阻尼滑动
                        setTranslationY((event.getRawY() - dragStartY) / 3);
                        return true;
                    } else {//处理未下拉时候的上滑问题
                        // The finger moved above the anchor, so the offset is dropped at once and
                        // super scrolls the content normally.
                        dragStartY = 0;
                        springAnimation.cancel();
                        setTranslationY(0);
                    }
                } else if (getScrollY() + getHeight() >= getChildAt(0).getMeasuredHeight()) {
                    //处理上拉回弹，思路与下拉相同
                    if (dragStartY == 0) {
                        //上拉时获取高度
                        dragStartY = event.getRawY();
                    }
                    if (event.getRawY() - dragStartY <= 0) {
                        // The offset is negative here: anchor 800, finger at 740 gives -60 / 3 =
                        // -20, lifting the view.
                        setTranslationY((event.getRawY() - dragStartY) / 3);
                        return true;
                    } else {
                        dragStartY = 0;
                        springAnimation.cancel();
                        setTranslationY(0);
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                resetOverScroll();
                break;

        }
        try {
            return super.onTouchEvent(event);
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }
        return false;
    }

    public void setScrollListener(ScrollYListener scrollLister) {
        this.scrollListener = scrollLister;
    }

    public void resetScroll() {
        // Posted so it runs on the UI thread after pending work; a zero-velocity fling is issued
        // before the smooth scroll back to the top.
        post(() -> {
            fling(0x0);
            smoothScrollTo(0, 0);
        });
    }
}
