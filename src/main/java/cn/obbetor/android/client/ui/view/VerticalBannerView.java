/*
 * A view that rotates through a BannerAdapter's items using only two child views: one shows the
 * current item, and the other waits invisible and is bound to the next item just before it slides
 * in. start() posts flipTask, which calls showNext() and posts itself again every interval while
 * running is true; stop() and detaching clear it. After each slide the two views swap roles, and
 * the listener hears each new position.
 */
package cn.obbetor.android.client.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Shows the items of a {@link BannerAdapter} one after another, each new one sliding in from below.
 */
public class VerticalBannerView extends FrameLayout {

    public interface OnPageSelectedListener {
        void onPageSelected(int position);
    }

    private static final long ANIM_DURATION = 500;

    private BannerAdapter adapter;
    private boolean single;
    private int interval;
    private int position;
    private boolean running;
    private View currentView;
    private View nextView;
    private OnPageSelectedListener pageSelectedListener;

    /**
     * Reposts only after a flip, so each start keeps one task pending; it quits without reposting
     * when stopped or when fewer than two items remain.
     */
    private final Runnable flipTask = new Runnable() {
        @Override
        public void run() {
            if (!running || adapter == null || adapter.getCount() < 2) {
                return;
            }
            showNext();
            postDelayed(this, interval);
        }
    };

    public VerticalBannerView(Context context) {
        this(context, null);
    }

    public VerticalBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClipChildren(true);
    }

    /**
     * Sets the items; with single the first item stays and nothing rotates. interval is the time
     * each item shows, in milliseconds.
     */
    @SuppressWarnings("unchecked")
    public void setAdapter(BannerAdapter adapter, boolean single, int interval) {
        this.adapter = adapter;
        this.single = single;
        if (single) {
            // A single banner never rotates, so any rotation already running is halted.
            stop();
        }
        this.interval = interval;
        this.position = 0;
        // Both child views are dropped and made again from the new adapter, with position back at
        // 0.
        removeAllViews();
        currentView = null;
        nextView = null;
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }
        currentView = adapter.createView(this);
        addView(currentView);
        adapter.bindView(currentView, adapter.getItem(0));
        // The spare view exists only when rotation is possible, which is the same condition
        // start() and flipTask require.
        if (!single && adapter.getCount() > 1) {
            nextView = adapter.createView(this);
            nextView.setVisibility(INVISIBLE);
            addView(nextView);
        }
        if (pageSelectedListener != null) {
            pageSelectedListener.onPageSelected(0);
        }
    }

    public void setOnPageSelectedListener(OnPageSelectedListener listener) {
        this.pageSelectedListener = listener;
    }

    public void start() {
        // The running flag keeps a second start from posting a second task.
        if (running || single || adapter == null || adapter.getCount() < 2) {
            return;
        }
        running = true;
        postDelayed(flipTask, interval);
    }

    public void stop() {
        running = false;
        removeCallbacks(flipTask);
    }

    @SuppressWarnings("unchecked")
    private void showNext() {
        // Wraps to the first item after the last: with 3 items, position 2 goes to 0.
        position = (position + 1) % adapter.getCount();
        final View out = currentView;
        final View in = nextView;
        adapter.bindView(in, adapter.getItem(position));
        int height = getHeight();
        // The incoming view starts one full view height below and moves up to 0, while the
        // outgoing view moves up by the same height.
        in.setTranslationY(height);
        in.setVisibility(VISIBLE);
        in.animate().translationY(0).setDuration(ANIM_DURATION).start();
        out.animate().translationY(-height).setDuration(ANIM_DURATION).withEndAction(new Runnable() {
            @Override
            public void run() {
                // Hidden and returned to 0 so it can be bound and slid in as the next view.
                out.setVisibility(INVISIBLE);
                out.setTranslationY(0);
            }
        }).start();
        currentView = in;
        nextView = out;
        if (pageSelectedListener != null) {
            pageSelectedListener.onPageSelected(position);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removes the pending flip so it does not run after the view leaves the window.
        stop();
        super.onDetachedFromWindow();
    }
}
