/*
 * Button that moves its text and left or right compound drawables toward the centre by adding
 * equal padding on both sides after each measure. The horizontal padding is captured on the first
 * measure, and each adjustment starts from it.
 */
package cn.obbetor.android.client.ui.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

public class DrawableCenterButton extends Button {

	/**
	 * Null until the first measure; holds the padding before any centring, so repeated measures do
	 * not add up.
	 */
	private Integer paddingLeft;
	private Integer paddingRight;

	private void centerContent(int adjust) {
		int paddingTop = getPaddingTop();
		int paddingBottom = getPaddingBottom();
		setPadding(paddingLeft + adjust, paddingTop, paddingRight + adjust, paddingBottom);
	}

	public DrawableCenterButton(Context context) {
		super(context);
	}

	public DrawableCenterButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DrawableCenterButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		if (this.paddingLeft == null) {
			this.paddingLeft = getPaddingLeft();
		}
		if (this.paddingRight == null) {
			this.paddingRight = getPaddingRight();
		}

		Drawable[] dws = getCompoundDrawables();

		if (dws == null) {
			return;
		}

		// The array is left, top, right, bottom; only the horizontal drawables count toward
		// content width.
		Drawable drawableLeft = dws[0];
		Drawable drawableRight = dws[2];
		float drawWidth = 0;
		float realWidth;
		float adjustWidth = 0;
		int drawablePadding = getCompoundDrawablePadding();
		if (drawableLeft != null) {
			drawWidth = drawWidth + drawablePadding + drawableLeft.getIntrinsicWidth();
		}
		if (drawableRight != null) {
			drawWidth = drawWidth + drawablePadding + drawableRight.getIntrinsicWidth();
		}
		if (drawWidth > 0) {
			realWidth = drawWidth + getPaint().measureText(getText().toString());
			// Measured width 300, paddings 10 and 10, a 24px left drawable with padding 8 and
			// 100px of text give (300 - 132 - 20) / 2 = 74 on each side.
			adjustWidth = (getMeasuredWidth() - realWidth - this.paddingLeft - this.paddingRight) / 2;
			centerContent((int) adjustWidth);
		}
	}
}
