/*
 * Slides a view inside a LinearLayout open or shut horizontally by moving its right margin between
 * minus a fixed width and zero. A negative right margin takes space away from the view's slot in
 * the LinearLayout. Each constructor records that distance, sets the starting margin and makes the
 * view visible. applyTransformation then sets the margin for each frame and asks for a new layout.
 */
package cn.obbetor.android.client.ui.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

import cn.obbetor.android.client.logging.EdjLogger;

public class WidthAnimation extends Animation {
    public static final int MODE_EXPAND = 0;
    public static final int MODE_COLLAPSE = 1;

    private View view;
    /**
     * Distance in pixels the right margin travels, either the measured width or a value from the
     * caller.
     */
    private int width;
    private int mode;
    /**
     * These params are changed in place, so every change needs requestLayout to take effect.
     */
    private LinearLayout.LayoutParams layoutParams;

    public WidthAnimation(View v, int mode) {
        this.view = v;
        // getMeasuredWidth is 0 for a view that has not been measured yet, and then the animation
        // moves nothing.
        this.width = v.getMeasuredWidth();
        // This cast throws ClassCastException unless the view holds LinearLayout.LayoutParams.
        this.layoutParams = (LinearLayout.LayoutParams) v.getLayoutParams();
        this.mode = mode;
        // 根据模式，先将将要展示的views的宽度设为0
        if (mode == MODE_EXPAND) {
            layoutParams.rightMargin = -width;
        }
        else {
            layoutParams.rightMargin = 0;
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
                // With width 300 at time 0.5: -300 + 150 = -150.
                layoutParams.rightMargin = -width + (int) (width * interpolatedTime);
            }
            // 收缩
            else {
                // With width 300 at time 0.5: -150, shrinking toward -300.
                layoutParams.rightMargin = -(int) (width * interpolatedTime);

            }
            EdjLogger.debug("ExpandCollapseWidth", "anim width " +
                    layoutParams.rightMargin);
            view.requestLayout();
        } else {

            // 展开
            if (mode == MODE_EXPAND) {
                layoutParams.rightMargin = 0;
            }
            // 收缩
            else {
                layoutParams.rightMargin = -width;
            }
            EdjLogger.debug("ExpandCollapseWidth", "anim width " +
                    layoutParams.rightMargin);
            view.requestLayout();
        }

        EdjLogger.debug("ExpandCollapseWidth", "interpolatedTime = "
                + interpolatedTime);
    }

    /**
     * Uses the caller's width instead of the measured one, so it works before the view has been
     * measured.
     */
    public WidthAnimation(View view, int modeExpand, int resetWeight) {
        this.view = view;
        this.width = resetWeight;
        this.layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
        this.mode = modeExpand;
        // 根据模式，先将将要展示的views的宽度设为0
        if (mode == MODE_EXPAND) {
            layoutParams.rightMargin = -width;
        }
        else {
            layoutParams.rightMargin = 0;
        }
        view.setVisibility(View.VISIBLE);
    }
}
