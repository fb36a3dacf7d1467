/*
 * Slides a view inside a LinearLayout open or shut vertically by moving its bottom margin between
 * minus a fixed height and zero. A negative bottom margin takes space away from the view's slot in
 * the LinearLayout. Each constructor records that distance, sets the starting margin and makes the
 * view visible. applyTransformation then sets the margin for each frame and asks for a new layout.
 */
package cn.obbetor.android.client.ui.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

import cn.obbetor.android.client.logging.EdjLogger;

public class HeightAnimation extends Animation {
    public static final int MODE_EXPAND = 0;
    public static final int MODE_COLLAPSE = 1;

    private View view;
    /**
     * Distance in pixels the bottom margin travels, either the measured height or a value from the
     * caller.
     */
    private int height;
    private int mode;
    /**
     * These params are changed in place, so every change needs requestLayout to take effect.
     */
    private LinearLayout.LayoutParams layoutParams;

    public HeightAnimation(View v, int mode) {
        this.view = v;
        // getMeasuredHeight is 0 for a view that has not been measured yet, and then the animation
        // moves nothing.
        this.height = v.getMeasuredHeight();
        // This cast throws ClassCastException unless the view holds LinearLayout.LayoutParams.
        this.layoutParams = (LinearLayout.LayoutParams) v.getLayoutParams();
        this.mode = mode;
        // 根据模式，先将将要展示的views的高度设为0
        if (mode == MODE_EXPAND) {
            layoutParams.bottomMargin = -height;
        }
        else {
            layoutParams.bottomMargin = 0;
        }
        view.setVisibility(View.VISIBLE);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        // Frames before the end interpolate; the final frame snaps to the exact end margin so int
        // truncation leaves no gap.
        if (interpolatedTime < 1.0f) {
            // 展开
            if (mode == MODE_EXPAND) {
                // With height 200 at time 0.25: -200 + 50 = -150.
                layoutParams.bottomMargin = -height + (int) (height * interpolatedTime);
            }
            // 收缩
            else {
                // With height 200 at time 0.25: -50, shrinking toward -200.
                layoutParams.bottomMargin = -(int) (height * interpolatedTime);

            }
            EdjLogger.debug("ExpandCollapseHeight", "anim height " +
                    layoutParams.bottomMargin);
            view.requestLayout();
        } else {

            // 展开
            if (mode == MODE_EXPAND) {
                layoutParams.bottomMargin = 0;
            }
            // 收缩
            else {
                layoutParams.bottomMargin = -height;
            }
            EdjLogger.debug("ExpandCollapseHeight", "anim height " +
                    layoutParams.bottomMargin);
            view.requestLayout();
        }

        EdjLogger.debug("ExpandCollapseHeight", "interpolatedTime = "
                + interpolatedTime);
    }

    /**
     * Uses the caller's height instead of the measured one, so it works before the view has been
     * measured.
     */
    public HeightAnimation(View view, int modeExpand, int resetHeight) {
        this.view = view;
        this.height = resetHeight;
        this.layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
        this.mode = modeExpand;
        // 根据模式，先将将要展示的views的高度设为0
        if (mode == MODE_EXPAND) {
            layoutParams.bottomMargin = -height;
        }
        else {
            layoutParams.bottomMargin = 0;
        }
        view.setVisibility(View.VISIBLE);
    }
}
