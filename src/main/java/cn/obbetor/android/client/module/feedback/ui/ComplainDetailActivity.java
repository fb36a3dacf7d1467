/*
 * Shows the progress history of one complaint, whose id comes from the "feedback_id" intent extra;
 * without it the activity finishes. Every onResume marks the complaint read on the server and
 * reloads its node list, and pull-to-refresh reloads the list alone. The node-list response is
 * parsed into a ComplainForm that showNodeList hands to the adapter or replaces with an empty or
 * network-error state. Both requests are kept in fields so that a repeated call cancels the
 * earlier one of the same kind.
 */
package cn.obbetor.android.client.module.feedback.ui;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.api.FeedbackApi;
import cn.obbetor.android.client.api.net.JsonRequest;
import cn.obbetor.android.client.config.AppConstants;
import cn.obbetor.android.client.d.events.StringEventFour;
import cn.obbetor.android.client.model.complaint.ComplainForm;
import cn.obbetor.android.client.model.complaint.ComplainItem;
import cn.obbetor.android.client.model.beans.ComplainNode;
import cn.obbetor.android.client.ui.BaseActivity;
import cn.obbetor.android.client.ui.view.EDJEmptyView;
import cn.obbetor.android.client.ui.view.RefreshListHeaderView;
import cn.obbetor.android.client.ui.widgets.RefreshListView;
import cn.obbetor.android.client.util.ScreenUtil;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 投诉节点列表
 */
public class ComplainDetailActivity extends BaseActivity {

	private EDJEmptyView emptyView;

	private RefreshListView nodeListView;
	private ComplainNodeAdapter nodeAdapter;

	/**
	 * Last successfully parsed response; it is replaced only when the "nodeList" array parses
	 * without an exception, and showNodeList reads it right after.
	 */
	private ComplainForm complainDetail;

	/**
	 * Set once by readFeedbackId; both loaders do nothing while it is empty.
	 */
	private String feedbackId;

	/**
	 * Each request field holds the in-flight call of its kind so the next call can cancel it
	 * before issuing a new one.
	 */
	private JsonRequest nodeListRequest;
	private JsonRequest complainRequest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_complain_detail);
		setTitleText(getString(R.string.complain_type)); // 设置title文字
		setTitleBar("", ""); // 不需要右边文字和图片
		setLeftButtonIcon(R.drawable.btn_title_back); // 设置左键图片
		// Runs before initViews; when the id is missing, finish() only schedules closing, so the
		// views are still set up.
		readFeedbackId();
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the screen, so both the read mark and the node list are
		// refreshed each time, not only on first creation.
		init();
	}

	private void init() {
		loadComplainDetail();
		loadNodeList();
	}

	@Override
	protected void handleMessage(Message msg) {
		super.handleMessage(msg);

	}

	/**
	 * 标记为已读
	 */
	private void loadComplainDetail() {
		// The read mark is skipped without an id; a pending mark is cancelled so at most one is
		// outstanding.
		if (!TextUtils.isEmpty(feedbackId)) {
			if (complainRequest != null) {
				complainRequest.cancel();
			}
			// A null error listener is passed, so a failed mark shows nothing to the user.
			complainRequest = FeedbackApi.markFeedbackRead(feedbackId, "1", new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject jo) {
					// The event is posted only after the server accepts the mark, letting other
					// screens on the global bus react to the changed read state.
					AppConstants.GLOBAL_EVENT_BUS.post(new StringEventFour(""));
				}
			}, null);
		}

	}

	private void readFeedbackId() {
		feedbackId = getIntent().getStringExtra("feedback_id");
		if (TextUtils.isEmpty(feedbackId)) {
			finish();
		}
	}

	/**
	 * hide EDJEmptyView
	 */
	private void hideEmptyView() {
		emptyView.setVisibility(View.GONE);
	}

	private void initViews() {
		emptyView = (EDJEmptyView) findViewById(R.id.layout_no_data);
		nodeListView = (RefreshListView) findViewById(R.id.lv_complain_node);
		nodeListView.setHeader(new RefreshListHeaderView(this));
		// A pull refreshes only the node list; the read mark is sent again only from onResume.
		nodeListView.setRefreshListener(new RefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				loadNodeList();
			}
		});

		nodeAdapter = new ComplainNodeAdapter(this);
		nodeListView.setAdapter(nodeAdapter);
	}

	private void loadNodeList() {
		// The offline shortcut applies only while the adapter holds at most one item; e.g. offline
		// with a count of 3 the request is still issued and its error listener reports the
		// failure.
		if (!ScreenUtil.isNetworkAvailable(this) && nodeAdapter != null && nodeAdapter.getCount() <= 1) {
			hideLoading();
			showLoadingEmpty();
			nodeListView.resetHeader();
			return;
		}
		// Hidden before the request so a stale error or no-data view does not cover the list while
		// loading.
		hideEmptyView();

		if (!TextUtils.isEmpty(feedbackId)) {
			if (nodeListRequest != null) {
				nodeListRequest.cancel();
			}
			nodeListRequest = FeedbackApi.getNodeList(feedbackId, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					hideLoading();
					hideEmptyView();
					nodeListView.resetHeader();
					try {
						JSONArray orderInfo = response.getJSONArray("nodeList");
						if (null != orderInfo) {
							ComplainForm record = new ComplainForm();
							record.nodes = new ArrayList<ComplainNode>();
							// Each node uses optString, so a node without "time" or
							// "dataMessage" gets an empty value instead of aborting the parse.
							for (int m = 0; m < orderInfo.length(); m++) {
								JSONObject jo = orderInfo.getJSONObject(m);
								if (jo != null) {
									ComplainNode nodeBean = new ComplainNode();
									nodeBean.time = jo.optString("time");
									nodeBean.content = jo.optString("dataMessage");
									record.nodes.add(nodeBean);
								}
							}

							// optString returns an empty string when "feedback" is absent, so the
							// parsed nodes are still shown.
							String feedBackInfo = response.optString("feedback");
							// The feedback block is applied only when optJSONObject yields an
							// object: its "id" becomes the title, "time" the item content and
							// "dataMessage" the item label.
							if (!TextUtils.isEmpty(feedBackInfo)) {
								JSONObject jo = response.optJSONObject("feedback");
								if (jo != null) {
									record.title = jo.optString("id");
									record.item = new ComplainItem();
									record.item.setContent(jo.optString("time"));
									record.item.setLabel(jo.optString("dataMessage"));
								}
							}

							// Stored before showNodeList so that method reads the fresh record; a
							// parse exception leaves the previous record and adapter contents in
							// place.
							complainDetail = record;
							showNodeList();
						}
					} catch (Exception e) {
						ScreenUtil.logException(e);
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					// Same cleanup as success, then the Volley message is shown as a toast and the
					// list keeps its old rows.
					hideLoading();
					hideEmptyView();
					nodeListView.resetHeader();
					ToastUtil.showMessage(error.getLocalizedMessage());
				}
			});
		}
	}

	private void showNodeList() {
		if (complainDetail != null) {
			// A record with zero nodes is not passed to the adapter; the complaint-empty
			// placeholder is shown instead.
			if (complainDetail.nodes != null && complainDetail.nodes.size() > 0) {
				nodeAdapter.setRecord(complainDetail);
			} else {
				showNoNodes();
			}

		} else {
			// With no parsed record the network-error state of the empty view is used.
			showLoadingEmpty();
		}
	}

	private void showNoNodes() {

		emptyView.setMessage(getString(R.string.complain_empty));
		emptyView.setIcon(R.drawable.placeholder_no_feedback);
		emptyView.setVisibility(View.VISIBLE);

	}

	private void showLoadingEmpty() {

		emptyView.showNetworkError();
		emptyView.setVisibility(View.VISIBLE);
	}
}
