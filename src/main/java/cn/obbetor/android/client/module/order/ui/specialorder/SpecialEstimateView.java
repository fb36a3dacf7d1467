/*
 * Shows a horizontal row of price estimates for a special-price driving order and keeps it in step
 * with the order screen through the global event bus. requestEstimate records its arguments for
 * later retries, puts the view in its loading state, starts a Baidu driving-route search when an
 * end point exists, and sends the estimate call. The response callback parses one cost, fills the
 * adapter and posts status events, while the error callback shows the retry panel. A sequence
 * counter drops any callback that is not from the newest request or that arrives after release.
 * Several static fields share estimate state with other screens.
 */
package cn.obbetor.android.client.module.order.ui.specialorder;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.obbetor.android.base.eventbus.Event;
import cn.obbetor.android.base.eventbus.ThreadType;
import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.api.OrderCostApi;
import cn.obbetor.android.client.api.net.ApiRequest;
import cn.obbetor.android.client.location.event.RouteLineEvent;
import cn.obbetor.android.client.location.model.LocationInfo;
import cn.obbetor.android.client.order.booking.OrderBookingInfo;
import cn.obbetor.android.client.order.booking.OrderType;
import cn.obbetor.android.client.order.submit.SubmitOrderManager;
import cn.obbetor.android.client.route.RouteType;
import cn.obbetor.android.client.logging.EdjLogger;
import cn.obbetor.android.client.config.AppConstants;
import cn.obbetor.android.client.config.UrlConfig;
import cn.obbetor.android.client.config2.AppConfigManager;
import cn.obbetor.android.client.config2.AccountManager;
import cn.obbetor.android.client.config.model.RoutePlanConfig;
import cn.obbetor.android.client.d.events.BooleanEventFour;
import cn.obbetor.android.client.d.events.BooleanEventOne;
import cn.obbetor.android.client.d.events.DaijiaEndTxtEvent;
import cn.obbetor.android.client.d.events.IntegerEventFive;
import cn.obbetor.android.client.d.events.LoginStateEvent;
import cn.obbetor.android.client.d.events.ObjectEventOne;
import cn.obbetor.android.client.d.events.ParamsEvent;
import cn.obbetor.android.client.d.events.StringEventSeven;
import cn.obbetor.android.client.d.events.TextInputEvent;
import cn.obbetor.android.client.d.events.TitleEvent;
import cn.obbetor.android.client.model.beans.DaijiaEndTxtInfo;
import cn.obbetor.android.client.model.beans.EstimateCost;
import cn.obbetor.android.client.model.beans.EstimateModel;
import cn.obbetor.android.client.model.net.CouponResponse;
import cn.obbetor.android.client.module.order.data.SubmitOrderConfig;
import cn.obbetor.android.client.module.order.ui.specialorder.route.DrivingRouteListener;
import cn.obbetor.android.client.module.order.ui.submit.JsonParser2;
import cn.obbetor.android.client.module.order.ui.submit.SubmitNeedEndAddressView;
import cn.obbetor.android.client.module.order.ui.submit.SubmitPresenter;
import cn.obbetor.android.client.module.share.PriceDetailWebViewActivity;
import cn.obbetor.android.client.ui.widgets.HorizontalListView;
import cn.obbetor.android.client.util.ScreenUtil;

import app.art.android.eplus.ui.util.DensityUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 特惠代驾报价视图
 */

@ViewMapping(R.layout.view_special_order_estimate)
public class SpecialEstimateView extends FrameLayout implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Created by initAdapter and cleared by reset; showCosts hands data over only while it is
     * non-null.
     */
    public SpecialOrderAdapter adapter = null;

    /**
     * The ViewMapping fields are used right after the constructor calls ViewMapUtil.map(this),
     * which maps them from the layout named on the class.
     */
    @ViewMapping(R.id.lv_estimate)
    private HorizontalListView         listView;
    @ViewMapping(R.id.tv_loading)
    private ImageView                  loadingView;
    @ViewMapping(R.id.tv_estimate_none)
    private TextView                   emptyView;
    @ViewMapping(R.id.retry_rl)
    private RelativeLayout             retryLayout;

    /**
     * Frame animation taken from loadingView's background; started when a request goes out and
     * stopped by either callback or by release.
     */
    private AnimationDrawable  loadingAnimation;
    private EstimateListener   listener;
    /**
     * Height in dp that the list is reset to at each request and that animateHeight starts from.
     */
    private static final int   DEFAULT_HEIGHT = 50;
    public static        String sOrderJson    ;
    public static boolean sAutoRefresh = true;

    public static EstimateCost sEstimate;
    public static boolean      sPending     ;
    public static String       sStatusText  =  "";
    public static String       sSourceText  =  "";
    public static String       sChannelText =  "";
    public static String       sPriceText   =  "";
    /**
     * Set when onOrderFailed re-requests an estimate for a failed order.
     */
    public static boolean      sRetryingOrder;

    /**
     * Modes for scrollToMode: start of the list, end of the list, or about a third of an item in.
     */
    public static int MODE_START    = 0;
    public static int MODE_END      = 1;
    public static int MODE_MIDDLE   = 2;

    public static HashMap<String, String> sOrderParams;
    public static boolean sExpanded;
    public static int sSelectIndex;

    /**
     * Set by setMultiOrder; while true, isOneKeyOrMultiSource returns false.
     */
    private boolean          multiOrder      = false;
    /**
     * Passed with each estimate request; set through setUseRemotePrice.
     */
    private boolean          useRemotePrice  = false;
    private Context          context;
    private List<EstimateCost>    displayCosts    = null;
    private ApiRequest       primaryRequest;
    /**
     * Bumped by every sendEstimateRequest and by release; a callback whose captured number no
     * longer matches is ignored, so only the latest request can update the view.
     */
    private int              requestSeq;
    private Handler          handler         = new Handler();
    /**
     * Seconds, from RoutePlanConfig.maxPlanTime in milliseconds; stays 2 when the config is
     * missing or gives under one second.
     */
    private long             pollIntervalSeconds = 2;

    private ApiRequest       secondaryRequest;
    /**
     * Arguments of the last requestEstimate call, replayed by the retry panel and by onRetryEvent.
     */
    private LocationInfo     lastStart;
    private LocationInfo     lastEnd;
    private long             lastTime;
    private String           lastUserId;
    private SubmitOrderConfig.SubmitOrderConfigItem lastConfig;
    private int              lastType;

    private RoutePlanSearch                             routeSearch;
    private DrivingRouteListener                        routeListener;
    private DrivingRouteLine                            routeLine;
    /**
     * Route policy used by searchRoute; the constructor may replace it from RoutePlanConfig.
     */
    private DrivingRoutePlanOption.DrivingPolicy        drivingPolicy   = DrivingRoutePlanOption.DrivingPolicy.ECAR_DIS_FIRST;
    private SubmitOrderConfig.SubmitOrderConfigItem     configItem;
    /**
     * Set to 0 on a successful estimate response; sRequestSuccess turns false on an error and true
     * on success.
     */
    public static int sRequestStatus = 1;
    public static boolean sRequestSuccess = true;
    /**
     * Offsets past either end of the list that scrollToMode passes for MODE_START and MODE_END.
     */
    private int minOffset = -10000;
    private int maxOffset = 10000;
    /**
     * Every cost from the latest response, searched by getSpecialCost and getMatchedCost;
     * displayCosts is the list the adapter shows and onItemClick indexes into.
     */
    private List<EstimateCost> costs;
    public EstimateCost selectedCost = null;
    
    /**
     * Set by sendEstimateRequest so that the first height update after a request animates;
     * updateLayoutHeight clears it after any resize.
     */
    private boolean animateNextResize = false;
    
    public SpecialEstimateView(@NonNull Context context) {
        this(context, null);
    }

    public SpecialEstimateView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Inflates the layout and binds the ViewMapping fields; every later step in the
        // constructor uses those views.
        addView(ViewMapUtil.map(this));
        RoutePlanConfig routePlanConfig = (RoutePlanConfig) AppConfigManager.getInstance().getCached
                (RoutePlanConfig.class);
        if (routePlanConfig != null) {
            // Integer division: a maxPlanTime of 3500 ms gives 3 s, while 800 ms gives 0 and
            // leaves the default of 2.
            if (routePlanConfig.maxPlanTime / 1000 > 0) {
                pollIntervalSeconds = routePlanConfig.maxPlanTime / 1000;
            }
            drivingPolicy = toDrivingPolicy(routePlanConfig.defaultPlanType);
        }
        listView.setDividerWidth(DensityUtils.dpToPx(context, 12));
        listView.setOnItemClickListener(this);
        retryLayout.setOnClickListener(this);
        // Registration lets the @Event methods receive posts; release undoes it.
        AppConstants.GLOBAL_EVENT_BUS.register(this);
        loadingAnimation = (AnimationDrawable) loadingView.getBackground();
        routeSearch = RoutePlanSearch.newInstance();
        // The listener is kept in routeListener so that searchRoute can attach it to a new planner
        // after release destroyed the old one.
        routeSearch.setOnGetRoutePlanResultListener(routeListener = new DrivingRouteListener() {
            @Override
            public void onGetDrivingRouteResult(DrivingRouteResult drivingRouteResult) {
                // Results arriving while the special service is off are dropped.
                if (!SubmitNeedEndAddressView.specialServiceOn) {
                    return;
                }
                if (drivingRouteResult.error == SearchResult.ERRORNO.NO_ERROR) {
                    // Only the first route line of an error-free result is posted, as a
                    // RouteLineEvent.
                    routeLine = drivingRouteResult.getRouteLines().get(0);
                    if (routeLine != null) {
                        AppConstants.GLOBAL_EVENT_BUS.post(new RouteLineEvent(routeLine));
                    }
                }
            }
        });
    }

    /**
     * True when the current config's actionUrl parses to the CallMore page id; false when there is
     * no config or no actionUrl.
     */
    private boolean isCallMore() {
        if (configItem != null && !TextUtils.isEmpty(configItem.actionUrl) && RouteType.parsePageId(configItem
                .actionUrl) == RouteType.CallMore.getCode()) {
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // Taps in quick succession are throttled through ScreenUtil.isFastClick.
        if (ScreenUtil.isFastClick()) {
            return;
        }
        if (v.getId() == R.id.retry_rl) {
            // Replays the last recorded request with the same arguments.
            requestEstimate(lastConfig, lastStart, lastEnd, lastTime, lastUserId, lastType);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps outside the shown list or on null entries are ignored.
        if (displayCosts == null || position >= displayCosts.size() || displayCosts.get(position) == null) {
            return;
        }

        if (ScreenUtil.isFastClick()) {
            return;
        }

        // A cost without its raw JSON cannot build the detail page, so the tap does nothing.
        if (TextUtils.isEmpty(displayCosts.get(position).originalJsonString)) {
            return;
        }

        final String originalJsonString = displayCosts.get(position).originalJsonString;
        EdjLogger.debug("jdoe", "json:" + originalJsonString);
        // The raw JSON is parsed by JsonParser2, then its string form is URL-encoded as UTF-8 and
        // sent as the feeData query parameter; if parsing gives null, feeData is left empty.
        Object object = JsonParser2.parse(originalJsonString);
        String json = "";
        if (object != null) {
            try {
                json = URLEncoder.encode(object.toString(), "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        EdjLogger.debug("jdoe", "json1:" + json);
        // Opens the price-detail page on the app's top activity, passing the tapped cost's source
        // and channel along with the encoded data.
        PriceDetailWebViewActivity.startPriceDetailWithChannel(EDJApp.getInstance().getTopActivity(), context.getString(R.string.estimate_cost_detail), "", UrlConfig.getOrderFeeDetailUrl() + "?feeData=" + json, displayCosts.get(position).source, displayCosts.get(position).channel, json, 1);
    }

    /**
     * Animates the list height over 300 ms from DEFAULT_HEIGHT up to the target, both in dp: a
     * target of 120 runs 50 to 120, a target of 30 runs 50 to 50, and a negative target does
     * nothing.
     */
    private void animateHeight(int targetHeight) {
        if (targetHeight < 0) return;

        int animMinHeight = DEFAULT_HEIGHT;
        int animMaxHeight = (targetHeight > DEFAULT_HEIGHT) ? targetHeight : DEFAULT_HEIGHT;

        ValueAnimator valueAnimator = ValueAnimator.ofInt(animMinHeight, animMaxHeight);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();

                // Each frame replaces the layout params: width is screen width less 16 dp, height
                // the current animated dp value converted to pixels.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ScreenUtil.getScreenWidth(context) - DensityUtils.dpToPx(context, 16),
                        DensityUtils.dpToPx(context, value));
                listView.setLayoutParams(params);
            }
        });

        valueAnimator.setDuration(300);
        valueAnimator.start();
    }

    /**
     * True only outside multi-order mode when the config is a one-key or multi booking with source
     * "0"; such orders switch to the remote booking type on long-distance trips in
     * sendEstimateRequest.
     */
    private boolean isOneKeyOrMultiSource() {
        if (configItem != null) {
            String bookingType = configItem.bookingType;
            String source = configItem.source;
            if (!multiOrder && ((OrderType.OneKey.getCode().equals(bookingType) && "0".equals(source)) || (OrderType.Multi.getCode().equals(bookingType) && "0".equals(source)))) {
                return true;
            }
        }
        return false;
    }

    public EstimateListener getListener() {
        return listener;
    }

    /**
     * Returns the first cost whose channel equals the special-price code, or null when there is
     * none.
     */
    public EstimateCost getSpecialCost() {
        if (costs == null || costs.isEmpty()) {
            return null;
        }

        for (EstimateCost cost : costs) {
            if (OrderType.SpecialPrice.getCode().equals(cost.channel)) {
                return cost;
            }
        }
        return null;
    }

    public void initAdapter() {
        adapter = new SpecialOrderAdapter(context);
        listView.setAdapter(adapter);
    }

    public void release() {
        AppConstants.GLOBAL_EVENT_BUS.unregister(this);
        // Invalidates in-flight callbacks so a late response cannot touch this view.
        requestSeq++;
        // The widget is shared and may be shown again after release: searchRoute makes a new
        // planner then.
        if (routeSearch != null) {
            routeSearch.destroy();
            routeSearch = null;
        }
        if (loadingAnimation != null && loadingAnimation.isRunning()) {
            loadingAnimation.stop();
        }
    }

    /**
     * Cancels the current request and drops the selection and the adapter; initAdapter must run
     * again before showCosts can show data.
     */
    public void reset() {
        if (primaryRequest != null) {
            primaryRequest.cancel();
        }
        selectedCost = null;
        adapter = null;
    }

    /**
     * Maps config codes 0 to 3 onto avoid-jam, time-first, distance-first and fee-first; any other
     * value gives distance-first.
     */
    private DrivingRoutePlanOption.DrivingPolicy toDrivingPolicy(int i) {
        DrivingRoutePlanOption.DrivingPolicy drivingPolicy = DrivingRoutePlanOption.DrivingPolicy.ECAR_DIS_FIRST;
        switch (i) {
            case 0:
                drivingPolicy = DrivingRoutePlanOption.DrivingPolicy.ECAR_AVOID_JAM;
                break;
            case 1:
                drivingPolicy = DrivingRoutePlanOption.DrivingPolicy.ECAR_TIME_FIRST;
                break;
            case 2:
                drivingPolicy = DrivingRoutePlanOption.DrivingPolicy.ECAR_DIS_FIRST;
                break;
            case 3:
                drivingPolicy = DrivingRoutePlanOption.DrivingPolicy.ECAR_FEE_FIRST;
                break;
            default:
                break;
        }
        return drivingPolicy;
    }

    /**
     * Sets the list height in dp, animating only when a request has just armed animateNextResize;
     * the flag is cleared either way, so later height events resize at once.
     */
    private void updateLayoutHeight(int dpValue) {
        if (animateNextResize) {
            animateHeight(dpValue);
        } else {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ScreenUtil.getScreenWidth(context) - DensityUtils.dpToPx(context, 16),
                    DensityUtils.dpToPx(context, dpValue));
            listView.setLayoutParams(params);
        }
        
        animateNextResize = false;
    }

    public void scrollToMode(final int mode) {
        // Posting to the list defers the scroll until the list has handled pending layout.
        listView.post(new Runnable() {
            @Override
            public void run() {
                if (mode == MODE_START) {
                    listView.scrollToOffset(minOffset);
                } else if (mode == MODE_END) {
                    listView.scrollToOffset(maxOffset);
                } else if (mode == MODE_MIDDLE) {
                    // The middle offset is a third of SpecialOrderAdapter.itemWidth plus 6 dp,
                    // e.g. an itemWidth of 300 px at density 2 gives 100 + 12 = 112 px.
                    int thirdItem = SpecialOrderAdapter.itemWidth / 3 + DensityUtils.dpToPx(context, 6);
                    listView.scrollToOffset(thirdItem);
                }
            }
        });
    }

    /**
     * A null config falls back to the common item of the submit-order config.
     */
    public void setConfig(SubmitOrderConfig.SubmitOrderConfigItem config) {
        if (config == null) {
            configItem = SubmitOrderManager.getOrderConfig().getCommonItem();
        } else {
            configItem = config;
        }
    }

    /**
     * For a long-distance trip this replaces configItem with the remote item before matching, and
     * the change persists for later calls. It returns the first cost whose channel equals the
     * config's bookingType and whose source matches; configItem must be non-null whenever costs
     * exist.
     */
    public EstimateCost getMatchedCost() {
        if (AppConstants.ORDER_SERVICE.getNearbyInfo() != null && AppConstants.ORDER_SERVICE.getNearbyInfo().isLongDistance()) {
            configItem = SubmitOrderManager.getOrderConfig().getRemoteItem();
        }
        
        if (costs == null || costs.isEmpty()) {
            return null;
        }

        for (EstimateCost cost : costs) {
            if (configItem.bookingType.equals(cost.channel) && configItem.source.equals(cost.source)) {
                return cost;
            }
        }
        return null;
    }

    public void setListener(EstimateListener listener) {
        this.listener = listener;
    }

    /**
     * The flag goes into the next estimate call; the listener is told through onAttach.
     */
    public void setUseRemotePrice(boolean useRemotePrice) {
        this.useRemotePrice = useRemotePrice;
        if (getListener() != null) {
            getListener().onAttach(this);
        }
    }

    /**
     * Loading is judged by the spinner's visibility, set by requestEstimate and cleared by both
     * callbacks.
     */
    public boolean isLoading() {
        return loadingView.getVisibility() == VISIBLE;
    }

    /**
     * Only leaving multi-order mode notifies the listener; the flag also feeds
     * isOneKeyOrMultiSource.
     */
    public void setMultiOrder(boolean status) {
        this.multiOrder = status;
        EdjLogger.debug("setMultiOrder", "**** setMultiOrder:" + status);
        if (!multiOrder && getListener() != null) {
            getListener().onAttach(this);
        }
    }

    @Event(runOn = ThreadType.MAIN)
    public void onNearbyEvent(IntegerEventFive event) {
        EdjLogger.debug("COUPON", "**** NearbyEvent");
        // The event's integer is a height in dp.
        int height = event.getData();
        updateLayoutHeight(height);
    }

    @Event(runOn = ThreadType.MAIN)
    public void onEstimateUpdated(TextInputEvent stringEvent) {
        String event = stringEvent.getData();
        // Any non-empty text redraws the adapter's current data; initAdapter must have run.
        if (!TextUtils.isEmpty(event)) {
            adapter.notifyDataSetChanged();
        }
    }

    @Event(runOn = ThreadType.MAIN)
    public void onRetryEvent(ParamsEvent event) {
        // Replays the last request, as the retry panel does.
        requestEstimate(lastConfig, lastStart, lastEnd, lastTime, lastUserId, lastType);
    }

    @Event(runOn = ThreadType.MAIN)
    public void onLayerEvent(StringEventSeven event) {
        EdjLogger.debug("COUPON", "**** NearbyEvent");
        // Passes the special-layer colour value to the adapter's setSelectedIndex, as showCosts
        // does with its data.
        adapter.setSelectedIndex(context.getResources().getColor(R.color.color_special_layer));
    }

    public void onCouponChanged(CouponResponse event) {
        // Lets the listener react through onAttach.
        if (getListener() != null) {
            getListener().onAttach(this);
        }
    }

    @Event(runOn = ThreadType.MAIN)
    public void onOrderFailed(final ObjectEventOne event) {
        // Skipped for CallMore configs. With an order detail present, the failed order's start
        // becomes the preset start, which requestEstimate then prefers over any start passed
        // later, and the estimate is re-requested with that order's start, end and user but the
        // last config, time and type.
        if (!isCallMore()) {
            OrderBookingInfo data = event.getData();
            EdjLogger.debug("order_failed", "OrderFailedEvent11");
            if (data != null) {
                if (data.getOrderDetail() != null) {
                    EdjLogger.debug("order_failed", "retry updateEstimatePrice");
                    sRetryingOrder = true;
                    SubmitPresenter.presetStartAddress = data.getOrderDetail().getStartAddress();
                    requestEstimate(lastConfig, data.getOrderDetail().getStartAddress(), data.getOrderDetail().getEndAddress(), lastTime, data.getOrderDetail().getUserId(), lastType);
                }
            }
        } else {
            EdjLogger.debug("order_failed", "isCallMore1");
        }
    }

    public void setSelectedCost(EstimateCost cost) {
        selectedCost = cost;
    }

    /**
     * Stores prices as displayCosts and adjusts the list: scrolling only with more than one price,
     * no side padding with more than two or for CallMore configs, otherwise 8 dp on each side. Two
     * prices on a non-CallMore config therefore scroll with 8 dp padding.
     */
    private void showCosts(List<EstimateCost> prices) {
        int selIndex = context.getResources().getColor(R.color.color_special_layer);
        displayCosts = prices;
        if (prices.size() > 1) {
            listView.setScrollable(true);
        } else {
            listView.setScrollable(false);
        }
        if (prices.size() > 2) {
            listView.setPadding(0, 0, 0, 0);
        } else if (configItem != null && !TextUtils.isEmpty(configItem.actionUrl) && RouteType.parsePageId(configItem
                .actionUrl) == RouteType.CallMore.getCode()) {
            listView.setPadding(0, 0, 0, 0);
        } else {
            listView.setPadding(DensityUtils.dpToPx(context, 8), 0, DensityUtils.dpToPx(context, 8), 0);
        }
        if (adapter != null) {
            adapter.setData(prices, selIndex);
        }
    }


    public void requestEstimate(SubmitOrderConfig.SubmitOrderConfigItem config, LocationInfo start, LocationInfo end, long time, String userId, int type) {
        // Does nothing while the special service is off or config is null.
        if (!SubmitNeedEndAddressView.specialServiceOn || config == null) {
            return;
        }

        // A preset start address from SubmitPresenter overrides the start argument.
        LocationInfo realStart = SubmitPresenter.presetStartAddress != null ? SubmitPresenter.presetStartAddress : start;
        
        AppConstants.GLOBAL_EVENT_BUS.post(new TitleEvent(null));

        // Saved so the retry paths can repeat this request.
        lastConfig = config;
        lastStart = realStart;
        lastEnd = end;
        lastTime = time;
        lastUserId = userId;
        lastType = type;
        configItem = config;

        // Collapses the list to DEFAULT_HEIGHT before loading.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ScreenUtil.getScreenWidth(context) - DensityUtils.dpToPx(context, 16),
                DensityUtils.dpToPx(context, DEFAULT_HEIGHT));
        listView.setLayoutParams(params);

        loadingView.setVisibility(View.VISIBLE);
        if (loadingAnimation != null) {
            loadingAnimation.start();
        }
        listView.setVisibility(View.INVISIBLE);
        retryLayout.setVisibility(View.GONE);
        
        // Posted before the call; either callback later posts BooleanEventFour(true).
        AppConstants.GLOBAL_EVENT_BUS.post(new LoginStateEvent(true));
        AppConstants.GLOBAL_EVENT_BUS.post(new BooleanEventFour(false));
        AppConstants.GLOBAL_EVENT_BUS.post(new BooleanEventOne(false));
        
        // A start-only estimate (several drivers, no end picked) has no route to search.
        if (end != null) {
            searchRoute(realStart, end);
        }
        
        // Every request starts at page 0 with an empty cursor.
        sendEstimateRequest(config, realStart, end, time, userId, type, 0, "");
    }

    private void sendEstimateRequest(final SubmitOrderConfig.SubmitOrderConfigItem config, final LocationInfo start, final LocationInfo end, long time, String userId,
                                     final int estimateType, final int page, final String cursor) {
        // Pre-increment gives this request its own number for the callbacks to compare.
        final int seq = ++requestSeq;
        if (primaryRequest != null) {
            primaryRequest.cancel();
        }

        // One-key booking when userId matches the logged-in user, multi otherwise; userId must be
        // non-null whenever a user is logged in, because equals is called on it.
        String bookingType = AccountManager.getUserInfo() != null && userId.equals(AccountManager.getUserInfo().userId) ? OrderType.OneKey.getCode() : OrderType.Multi.getCode();
        double subsidy = 0;

        // Long-distance trips add the nearby info's subsidy and, for configs that pass
        // isOneKeyOrMultiSource, switch to the remote booking type.
        if (AppConstants.ORDER_SERVICE.getNearbyInfo() != null && AppConstants.ORDER_SERVICE.getNearbyInfo().isLongDistance()) {
            EdjLogger.debug("yugujia","getNearbyInfo");
            subsidy = AppConstants.ORDER_SERVICE.getNearbyInfo().getCalculateSubsidy();
            if (isOneKeyOrMultiSource()) {
                bookingType = OrderType.Remote.getCode();
            }
        }
        
        if (secondaryRequest != null) {
            secondaryRequest.cancel();
        }

        // Arms the animated resize for the next height update.
        animateNextResize = true;
        String channel = selectedCost == null? "" : selectedCost.seq;
        // Time is sent in whole seconds, e.g. 90500 ms becomes "90"; SubmitPresenter.number is
        // sent with the estimate type.
        OrderCostApi.estimateCostBeforeBooking(start, end, bookingType, String.valueOf(time / 1000), subsidy, useRemotePrice, userId, estimateType, SubmitPresenter.number, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Responses from superseded requests or from before release are dropped, as are
                // null bodies.
                if (seq != requestSeq || response == null) {
                    return;
                }
                // The response becomes one EstimateCost tagged with the addresses it was requested
                // for, wrapped in a new EstimateModel.
                EstimateCost estimateCost = new EstimateCost();
                estimateCost.parserJson(response);
                estimateCost.startAddress = start;
                estimateCost.endAddress = end;
                EstimateModel info = new EstimateModel();
                info.foreCast.add(estimateCost);
                    sRequestSuccess = true;
                    sRequestStatus = 0;
                if (loadingAnimation != null) {
                    loadingAnimation.stop();
                }
                loadingView.setVisibility(GONE);

                retryLayout.setVisibility(GONE);
                // An estimate with no destination has no card (SpecialOrderAdapter): its row takes no room.
                listView.setVisibility(TextUtils.isEmpty(estimateCost.to) ? GONE : VISIBLE);

                AppConstants.GLOBAL_EVENT_BUS.post(new BooleanEventFour(true));
                EdjLogger.debug("CHANGE", "doSingleBookingForChange5");
                // With the cost just added this list is non-empty, so costs and the adapter data
                // are replaced and SpecialOrderVoidEvent is posted.
                if (info.foreCast != null && info.foreCast.size() > 0) {
                    emptyView.setVisibility(GONE);
                    costs = info.foreCast;
                    showCosts(info.foreCast);

                    AppConstants.GLOBAL_EVENT_BUS.post(new SpecialOrderVoidEvent(null));
                }
                
                // When the model has a map bubble, its distance and duration are posted in a
                // DaijiaEndTxtEvent.
                if (info.mapBubble != null) {
                    DaijiaEndTxtInfo endInfo = new DaijiaEndTxtInfo();
                    endInfo.distance = info.mapBubble.distance;
                    endInfo.duration = info.mapBubble.duration;
                    AppConstants.GLOBAL_EVENT_BUS.post(new DaijiaEndTxtEvent(endInfo));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors from superseded requests are dropped.
                if (seq != requestSeq) {
                    return;
                }
                sRequestSuccess = false;
                
                if (loadingAnimation != null) {
                    loadingAnimation.stop();
                }

                // Leaves the list invisible and shows the retry panel, whose tap replays the saved
                // request.
                loadingView.setVisibility(GONE);
                listView.setVisibility(INVISIBLE);
                retryLayout.setVisibility(VISIBLE);
                AppConstants.GLOBAL_EVENT_BUS.post(new BooleanEventFour(true));
                EdjLogger.debug("CHANGE", "doSingleBookingForChange6");
            }
        });
    }

    /**
     * Plans a driving route with the configured policy and traffic data; the result arrives later
     * in routeListener.
     */
    private void searchRoute(LocationInfo realStart, LocationInfo end) {
        PlanNode startPlan = PlanNode.withLocation(realStart.getLatLng());
        PlanNode endPlan = PlanNode.withLocation(end.getLatLng());
        DrivingRoutePlanOption drivingRoutePlanOption = new DrivingRoutePlanOption();
        drivingRoutePlanOption.policy(drivingPolicy).from(startPlan).to(endPlan);
        drivingRoutePlanOption.trafficPolicy(DrivingRoutePlanOption.DrivingTrafficPolicy.ROUTE_PATH_AND_TRAFFIC);
        // Makes a new planner after release destroyed the old one.
        if (routeSearch == null) {
            routeSearch = RoutePlanSearch.newInstance();
            routeSearch.setOnGetRoutePlanResultListener(routeListener);
        }
        routeSearch.drivingSearch(drivingRoutePlanOption);
    }

    /**
     * Serializes the map to JSON and mirrors the result into sOrderJson; an empty map yields the
     * empty string in both.
     */
    public String toJsonString() {
        HashMap<String, String> map = new HashMap<>();
            if (costs != null && !costs.isEmpty()) {

            }
        if (!map.isEmpty()) {
            JSONObject object = new JSONObject(map);
            sOrderJson = object.toString();
            return object.toString();
        }
        sOrderJson = "";
        return "";
    }

    /**
     * Callbacks for the view's owner; within this class only onAttach is called, from
     * setUseRemotePrice, setMultiOrder and onCouponChanged.
     */
    public interface EstimateListener {

        void onRefresh();

        void onCostSelected(EstimateCost cost);

        void onAttach(SpecialEstimateView view);

        void onDetach();

        void onDetachView(SpecialEstimateView view);

    }
}
