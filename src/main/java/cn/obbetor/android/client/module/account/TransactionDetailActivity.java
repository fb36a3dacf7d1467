/*
 * Shows the user's transaction history in a DragListView, fetched page by page with a cursor.
 * loadTransactions keeps one request in flight: it cancels the previous one and tags each request
 * with a sequence number so stale successes are ignored. Each successful page is appended, with a
 * first page replacing the list. A message to the handler then updates the adapter, footer and
 * empty view in handleMessage. An error before anything has loaded shows a network error view, and
 * later errors only show a toast.
 */
package cn.obbetor.android.client.module.account;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.api.ServiceRequests;
import cn.obbetor.android.client.api.net.ApiRequest;
import cn.obbetor.android.client.api.net.ResponseCallback;
import cn.obbetor.android.client.config2.AccountManager;
import cn.obbetor.android.client.logging.EdjLogger;
import cn.obbetor.android.client.model.beans.TransactionInfo;
import cn.obbetor.android.client.ui.BaseActivity;
import cn.obbetor.android.client.ui.view.EDJEmptyView;
import cn.obbetor.android.client.ui.widgets.DragListView;
import cn.obbetor.android.client.util.ScreenUtil;
import cn.obbetor.android.client.util.StatusBarUtil;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: TransactionDetailActivity
 * @Description: transaction details
 */
public class TransactionDetailActivity extends BaseActivity {

    private DragListView listView;
    private EDJEmptyView emptyView;
    private TransactionListAdapter adapter;
    private List<TransactionInfo> transactions;
    /**
     * Page size sent with each request; a page shorter than this means no more data and hides the
     * footer.
     */
    private static final int PAGE_SIZE = 10;
    private ApiRequest currentRequest;

    private EdjLogger logger = EdjLogger.forTag("TransactionList");

    private static final String INITIAL_CURSOR = "0";
    private static final String INITIAL_OFFSET = "0";
    /**
     * startId stays at its initial value. lastId is the paging cursor: it is reset to
     * INITIAL_OFFSET for a fresh first page and moved to the last item's id after each page.
     */
    private String startId = INITIAL_CURSOR;
    private String lastId = INITIAL_OFFSET;
    /**
     * Raised before each request so a callback can tell whether a newer request has started since
     * it was sent.
     */
    private int requestSeq = 0;
    /**
     * Becomes true on the first success; before that, the loading dialog shows and errors switch
     * to the empty view.
     */
    private boolean loaded = false;

    private void initListView() {
        listView = (DragListView) findViewById(R.id.lv_transaction);
        emptyView = (EDJEmptyView) findViewById(R.id.layout_no_trans_record);
        transactions = new ArrayList<TransactionInfo>();
        adapter = new TransactionListAdapter(this, transactions);
        listView.setRefreshListener(new DragListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Resetting the cursor makes the next success clear the list before adding the
                // page.
                lastId = INITIAL_OFFSET;
                loadTransactions();
            }
        });

        listView.setLoadMoreListener(new DragListView.OnLoadMoreListener() {

            @Override
            public void onLoadMore() {
                loadTransactions();

            }
        });
    }

    private void setupView() {

        initListView();

        listView.setAdapter(adapter);
        listView.setVisibility(View.GONE);
        notifyAdapter();

    }

    private void loadTransactions() {
        if (!loaded) {
            showLoading(getString(R.string.default_waiting));
        }

        // With no network and nothing loaded yet, no request is sent; with rows already shown, the
        // request goes ahead.
        if (!ScreenUtil.isNetworkAvailable(this) && transactions != null && transactions.size() == 0) {
            hideLoading();
            showEmptyView();
            return;
        } else {
            hideEmptyView();
        }

        final int seq = ++requestSeq;

        // The earlier request is cancelled before the new one starts, so only one is in flight.
        if (currentRequest != null) {
            currentRequest.cancel();
        }

        currentRequest = ServiceRequests.getFeeList(startId, lastId, PAGE_SIZE,
                new ResponseCallback<List<TransactionInfo>>() {
                    @Override
                    public void onSuccess(ApiRequest request, List<TransactionInfo> data) {
                        // Finished before the sequence check so that a stale response still stops
                        // the refresh spinner.
                        listView.finishRefresh();
                        if (seq != requestSeq) {
                            return;
                        }

                        listView.setVisibility(View.VISIBLE);

                        // A cursor still at its initial value marks a first page, which replaces
                        // the earlier rows.
                        if (lastId.equals(INITIAL_OFFSET) && transactions != null) {
                            transactions.clear();
                        }
                        try {
                            loaded = true;
                            transactions.addAll(data);
                            if (data.size() > 0) {
                                // An empty page leaves the cursor where it was.
                                lastId = data.get(data.size() - 1).id;
                            }
                            Message msg = handler.obtainMessage();
                            msg.what = 0;
                            // The page size in arg1 lets handleMessage decide whether to offer
                            // more rows.
                            msg.arg1 = data.size();
                            handler.sendMessage(msg);
                        } catch (Exception e) {
                            ScreenUtil.logException(e);
                        }

                    }

                    @Override
                    public void onError(ApiRequest request, VolleyError error) {
                        listView.finishRefresh();
                        // This callback has no sequence check, so an error from any request takes
                        // one of these two branches.
                        if (!loaded) {
                            handler.sendEmptyMessage(-1);
                            listView.hideFooter();
                            listView.setRefreshEnabled(false);
                            listView.setVisibility(View.GONE);
                            showEmptyView();
                        } else {
                            listView.resetFooter();
                            ToastUtil.showMessage(error.getLocalizedMessage());
                        }
                    }
                });
    }

    private void hideEmptyView() {
        emptyView.setVisibility(View.GONE);
    }

    private void showEmptyView() {
        emptyView.showNetworkError();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) emptyView.getLayoutParams();
        params.topMargin = 0;
        emptyView.setLayoutParams(params);
        emptyView.setIconMargin(75);
        emptyView.setVisibility(View.VISIBLE);
    }

    public void loadOnce() {
        if (loaded) {
            return;
        }
        loadTransactions();
    }

    public void notifyAdapter() {
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setTransparent(this);
        StatusBarUtil.setLightMode(this);
        StatusBarUtil.setStatusBarColor(this, R.color.white);
        setContentLayout(R.layout.view_transaction);
        setTitleText(getString(R.string.menu_recharge_detail));
        setLeftButtonIcon(R.drawable.btn_title_back);
        setupView();
        loadOnce();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (currentRequest != null) {
            currentRequest.cancel();
            currentRequest = null;
        }
        // Dropping pending messages keeps handleMessage from touching views after the activity is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
        if (transactions != null) {
            transactions.clear();
            transactions = null;
        }
    }

    /**
     * Callbacks post here so adapter and footer updates run in handleMessage through one path.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            TransactionDetailActivity.this.handleMessage(msg);
        }
    };

    @Override
    protected void handleMessage(Message msg) {
        // Every message ends the loading dialog first.
        hideLoading();
        switch (msg.what) {
            case -1:
                ToastUtil.showMessage(R.string.network_connection_failure);
                break;
            case 0: {
                adapter.notifyDataSetChanged();
                // For example, a page of 7 rows hides the footer, while exactly 10 rows keep it
                // for another load.
                if (msg.arg1 < PAGE_SIZE) {
                    listView.hideFooter();
                } else {
                    listView.ensureFooter();
                    listView.resetFooter();
                }
                // An empty list after a success shows a no-records message instead of the network
                // error.
                if (transactions != null && transactions.size() == 0) {
                    // 提示无交易记录
                    emptyView.setVisibility(View.VISIBLE);
                    emptyView.setMessage("暂无交易记录");
                    emptyView.setIcon(R.drawable.placeholder_no_consume);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
                // 第一页数据
                if (lastId == INITIAL_OFFSET) {
                    if (AccountManager.getUserInfo().isVip()) {
                        ((RelativeLayout.LayoutParams) emptyView.getLayoutParams()).topMargin = 0;
                    }
                    listView.hideFooter();
                    listView.setRefreshEnabled(false);
                }
                break;
            }
            default:
                break;
        }
    }

}
