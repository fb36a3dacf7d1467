/*
 * Lists the user's invoice applications page by page in a DragListView. A load runs from loadPage
 * to ServiceRequests.getInvoiceList, whose callback appends the page to invoices, notifies the
 * InvoiceAdapter and posts message 0 with the number of records received. handleMessage then sets
 * the footer and the empty view. Pull-to-refresh resets pageIndex to 0, load-more increments it,
 * and page 0 results replace the list. When the user is not logged in, LoginActivity is started
 * with request code 1001, and the list is set up once it returns RESULT_OK.
 */
package cn.obbetor.android.client.module.invoice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.api.ServiceRequests;
import cn.obbetor.android.client.api.model.InvoiceList;
import cn.obbetor.android.client.api.net.ApiRequest;
import cn.obbetor.android.client.api.net.ResponseCallback;
import cn.obbetor.android.client.config2.AccountManager;
import cn.obbetor.android.client.module.account.LoginActivity;
import cn.obbetor.android.client.ui.BaseActivity;
import cn.obbetor.android.client.ui.view.EDJEmptyView;
import cn.obbetor.android.client.ui.widgets.DragListView;

import com.android.volley.VolleyError;

import java.util.ArrayList;

public class InvoiceHistoryActivity extends BaseActivity {
    private DragListView listView;
    private EDJEmptyView emptyView;
    /**
     * SYNC_UPDATE_LIST_KEY is the monitor that handleMessage locks while updating the footer and
     * empty state.
     */
    private static final String SYNC_UPDATE_LIST_KEY = "SYNC_UPDATE_LIST_KEY";
    private static final String SYNC_UPDATE_KEY = "SYNC_UPDATE_KEY";
    private InvoiceAdapter adapter;
    /**
     * The same list object is given to the adapter, so rows added here appear after
     * notifyDataSetChanged.
     */
    private ArrayList<InvoiceRecord> invoices = new ArrayList<InvoiceRecord>();
    /**
     * pageIndex is zero-based, and each request asks for pageSize records.
     */
    private int pageIndex = 0;
    private int pageSize = 10;
    /**
     * The server's total record count, used to decide whether more pages remain and whether to
     * show the empty view.
     */
    private int totalCount;
    /**
     * Text toasted when message 2 is handled.
     */
    private String errorMessage;
    /**
     * requestSeq goes up on every loadPage call, and pendingRequest holds the latest request so
     * the next call can cancel it.
     */
    private int requestSeq = 0;
    private ApiRequest pendingRequest;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 登录成功，加载数据
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // 1001 is the request code used when LoginActivity is launched in onCreate.
                case 1001:
                    setupList();
                    break;
            }
        }
    }

    private void hideEmptyView() {
        emptyView.setVisibility(View.GONE);
    }

    private void setupList() {
        listView.setRefreshListener(new DragListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Resetting to page 0 makes onSuccess clear the list before adding the fresh page.
                pageIndex = 0;
                loadPage(AccountManager.getToken());
                listView.onLoadFinished();
            }
        });

        listView.setLoadMoreListener(new DragListView.OnLoadMoreListener() {

            @Override
            public void onLoadMore() {
                ++pageIndex;
                loadPage(AccountManager.getToken());
            }
        });

        adapter = new InvoiceAdapter(this, invoices);
        listView.setAdapter(adapter);

        // Loads the first page as soon as the list and adapter are ready.
        loadPage(AccountManager.getToken());
    }


    private void showNoHistory() {
        hideLoading();
        emptyView.setMessage(getResources().getString(R.string.invoice_no_history));
        emptyView.setIcon(R.drawable.placeholder_no_receipt);
        emptyView.setVisibility(View.VISIBLE);
    }

    private void showLoadError() {
        hideLoading();
        emptyView.showNetworkError();
        emptyView.setVisibility(View.VISIBLE);
    }

    private void loadPage(String token) {
        // Without a token nothing is requested, so the early call in onCreate does nothing for a
        // logged-out user.
        if (TextUtils.isEmpty(token)) {
            return;
        }

        // The callback captures this value and later compares it with requestSeq to tell whether a
        // newer request has started since.
        final int seq = ++requestSeq;

        showWaiting();

        if (pendingRequest != null) {
            pendingRequest.cancel();
        }

        pendingRequest = ServiceRequests.getInvoiceList(pageIndex, pageSize, new ResponseCallback<InvoiceList>() {
            @Override
            public void onSuccess(ApiRequest request, InvoiceList response) {
                // Loading is hidden before the staleness check, so the indicator is cleared even
                // when the response is then discarded.
                hideLoading();

                // 只处理最新一次请求的结果
                if (seq != requestSeq) {
                    return;
                }

                // Page 0 replaces the list, and later pages append. Example: a refresh while 30
                // rows are shown clears them and then adds the new first page of up to 10.
                if (pageIndex == 0) {
                    invoices.clear();
                }
                totalCount = response.count;
                invoices.addAll(response.invoices);
                adapter.notifyDataSetChanged();

                Message msg = handler.obtainMessage();
                // The size of this page, which handleMessage compares with pageSize.
                msg.obj = response.invoices.size();
                msg.what = 0;
                handler.sendMessage(msg);
            }

            @Override
            public void onError(ApiRequest request, VolleyError error) {
                // Shows the network error and hides the list. Message -1 matches no case, so
                // handleMessage only hides loading and ends the refresh.
                hideLoading();
                showLoadError();
                listView.setVisibility(View.GONE);
                handler.sendEmptyMessage(-1);
                ToastUtil.showMessage(error.getLocalizedMessage());
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_order_history);
        setTitleText("申请记录");
        rightButton.setBackgroundColor(getResources().getColor(R.color.transparent));
        rightButton.setVisibility(View.INVISIBLE);
        rightButton.setVisibility(View.INVISIBLE);
        findViewById(R.id.layout_delete_toolbar).setVisibility(View.GONE);
        setLeftButtonIcon(R.drawable.btn_title_back);
        emptyView = (EDJEmptyView) findViewById(R.id.layout_no_data);
        listView = (DragListView) findViewById(R.id.order_history_listview);

        // When the user is logged in, setupList below loads again, and that call bumps requestSeq
        // and cancels this request, so only the later result is used.
        loadPage(AccountManager.getToken());

        if (!AccountManager.isLoggedIn()) {
            Intent i = new Intent(InvoiceHistoryActivity.this, LoginActivity.class);
            startActivityForResult(i, 1001);
        } else {
            setupList();
        }
    }

    @Override
    protected void handleMessage(Message msg) {
        // Runs for every message, including -1, so the loading indicator and refresh animation
        // always end.
        hideLoading();
        listView.finishRefresh();
        switch (msg.what) {
            case 0: //每次更新
                synchronized (SYNC_UPDATE_LIST_KEY) {
                    try {
                        int count = (Integer) msg.obj;
                        // Example with totalCount 25: after page 0 there are 10 rows and the count
                        // is 10, so the footer is reset for more. The third page brings 5, which
                        // is less than 10, so the footer is hidden.
                        if (invoices.size() < totalCount && count >= pageSize) {
                            //收起footer
                            listView.hideFooter();
                            listView.ensureFooter();
                            listView.resetFooter();
                        } else if (count < pageSize || invoices.size() == 0 || invoices.size() == totalCount) {
                            listView.hideFooter();
                        }

                        // A total of zero or less shows the no-history view and hides the right
                        // button and the list.
                        if (totalCount <= 0) {
                            showNoHistory();
                            rightButton.setVisibility(View.GONE);
                            listView.setVisibility(View.GONE);
                        } else {
                            hideEmptyView();
                            rightButton.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 2:
                ToastUtil.showMessage(errorMessage);
                break;
        }
    }
}
