/*
 * Runs 100 ms slide and fade animations on a view and sets its visibility around them. Hiding
 * animations set GONE when they end, and showing ones set VISIBLE before they start. Slides move
 * the view by its own width or height in one of four directions, and fades run alpha between 0 and
 * 1. Each method starts the animation, returns it, and runs the optional Runnable after it ends.
 * The one-argument slideOut and slideIn delegate to fadeOut and fadeIn.
 */
package app.art.android.eplus.ui.util;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * 视图动画
 */
public class ViewAnimations {

    /**
     * Duration in milliseconds shared by every animation here.
     */
    private static final int DURATION_MS = 100;

    /**
     * Direction codes for slideOut and slideIn. Any other value gives a zero translation that
     * still runs for the full duration.
     */
    public static final int DIRECTION_LEFT = 0;
    public static final int DIRECTION_TOP = 1;
    public static final int DIRECTION_RIGHT = 2;
    public static final int DIRECTION_BOTTOM = 3;

    /**
     * Fades rather than slides, with no callback.
     */
    public static Animation slideOut(final View v) {
        return fadeOut(v, null);
    }

    public static Animation slideOut(final View v, int direction, final Runnable onEnd) {
        if (v != null) {
            // An already hidden view gets no animation and no callback, and null is returned.
            if (v.getVisibility() == View.GONE) {
                return null;
            }
        }
        final TranslateAnimation slideOutAnim = createSlideOutAnimation(direction);

        slideOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // GONE is set only at the end, so the view stays drawn while it slides away.
                v.setVisibility(View.GONE);
                if (onEnd != null) {
                    onEnd.run();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        v.startAnimation(slideOutAnim);
        return slideOutAnim;
    }

    /**
     * Fades in rather than slides, with no callback.
     */
    public static Animation slideIn(final View v) {
        return fadeIn(v, null);
    }

    public static Animation slideIn(final View v, int direction, final Runnable onEnd) {
        // Unlike slideOut there is no visibility check, so a view that is already visible slides
        // in again.
        final TranslateAnimation slideInAnim = createSlideInAnimation(direction);

        // Made visible before starting, since a GONE view is not drawn and the slide would not be
        // seen.
        v.setVisibility(View.VISIBLE);
        slideInAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (onEnd != null) {
                    onEnd.run();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        v.startAnimation(slideInAnim);
        return slideInAnim;
    }

    private static TranslateAnimation createSlideOutAnimation(int direction) {
        float fromX;
        float fromY;
        float toX;
        float toY;

        switch (direction) {
            // 向左滑出
            case DIRECTION_LEFT:
                fromX = 0;
                fromY = 0;
                toX = -1;
                toY = 0;
                break;
            // 向上滑出
            case DIRECTION_TOP:
                fromX = 0;
                fromY = 0;
                toX = 0;
                toY = -1;
                break;
            // 向右滑出
            case DIRECTION_RIGHT:
                fromX = 0;
                fromY = 0;
                toX = 1;
                toY = 0;
                break;
            // 向下滑出
            case DIRECTION_BOTTOM:
                fromX = 0;
                fromY = 0;
                toX = 0;
                toY = 1;
                break;
            default:
                fromX = 0;
                fromY = 0;
                toX = 0;
                toY = 0;
                break;
        }
        // RELATIVE_TO_SELF makes each value a fraction of the view's own size: for a 300 px wide
        // view, toX = -1 ends 300 px to the left. The constructor takes the x start and end before
        // the y start and end.
        TranslateAnimation slideOutAnim =
                new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, fromX,
                        TranslateAnimation.RELATIVE_TO_SELF, toX, TranslateAnimation.RELATIVE_TO_SELF, fromY,
                        TranslateAnimation.RELATIVE_TO_SELF, toY);
        slideOutAnim.setDuration(DURATION_MS);
        return slideOutAnim;
    }

    private static TranslateAnimation createSlideInAnimation(int direction) {
        float fromX;
        float fromY;
        float toX;
        float toY;

        // Mirror of the slide-out table: the view starts one full size off on the named side and
        // ends at its layout position.
        switch (direction) {
            // 从左边滑入
            case DIRECTION_LEFT:
                fromX = -1;
                fromY = 0;
                toX = 0;
                toY = 0;
                break;
            // 从上边滑入
            case DIRECTION_TOP:
                fromX = 0;
                fromY = -1;
                toX = 0;
                toY = 0;
                break;
            // 从右边滑入
            case DIRECTION_RIGHT:
                fromX = 1;
                fromY = 0;
                toX = 0;
                toY = 0;
                break;
            // 从下边滑入
            case DIRECTION_BOTTOM:
                fromX = 0;
                fromY = 1;
                toX = 0;
                toY = 0;
                break;
            default:
                fromX = 0;
                fromY = 0;
                toX = 0;
                toY = 0;
                break;
        }

        TranslateAnimation slideInAnim =
                new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, fromX,
                        TranslateAnimation.RELATIVE_TO_SELF, toX, TranslateAnimation.RELATIVE_TO_SELF, fromY,
                        TranslateAnimation.RELATIVE_TO_SELF, toY);

        slideInAnim.setDuration(DURATION_MS);
        return slideInAnim;
    }

    public static Animation fadeOut(final View v, final Runnable onEnd) {
        // A GONE view returns null, without a callback.
        if (v.getVisibility() == View.GONE) {
            return null;
        }

        AlphaAnimation fadeOutAnim = new AlphaAnimation(1.0f, 0.0f);
        fadeOutAnim.setDuration(DURATION_MS);
        // Setting VISIBLE lets an INVISIBLE view show the fade.
        v.setVisibility(View.VISIBLE);

        fadeOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hidden at the end, because the alpha animation does not change the view's own
                // visibility.
                v.setVisibility(View.GONE);
                if (onEnd != null) {
                    onEnd.run();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        v.startAnimation(fadeOutAnim);
        return fadeOutAnim;
    }

    public static Animation fadeIn(final View v, final Runnable onEnd) {
        // Only an INVISIBLE or GONE view fades in; a visible one returns null with no callback.
        if (v.getVisibility() == View.VISIBLE) {
            return null;
        }

        AlphaAnimation fadeOutAnim = new AlphaAnimation(0.0f, 1.0f);
        fadeOutAnim.setDuration(DURATION_MS);
        v.setVisibility(View.VISIBLE);

        fadeOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Visibility is set again at the end, so the view is VISIBLE even if it was
                // changed during the fade.
                v.setVisibility(View.VISIBLE);
                if (onEnd != null) {
                    onEnd.run();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        v.startAnimation(fadeOutAnim);
        return fadeOutAnim;
    }

}
