/*
 * Runs property animations on a View: vertical slides by a given distance, fades, a combined slide
 * and fade on either axis, and an endless spin. Each method builds new ObjectAnimators and starts
 * them at once, and most store them in two static fields shared by every caller. addListener works
 * on the animator kept by the latest slide or fade, and cancelAnimation ends the AnimatorSet kept
 * by the latest slide, combined or spin call.
 */
package cn.obbetor.android.client.ui.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.Interpolator;

public abstract class AnimatorHelper {

		/**
		 * Latest slide or fade animator; spin does not set it, so addListener cannot reach a spin.
		 */
		private static ObjectAnimator animator;
		/**
		 * Latest set from a slide, combined or spin call; each such call replaces it, so an
		 * earlier set keeps running out of reach of cancelAnimation.
		 */
		private static AnimatorSet animatorSet;

		/**
		 * With start 100: START plays translationY -100 to 0, UP 0 to -100, END 100 to 0 and DOWN
		 * 0 to 100.
		 */
		public static final int DIRECTION_START = 0;
		public static final int DIRECTION_UP = 1;
		public static final int DIRECTION_END = 2;
		public static final int DIRECTION_DOWN = 3;

		/**
		 * Must follow a slide or fade call, since it attaches to the animator that call stored and
		 * already started.
		 */
		public static void addListener(AnimatorEndListener endListener) {
			animator.addListener(endListener);
		}

		public static void translateY(View view, Interpolator interpolator, int duration, int direction, float start) {
			animatorSet = new AnimatorSet();

			// START and UP move by -start, and END and DOWN move by +start. Any other direction reuses
			// the previous animator, or is null on the first call.
			switch (direction) {
			case DIRECTION_START:
				animator = ObjectAnimator.ofFloat(view, "translationY", -start, 0);
				break;
			case DIRECTION_UP:
				animator = ObjectAnimator.ofFloat(view, "translationY", 0, -start);
				break;
			case DIRECTION_END:
				animator = ObjectAnimator.ofFloat(view, "translationY", start, 0);
				break;
			case DIRECTION_DOWN:
				animator = ObjectAnimator.ofFloat(view, "translationY", 0, start);
				break;
			}
			// A null interpolator keeps the animator's default timing.
			if (interpolator != null) {
				animator.setInterpolator(interpolator);
			}
			animator.setDuration(duration);

			animatorSet.play(animator);
			animatorSet.start();
		}

		/**
		 * Alpha goes 0 to 1 when in is true, else 1 to 0; it starts without a set, so
		 * cancelAnimation does not end a fade.
		 */
		public static void fade(View view, Interpolator interpolator, int duration, boolean in) {
			if (in) {
				animator = ObjectAnimator.ofFloat(view, "alpha", 0, 1);
			} else {
				animator = ObjectAnimator.ofFloat(view, "alpha", 1, 0);
			}
			if (interpolator != null) {
				animator.setInterpolator(interpolator);
			}
			animator.setDuration(duration);

			animator.start();
		}

		/**
		 * Turns 0 to 359 degrees per duration milliseconds and repeats without end, until
		 * cancelAnimation ends this set while it is still the stored one.
		 */
		public static void spin(View view, int duration) {
			animatorSet = new AnimatorSet();

			ObjectAnimator animator2 = ObjectAnimator.ofFloat(view, "rotation", 0, 359);
			animator2.setDuration(duration);
			animator2.setRepeatCount(ValueAnimator.INFINITE);

			animatorSet.play(animator2);
			animatorSet.start();
		}

		/**
		 * Builds the same translationY animation as translateY for each direction code.
		 */
		public static void slideY(View view, Interpolator interpolator, int duration, int direction, float start) {
			animatorSet = new AnimatorSet();

			switch (direction) {
			case DIRECTION_START:
				animator = ObjectAnimator.ofFloat(view, "translationY", -start, 0);
				break;
			case DIRECTION_UP:
				animator = ObjectAnimator.ofFloat(view, "translationY", 0, -start);
				break;
			case DIRECTION_END:
				animator = ObjectAnimator.ofFloat(view, "translationY", start, 0);
				break;
			case DIRECTION_DOWN:
				animator = ObjectAnimator.ofFloat(view, "translationY", 0, start);
				break;
			}
			if (interpolator != null) {
				animator.setInterpolator(interpolator);
			}
			animator.setDuration(duration);

			animatorSet.play(animator);
			animatorSet.start();
		}

		/**
		 * Slide and fade play together with one interpolator and duration; fadeIn picks the alpha
		 * direction apart from the slide direction.
		 */
		public static void fadeSlideY(View view, Interpolator interpolator, int duration, boolean fadeIn, int direction, float start) {
			animatorSet = new AnimatorSet();

			switch (direction) {
			case DIRECTION_START:
				animator = ObjectAnimator.ofFloat(view, "translationY", -start, 0);
				break;
			case DIRECTION_UP:
				animator = ObjectAnimator.ofFloat(view, "translationY", 0, -start);
				break;
			case DIRECTION_END:
				animator = ObjectAnimator.ofFloat(view, "translationY", start, 0);
				break;
			case DIRECTION_DOWN:
				animator = ObjectAnimator.ofFloat(view, "translationY", 0, start);
				break;
			}
			if (interpolator != null) {
				animator.setInterpolator(interpolator);
			}
			animator.setDuration(duration);

			ObjectAnimator alphaAnimator = null;
			if (fadeIn) {
				alphaAnimator = ObjectAnimator.ofFloat(view, "alpha", 0, 1);
			} else {
				alphaAnimator = ObjectAnimator.ofFloat(view, "alpha", 1, 0);
			}
			if (interpolator != null) {
				alphaAnimator.setInterpolator(interpolator);
			}
			alphaAnimator.setDuration(duration);

			animatorSet.play(animator).with(alphaAnimator);
			animatorSet.start();
		}

		public static void slideXFade(View view, Interpolator interpolator, int duration, boolean fadeIn, boolean slideIn) {
			animatorSet = new AnimatorSet();

			// Negative translationX is leftward in pixels, so slideIn moves from 360 px left to 0,
			// otherwise from 0 to 360 px left, at any screen density.
			final int distance = -360;

			if(slideIn) {
				animator = ObjectAnimator.ofFloat(view, "translationX", distance, 0);
			} else {
				animator = ObjectAnimator.ofFloat(view, "translationX", 0, distance);
			}

			if (interpolator != null) {
				animator.setInterpolator(interpolator);
			}
			animator.setDuration(duration);

			ObjectAnimator alphaAnimator = null;
			if (fadeIn) {
				alphaAnimator = ObjectAnimator.ofFloat(view, "alpha", 0, 1);
			} else {
				alphaAnimator = ObjectAnimator.ofFloat(view, "alpha", 1, 0);
			}
			if (interpolator != null) {
				alphaAnimator.setInterpolator(interpolator);
			}
			alphaAnimator.setDuration(duration);

			animatorSet.play(animator).with(alphaAnimator);
			animatorSet.start();
		}

		/**
		 * Ends the stored set at once, jumping its animators to their end values; before any set
		 * exists it does nothing.
		 */
		public static void cancelAnimation() {
			if(animatorSet != null) {
				animatorSet.end();
			}
		}
	}
