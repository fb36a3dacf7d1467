/*
 * A ListView with pull-to-refresh: a caller-supplied RefreshListViewHeader is added as a header
 * and hidden by a negative top padding equal to its measured height. Touch events track the finger
 * while the list is at its top; half the drag distance becomes the header's visible offset, moving
 * it through normal, pulling and ready states. Releasing in the ready state switches to refreshing
 * and calls the OnRefreshListener, and the header stays fully shown until resetHeader is called.
 * The class also manages an optional top view and a placeholder header that holds the empty view
 * and is sized to the list.
 */
package cn.obbetor.android.client.ui.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

public class RefreshListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * Only half of the finger's travel is shown: a 200 px drag reveals 100 px of header.
     */
    private final static float PULL_RESISTANCE = 0.5f;
    /**
     * Fraction of the header height the pull has to reach before the header becomes ready.
     */
    private final static float FULL_SCALE = 1.0f;

    private RefreshListViewHeader header;
    private OnRefreshListener refreshListener;

    private LinearLayout emptyContainer;
    private View topView;
    private boolean placeholderEnabled = false;

    private int headerHeight = 0;
    /**
     * True when the first visible list position is 0; refreshed on every scroll callback and on
     * touch down.
     */
    private boolean atTop = false;
    private boolean pulling = false;
    private PullTracker pullTracker = new PullTracker();

    /**
     * Records the y where a pull began and the signed distance moved from it; updates are ignored
     * until start is called, and reset returns it to idle.
     */
    class PullTracker {
        private boolean active = false;
        private int offset;
        private int startY;

        void start(int startY) {
            this.startY = startY;
            active = true;
        }

        void updateOffset(int endY) {
            if (!active) return;
            offset = endY - startY;
        }

        int getOffset() {
            return offset;
        }

        void reset() {
            active = false;
            startY = 0;
            offset = 0;
        }
    }

    public RefreshListView(Context context) {
        super(context);
        init();
    }

    public RefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        emptyContainer = new LinearLayout(getContext());
        setOnScrollListener(this);
    }

    public interface OnRefreshListener {
        public void onRefresh();
    }

    public void setRefreshListener(OnRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // do nothing
    }

    private void updateAtTop() {
        atTop = getFirstVisiblePosition() == 0;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        updateAtTop();
    }

    /**
     * setHeader has to be called first, because cancel and move events read the header's state.
     * Every event is still passed to ListView so normal scrolling keeps working.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            updateAtTop();
            startPull((int) event.getY());
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            onRelease();
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            if (header.getState() == RefreshListViewHeader.STATE_REFRESHING) {
                finishPull();
            } else {
                resetHeader();
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Once a pull has taken the header out of the normal state at the top, setSelection(0)
            // keeps the list on its first position while the header grows.
            if (atTop && header.getState() != RefreshListViewHeader.STATE_NORMAL
                    && header.getState() != RefreshListViewHeader.STATE_REFRESHING) {
                setSelection(0);
            }
            // Repeated on each move so a pull can begin mid-gesture once the list reaches its top;
            // it does nothing while already pulling and cancels the pull if the list has left the
            // top.
            startPull((int) event.getY());
            onPullMove((int) event.getY());
        }

        return super.onTouchEvent(event);
    }

    private void finishPull() {
        pulling = false;
        pullTracker.reset();
        // Snaps the header fully open while refreshing and fully hidden otherwise.
        setHeaderOffset(header.getState() == RefreshListViewHeader.STATE_REFRESHING ? headerHeight
                : 0);
    }

    public void resetHeader() {
        header.setState(RefreshListViewHeader.STATE_NORMAL);
        finishPull();
    }

    private void startRefresh() {
        header.setState(RefreshListViewHeader.STATE_REFRESHING);
        finishPull();
    }

    /**
     * Only a release in the ready state notifies the listener; a release during a refresh snaps
     * the header open again, and any other state hides it.
     */
    private void onRelease() {
        if (header.getState() == RefreshListViewHeader.STATE_READY) {
            startRefresh();
            if (refreshListener != null) {
                refreshListener.onRefresh();
            }
        } else if (header.getState() == RefreshListViewHeader.STATE_REFRESHING) {
            startRefresh();
        } else {
            resetHeader();
        }
    }

    /**
     * Measures a child that has not been laid out so its height is known: the width spec comes
     * from its layout width against an unspecified parent spec, and the height is exact when
     * positive and unconstrained otherwise.
     */
    protected void measureView(View child) {
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int height = p.height;
        int childHeightSpec;
        if (height > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }

        child.measure(childWidthSpec, childHeightSpec);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
    }

    private void startPull(int y) {
        if (atTop) {
            if (!pulling) {
                pulling = true;
                pullTracker.start(y);
            }
        } else {
            pulling = false;
            pullTracker.reset();
        }
    }

    private void removeEmptyHeader() {
        // Removal failures are swallowed, so these can be called whether or not the view is
        // attached.
        try {
            this.removeHeaderView(emptyContainer);
        } catch (Exception ignored) {
        }
    }

    private void removeHeader() {
        try {
            if (header != null) {
                this.removeHeaderView(header);
            }
        } catch (Exception ignored) {
        }
    }

    public void disablePlaceholder() {
        removeEmptyHeader();
        placeholderEnabled = false;
    }

    public void enablePlaceholder() {
        addEmptyHeader();
        placeholderEnabled = true;
    }

    private void addEmptyHeader() {

        removeEmptyHeader();

        // Uses the list's last measured size, so before the first measure pass the placeholder is
        // 0 by 0.
        LayoutParams params = new LayoutParams(getMeasuredWidth(), getMeasuredHeight());
        emptyContainer.setLayoutParams(params);

        this.addHeaderView(emptyContainer);
    }

    /**
     * Re-adds the top view and then, when enabled, the placeholder, so the placeholder stays after
     * the top view among the headers.
     */
    public void refreshTopView() {

        if (placeholderEnabled) {
            removeEmptyHeader();
        }

        removeTopView();

        this.addHeaderView(topView);

        if (placeholderEnabled)
            addEmptyHeader();
    }

    public void setTopView(View header) {

        if (topView != null)
            this.removeHeaderView(topView);

        topView = header;
        refreshTopView();
    }

    public void removeTopView() {
        try {
            this.removeHeaderView(topView);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void setEmptyView(View view) {
        // ListView's own empty-view handling is not invoked; the given view replaces the
        // placeholder's content and fills it.
        while (emptyContainer.getChildCount() > 0) {
            emptyContainer.removeViewAt(0);
        }
        emptyContainer.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
    }

    private void onPullMove(int y) {
        if (!pulling) return;

        pullTracker.updateOffset(y);
        // Example: with a 120 px header, a 300 px drag gives offset 150, at or past 120, so the
        // header becomes ready; a 100 px drag gives 50, pulling; dragging back to or above the
        // start gives 0 or less, normal.
        int offset = (int) ((pullTracker.getOffset()) * PULL_RESISTANCE);

        if (header.getState() != RefreshListViewHeader.STATE_REFRESHING) {
            setHeaderOffset(offset);

            if (offset >= headerHeight * FULL_SCALE) {
                header.setState(RefreshListViewHeader.STATE_READY);
            } else if (offset <= 0) {
                header.setState(RefreshListViewHeader.STATE_NORMAL);
            } else {
                header.setState(RefreshListViewHeader.STATE_PULLING);
            }

        } else {
            // While refreshing, the drag is added to the fully open position and the state is left
            // unchanged.
            setHeaderOffset(offset + headerHeight);
        }
    }

    private void setHeaderOffset(int offset) {
        // Top padding is offset minus height: an offset of 0 hides the header and headerHeight
        // shows it fully.
        header.setPadding(0, offset - headerHeight, 0, 0);
        header.invalidate();
    }

    public void setHeader(RefreshListViewHeader header) {

        if (header == null) return;

        if (this.header != null) this.removeHeaderView(this.header);

        this.header = header;
        // Measured up front because it has not been laid out yet; its height serves as both the
        // pull threshold and the hidden offset, and it is added as non-selectable.
        this.measureView(this.header);
        this.headerHeight = this.header.getMeasuredHeight();

        setHeaderOffset(0);

        // add header view to listview
        addHeaderView(this.header, null, false);
    }

    public static abstract class RefreshListViewHeader extends LinearLayout {
        public static final int STATE_NORMAL = 0;
        public static final int STATE_PULLING = 1;
        public static final int STATE_READY = 2;
        public static final int STATE_REFRESHING = 3;

        protected int state = STATE_NORMAL;

        public RefreshListViewHeader(Context context) {
            super(context);
        }

        public RefreshListViewHeader(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public int getState() {
            return state;
        }

        public void setState(int newState) {
            // Setting the same state again is ignored, so onStateChanged runs only on real
            // transitions.
            if (state == newState) return;
            state = newState;
            onStateChanged(newState);
        }

        protected abstract void onStateChanged(int newState);
    }

}
