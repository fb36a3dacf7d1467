/*
 * Lists the user's feedback entries and opens one on tap, choosing the complaint screen or the
 * conversation screen by the entry's type code. Every onResume shows a waiting indicator, reloads
 * the list and sends a node-read mark that posts an event on the global bus. When started with the
 * "autoJump" extra, or through reloadAutoJump, the next successful load opens the entry directly
 * if it is the only one. A text view opens the screen for writing new feedback, and the title-bar
 * right button calls StartupHelper.init.
 */
package cn.obbetor.android.client.module.feedback.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.api.FeedbackApi;
import cn.obbetor.android.client.api.net.JsonRequest;
import cn.obbetor.android.client.config.AppConstants;
import cn.obbetor.android.client.d.events.StringEventFour;
import cn.obbetor.android.client.model.complaint.OrderStatusInfo;
import cn.obbetor.android.client.startup.StartupHelper;
import cn.obbetor.android.client.ui.BaseActivity;
import cn.obbetor.android.client.ui.view.EDJEmptyView;
import cn.obbetor.android.client.ui.view.RefreshListHeaderView;
import cn.obbetor.android.client.ui.widgets.RefreshListView;
import cn.obbetor.android.client.util.ScreenUtil;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * FeedbackListActivity <br>
 * <p/>
 * 投诉反馈列表
 */
public class FeedbackListActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Holds the parsed OrderStatusInfo rows; the item click listener reads its records back from
     * here.
     */
    private FeedbackListAdapter feedbackAdapter;

    private RefreshListView feedbackListView;

    private EDJEmptyView emptyView;

    /**
     * The single list request in flight; loadFeedbacks cancels it before a new one, and onDestroy
     * cancels and clears it.
     */
    private JsonRequest feedbackRequest;

    /**
     * One-shot flag: set from the intent or by reloadAutoJump and reset by the first successful
     * load.
     */
    private boolean autoJump = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_feedback_list);
        setTitleText(getString(R.string.feedback)); // 设置title文字
        setTitleBar("", getString(R.string.service_phone));
        rightButton.setOnClickListener(this);
        setLeftButtonIcon(R.drawable.btn_title_back); // 设置左键图片
        initViews();
        // Read after initViews and before onResume, so the first load already sees the flag.
        readAutoJumpFlag();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the pending request here keeps its listeners from touching views after the
        // activity is destroyed.
        if (this.feedbackRequest != null) {
            this.feedbackRequest.cancel();
            this.feedbackRequest = null;
        }
    }

    @Override
    protected void onResume() {
        // Runs on every return, so entries changed in the detail screens are refreshed when the
        // user comes back.
        showWaiting();
        loadFeedbacks();
        loadFeedbackConfig();
        super.onResume();
    }

    private void openFeedBackActivity() {
        Intent i = new Intent(this, FeedBackActivity.class);
        startActivity(i);
    }

    /**
     * 标记为已读
     */
    private void loadFeedbackConfig() {
        // The read mark passes a null error listener, so failures are not shown; on success a
        // StringEventFour is posted on the global event bus.
        FeedbackApi.markNodeFeedbackRead(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jo) {
                AppConstants.GLOBAL_EVENT_BUS.post(new StringEventFour(""));
            }
        }, null);


    }

    /**
     * hide EDJEmptyView
     */
    private void hideEmptyView() {
        emptyView.setVisibility(View.GONE);
    }

    private void readAutoJumpFlag() {
        // The flag changes only when the extras contain the key; otherwise it keeps its default of
        // false.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("autoJump")) {
            this.autoJump = getIntent().getExtras().getBoolean("autoJump");
        }
    }

    private void initViews() {
        emptyView = (EDJEmptyView) findViewById(R.id.emptyView);
        TextView edtFeedback = (TextView) findViewById(R.id.edt_feedback);

        feedbackListView = (RefreshListView) findViewById(R.id.lv_feedbacks);
        feedbackListView.setHeader(new RefreshListHeaderView(this));
        feedbackListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Fast repeated taps are ignored so a second detail screen is not opened.
                if (ScreenUtil.isFastClick()) {
                    return;
                }
                // The row id, cast to int, is used as the adapter index to fetch the tapped
                // record.
                OrderStatusInfo record = (OrderStatusInfo) feedbackAdapter.getItem((int) id);

                openFeedbackItem(record);
            }
        });

        edtFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openFeedBackActivity();
            }
        });

        // A pull reloads only the list, not the read mark.
        feedbackListView.setRefreshListener(new RefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadFeedbacks();
            }
        });
        feedbackAdapter = new FeedbackListAdapter(this);
        feedbackListView.setAdapter(feedbackAdapter);
    }

    private void showEmptyView() {
        emptyView.setMessage("暂无反馈");
        emptyView.setIcon(R.drawable.placeholder_no_feedback);
        emptyView.setVisibility(View.VISIBLE);
    }

    private void showLoading() {
        emptyView.showNetworkError();
        emptyView.setVisibility(View.VISIBLE);
    }

    public void loadFeedbacks() {
        // The offline network-error state is shown only while the list is still empty; with rows
        // present the request is sent anyway and its error listener reports the failure.
        if (!ScreenUtil.isNetworkAvailable(this) && feedbackAdapter != null && feedbackAdapter.getCount() == 0) {
            hideLoading();
            showLoading();
            feedbackListView.resetHeader();
            return;
        }
        hideEmptyView();

        if (this.feedbackRequest != null) {
            this.feedbackRequest.cancel();
        }

        // A new request replaces the previous one, so only the latest load updates the adapter.
        this.feedbackRequest = FeedbackApi.getFeedbackList(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject tempJsonObject) {
                hideLoading();

                feedbackListView.resetHeader();

                try {
                    List<OrderStatusInfo> records = new ArrayList<>();
                    JSONArray jsonArray = tempJsonObject.optJSONArray("list");
                    // Each server field is stored in an OrderStatusInfo setter as mapped: "id" to
                    // order number, "typeCode" to driver phone, "content" to pickup address,
                    // "replyNum" to service level, "status" to order type, "updateTime" to remark
                    // and "readState" to status.
                    for (int j = 0; j < jsonArray.length(); j++) {
                        JSONObject jo = jsonArray.optJSONObject(j);
                        OrderStatusInfo record = new OrderStatusInfo();
                        record.setOrderNo(jo.optString("id"));
                        record.setDriverPhone(jo.optString("typeCode"));
                        record.setPickupAddress(jo.optString("content"));
                        record.setServiceLevel(jo.optInt("replyNum"));
                        record.setOrderType(jo.optInt("status"));
                        record.setRemark(jo.optString("updateTime"));
                        record.setStatus(jo.optInt("readState"));
                        records.add(record);
                    }

                    // An empty response shows the "暂无反馈" placeholder, but the adapter is still
                    // given the empty list so old rows disappear.
                    if (records.size() > 0) {
                        hideEmptyView();
                    } else {
                        showEmptyView();
                    }
                    feedbackAdapter.setItems(records);

                    // 自动点开反馈
                    if (autoJump) {
                        // The flag is cleared before checking the count, so a load with 0 or 2+
                        // rows also ends auto-open; e.g. 3 records just fills the list.
                        autoJump = false;
                        if (records.size() == 1) {
                            openFeedbackItem(records.get(0));
                        }
                    }

                } catch (Exception e) {
                    ScreenUtil.logException(e);
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed load hides the empty view and keeps existing rows, then toasts the
                // Volley message.
                hideLoading();
                hideEmptyView();
                feedbackListView.resetHeader();
                ToastUtil.showMessage(error.getLocalizedMessage());
            }
        });
    }

    /**
     * Arms the one-shot auto-open and reloads at once; it can be called from outside this class.
     */
    public void reloadAutoJump() {
        this.autoJump = true;
        loadFeedbacks();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnRight: {
                // The right title button's only action is StartupHelper.init with this activity.
                StartupHelper.init(this);
                break;
            }
        }
    }

    private void openFeedbackItem(OrderStatusInfo record) {
        // The type code is kept in the driver-phone field; "1" opens ComplainDetailActivity and
        // any other value, null included, opens FeedbackDetailActivity, both with the entry id as
        // "feedback_id".
        if ("1".equals(record.getDriverPhone())) {// 投诉
            Intent intent = new Intent(getApplicationContext(), ComplainDetailActivity.class);
            intent.putExtra("feedback_id", record.getOrderNo());
            startActivity(intent);
        } else {//建议
            Intent intent = new Intent(getApplicationContext(), FeedbackDetailActivity.class);
            intent.putExtra("feedback_id", record.getOrderNo());
            startActivity(intent);
        }
    }
}
