/*
 * Turns its image about its own centre for the driver search. A fresh rotation is set up each time
 * startAnim is called.
 */
package cn.obbetor.android.client.module.order.ui.current.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

/**
 * The turning image of the "finding a driver" panel: startAnim turns it endlessly, stopAnim stops.
 */
public class FindDriverAnimView extends ImageView {

    public FindDriverAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startAnim() {
        // Pivots of 0.5 relative to the view itself put the centre of rotation in the middle of
        // the image.
        RotateAnimation rotate = new RotateAnimation(0f, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(1000);
        rotate.setRepeatCount(Animation.INFINITE);
        // A linear interpolator keeps the speed even, so the repeats join without slowing at each
        // turn.
        rotate.setInterpolator(new LinearInterpolator());
        // Calling startAnim again replaces the running rotation with a new one.
        startAnimation(rotate);
    }

    public void stopAnim() {
        clearAnimation();
    }
}
