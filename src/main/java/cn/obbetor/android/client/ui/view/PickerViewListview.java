/*
 * Extends ListView with a snap step that scrolls a given adapter position to the top of the list
 * and reports each snap through SettleListener. The owning picker stores its idle-scroll listener
 * with setScrollListener. During the smooth scroll, scrollToCenter swaps in a one-shot listener so
 * the stored listener does not fire. It restores the stored listener after a final setSelection
 * aligns the row exactly.
 */
package cn.obbetor.android.client.ui.view;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

public class PickerViewListview extends ListView {
    private OnScrollListener scrollListener = null;
    /**
     * Public so PickerView can fire it after replacing items.
     */
    public SettleListener settleListener = null;

    public void setScrollListener(OnScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public void setSettleListener(SettleListener settleListener){
        this.settleListener = settleListener;
    }

    public PickerViewListview(Context context, AttributeSet attrs,
                              int defStyle) {
        super(context, attrs, defStyle);
    }

    public PickerViewListview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PickerViewListview(Context context) {
        super(context);
    }

    public void scrollToCenter(AbsListView view,final int position) {
        if (settleListener != null) {
            settleListener.onSettled();
        }
        View child = findChildAt(view, position);
        // No scroll when the row already sits at the top, or when it is below the top but the list
        // cannot scroll further down, as at the end of the list.
        if (child != null && child.getTop() == 0){
            return;
        }
        if (child != null && child.getTop()>0 && !androidx.core.view.ViewCompat.canScrollVertically(view, 1)){
            return;
        }
        final AbsListView.OnScrollListener listener = new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(final AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    // Removes itself first so the exact setSelection below does not re-enter it,
                    // then restores the stored listener.
                    view.setOnScrollListener(null);
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            view.setSelection(position);
                            if (scrollListener != null) {
                                view.setOnScrollListener(scrollListener);
                            }
                        }
                    });

                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        };
        view.setOnScrollListener(listener);
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // Older platforms jump straight to the row instead of animating.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
                    view.smoothScrollToPositionFromTop(position, 0);
                } else {
                    view.setSelection(position);
                }
            }
        });
    }

    public static View findChildAt(AdapterView view, int position) {
        // Converts an adapter position to a child index: first visible 4 and position 6 give child
        // 2; rows off screen give null.
        int index = position - view.getFirstVisiblePosition();
        if (index >= 0 && index < view.getChildCount()) {
            return view.getChildAt(index);
        }

        return null;
    }

    public interface SettleListener{
        void onSettled();
    }
}
