/*
 * Shows the user's ecoins transaction history as a paged pull-to-refresh list with an empty or
 * error view. loadData starts the first load once, and DragListView's refresh and load-more
 * listeners call loadTransactions. loadTransactions requests page `page` of PAGE_SIZE items,
 * appends the results to the transactions list shared with EcoinsAdapter, and posts a message to
 * handler. onLoadResult then notifies the adapter, shows or hides the load-more footer depending
 * on whether a full page came back, and toggles the empty view. The loaded flag separates a failed
 * first load, which hides the list behind the error view, from a failed later page, which only
 * resets the footer.
 */
package cn.obbetor.android.client.module.ecoins;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.api.ServiceRequests;
import cn.obbetor.android.client.api.net.ApiRequest;
import cn.obbetor.android.client.api.net.ResponseCallback;
import cn.obbetor.android.client.config2.AccountManager;
import cn.obbetor.android.client.logging.EdjLogger;
import cn.obbetor.android.client.ui.view.BaseView;
import cn.obbetor.android.client.ui.view.EDJEmptyView;
import cn.obbetor.android.client.ui.widgets.DragListView;
import cn.obbetor.android.client.util.ScreenUtil;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

public class ECoinsListView extends BaseView implements AdapterView.OnItemClickListener {

    /**
     * A page shorter than this is taken as the last one.
     */
    private static final int PAGE_SIZE = 10;

    private EdjLogger logger = EdjLogger.forTag(ECoinsListView.class.getSimpleName());

    private EDJEmptyView emptyView;
    private DragListView listView;

    private ApiRequest pendingRequest;

    private EcoinsAdapter adapter;

    private List<EcoinsTransaction> transactions;

    /**
     * Zero-based index of the next page to request; reset to 0 on refresh and raised by one after
     * each successful page.
     */
    private int page = 0;

    /**
     * Set on the first successful response and never cleared here, so loadData goes through only
     * once per view.
     */
    private boolean loaded = false;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            ECoinsListView.this.onLoadResult(msg);

        }
    };

    public ECoinsListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Builds the child views at once, so every other method can assume listView and emptyView
        // exist.
        inflateLayout();
    }

    private void hideEmptyView() {
        emptyView.setVisibility(View.GONE);
    }

    private void initViews() {
        listView = findViewById(R.id.lv_transaction);
        emptyView = findViewById(R.id.layout_no_trans_record);
        // This same list object is handed to the adapter, so rows added in loadTransactions appear
        // once the adapter is notified.
        transactions = new ArrayList<>();
        // adapter is still null on the first call from the constructor; the else branch matters
        // only if initViews runs again.
        if (adapter == null) {
            adapter = new EcoinsAdapter(context, transactions);
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        listView.setOnItemClickListener(this);
        listView.setRefreshListener(new DragListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                loadTransactions(true);
            }
        });
        listView.setLoadMoreListener(new DragListView.OnLoadMoreListener() {

            @Override
            public void onLoadMore() {
                loadTransactions(false);
            }
        });
    }

    private void inflateLayout() {

        // Passing this as the root attaches the inflated layout to this view.
        LayoutInflater.from(context).inflate(R.layout.view_transaction, this);

        initViews();

        // The list stays hidden until the first successful response makes it visible.
        listView.setVisibility(View.GONE);
    }

    private void showEmptyView() {

        emptyView.showNetworkError();
        // The cast assumes emptyView sits in a RelativeLayout; its top margin is cleared each time
        // it is shown as an error.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) emptyView.getLayoutParams();
        layoutParams.topMargin = 0;
        emptyView.setLayoutParams(layoutParams);
        emptyView.setIconMargin(75);
        emptyView.setVisibility(View.VISIBLE);
    }

    public void refreshList() {

        // Only ends the pull-to-refresh animation when no load is in progress; it starts no
        // request itself.
        if (!isLoading()) {
            listView.finishRefresh();
        }
    }

    public void loadData() {
        if (loaded) {
            return;
        }
        logger.debug("loadData, requestEcoins");
        // The header's total is the account's, refreshed here as the menu refreshes it.
        AccountManager.refreshLogin((success, error) -> notifyAdapterChanged());
        loadTransactions(true);
    }

    public void clearData() {
        if (transactions != null) {
            transactions.clear();
            transactions = null;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
    }

    public void notifyAdapterChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    // what: 0 = page loaded (arg1 = item count), -1 = request failed
    protected void onLoadResult(Message msg) {
        hideLoading();

        switch (msg.what) {
            // arg1 carries the size of the page just received: 7 < 10 hides the footer, while
            // exactly 10 keeps it for another load-more.
            case 0:

                adapter.notifyDataSetChanged();

                if (msg.arg1 < PAGE_SIZE) {
                    listView.hideFooter();
                } else {
                    listView.ensureFooter();
                    listView.resetFooter();
                }
                // An empty list after a successful load shows the no-records message and turns off
                // pull-to-refresh.
                if (transactions != null && transactions.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    emptyView.setMessage("暂无e币明细");
                    listView.setRefreshEnabled(false);
                } else {
                    emptyView.setVisibility(View.GONE);
                }

                break;

            case -1: {
                ToastUtil.showMessage(R.string.network_connection_failure);
                break;
            }
            default:
                break;
        }
    }

    private void loadTransactions(final boolean refresh) {
        showLoading(context.getString(R.string.default_waiting));
        // With no network, the request is skipped only when nothing has been loaded yet; with rows
        // already showing it still goes ahead.
        if (!ScreenUtil.isNetworkAvailable(getContext())) {
            // 中途手机无网络
            if (transactions != null && transactions.size() == 0) {
                hideLoading();
                showEmptyView();
                return;
            }
        }
        hideEmptyView();
        // After pages 0 and 1 have loaded, page is 2; a refresh sets it back to 0 so the first
        // page is fetched again.
        if (refresh) {
            page = 0;
        }
        // Cancels any request still in flight so that only the newest one is meant to add rows.
        if (pendingRequest != null) {
            pendingRequest.cancel();
        }
        pendingRequest = ServiceRequests.getEcoinsList(page, PAGE_SIZE, new ResponseCallback<List<EcoinsTransaction>>() {

            @Override
            public void onSuccess(ApiRequest request, List<EcoinsTransaction> response) {
                ECoinsListView.this.hideLoading();
                listView.finishRefresh();
                listView.setVisibility(View.VISIBLE);
                // On refresh the old rows are dropped before the new page is added, so the list
                // holds only page 0.
                if (refresh) {
                    transactions.clear();
                }
                loaded = true;
                transactions.addAll(response);
                page += 1;
                Message msg = handler.obtainMessage();
                msg.what = 0;
                msg.arg1 = response.size();
                handler.sendMessage(msg);
            }

            @Override
            public void onError(ApiRequest request, VolleyError error) {
                ECoinsListView.this.hideLoading();
                listView.finishRefresh();

                // A failure before any page has loaded sends -1 (a toast) and swaps the list for
                // the error view with refresh off. Later failures keep the rows and only reset the
                // footer.
                if (!loaded) {
                    handler.sendEmptyMessage(-1);
                    showEmptyView();
                    listView.hideFooter();
                    listView.setRefreshEnabled(false);
                    listView.setVisibility(View.GONE);
                } else {
                    listView.resetFooter();
                    ToastUtil.showMessage(error.getLocalizedMessage());
                }

            }
        });

    }
}
