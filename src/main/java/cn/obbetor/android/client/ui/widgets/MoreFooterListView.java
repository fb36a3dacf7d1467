/*
 * A ListView that pages through data with a footer row showing either a "more" label or a loading
 * spinner. Tapping the footer while the spinner is hidden advances currentPage and asks the
 * LoadListener for that page. When a page finishes, onLoadFinished removes the footer if fewer
 * than PAGE_SIZE items arrived; otherwise it increments the page and requests the next one
 * straight away. The showing flag records whether the footer should stay attached, and post-load
 * work runs through a Handler that releaseHandler clears and the next post recreates.
 */
package cn.obbetor.android.client.ui.widgets;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.logging.EdjLogger;

import java.util.List;

public class MoreFooterListView extends ListView {

    /**
     * A load returning fewer items than this is treated as the last page.
     */
    public static final int PAGE_SIZE = 10;
    private Context context;
    private LoadListener listener;

    /**
     * view
     */
    private View footerView;
    private ProgressBar footerProgress;
    private TextView footerText;

    /**
     * resetList sets this to 1, and each footer click or full page pre-increments it before
     * passing it on, so the first request after a reset is for page 2.
     */
    private int currentPage;

    private EdjLogger log = EdjLogger.forTag(MoreFooterListView.class.getSimpleName());

    /**
     * Bound to the constructing thread's looper; releaseHandler sets it to null and later posts
     * create a replacement.
     */
    private Handler handler = new Handler();

    public MoreFooterListView(Context context, LoadListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
        this.initFooter();
        this.attachFooter();
    }

    public MoreFooterListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.initFooter();
        this.attachFooter();
    }

    /**
     * attachFooter sets this and removeFooter clears it; showMessage uses it to choose between
     * showing "more" and removing the footer.
     */
    private boolean showing = false;

    /**
     * Always detaches first, so disabling leaves no footer and enabling re-adds a freshly inflated
     * footer in the "more" state.
     */
    public void setFooterEnabled(boolean enable) {
        this.showing = enable;
        removeFooter();
        if (enable) {
            attachFooter();
            showMore();
        }
    }

    private void attachFooter() {
        showing = true;
        // Re-inflates before adding so the attached footer is a new view; it is added as
        // non-selectable.
        if (this.getFooterViewsCount() == 0) {
            initFooter();
            this.addFooterView(footerView, null, false);
        }
    }

    private void initFooter() {
        footerView = LayoutInflater.from(context).inflate(R.layout.refresh_list_footer, null);
        this.footerView.setOnClickListener(footerClickListener);
        footerProgress = (ProgressBar) footerView.findViewById(R.id.refresh_list_footer_progressbar);
        footerText = (TextView) footerView.findViewById(R.id.refresh_list_footer_text);
        // Starts hidden; showLoading and showMore make it visible.
        footerView.setVisibility(View.GONE);
    }

    public void setListener(LoadListener listener) {
        this.listener = listener;
    }

    /**
     * 重置ListView
     */
    public void resetList(List<?> data) {
        // The caller's list is cleared in place and the adapter refreshed; a null list only resets
        // the page and the footer.
        currentPage = 1;
        setFooterEnabled(false);
        if (data != null) {
            data.clear();
            notifyDataChanged();
        }
    }

    public void onLoadFinished(final int count) {

        // A released handler is replaced by one on the main looper, so the posted work still runs
        // on the UI thread.
        Handler h = handler;
        if (h == null) {
            h = new Handler(Looper.getMainLooper());
            handler = h;
        }

        h.post(new Runnable() {

            @Override
            public void run() {
                showMore();
                notifyDataChanged();
                // Example: with PAGE_SIZE 10, a count of 7 removes the footer as the last page,
                // while a count of 10 keeps it and immediately requests page currentPage + 1.
                if (count < PAGE_SIZE) {
                    removeFooter();
                } else {
                    showMore();

                    if (listener != null) {
                        listener.onLoadNextPage(++currentPage);
                    }

                }
            }
        });
    }

    public void showMessage(final String message) {

        if (handler == null) {
            handler = new Handler();
        }

        handler.post(new Runnable() {

            @Override
            public void run() {
                log.debug("showing:" + showing);
                if (showing) {
                    showMore();
                } else {
                    removeFooter();
                }

                if (listener != null) {
                    listener.onMessage(message);
                }
            }
        });

    }

    public void releaseHandler() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    private OnClickListener footerClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Checking whether the spinner is shown stops a second request while one is already
            // loading.
            if (listener != null && !footerProgress.isShown()) {
                showLoading();
                listener.onLoadMore(++currentPage);
            }
        }
    };

    public interface LoadListener {
        public void onLoadMore(int page);

        void onLoadNextPage(int page);

        void onMessage(String message);
    }

    public void removeFooter() {

        showing = false;

        if (this.getFooterViewsCount() > 0) {
            this.removeFooterView(footerView);
        }
        log.debug("removeFooterView");
    }

    public void showLoading() {
        attachFooter();
        this.footerView.setVisibility(View.VISIBLE);
        footerText.setText(R.string.app_list_footer_loading);
        footerProgress.setVisibility(View.VISIBLE);
        log.debug("showFooterLoading");
    }

    public void showMore() {
        attachFooter();
        this.footerView.setVisibility(View.VISIBLE);
        footerText.setText(R.string.app_list_footer_more);
        footerProgress.setVisibility(View.GONE);
        log.debug("showFooterMore");
    }

    public void notifyDataChanged() {
        try {
            // Expects the adapter to be a HeaderViewListAdapter wrapping a BaseAdapter; no adapter
            // or any other type ends in the caught exception, whose stack trace is printed instead
            // of thrown.
            HeaderViewListAdapter adapter = (HeaderViewListAdapter) this.getAdapter();
            BaseAdapter realAdapter = (BaseAdapter) adapter.getWrappedAdapter();
            realAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
