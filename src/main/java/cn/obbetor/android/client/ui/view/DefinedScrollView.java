package cn.obbetor.android.client.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * Pages laid side by side that the user swipes between; a swipe settles on the nearest page.
 */
public class DefinedScrollView extends HorizontalScrollView {

    public interface OnPageChangeListener {
        void onPageChanged(int position);
    }

    private final LinearLayout container;
    private int currentPage;
    private OnPageChangeListener listener;

    public DefinedScrollView(Context context) {
        this(context, null);
    }

    public DefinedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        super.addView(container, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    /** Adds a page after the others. */
    @Override
    public void addView(View page) {
        container.addView(page);
    }

    /** Each page fills this view, so a swipe moves by whole pages. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        for (int i = 0; i < container.getChildCount(); i++) {
            container.getChildAt(i).getLayoutParams().width = MeasureSpec.getSize(widthMeasureSpec);
            container.getChildAt(i).getLayoutParams().height = LayoutParams.MATCH_PARENT;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        this.listener = listener;
    }

    public void scrollToPage(int page) {
        if (page < 0 || page >= container.getChildCount()) {
            return;
        }
        smoothScrollTo(container.getChildAt(page).getLeft(), 0);
        setCurrentPage(page);
    }

    /**
     * A touch that starts where no page shows anything (home's open map above the card) is left to
     * the map beneath, as the home pager leaves every touch to it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN
                && !shows(container, ev.getX() + getScrollX(), ev.getY() + getScrollY())) {
            return false;
        }
        boolean handled = super.onTouchEvent(ev);
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            scrollToPage(nearestPage());
            return true;
        }
        return handled;
    }

    /** Whether the view draws at x, y of its parent: a layout's empty room without a background does not. */
    private static boolean shows(View view, float x, float y) {
        if (view.getVisibility() != VISIBLE || x < view.getLeft() || x >= view.getRight()
                || y < view.getTop() || y >= view.getBottom()) {
            return false;
        }
        if (!(view instanceof ViewGroup) || view.getBackground() != null) {
            return true;
        }
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            if (shows(group.getChildAt(i), x - view.getLeft() + view.getScrollX(), y - view.getTop() + view.getScrollY())) {
                return true;
            }
        }
        return false;
    }

    private int nearestPage() {
        int scrollX = getScrollX();
        int nearest = 0;
        int best = Integer.MAX_VALUE;
        for (int i = 0; i < container.getChildCount(); i++) {
            int distance = Math.abs(container.getChildAt(i).getLeft() - scrollX);
            if (distance < best) {
                best = distance;
                nearest = i;
            }
        }
        return nearest;
    }

    private void setCurrentPage(int page) {
        if (page == currentPage) {
            return;
        }
        currentPage = page;
        DisplayUtil.currentChannel = page;
        if (listener != null) {
            listener.onPageChanged(page);
        }
    }
}
