/*
 * Lets a passenger rate a driver for an order with five star check boxes, pick reasons from a grid
 * and send the rating to the server. setOrderInfo starts the flow: it makes the view submittable,
 * shows the level-0 hint, fills six default reasons and fetches per-level remark lists, using a
 * cached config if the request fails. Checking a star sets level, redraws every star and runs
 * toggleReasons, which clears the selection and refreshes the grid, hint text and submit button.
 * The grid's click handler and the adapter share one selectedReasons list of position strings,
 * which submitComment maps back to reason texts for the request. showRated instead locks the view
 * into a read-only display of an earlier rating.
 */
package cn.obbetor.android.client.module.order.ui.comment;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import app.art.android.eplus.callback.functional.Consumer2;

import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.api.FeedbackApi;
import cn.obbetor.android.client.api.SystemApi;
import cn.obbetor.android.client.api.net.JsonRequest;
import cn.obbetor.android.client.config.AppConstants;
import cn.obbetor.android.client.config.model.ApiError;
import cn.obbetor.android.client.config.model.DriverRemarks;
import cn.obbetor.android.client.config2.AppConfigManager;
import cn.obbetor.android.client.d.events.StringEventFour;
import cn.obbetor.android.client.f.util.EdjLogger;
import cn.obbetor.android.client.adtrack.AnalyticsEvent;
import cn.obbetor.android.client.adtrack.EventUploader;
import cn.obbetor.android.client.adtrack.ViewAction;
import cn.obbetor.android.client.ui.animation.HeightAnimation;
import cn.obbetor.android.client.ui.view.BaseView;
import cn.obbetor.android.client.ui.widgets.GridViewForScrollView;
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

public class CommentView extends BaseView implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {


    /**
     * Level 5 is the only rating that can be submitted with no reason ticked, and it adds the
     * very-good text to the extra field.
     */
    private static final int MAX_LEVEL = 5;
    /**
     * Level 0 means no star chosen: the hint asks for a rating, the submit button is hidden and no
     * reasons are collected.
     */
    private static final int MIN_LEVEL = 0;
    private TextView topDocView;

    private GridViewForScrollView reasonGrid;

    private ReasonAdapter reasonAdapter;

    /**
     * Reason lists keyed by level as a decimal string, e.g. "3"; null until remarks arrive, and
     * any level missing from the map falls back to defaultReasons.
     */
    private HashMap<String, List<ApiError>> remarksByLevel;

    private List<ApiError> defaultReasons = new ArrayList<ApiError>();

    /**
     * Grid positions (not codes) of the ticked reasons as strings, e.g. "0" and "2"; the same list
     * object is handed to the adapter, so both see each change.
     */
    private List<String> selectedReasons = new ArrayList<String>();
    /**
     * Current star rating, 0 to 5, taken from the tag of the last star toggled.
     */
    private int level;
    /**
     * Last comment request, kept so that a new submit cancels it before starting another.
     */
    private JsonRequest pendingRequest;
    private Button submitButton;
    private CheckBox ratingStar1;
    private CheckBox ratingStar2;
    private CheckBox ratingStar3;
    private CheckBox ratingStar4;
    private CheckBox ratingStar5;
    private CheckBox[] ratingStars;
    private OnCommentListener commentListener;
    /**
     * Set by showRated; keeps the submit button hidden at any level.
     */
    private boolean alreadyCommented;

    /**
     * Guards submitComment: false while a request is out, or when no reason is ticked below level
     * 5; it also drives the button's alpha.
     */
    private boolean commentable = true;

    private String orderId;
    private String driverId;
    /**
     * Height in pixels the reason grid grows to when it slides open; static, so every instance
     * shares the value set in bindViews.
     */
    private static int reasonsSlideDistance;

    public static final int SCREEN_WIDTH_THRESHOLD = 901;

    /**
     * Callbacks to the host: onLevelSubmitted after the server accepts a rating, onStart when the
     * reason grid finishes sliding open.
     */
    public interface OnCommentListener {
        void onLevelSubmitted(int level);

        void onStart();

    }

    public CommentView(Context context) {
        this(context, null);
    }

    public CommentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout must be inflated before bindViews, which looks up its children.
        LayoutInflater.from(getContext()).inflate(R.layout.view_comment, this);

        bindViews();
    }

    private void submitComment() {

        if (!commentable) {

            ToastUtil.showMessage("请填选您对司机服务的意见");
            return;
        }
        // Cleared before sending, so a second tap is refused until the request fails; a successful
        // request leaves it off.
        setCommentable(false);
        // Three comma-joined lists of reason texts: the first two stay equal and go out as pos and
        // code, and the third is the extra field, which may also end with the very-good text.
        StringBuffer stringBuffer = new StringBuffer();
        StringBuffer stringBuffer2 = new StringBuffer();
        StringBuffer stringBuffer3 = new StringBuffer();

        if (level > MIN_LEVEL) {
            List<ApiError> remarks = null;
            if (remarksByLevel != null) {
                // Must look up the same list the grid shows, or positions would map to other
                // texts.
                remarks = remarksByLevel.get(String.valueOf(level));
            }
            if (remarks == null) {
                remarks = defaultReasons;
            }

            // Positions outside the list are skipped, e.g. a key "7" after the grid's list was
            // swapped for a six-item one.
            for (String key : selectedReasons) {
                if (ScreenUtil.parseInt(key) < 0 || ScreenUtil.parseInt(key) >= remarks.size()) {
                    continue;
                }
                if (stringBuffer.length() > 0) {
                    stringBuffer.append(",");
                    stringBuffer2.append(",");
                    stringBuffer3.append(",");
                }
                stringBuffer.append(remarks.get(ScreenUtil.parseInt(key)).detail);
                stringBuffer2.append(remarks.get(ScreenUtil.parseInt(key)).detail);
                stringBuffer3.append(remarks.get(ScreenUtil.parseInt(key)).detail);
            }
        }

        // Example: level 5 with the first and third default reasons ticked gives those two texts
        // joined by a comma in all three buffers, and the third then gets a comma plus the
        // very-good text; with nothing ticked it holds the very-good text alone.
        if (5 == level) {
            if (stringBuffer3.length() > 0) {
                stringBuffer3.append(",");
            }
            stringBuffer3.append(getContext().getString(R.string.very_good));

        }

        submitRequest(level, stringBuffer2.toString(), stringBuffer.toString(), stringBuffer3.toString());
    }

    private void initComment() {
        // Resets to an unrated, submittable state at once; the remark lists answer later and
        // refresh the grid themselves.
        setCommentable(true);
        refreshLevel(MIN_LEVEL);
        loadDefaultReasons();
        loadRemarks();
    }

    private void loadRemarks() {
        // The listener builds a fresh map and swaps it in whole, so a reply that throws while
        // parsing leaves the old map in place.
        SystemApi.requestDriverTag(driverId, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response == null) {
                    return;
                }
                try {
                    // Expected shape: an object under "driver.remarks" whose keys are levels and
                    // whose values are arrays of objects with code and detail.
                    JSONObject remarksObj = response.optJSONObject("driver.remarks");
                    if (remarksObj != null) {
                        HashMap<String, List<ApiError>> remarks = new HashMap<String, List<ApiError>>();
                        Iterator<String> keyIterator = remarksObj.keys();
                        while (keyIterator.hasNext()) {
                            List<ApiError> items = new ArrayList<ApiError>();

                            String key = keyIterator.next();
                            JSONArray childArr = remarksObj.optJSONArray(String.valueOf(key));
                            for (int i = 0; childArr != null && i < childArr.length(); i++) {
                                JSONObject object = childArr.optJSONObject(i);
                                if (object != null) {
                                    int code = object.optInt("code", 0);
                                    String detail = object.optString("detail", "");

                                    // Entries with an empty detail are dropped; code is 0 when
                                    // absent.
                                    if (!TextUtils.isEmpty(detail)) {
                                        ApiError apiError = new ApiError();
                                        apiError.code = code;
                                        apiError.detail = detail;
                                        items.add(apiError);
                                    }
                                }
                                // A level whose array yields no usable entry never gets a key, so
                                // that level shows defaultReasons.
                                if (items.size() > 0) {
                                    remarks.put(key, items);
                                }
                            }
                        }
                        remarksByLevel = remarks;
                        refreshReasons();
                    }
                } catch (Exception e) {
                    ScreenUtil.logException(e);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // fall back to the locally cached remarks config
                AppConfigManager.getInstance().getAsync(DriverRemarks.class, new Consumer2<DriverRemarks, AppConfigManager.ConfigResult>() {
                    @Override
                    public void accept(DriverRemarks driverdriverRemarks, AppConfigManager.ConfigResult result) {
                        // The cached config replaces the map only when one is returned; otherwise
                        // the current lists stay.
                        if (driverdriverRemarks != null) {
                            remarksByLevel = driverdriverRemarks.remarks;
                            refreshReasons();
                        }
                    }
                });
            }
        });
    }

    /**
     * Clears the list first, so each call to setOrderInfo with an order id leaves six entries.
     */
    private void loadDefaultReasons() {
        defaultReasons.clear();
        // Codes 1 to 6 follow list order; submitComment sends only the detail texts.
        defaultReasons.add(new ApiError(1, getResources().getString(R.string.unwear_uniforms)));
        defaultReasons.add(new ApiError(2, getResources().getString(R.string.not_clean)));
        defaultReasons.add(new ApiError(3, getResources().getString(R.string.not_show_price)));
        defaultReasons.add(new ApiError(4, getResources().getString(R.string.bad_attitude)));
        defaultReasons.add(new ApiError(5, getResources().getString(R.string.bad_driving)));
        defaultReasons.add(new ApiError(6, getResources().getString(R.string.more_fee)));
    }

    private void bindViews() {
        topDocView = (TextView) findViewById(R.id.tv_top_doc);

        reasonGrid = (GridViewForScrollView) findViewById(R.id.gv_reasons);
        reasonsSlideDistance = 300;
        submitButton = (Button) findViewById(R.id.btn_sumit_comment);
        submitButton.setOnClickListener(this);

        ratingStar1 = (CheckBox) findViewById(R.id.level1);

        ratingStar1.setOnCheckedChangeListener(this);
        ratingStar1.setChecked(false);

        ratingStar2 = (CheckBox) findViewById(R.id.level2);
        ratingStar2.setOnCheckedChangeListener(this);
        ratingStar2.setChecked(false);

        ratingStar3 = (CheckBox) findViewById(R.id.level3);
        ratingStar3.setOnCheckedChangeListener(this);
        ratingStar3.setChecked(false);

        ratingStar4 = (CheckBox) findViewById(R.id.level4);
        ratingStar4.setOnCheckedChangeListener(this);
        ratingStar4.setChecked(false);

        ratingStar5 = (CheckBox) findViewById(R.id.level5);
        ratingStar5.setOnCheckedChangeListener(this);
        ratingStar5.setChecked(false);
        // Array in star order, so ratingStars[i - 1] is star i in showRated.
        ratingStars = new CheckBox[]{ratingStar1, ratingStar2, ratingStar3, ratingStar4, ratingStar5};
    }

    private void toggleReasons() {

        EventUploader.logEvent(AnalyticsEvent.HistoryComment.getCode(), ViewAction.Click.getValue());


        // When the grid is already shown, a new star only clears the ticked reasons and redraws
        // for the new level, with no animation.
        if (reasonGrid.getVisibility() == View.VISIBLE) {
            selectedReasons.clear();
            refreshReasons();
            updateSubmitButton();
        } else {

            // Otherwise the grid grows from 0 to reasonsSlideDistance over 400 ms while fading in
            // from 300 ms to 400 ms, so it turns opaque just as it reaches full height.
            AnimationSet animSet = new AnimationSet(true);
            Animation animation = new HeightAnimation(reasonGrid, 0, reasonsSlideDistance);
            animation.setDuration(400);
            Animation alphaAnimation = null;

            alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
            alphaAnimation.setDuration(100);
            alphaAnimation.setStartOffset(300);

            animSet.addAnimation(animation);
            animSet.addAnimation(alphaAnimation);
            animSet.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    selectedReasons.clear();
                    refreshReasons();
                    updateSubmitButton();
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The selection was reset in onAnimationStart, so a tap made during the slide
                    // is kept.
                    if (commentListener != null) {
                        commentListener.onStart();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            reasonGrid.startAnimation(animSet);
        }
    }

    private void updateSubmitButton() {
        // Ticking any reason, or rating five stars, makes the comment submittable; e.g. level 3
        // with nothing ticked dims the button and submitComment then refuses.
        setCommentable(!selectedReasons.isEmpty() || level == MAX_LEVEL);
    }

    private void refreshReasons() {
        // Also runs after remark lists load, so it picks the list for the current level and keeps
        // the current selection.
        int level = this.level;
        List<ApiError> reasons = null;
        if (remarksByLevel != null) {
            reasons = remarksByLevel.get(String.valueOf(level));
        }
        if (reasons == null) {
            reasons = defaultReasons;
        }

        // The adapter and its click listener are created once; later calls only swap its list.
        if (reasonAdapter == null) {
            reasonAdapter = new ReasonAdapter(getContext(), reasons);
            reasonGrid.setAdapter(reasonAdapter);

            reasonGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The key is the grid position as text, toggled in and out of the shared list.
                    String key = String.valueOf(position);
                    if (selectedReasons.contains(key)) {
                        selectedReasons.remove(key);
                    } else {
                        selectedReasons.add(key);
                    }
                    reasonAdapter.setSelectedKeys(selectedReasons);
                    reasonAdapter.notifyDataSetChanged();

                    updateSubmitButton();
                }
            });
        } else {
            reasonAdapter.setReasons(reasons);
            reasonAdapter.setSelectedKeys(selectedReasons);
            reasonAdapter.notifyDataSetChanged();
        }

        // Redraws the hint text and submit button for the level.
        refreshLevel(level);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // listeners are detached while the stars are updated so setChecked does not re-enter here
        int checkLevel = ScreenUtil.parseInt((String) buttonView.getTag());
        level = checkLevel;

        ratingStar1.setButtonDrawable(R.drawable.eratingbar_bg_new);
        ratingStar1.setOnCheckedChangeListener(null);
        // Stars whose tag is at most the new level are checked, e.g. level 3 checks stars 1 to 3
        // and clears 4 and 5.
        ratingStar1.setChecked(ScreenUtil.parseInt((String) ratingStar1.getTag()) <= checkLevel);
        ratingStar1.setOnCheckedChangeListener(this);

        ratingStar2.setButtonDrawable(R.drawable.eratingbar_bg_new);
        ratingStar2.setOnCheckedChangeListener(null);
        ratingStar2.setChecked(ScreenUtil.parseInt((String) ratingStar2.getTag()) <= checkLevel);
        ratingStar2.setOnCheckedChangeListener(this);

        ratingStar3.setButtonDrawable(R.drawable.eratingbar_bg_new);
        ratingStar3.setOnCheckedChangeListener(null);
        ratingStar3.setChecked(ScreenUtil.parseInt((String) ratingStar3.getTag()) <= checkLevel);
        ratingStar3.setOnCheckedChangeListener(this);

        ratingStar4.setButtonDrawable(R.drawable.eratingbar_bg_new);
        ratingStar4.setOnCheckedChangeListener(null);
        ratingStar4.setChecked(ScreenUtil.parseInt((String) ratingStar4.getTag()) <= checkLevel);
        ratingStar4.setOnCheckedChangeListener(this);

        ratingStar5.setButtonDrawable(R.drawable.eratingbar_bg_new);
        ratingStar5.setOnCheckedChangeListener(null);
        ratingStar5.setChecked(ScreenUtil.parseInt((String) ratingStar5.getTag()) <= checkLevel);
        ratingStar5.setOnCheckedChangeListener(this);

        // Every star change also resets the reason selection through toggleReasons.
        toggleReasons();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_sumit_comment:
                submitComment();
                // The click is logged even when submitComment refuses to send.
                EventUploader.logEvent(AnalyticsEvent.SubmitComment.getCode(), ViewAction.Click.getValue());
                break;
            case R.id.edt_suggestion:
                EventUploader.logEvent(AnalyticsEvent.CommentEditText.getCode(), ViewAction.Click.getValue());
                break;
            case R.id.btnRight:
                EDJApp.startHomeActivity(this.getContext());
            default:
                break;
        }
    }

    private void notifyLevelChanged(int level) {
        if (commentListener != null) {
            commentListener.onLevelSubmitted(level);
        }
    }

    private void updateSubmitVisibility(int level) {
        // Hidden before any star is chosen and after showRated.
        if (level == 0 || alreadyCommented) {
            submitButton.setVisibility(GONE);
        } else {
            submitButton.setVisibility(VISIBLE);
        }
    }

    private void updateHintText(int level) {
        int hintRes;
        // level % 6 keeps the value in 0..5: 0 gives the prompt hint, 1 to 4 their own texts, and
        // 5 falls to default, the very-good text.
        switch (level % 6) {
            case 0:
                hintRes = R.string.hint_driver_comment;
                break;

            case 1:
                hintRes = R.string.very_unhappy;
                break;

            case 2:
                hintRes = R.string.unhappy;
                break;

            case 3:
                hintRes = R.string.commonly;
                break;

            case 4:
                hintRes = R.string.good;
                break;

            default:
                hintRes = R.string.very_good;
        }
        topDocView.setText(hintRes);
    }


    public void setListener(OnCommentListener listener) {
        this.commentListener = listener;
    }

    public void setOrderInfo(String orderId, String driverId) {
        this.orderId = orderId;
        this.driverId = driverId;
        // An empty order id skips initComment and only shows an error toast, leaving reasons and
        // hint as they were.
        if (!TextUtils.isEmpty(orderId)) {
            initComment();
        } else {
            Toast.makeText(getContext(), getContext().getString(R.string.error_extras), Toast.LENGTH_SHORT).show();
        }
    }

    public void showRated(float levelValue) {
        // Stars are disabled and a fractional value is floored, e.g. 3.5 checks stars 1 to 3.
        alreadyCommented = true;
        reasonGrid.setVisibility(View.GONE);
        submitButton.setVisibility(View.GONE);
        topDocView.setTextColor(ScreenUtil.getColor(R.color.c999));
        topDocView.setText("已评价");
        for (int i = 1; i <= ratingStars.length; i++) {
            ratingStars[i - 1].setEnabled(false);
            if (i <= levelValue) {
                ratingStars[i - 1].setChecked(true);
            } else {
                ratingStars[i - 1].setChecked(false);
            }
        }

    }

    private void refreshLevel(int level) {
        updateHintText(level);
        updateSubmitVisibility(level);
    }

    private void setCommentable(boolean commentable) {
        this.commentable = commentable;
        // Only dims the button to 0.3 alpha; it stays clickable, and submitComment checks the flag
        // itself.
        if (commentable) {


            ViewHelper.setAlpha(submitButton, 1);
        } else {

            ViewHelper.setAlpha(submitButton, 0.3f);
        }
    }

    private void submitRequest(final int level, String code, String pos, String pos_ext) {

        // A failed request enables the button again and restores the commentable flag.
        submitButton.setEnabled(false);
        // Cancelling here keeps at most one request outstanding per view.
        if (pendingRequest != null) {
            pendingRequest.cancel();
        }
        pendingRequest =
                FeedbackApi.submitOrderComment(orderId, driverId, level, 0, code, pos, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject object) {
                        // On success the button stays disabled and commentable stays false, so
                        // this view cannot send the rating again; the host hears through
                        // onLevelSubmitted and the bus gets the order id.
                        ToastUtil.showMessage(getContext().getString(R.string.comment_success));
                        notifyLevelChanged(level);
                        AppConstants.GLOBAL_EVENT_BUS.post(new StringEventFour(orderId));
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        setCommentable(true);
                        submitButton.setEnabled(true);
                        ToastUtil.showMessage(error.getLocalizedMessage());
                    }
                }, pos_ext);

        // The analytics record is logged as soon as the request is sent, before any response;
        // level goes as a string.
        HashMap<String, Object> event = new HashMap<String, Object>();
        event.put("order", orderId);
        event.put("level", level + "");
        EdjLogger.logEventWithParams("historyorder.comment", event);
    }
}
