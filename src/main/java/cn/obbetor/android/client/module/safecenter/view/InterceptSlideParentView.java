/*
 * Vertical drag handler for a RelativeLayout. It takes a gesture away from its children once the
 * finger has moved more than 10 px downward and the listener's canSlide agrees, then reports the
 * vertical movement to a SlideListener. onInterceptTouchEvent seeds the pointer and the start
 * point, and onTouchEvent confirms a drag through detectDrag and forwards each later Y delta to
 * onScroll. On UP or CANCEL it calls onSlideEnd and clears all state through resetTouch. The
 * intercept path calls the listener without a null check, so it must be set before touches arrive.
 */
package cn.obbetor.android.client.module.safecenter.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

import androidx.core.view.MotionEventCompat;
import androidx.core.view.VelocityTrackerCompat;

public class InterceptSlideParentView extends RelativeLayout {

    public static final String TAG = "InterceptSlideParentView";

    private static final int INVALID_POINTER_ID = -1;
    private static final int SLIDE_THRESHOLD_DP = 25; // 滑动距离阈值(dp)，松手时用于判断
    /**
     * Pointer whose Y drives the drag: set on DOWN, on interception and on each new finger, and
     * reset to INVALID_POINTER_ID when a lookup fails or the gesture ends.
     */
    protected int activePointerId = INVALID_POINTER_ID;

    protected VelocityTracker velocityTracker;

    private float lastX; // 上一次手指移动到的X坐标

    private float lastY; // 上一次手指移动到的Y坐标

    private float downX; // 按下时的X坐标

    private float downY; // 按下时的Y坐标

    private boolean ignoreTouch = false; // 是否忽略Touch事件

    private boolean isDragging = false; // 是否处于拖动状态中

    private int touchSlop; // 手指滑动的最小距离

    private int minFlingVelocity; // 快速滑动的最小速度

    private int maxFlingVelocity; // 快速滑动的最大速度

    private SlideListener slideListener; // 滑动监听器

    float interceptDownY;

    float interceptMoveY;

    boolean isMoved = false;

    boolean isScrolling = false;

    private boolean isSettling = false; // 是否处于惯性滑动中

    /**
     * Latched to true by the first MOVE more than 10 px below interceptDownY and cleared only on
     * the next DOWN, so every later intercept pass asks canSlide again.
     */
    private boolean isSlidingDown = false;

    /**
     * Holds the integer part of the summed Y deltas; truncation is toward zero, so a total of -2.7
     * keeps -2 and passes -0.7 on to lastX.
     */
    private int scrollOffset = 0; // 已累计的整数滚动距离（只对Y轴有效）

    private int slideThresholdPx;

    public interface SlideListener {

        /**
         * @param isUp 是否向上拖动
         */
        void onSlideIntercepted(boolean isUp);

        boolean canSlide();

        /**
         * 处于拖动中则调用此方法
         *
         * @param dx 距上一次移动的X轴位移
         * @param dy 距上一次移动的Y轴位移
         */
        void onScroll(float dx, float dy);

        /**
         * 手指抬起后开始进入惯性滑动
         */
        void onSlideEnd();

    }

    public void setSlideListener(SlideListener slideListener) {
        this.slideListener = slideListener;
    }

    public InterceptSlideParentView(Context context) {
        super(context);
        initConfig();
    }

    // 根据pointerId获取按下点的索引值
    private int findPointerIndex(MotionEvent event, int pointerId) {
        // MotionEventCompat returns -1 for an id that is not in the event, and the tracked id is
        // dropped too, so later lookups fail until a new pointer is set.
        int pointerIndex = MotionEventCompat.findPointerIndex(event, pointerId);
        if (pointerIndex == INVALID_POINTER_ID) {
            activePointerId = INVALID_POINTER_ID;
        }
        return pointerIndex;
    }

    // 初始化配置信息
    private void initConfig() {
        ViewConfiguration vc = ViewConfiguration.get(getContext());
        touchSlop = vc.getScaledTouchSlop();
        minFlingVelocity = vc.getScaledMinimumFlingVelocity();
        maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        // The cast truncates: at density 2.75, 25 dp gives 68.75 and thus 68 px.
        slideThresholdPx = (int) (SLIDE_THRESHOLD_DP * getContext().getResources().getDisplayMetrics().density);
    }

    private void startDrag() {
        isDragging = true;
        isSettling = false;
        isMoved = false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            getChildAt(i);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            interceptDownY = ev.getY();
            isSlidingDown = false;
        }
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            interceptMoveY = ev.getY();
            if (interceptMoveY - interceptDownY > 10) {
                isSlidingDown = true;
            }
        }
        // When a child took the DOWN, onTouchEvent never saw it, so the pointer and start point
        // are set here. lastY uses the original DOWN Y, so the distance already moved counts
        // toward the slop in detectDrag. Example: DOWN at 100 and MOVE at 112 intercept with lastY
        // 100.
        if (isSlidingDown && slideListener.canSlide()) {
            // Always false here, since only a downward move leads to interception.
            slideListener.onSlideIntercepted(false);
            activePointerId = MotionEventCompat.getPointerId(ev, 0);
            downX = lastX = ev.getX();
            downY = lastY = interceptDownY;
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);

        int action = event.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                activePointerId = MotionEventCompat.getPointerId(event, MotionEventCompat.getActionIndex(event));
                downX = lastX = event.getX();
                downY = lastY = event.getY();
            }
            break;
            case MotionEvent.ACTION_MOVE: {
                // Until a drag is confirmed, each MOVE goes through detectDrag; after a mostly
                // horizontal move it returns false until resetTouch.
                if (!isDragging) {
                    detectDrag(event);
                    if (ignoreTouch) {
                        return false;
                    }
                }
                if (!isDragging) {
                    break;
                }
                final int activePointerIndex = findPointerIndex(event, activePointerId);
                if (activePointerIndex == -1) {
                    break;
                }
                float y = MotionEventCompat.getY(event, activePointerIndex);
                // dy is the old Y minus the new one, so it is positive when the finger moves up.
                float dy = lastY - y;
                lastY = y;
                // 整数部分累计到scrollOffset，小数部分累加到lastX
                float totalOffset = scrollOffset + dy;
                // Example: scrollOffset 3 and dy 2.6 give 5.6, so scrollOffset becomes 5 and lastX
                // grows by 0.6.
                int intOffset = (int) totalOffset;
                lastX += totalOffset - intOffset;
                scrollOffset = intOffset;
                if (slideListener != null) {
                    // onScroll gets the raw float dy, not the integer offset, and X is always
                    // reported as 0.
                    slideListener.onScroll(0, dy);
                }
            }
            break;
            case MotionEvent.ACTION_POINTER_DOWN: {
                // A new finger becomes the active pointer and lastX/lastY are re-based to it, so
                // the next dy measures that finger without a jump.
                final int index = MotionEventCompat.getActionIndex(event);
                lastX = MotionEventCompat.getX(event, index);
                lastY = MotionEventCompat.getY(event, index);
                activePointerId = MotionEventCompat.getPointerId(event, index);
            }
            break;
            case MotionEvent.ACTION_POINTER_UP: {
                final int activePointerIndex = findPointerIndex(event, activePointerId);
                if (activePointerIndex == -1) {
                    break;
                }
                lastX = MotionEventCompat.getX(event, activePointerIndex);
                lastY = MotionEventCompat.getY(event, activePointerIndex);
            }
            break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                if (isDragging) {
                    final VelocityTracker velocityTracker = this.velocityTracker;
                    // A unit of 1000 gives pixels per second, capped at maxFlingVelocity.
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    int initialVelocityY = (int) VelocityTrackerCompat.getYVelocity(velocityTracker, activePointerId);
                    // 松开手指时根据位移和速率判断是否结束滑动
                    final int activePointerIndex = findPointerIndex(event, activePointerId);
                    if (activePointerIndex == -1) {
                        activePointerId = INVALID_POINTER_ID;
                        resetTouch();
                        break;
                    }
                    final int offsetY = (int) (MotionEventCompat.getY(event, activePointerIndex) - downY);

                    // 位移和速率都超过阈值时，无论速率方向与位移方向是否一致都结束滑动
                    if (Math.abs(offsetY) > slideThresholdPx && Math.abs(initialVelocityY) > minFlingVelocity) {
                        if ((initialVelocityY <= 0 || offsetY <= 0) && (initialVelocityY >= 0 || offsetY >= 0)) {
                            if (slideListener != null) {
                                slideListener.onSlideEnd();
                            }
                        } else if (slideListener != null) {
                            slideListener.onSlideEnd();
                        }
                    } else {
                        // 否则判断是否应该回弹
                        if (slideListener != null) {
                            slideListener.onSlideEnd();
                        }
                    }
                    activePointerId = INVALID_POINTER_ID;
                    resetTouch();
                }
            }
            break;
        }

        return true;
    }

    // 判断是否处于拖拽中，判断依据为在任意方向上，手指移动的距离超过了一定值，并且该方向的移动距离大于另一个方向上的移动距离
    private void detectDrag(MotionEvent event) {
        final int pointerId = activePointerId;
        final int pointerIndex = findPointerIndex(event, pointerId);
        if (pointerId == INVALID_POINTER_ID || pointerIndex == -1) {
            return;
        }

        float x = MotionEventCompat.getX(event, pointerIndex);
        float offsetX = Math.abs(x - lastX);
        float y = MotionEventCompat.getY(event, pointerIndex);
        float offsetY = Math.abs(y - lastY);

        // Example with touchSlop 24: 30 down and 10 across starts a drag. 30 down and 30 across
        // does not, because vertical must exceed horizontal, and it sets ignoreTouch instead,
        // since 30 across is past the slop.
        if (offsetY > touchSlop && offsetY > offsetX) {
            startDrag();
            // Re-based so that the first onScroll delta excludes the slop distance already
            // travelled.
            lastX = x;
            lastY = y;
        } else if (offsetX > touchSlop) {
            ignoreTouch = true;
        }
    }

    /**
     * Ends the gesture: flags, pointer and tracker return to idle, and the next onTouchEvent
     * obtains a fresh tracker.
     */
    private void resetTouch() {
        isSettling = false;
        isDragging = false;
        ignoreTouch = false;
        activePointerId = INVALID_POINTER_ID;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    public InterceptSlideParentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initConfig();
    }

    public InterceptSlideParentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initConfig();
    }
}
