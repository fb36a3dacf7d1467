/*
 * Text view that shows a popup above itself on a long press, and whose copy button reports back
 * through OnCopyListener. The popup is built on the first long press and reused; each later long
 * press dismisses it and shows it again at the current screen position. On its first layout the
 * view gives its parent a TouchDelegate that widens the touchable area by 45dp on every side.
 */
package cn.obbetor.android.client.ui.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.obbetor.android.client.R;

public class CopyTextView extends TextView implements View.OnClickListener, View.OnLongClickListener {

	private PopupWindow popupWindow;

	private int popupHeight;

	/**
	 * Margin in dp around the hit rectangle, converted to pixels in touchSlop, e.g. 90 px at
	 * density 2.
	 */
	private final static float OFFSET_DP = 45;

	public CopyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

		setOnLongClickListener(this);

		touchSlop = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, OFFSET_DP, getResources().getDisplayMetrics());
	}

	/**
	 * Creates the popup on first use; an existing one is dismissed first so the caller can show it
	 * anew.
	 */
	private PopupWindow togglePopup() {
		if (popupWindow == null) {
			popupWindow = createPopup();
		} else {
			popupWindow.dismiss();
		}
		return popupWindow;
	}

	private PopupWindow createPopup() {
		PopupWindow popup = new PopupWindow(getContext());
		popup.setFocusable(true);
		popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));// 取消系统的popup背景

		popup.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		View contentView = LayoutInflater.from(getContext()).inflate(R.layout.copy_popup_window_content_layout, null);
		// Measuring unconstrained yields the content's natural height, kept in popupHeight to
		// place the popup above the text.
		contentView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		contentView.findViewById(R.id.copy).setOnClickListener(this);

		popupHeight = contentView.getMeasuredHeight();

		popup.setContentView(contentView);
		return popup;
	}

	public void setOnCopyListener(OnCopyListener copyListener) {
		this.copyListener = copyListener;
	}

	public interface OnCopyListener {
		public void onCopy(CopyTextView textView);
	}

	private OnCopyListener copyListener;

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.copy) {
			if (popupWindow != null) {
				popupWindow.dismiss();
			}

			if (copyListener != null) {
				copyListener.onCopy(this);
			}
		}
	}

	private final int touchSlop;

	private TouchDelegate touchDelegate;

	/**
	 * Static, so all instances share one array; it is refilled right before each use.
	 */
	private static int[] locationOnScreen = new int[2];

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		// Installed only on the first layout, so later size or position changes keep the first
		// bounds.
		if (touchDelegate == null) {
			Rect bounds = new Rect();
			getHitRect(bounds);

			bounds.top -= touchSlop;
			bounds.bottom += touchSlop;
			bounds.left -= touchSlop;
			bounds.right += touchSlop;

			touchDelegate = new TouchDelegate(bounds, this);

			if (getParent() != null) {
				((View) getParent()).setTouchDelegate(touchDelegate);
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public boolean onLongClick(View v) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

			getLocationOnScreen(locationOnScreen);
			PopupWindow windown = togglePopup();
			// Puts the popup's top-left at the view's horizontal centre, popupHeight above its
			// top: a view at (100, 500), width 200 and popupHeight 60 give (200, 440).
			windown.showAtLocation(CopyTextView.this, Gravity.NO_GRAVITY, locationOnScreen[0] + getWidth() / 2, locationOnScreen[1] - popupHeight);
		}
		return true;
	}
}
