/*
 * Runs the order rating dialog: five CheckBox stars, a hint text, a grid of reason tags for the
 * chosen level, a free-text field and a submit button, inflated once into the parent's content
 * stub. show stores the order and rating, sets the stars and grid for editable or read-only mode,
 * then loads per-level tags from the server, falling back to locally configured tags on failure.
 * Checking a star sets the rating, redraws the stars and opens or refreshes the tag grid; tapping
 * tags toggles their positions in selectedReasons. Submit turns those positions into codes and
 * details for the current level, sends them, and on success tells each StarListener and dismisses.
 */
package cn.obbetor.android.client.module.order.ui.comment;

import androidx.annotation.NonNull;

import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.adtrack.AnalyticsEvent;
import cn.obbetor.android.client.adtrack.EventUploader;
import cn.obbetor.android.client.adtrack.ViewAction;
import cn.obbetor.android.client.api.FeedbackApi;
import cn.obbetor.android.client.api.SystemApi;
import cn.obbetor.android.client.api.net.JsonRequest;
import cn.obbetor.android.client.config.AppConstants;
import cn.obbetor.android.client.config2.AppConfigManager;
import cn.obbetor.android.client.config.model.ApiError;
import cn.obbetor.android.client.config.model.DriverRemarks;
import cn.obbetor.android.client.d.events.StringEventFour;
import cn.obbetor.android.client.module.order.ui.driver.OrderFlowDialog;
import cn.obbetor.android.client.ui.animation.HeightAnimation;
import cn.obbetor.android.client.util.ScreenUtil;

import com.nineoldandroids.view.ViewHelper;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderCommentDialog extends OrderFlowDialog implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {

	/**
	 * Index 0 is the unrated hint and indexes 1–5 describe each star level.
	 */
	public static int[] RATING_TEXT_IDS = { R.string.hint_driver_comment, R.string.very_unhappy,
			R.string.unhappy, R.string.commonly, R.string.good, R.string.very_good };
	private static final int MIN_RATING = 0;
	private static final int MAX_STARS = 5;
	/**
	 * Static, so the 300 set in bindViews is shared by every instance; it is the value handed to
	 * HeightAnimation when the grid opens.
	 */
	private static int animDuration = 0;

	private String orderNo;
	private String orderId;

	private GridView reasonGrid;
	private ReasonAdapter reasonAdapter;
	private StringReasonAdapter tagAdapter;

	/**
	 * Plain reason strings passed to show, used only in read-only mode.
	 */
	private List<String> reasons;

	/**
	 * Positions in the current level's tag list, kept as strings in tap order; a position only has
	 * meaning together with the rating it was chosen under.
	 */
	private List<String> selectedReasons = new ArrayList<>();

	private Button submitButton;
	private EditText customReasonInput;
	private List<StarListener> listeners;
	private boolean readOnly = false;
	private int rating;
	private TextView sketchText;

	private CheckBox[] stars;
	private CheckBox star1;
	private CheckBox star2;
	private CheckBox star3;
	private CheckBox star4;
	private CheckBox star5;
	/**
	 * Tag lists keyed by star level written as a decimal string, such as "3"; loadRemarks replaces
	 * the whole map.
	 */
	private HashMap<String, List<ApiError>> remarksByLevel = new HashMap<String, List<ApiError>>();
	private JsonRequest commentRequest;

	private boolean defaultEnabled = true;

	private boolean viewInflated = false;
	private View rootView;


	public OrderCommentDialog(@NonNull Context context) {
		super(context);

		setTitle("您的评价会让司机做的更好");
		setLabel("匿名");
		setSureText("匿名提交");
		setButtonVisibility(View.GONE);

		ensureViewInflated();
	}

	/**
	 * Reached only after a successful submit: every non-null listener gets the rating, then the
	 * dialog closes.
	 */
	private void notifyRatingChanged(int rating) {
		if (listeners != null) {
			for (StarListener l : listeners) {
				if (l != null) {
					l.onRated(rating);
				}
			}
		}

		dismissDialog();
	}

	private void updateSketch(int rating) {
		sketchText.setText(getRatingText(rating));
		// Rating 0 shows the hint in grey; any chosen level shows its description in the darker
		// color.
		if (rating == 0) {
			sketchText.setTextColor(ScreenUtil.getColor(R.color.text_color_999));
		}
		else {
			sketchText.setTextColor(ScreenUtil.getColor(R.color.color_19191A));
		}
	}

	private void setSubmitVisibility(int visibility) {
		if (submitButton != null && submitButton.getVisibility() != visibility) {
			submitButton.setVisibility(visibility);
		}
	}

	/**
	 * 确认评分
	 */
	private void submitComment() {

		// Each selected position is parsed and looked up in the tag list for the current rating,
		// and positions outside that list are skipped. Details and codes are joined with commas in
		// selection order, so picking "2" then "0" from tags with codes 11, 12, 13 gives codes
		// "13,11".
		StringBuffer strReasons = new StringBuffer();
		StringBuffer strIndices = new StringBuffer();
		StringBuffer customReasonBuffer = new StringBuffer(customReasonInput.getText().toString());

		int rating = this.rating;

		if (rating > 0) {
			List<ApiError> curReasons = null;
			if (remarksByLevel == null) {
				remarksByLevel = new HashMap<String, List<ApiError>>();
			}
			curReasons = remarksByLevel.get(rating + "");
			int index;
			for (String item : selectedReasons) {
				index = ScreenUtil.parseInt(item);
				if (index >= 0 && curReasons != null && index < curReasons.size()) {
					if (strReasons.length() > 0) {
						strReasons.append(",");
						strIndices.append(",");
					}
					strReasons.append(curReasons.get(index).detail);
					strIndices.append(curReasons.get(index).code);
				}
			}
		}

		// At five stars an empty text field is filled with the "very good" string, so a five-star
		// rating with no tags passes the check below.
		if (MAX_STARS == rating && customReasonBuffer.length() == 0) {
			customReasonBuffer.append(getContext().getString(R.string.very_good));
		}

		// Rejected when no star is chosen, or when nothing is selected and the text is empty; the
		// button is re-enabled so the user can try again.
		if ((selectedReasons.size() == 0 && TextUtils.isEmpty(customReasonBuffer.toString()))
				|| rating == 0) {
			ToastUtil.showMessage(R.string.please_comment);

			setSubmitEnabled(true);
			return;
		}

		// The joined codes go in the ratings argument and the joined details in msg.
		submitRating(rating, strIndices.toString(), strReasons.toString(),
				customReasonBuffer.toString());
	}

	/**
	 * Guarded by viewInflated because a ViewStub can be inflated only once, so bindViews also runs
	 * once per dialog.
	 */
	private void ensureViewInflated() {
		if (this.viewInflated) {
			return;
		}

		if (this.contentStub != null) {
			this.contentStub.setLayoutResource(R.layout.star_content_view);
			this.rootView = this.contentStub.inflate();

			this.viewInflated = true;
		}

		if (this.rootView != null) {
			bindViews(rootView);
		}
	}

	private void loadRemarks() {
		if (remarksByLevel != null) {
			// The response holds an object under "driver.remarks" whose keys are levels and whose
			// values are arrays of code and detail pairs.
			SystemApi.requestDriverTag(orderNo, new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					if (response == null) {
						return;
					}
					try {
						JSONObject remarksJson = response.optJSONObject("driver.remarks");
						if (remarksJson == null) {
							return;
						}
						HashMap<String, List<ApiError>> remarksByLevelLatest = new HashMap<String, List<ApiError>>();
						List<ApiError> remarks;
						ApiError remark;
						Iterator<String> iterator = remarksJson.keys();
						while (iterator.hasNext()) {
							remarks = new ArrayList<ApiError>();

							String key = iterator.next();

							JSONArray remarksArray = remarksJson.optJSONArray(String.valueOf(key));
							if (remarksArray == null) {
								continue;
							}
							for (int i = 0; i < remarksArray.length(); i++) {
								JSONObject remarkJson = remarksArray.optJSONObject(i);
								if (remarkJson == null) {
									continue;
								}
								int code = remarkJson.optInt("code", 0);
								String detail = remarkJson.optString("detail", "");

								// Entries without a detail are dropped, a missing code becomes 0,
								// and a level left with no entries is not stored.
								if (TextUtils.isEmpty(detail)) {
									continue;
								}
								remark = new ApiError();
								remark.code = code;
								remark.detail = detail;
								remarks.add(remark);
							}

							if (remarks.size() > 0) {
								remarksByLevelLatest.put(key, remarks);
							}
						}
						// The old map is replaced only after the whole response has parsed; an
						// exception leaves it unchanged and is logged.
						remarksByLevel = remarksByLevelLatest;
						refreshReasonGrid();
					}
					catch (Exception e) {
						ScreenUtil.logException(e);
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					// 请求失败时使用本地配置中的评价标签
					AppConfigManager.getInstance().getAsync(DriverRemarks.class, (DriverRemarks model, AppConfigManager.ConfigResult result) -> {
						if (model != null) {
							remarksByLevel = model.remarks;
							refreshReasonGrid();
						}
					});
				}
			});
		}
	}

	private void bindSubmitClick() {
		submitButton.setOnClickListener(this);
	}

	private void bindStarViews() {
		star1 = (CheckBox) findViewById(R.id.level1);
		star1.setOnCheckedChangeListener(this);
		star1.setChecked(false);

		star2 = (CheckBox) findViewById(R.id.level2);
		star2.setOnCheckedChangeListener(this);
		star2.setChecked(false);

		star3 = (CheckBox) findViewById(R.id.level3);
		star3.setOnCheckedChangeListener(this);
		star3.setChecked(false);

		star4 = (CheckBox) findViewById(R.id.level4);
		star4.setOnCheckedChangeListener(this);
		star4.setChecked(false);

		star5 = (CheckBox) findViewById(R.id.level5);
		star5.setOnCheckedChangeListener(this);
		star5.setChecked(false);

		// Kept in level order; setRating maps star i to index i - 1.
		stars = new CheckBox[] { star1, star2, star3, star4, star5 };
	}

	private void showReasons() {
		setSubmitVisibility(View.VISIBLE);

		EventUploader.logEvent(AnalyticsEvent.HistoryComment.getCode(), ViewAction.Click.getValue());
		// Grid already open means only the level changed: the old selection is dropped, the grid
		// reloads with the new level's tags, and submit stays enabled only at five stars, which
		// needs no tag.
		if (reasonGrid.getVisibility() == View.VISIBLE) {
			selectedReasons.clear();
			refreshReasonGrid();
			setSubmitEnabled(!selectedReasons.isEmpty() || rating == MAX_STARS);
			return;
		}

		// The grid grows over 400 ms while the fade runs from 300 to 400 ms, so the tags appear as
		// the growth ends.
		AnimationSet animatSet = new AnimationSet(true);
		Animation height = new HeightAnimation(reasonGrid, 0, animDuration);
		height.setDuration(400);

		AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
		alphaAnimation.setDuration(100);
		alphaAnimation.setStartOffset(300);

		animatSet.addAnimation(height);
		animatSet.addAnimation(alphaAnimation);
		animatSet.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				refreshReasonGrid();
				setSubmitEnabled(!selectedReasons.isEmpty() || rating == MAX_STARS);

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The selection is cleared again when the animation ends, then each listener's
				// onStart is called.
				selectedReasons.clear();
				if (listeners != null) {
					for (StarListener l : listeners) {
						if (l != null) {
							l.onStart();
						}
					}
				}
			}
		});

		reasonGrid.startAnimation(animatSet);
	}

	private void refreshReasonGrid() {
		final int rating = this.rating;
		List<ApiError> curReasons = null;

		// Read-only mode lists the plain reasons from show at full height and installs no click
		// listener.
		if (readOnly) {
			if (tagAdapter == null) {
				tagAdapter = new StringReasonAdapter(getContext(), reasons);
				reasonGrid.setAdapter(tagAdapter);
			}
			else {
				tagAdapter.setReasons(reasons);
				tagAdapter.notifyDataSetChanged();
			}

			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) reasonGrid.getLayoutParams();
			params.height = LinearLayout.LayoutParams.MATCH_PARENT;
			reasonGrid.setLayoutParams(params);
		}
		else {
			// Editable mode shows the tags for the current rating; the adapter and click listener
			// are created on first use and afterwards only given new data.
			if (remarksByLevel != null) {
				curReasons = remarksByLevel.get(rating + "");
			}

			if (reasonAdapter == null) {
				reasonAdapter = new ReasonAdapter(getContext(), curReasons);
				reasonGrid.setAdapter(reasonAdapter);
				reasonGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

						if (selectedReasons.contains(String.valueOf(position))) {
							// remove receives a String here, so it drops the matching entry rather
							// than an index.
							selectedReasons.remove(String.valueOf(position));
						}
						else {
							selectedReasons.add(String.valueOf(position));
						}

						reasonAdapter.setSelectedKeys(selectedReasons);
						reasonAdapter.notifyDataSetChanged();
						// Reads the field, not the captured local, so the check uses the rating at
						// tap time.
						setSubmitEnabled(!selectedReasons.isEmpty() || OrderCommentDialog.this.rating == MAX_STARS);
					}
				});
				setGridHeight(reasonGrid, 2);
			}
			else {
				reasonAdapter.setReasons(curReasons);
				reasonAdapter.setSelectedKeys(selectedReasons);
				reasonAdapter.notifyDataSetChanged();
				setGridHeight(reasonGrid, 2);
			}
		}
		updateSketch(rating);
	}

	/**
	 * onReset calls this, so a listener added with addListener stops receiving calls after a reset
	 * until it is added again.
	 */
	public void bindListeners() {
		if (listeners != null) {
			listeners.clear();
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		if (readOnly) {
			return;
		}

		// isChecked is ignored: the changed star's tag becomes the rating, so tapping an already
		// checked star keeps it and all lower stars checked instead of clearing it.
		int rating = ScreenUtil.parseInt((String) button.getTag());
		this.rating = rating;

		// Each star's listener is detached around setChecked so the redraw does not re-enter this
		// method; a star is checked when its tag is no greater than the new rating.
		star1.setButtonDrawable(R.drawable.eratingbar_bg_new);
		star1.setOnCheckedChangeListener(null);
		star1.setChecked(ScreenUtil.parseInt((String) star1.getTag()) <= rating);
		star1.setOnCheckedChangeListener(this);

		star2.setButtonDrawable(R.drawable.eratingbar_bg_new);
		star2.setOnCheckedChangeListener(null);
		star2.setChecked(ScreenUtil.parseInt((String) star2.getTag()) <= rating);
		star2.setOnCheckedChangeListener(this);

		star3.setButtonDrawable(R.drawable.eratingbar_bg_new);
		star3.setOnCheckedChangeListener(null);
		star3.setChecked(ScreenUtil.parseInt((String) star3.getTag()) <= rating);
		star3.setOnCheckedChangeListener(this);

		star4.setButtonDrawable(R.drawable.eratingbar_bg_new);
		star4.setOnCheckedChangeListener(null);
		star4.setChecked(ScreenUtil.parseInt((String) star4.getTag()) <= rating);
		star4.setOnCheckedChangeListener(this);

		star5.setButtonDrawable(R.drawable.eratingbar_bg_new);
		star5.setOnCheckedChangeListener(null);
		star5.setChecked(ScreenUtil.parseInt((String) star5.getTag()) <= rating);
		star5.setOnCheckedChangeListener(this);

		showReasons();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.id_btn_submit_comment) {
			this.submitComment();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	private void setSubmitEnabled(boolean enabled) {
		if (enabled) {
			ViewHelper.setAlpha(submitButton, 1f);
		}
		else {
			// A disabled submit button is dimmed to 30% alpha.
			ViewHelper.setAlpha(submitButton, 0.3f);
		}
		submitButton.setEnabled(enabled);
	}

	public interface StarListener {
		public void onRated(int rating);

		public void onStart();
	}

	public void bindViews(View rootView) {
		animDuration = 300;
		sketchText = (TextView) rootView.findViewById(R.id.id_tv_comment_sketch);
		// The grid is looked up on the dialog and the other views on the inflated content; the
		// dialog starts with the hint and no submit button.
		reasonGrid = (GridView) this.findViewById(R.id.id_gfv_comment_reason);
		submitButton = (Button) rootView.findViewById(R.id.id_btn_submit_comment);
		customReasonInput = (EditText) rootView.findViewById(R.id.id_et_custom_reason);

		bindSubmitClick();
		bindStarViews();
		updateSketch(0);
		setSubmitVisibility(View.GONE);
	}

	@Override
	public void onReset() {
		super.onReset();
		bindListeners();
	}

	/**
	 * Returns this so callers can chain show(). readOnly is stored before setRating, which uses it
	 * to enable or disable the stars.
	 */
	public OrderFlowDialog show(final String orderId, final String orderNo, int rating, boolean readOnly, List<String> reasons) {
		this.orderId = orderId;
		this.orderNo = orderNo;
		this.reasons = reasons;
		this.readOnly = readOnly;
		this.rating = rating;
		this.selectedReasons.clear();
		updateSketch(rating);
		this.setRating(rating);

		// Read-only hides submit. Otherwise submit appears only when a rating is preset, and
		// starts enabled only at five stars, since lower levels need a tag or text first.
		if (readOnly) {
			setSubmitVisibility(View.GONE);
			refreshReasonGrid();
		}
		else {
			if (!TextUtils.isEmpty(this.orderId)) {
				if (rating == 0) {
					setSubmitVisibility(View.GONE);
				}
				else {
					setSubmitVisibility(View.VISIBLE);
				}
				setSubmitEnabled(MAX_STARS == rating);

				refreshReasonGrid();
			}
			else {
				// Without an order id only an error toast is shown and the grid is not refreshed;
				// tags are still requested below.
				Toast.makeText(this.getContext(), this.getContext().getString(R.string.error_extras), Toast.LENGTH_SHORT).show();
			}
		}

		loadRemarks();
		return this;
	}

	public static int getRatingText(int rating) {
		// For example, 3 gives index 3, and 6 wraps to index 0, the hint.
		return RATING_TEXT_IDS[rating % RATING_TEXT_IDS.length];
	}

	/**
	 * Listeners are detached while the stars are set, so presetting them never triggers
	 * showReasons. Star i is checked when i <= rating, so 3.5 checks stars 1–3.
	 */
	public void setRating(final float rating) {
		for (int i = 1; i <= stars.length; i++) {
			stars[i - 1].setEnabled(!readOnly);
			stars[i - 1].setOnCheckedChangeListener(null);
			if (i <= rating) {
				stars[i - 1].setChecked(true);
			}
			else {
				stars[i - 1].setChecked(false);
			}
			stars[i - 1].setOnCheckedChangeListener(this);
		}
	}

	public static void setGridHeight(GridView gridView, int lineNum) {
		ListAdapter adapter = gridView.getAdapter();
		if (adapter == null) {
			return;
		}

		int count = adapter.getCount();
		int height = 0;

		if (count > lineNum * 3) {// 条目超过 lineNum * 3 时限制高度，多出部分可拖动
			// Measures the items at positions 0, lineNum and 2 * lineNum with unspecified measure
			// specs, adding each height plus the vertical spacing; with lineNum 2 these are
			// positions 0, 2 and 4.
			for (int i = 0; i < count && i < lineNum * 3; i += lineNum) {
				View listItem = adapter.getView(i, null, gridView);
				listItem.measure(0, 0);
				height += listItem.getMeasuredHeight() + gridView.getVerticalSpacing();
			}
			// With exactly lineNum*3+1 items the last position is measured instead.
			int pos = Math.min(lineNum * 3 + 1, count - 1);
			View listItem = adapter.getView(pos, null, gridView);
			listItem.measure(0, 0);
			height += listItem.getMeasuredHeight() / 2 + gridView.getPaddingBottom();

			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) gridView.getLayoutParams();
			params.height = height;
			gridView.setLayoutParams(params);

		}
		else {
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) gridView.getLayoutParams();
			params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
			gridView.setLayoutParams(params);
		}

	}

	/**
	 * The list is created on first use; adding the same listener twice makes it be called twice.
	 */
	public void addListener(StarListener listener) {
		if (listeners == null) {
			listeners = new ArrayList<StarListener>();
		}
		listeners.add(listener);
	}

	private void submitRating(final int rating, String ratings, String msg, String textDriverRemark) {
		// Submit stays disabled while the request runs and is re-enabled only on error; a new
		// submission cancels any earlier pending request.
		setSubmitEnabled(false);

		if (commentRequest != null) {
			commentRequest.cancel();
		}

		commentRequest = FeedbackApi.submitOrderComment(orderId, orderNo, rating, 0, ratings, msg, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				ToastUtil.showMessage(getContext().getString(R.string.comment_success));
				notifyRatingChanged(rating);

				// After the listeners are notified and the dialog is dismissed, the order id is
				// posted on the global event bus.
				AppConstants.GLOBAL_EVENT_BUS.post(new StringEventFour(orderId));
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				setSubmitEnabled(true);
				ToastUtil.showMessage(error.getLocalizedMessage());
			}
		}, textDriverRemark);

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("order", orderId);
		params.put("level", rating + "");

	}
}
