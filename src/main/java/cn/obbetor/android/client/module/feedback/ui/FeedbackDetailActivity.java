/*
 * Shows the message thread of one feedback entry, plus an order summary when the server attaches
 * one, and lets the user post replies. Every onResume and every pull reload the whole thread into
 * a HistoryOrderGroup that replaces the adapter's record and scrolls to the top. A successful
 * reply is appended to the adapter locally instead of reloading, then the list scrolls to the
 * bottom. Both the detail and reply requests are kept in fields so a new call cancels the pending
 * one of the same kind.
 */
package cn.obbetor.android.client.module.feedback.ui;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.api.FeedbackApi;
import cn.obbetor.android.client.api.net.JsonRequest;
import cn.obbetor.android.client.logging.EdjLogger;
import cn.obbetor.android.client.model.complaint.ComplainItem;
import cn.obbetor.android.client.model.complaint.HistoryOrderGroup;
import cn.obbetor.android.client.model.beans.HistoryOrderInfo;
import cn.obbetor.android.client.ui.BaseActivity;
import cn.obbetor.android.client.ui.view.RefreshListHeaderView;
import cn.obbetor.android.client.ui.widgets.RefreshListView;
import cn.obbetor.android.client.util.ScreenUtil;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * FeedbackDetailActivity <br>
 * <p/>
 * <p/>
 * 服务反馈列表详情
 */
public class FeedbackDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Logger tagged with this class's simple name.
     */
    private EdjLogger logger = EdjLogger.forTag(FeedbackDetailActivity.class.getSimpleName());

    private EditText contentEdit;

    private Button sendButton;

    private RefreshListView detailListView;

    private FeedbackDetailAdapter detailAdapter;

    private String feedbackId;

    /**
     * Created in onCreate on the main thread, so delayed scrolls posted through it run on the UI
     * thread.
     */
    private Handler handler;

    /**
     * The request fields let loadDetails and postReply cancel their own previous call before
     * starting a new one.
     */
    private JsonRequest detailRequest;

    private JsonRequest replyRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_feedback_detail);
        setTitleText(getString(R.string.feedback_detail_title)); // 设置title文字
        setTitleBar("", ""); // 不需要右边文字和图片
        setLeftButtonIcon(R.drawable.btn_title_back); // 设置左键图片

        // Read from the extras bundle once; every detail and reply request uses this id.
        feedbackId = getIntent().getExtras().getString("feedback_id");
        handler = new Handler();
        initViews();
    }

    @Override
    protected void onResume() {
        // The waiting indicator is shown and the load started before super.onResume.
        showWaiting();
        loadDetails();
        super.onResume();
    }

    private void initViews() {
        contentEdit = (EditText) findViewById(R.id.edt_content);
        sendButton = (Button) findViewById(R.id.btn_send);
        sendButton.setOnClickListener(this);
        detailListView = (RefreshListView) findViewById(R.id.lv_details);
        detailListView.setHeader(new RefreshListHeaderView(FeedbackDetailActivity.this));
        detailListView.setRefreshListener(new RefreshListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                loadDetails();
            }
        });
        detailAdapter = new FeedbackDetailAdapter(FeedbackDetailActivity.this);
        detailListView.setAdapter(detailAdapter);
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The send button is enabled only while the field is non-empty; untrimmed
                // whitespace counts as content.
                sendButton.setEnabled(!TextUtils.isEmpty(contentEdit.getText().toString()));
                // Every edit, including the clear after a successful reply, schedules a scroll to
                // the bottom.
                scrollToBottom();
            }
        });
    }

    /**
     * 定位到最底部
     */
    private void scrollToBottom() {
        // The scroll runs 100 ms later through the handler rather than immediately.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                detailListView.setSelection(detailListView.getBottom());
            }
        }, 100);
    }

    private void scrollToTop() {
        detailListView.setSelection(0);
    }

    private void sendReply() {
        showWaiting();
        // The text is sent as typed, without trimming.
        String content = contentEdit.getText().toString();
        postReply(content);
    }

    private void postReply(final String content) {
        if (replyRequest != null) {
            replyRequest.cancel();
        }

        replyRequest = FeedbackApi.replyFeedback(feedbackId, content, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jo) {
                hideLoading();
                // The local item mirrors the server mapping in loadDetails: label holds the text,
                // content would hold the update time (empty here) and level is 0.
                ComplainItem item = new ComplainItem();
                item.setLabel(content);
                item.setContent("");
                item.setLevel(0);
                // Appended without reloading, so the thread shows the reply until the next
                // loadDetails replaces the record.
                detailAdapter.addReply(item);
                ScreenUtil.hideKeyboard(FeedbackDetailActivity.this);
                contentEdit.setText("");
                scrollToBottom();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoading();
                ToastUtil.showMessage(error.getLocalizedMessage());
            }
        });
    }

    public void loadDetails() {
        if (this.detailRequest != null) {
            this.detailRequest.cancel();
        }

        this.detailRequest = FeedbackApi.getFeedbackDetail(this.feedbackId, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject tempJsonObject) {
                hideLoading();
                detailListView.resetHeader();
                try {
                    // A missing or empty "list" leaves items unassigned, but the order block below
                    // is still parsed.
                    JSONArray jsonAry = tempJsonObject.optJSONArray("list");
                    HistoryOrderGroup historyOrderGroup = new HistoryOrderGroup();
                    if (null != jsonAry && jsonAry.length() > 0) {
                        historyOrderGroup.items = new ArrayList<ComplainItem>();
                        for (int i = 0; i < jsonAry.length(); i++) {
                            JSONObject orderJsonObj = jsonAry.optJSONObject(i);
                            ComplainItem orderBean = new ComplainItem();
                            orderBean.setLabel(orderJsonObj.optString("content"));
                            // The "user" string is converted to the item level, the same field a
                            // local reply sets to 0.
                            orderBean.setLevel(ScreenUtil.parseInt(orderJsonObj.optString("user")));
                            orderBean.setContent(orderJsonObj.optString("updateTime"));
                            historyOrderGroup.items.add(orderBean);
                        }
                    }
                    // getString throws when "orderDetail" is absent; the catch then logs it and
                    // setRecord is skipped, leaving the old thread shown.
                    String isOrderFeedback = tempJsonObject.getString("orderDetail");
                    // An empty array arrives as the text "[]" and means no attached order; any
                    // other non-empty value is read as an object whose four fields are required.
                    if (!TextUtils.isEmpty(isOrderFeedback) && !isOrderFeedback.equals("[]")) {
                        JSONObject orderInfoObj = tempJsonObject.getJSONObject("orderDetail");
                        historyOrderGroup.orderInfo = new HistoryOrderInfo();
                        historyOrderGroup.orderInfo.order_id = orderInfoObj.getString("order_id");
                        historyOrderGroup.orderInfo.location_start = orderInfoObj.getString("location_start");
                        historyOrderGroup.orderInfo.income = orderInfoObj.getString("income");
                        historyOrderGroup.orderInfo.start_time = orderInfoObj.getString("start_time");
                    }

                    // The whole record is replaced, dropping locally appended replies, and the
                    // list then returns to the top.
                    detailAdapter.setRecord(historyOrderGroup);

                    scrollToTop();
                } catch (Exception e) {
                    ScreenUtil.logException(e);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the refresh header is reset and the error toasted; the current thread
                // stays as it was.
                hideLoading();
                detailListView.resetHeader();
                ToastUtil.showMessage(error.getLocalizedMessage());
            }

        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_send: {
                // Sending is the only click this activity handles.
                sendReply();
                break;
            }
        }
    }
}
