package cn.obbetor.android.client.ui.view;

import android.animation.AnimatorListenerAdapter;

/**
 * Listener of an animation that only cares about its end: override onAnimationEnd.
 */
public abstract class AnimatorEndListener extends AnimatorListenerAdapter {
}
