/*
 * FrameLayout that passes each size change, after the superclass has handled it, to one optional
 * listener along with the new and old width and height.
 */
package cn.obbetor.android.client.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SizeChangedLayout extends FrameLayout {

    /**
     * Only one listener is kept: setting another replaces it, and null stops the callbacks.
     */
    private OnSizeChangedListener listener;

    public SizeChangedLayout(Context context) {
        this(context, null);
    }

    public SizeChangedLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSizeChangedListener(OnSizeChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (listener != null) {
            listener.onSizeChanged(w, h, oldw, oldh);
        }
    }

    public interface OnSizeChangedListener {
        void onSizeChanged(int w, int h, int oldW, int oldH);
    }

}
