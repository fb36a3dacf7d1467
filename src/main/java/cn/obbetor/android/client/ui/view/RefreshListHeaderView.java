/*
 * Header view for RefreshListView that switches between an image and a progress bar, and rotates
 * the image as the list reports state changes through onStateChanged. initView inflates the layout
 * and builds two half-turn rotations, and both constructors call it. onStateChanged compares the
 * new state with currentState to choose which rotation to play, then stores the new state.
 */
package cn.obbetor.android.client.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.ui.widgets.RefreshListView;

public class RefreshListHeaderView extends RefreshListView.RefreshListViewHeader {

	private ImageView loadingImage;
	private ProgressBar loadingProgressBar;

	/**
	 * Last state passed to onStateChanged. It starts at 0, so a first change straight into state 2
	 * plays no rotation.
	 */
	private int currentState = 0;

	private RotateAnimation rotateUpAnimation;
	private RotateAnimation rotateDownAnimation;

	private void initView() {
		LayoutInflater.from(getContext()).inflate(
				R.layout.view_refresh_list_header, this);

		loadingImage = (ImageView) findViewById(R.id.iv_loading);// 图片
		loadingProgressBar = (ProgressBar) findViewById(R.id.progressBar);// 加载

		// Turns the image from 0 to -180 degrees about its centre in 250 ms. fillAfter holds it at
		// -180 after the animation ends, and rotateDownAnimation later brings it back to 0 in 200
		// ms.
		rotateUpAnimation = new RotateAnimation(0.0f, -180.0f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotateUpAnimation.setInterpolator(new LinearInterpolator());
		rotateUpAnimation.setDuration(250);
		rotateUpAnimation.setFillAfter(true);

		rotateDownAnimation = new RotateAnimation(-180.0f, 0.0f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotateDownAnimation.setInterpolator(new LinearInterpolator());
		rotateDownAnimation.setDuration(200);
		rotateDownAnimation.setFillAfter(true);
	}

	public RefreshListHeaderView(Context context) {
		super(context);
		initView();
	}

	public RefreshListHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	// 是否显示加载中图片
	private void showProgressBar(boolean isShow) {
		if (isShow) {
			loadingImage.setVisibility(View.GONE);
			loadingProgressBar.setVisibility(View.VISIBLE);
		} else {
			loadingImage.setVisibility(View.VISIBLE);
			loadingProgressBar.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onStateChanged(int state) {
		// Clearing first drops any held rotation, so states 0 and 3 show the image unrotated and
		// each new animation starts from a known angle.
		loadingImage.clearAnimation();
		if (state == 0) {
			showProgressBar(false);
		} else if (state == 1) {
			showProgressBar(false);
			// Plays only on a step from 2 to 1; a step from 0 to 1, for example, shows the image
			// with no motion.
			if (currentState == 2) {
				loadingImage.startAnimation(rotateDownAnimation);
			}
		} else if (state == 3) {
			showProgressBar(true);
		} else if (state == 2) {
			showProgressBar(false);
			if (currentState == 1) {
				loadingImage.startAnimation(rotateUpAnimation);
			}
		}

		currentState = state;
	}
}
