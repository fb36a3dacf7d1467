/*
 * Horizontal scroll view that passes each scroll position change on to one optional ScrollListener
 * after the framework has handled it. Only one listener is kept, so setting a new one replaces the
 * old one.
 */
package cn.obbetor.android.client.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class EDJHorizontalScrollView extends HorizontalScrollView {
    private static final String               TAG            = "EDJHorizontalScrollView";
    private              EDJHorizontalScrollView.ScrollListener scrollListener;

    /**
     * The interface is package-private, so only classes in this package can implement it. The
     * arguments are the new and previous scroll offsets in pixels.
     */
    interface ScrollListener {
        void onScrolled(int left, int top, int oldLeft, int oldTop);
    }

    public EDJHorizontalScrollView(Context context) {
        super(context);
    }

    public EDJHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollListener(EDJHorizontalScrollView.ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    @Override
    protected void onScrollChanged(int left, int top, int oldLeft, int oldTop) {
        // The superclass runs first, so the scroll state is up to date before the listener sees
        // it. A null listener turns this into a plain scroll view.
        super.onScrollChanged(left, top, oldLeft, oldTop);
        if(this.scrollListener != null) {
            this.scrollListener.onScrolled(left, top, oldLeft, oldTop);
        }

    }
}
