/*
 * Drives a lazily inflated tip panel for an order that is being called. onCallStateChanged
 * inflates the ViewStub once, then either binds the order's configured tips or hides everything
 * and calls release. bindOrder picks top and bottom text lists from the cached configs by order
 * kind, and restarts their rotation only when the price info changed. Each rotation is a Timer
 * whose task only posts a message; the matching Handler then advances an index and sets the next
 * text on a TextSwitcher. Whether dispatch info exists decides both which layout showBottomTips
 * reveals and which switcher bottomHandler writes to.
 */
package cn.obbetor.android.client.module.order.ui.specialorder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import cn.obbetor.android.base.BaseApplication;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.config.AppConstants;
import cn.obbetor.android.client.config.model.DiscountOrderConfig;
import cn.obbetor.android.client.config.model.PollingTips;
import cn.obbetor.android.client.config2.AddressSelectionState;
import cn.obbetor.android.client.config2.AppConfigManager;
import cn.obbetor.android.client.d.events.MapLocationEvent;
import cn.obbetor.android.client.api.OrderApi;
import cn.obbetor.android.client.api.model.OrderStatus;
import cn.obbetor.android.client.api.model.PollRecommendOrder;
import cn.obbetor.android.client.logging.EdjLogger;
import cn.obbetor.android.client.map.ActivityBanner;
import cn.obbetor.android.client.model.beans.LoopContent;
import cn.obbetor.android.client.module.safecenter.SafeCenterDialog;
import cn.obbetor.android.client.module.safecenter.SafeCenterEnterView;
import cn.obbetor.android.client.module.safecenter.model.SafeEnterData;
import cn.obbetor.android.client.order.booking.OrderBookingInfo;
import cn.obbetor.android.client.order.booking.OrderManager;
import cn.obbetor.android.client.order.booking.OrderType;
import cn.obbetor.android.client.ui.view.EquityBannerAdapter;
import cn.obbetor.android.client.ui.view.VerticalBannerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SpecialOrderTipView {

    private static final String TAG = "SpecialOrderTipView";
    /**
     * Price info of the last bound order, copied from getPriceInfo in bindOrder; null means no
     * dispatch, which selects the plain calling layout and the contentSwitcher path.
     */
    private PollRecommendOrder currentDispatch;
    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the constructing
     * thread and receives the ticks posted from TopSwitchTask's background thread. Each tick shows
     * the next entry of topItems.
     */
    @SuppressLint("HandlerLeak")
    private Handler topHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_TOP_SWITCH:
                    if (topTipSwitcher != null && !topItems.isEmpty()) {
                        // With a single entry the animations are cleared, so each tick re-sets the
                        // same text without an in/out animation.
                        if (topItems.size() == 1) {
                            topTipSwitcher.setInAnimation(null);
                            topTipSwitcher.setOutAnimation(null);
                            topTipSwitcher.setText(topItems.get(0));
                        } else {
                            topTipSwitcher.setInAnimation(inAnimation);
                            topTipSwitcher.setOutAnimation(outAnimation);
                            // Example with three items after ticks showed 0, 1, 2: when topIndex
                            // reaches 3, a recycling list shows 3 % 3 = 0 and moves to 4, then
                            // keeps wrapping (1, 2, 0, ...) through the modulo; a non-recycling
                            // list shows the last item without animation on every later tick,
                            // since topIndex stays at 3.
                            if (topIndex == topItems.size()) {
                                if (topRecycle) {
                                    topTipSwitcher.setText(topItems.get(topIndex % topItems.size()));
                                    topIndex++;
                                } else {
                                    topTipSwitcher.setInAnimation(null);
                                    topTipSwitcher.setOutAnimation(null);
                                    topTipSwitcher.setText(topItems.get(topItems.size() - 1));
                                }
                            } else {
                                topTipSwitcher.setText(topItems.get(topIndex % topItems.size()));
                                topIndex++;
                            }
                        }

                    }
                    break;
            }

        }
    };
    /**
     * Uses the same index scheme as topHandler over bottomItems and bottomIndex, but picks its
     * target at tick time: with dispatch info the text is parsed as HTML into topContentSwitcher,
     * otherwise it goes into contentSwitcher as plain text.
     */
    @SuppressLint("HandlerLeak")
    private Handler bottomHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_BOTTOM_SWITCH:

                    // 存在具体的派单信息，则走另外一个底部轮播的渲染
                    if (hasDispatch(currentDispatch)) {
                        // Returning here has the same effect as break: nothing happens until views
                        // are bound and there are items to show.
                        if (topContentSwitcher == null || bottomItems.isEmpty()) {
                            return;
                        }
                        if (bottomItems.size() == 1) {
                            topContentSwitcher.setInAnimation(null);
                            topContentSwitcher.setOutAnimation(null);
                            topContentSwitcher.setText(Html.fromHtml(bottomItems.get(0)));
                        } else {
                            topContentSwitcher.setInAnimation(inAnimation);
                            topContentSwitcher.setOutAnimation(outAnimation);
                            // Reaching the end works as in topHandler: recycling wraps through the
                            // modulo, otherwise the last entry is shown again with animations
                            // cleared.
                            if (bottomIndex == bottomItems.size()) {
                                if (bottomRecycle) {
                                    topContentSwitcher.setText(Html.fromHtml(bottomItems.get(bottomIndex % bottomItems.size())));
                                    bottomIndex++;
                                } else {
                                    topContentSwitcher.setInAnimation(null);
                                    topContentSwitcher.setOutAnimation(null);
                                    topContentSwitcher.setText(Html.fromHtml(bottomItems.get(bottomItems.size() - 1)));
                                }
                            } else {
                                topContentSwitcher.setText(Html.fromHtml(bottomItems.get(bottomIndex % bottomItems.size())));
                                bottomIndex++;
                            }
                        }
                    } else {
                        if (contentSwitcher == null || bottomItems.isEmpty()) {
                            return;
                        }
                        if (bottomItems.size() == 1) {
                            contentSwitcher.setInAnimation(null);
                            contentSwitcher.setOutAnimation(null);
                            contentSwitcher.setText(bottomItems.get(0));
                        } else {
                            contentSwitcher.setInAnimation(inAnimation);
                            contentSwitcher.setOutAnimation(outAnimation);
                            if (bottomIndex == bottomItems.size()) {
                                if (bottomRecycle) {
                                    contentSwitcher.setText(bottomItems.get(bottomIndex % bottomItems.size()));
                                    bottomIndex++;
                                } else {
                                    contentSwitcher.setInAnimation(null);
                                    contentSwitcher.setOutAnimation(null);
                                    contentSwitcher.setText(bottomItems.get(bottomItems.size() - 1));
                                }
                            } else {
                                contentSwitcher.setText(bottomItems.get(bottomIndex % bottomItems.size()));
                                bottomIndex++;
                            }
                        }

                    }


                    break;
            }
        }
    };
    private View topTipView;
    /**
     * Inflated at most once, by inflateTipView.
     */
    private ViewStub viewStub;
    /**
     * Application context from BaseApplication, used for the animations and the TextViews built by
     * the switcher factories.
     */
    private Context context;
    /**
     * Null until inflation, which makes hideRootView and showRootView no-ops before then.
     */
    private View rootView;
    // 上方提醒的一些参数
    private TextSwitcher topTipSwitcher;
    /**
     * Texts rotated by topHandler, replaced wholesale in showTopTips.
     */
    private List<String> topItems = new ArrayList<>();
    private Timer topTimer;
    private TimerTask topTask;
    /**
     * Ticks shown since showTopTips; it may grow past topItems.size() when recycling, so every
     * read takes it modulo the size.
     */
    private int topIndex;
    /**
     * True when the config's recycle flag is 1; decides whether the rotation wraps or rests on the
     * last item.
     */
    private boolean topRecycle;
    /**
     * Tick period in milliseconds, derived from the config's interval in seconds; 0 is replaced by
     * 4000 when scheduling.
     */
    private int topInterval = 4000;
    private SafeCenterEnterView safeCenterView;
    private LinearLayout equityContainer;
    private VerticalBannerView equityBanner;
    /**
     * Layout that showBottomTips shows when there is no dispatch info and hides in every other
     * case.
     */
    ConstraintLayout callingTipLayout;
    private TextView titleText;
    /**
     * Bottom rotation target when no dispatch info exists; receives plain text.
     */
    private SpecialSwitcher contentSwitcher;
    private TextView cancelButton;
    /**
     * Shared by both bottom rendering paths; which switcher shows them depends on currentDispatch.
     */
    private List<String> bottomItems = new ArrayList<>();
    private Timer bottomTimer;
    private TimerTask bottomTask;
    private int bottomIndex;
    private boolean bottomRecycle;
    private int bottomInterval = 4000;
    /**
     * Layout shown for a dispatch that isSpecialDispatch rejects.
     */
    LinearLayout recommendLayout;
    private TextView titleTopText;
    /**
     * Bottom rotation target whenever dispatch info exists; receives HTML-parsed text.
     */
    private SpecialSwitcher topContentSwitcher;
    private TextView recommendCancel;
    private TextView titleBottomText;
    private TextView bottomContentText;
    private TextView dispatchButton;
    /**
     * Layout shown only when isSpecialDispatch holds.
     */
    ConstraintLayout recommendCallingLayout;
    private TextView recommendCallingCancel;
    private TextView recommendCallingTitle;
    private TextView recommendCallingTip;
    /**
     * Standalone cancel button: hidden while a config is present, shown by bindOrder whenever the
     * bottom tip area is hidden.
     */
    private TextView singleCancel;
    /**
     * Null before the first bind and after release, which makes the next bindOrder treat its order
     * as new.
     */
    private OrderBookingInfo currentOrder;
    // 用与关联具体的订单
    String orderNo;
    /**
     * Result of isSpecialDispatch for currentDispatch, refreshed on every bindOrder.
     */
    boolean specialDispatch;
    /**
     * Shared by all three switchers; loaded in bindViews.
     */
    private Animation inAnimation;
    private Animation outAnimation;
    /**
     * Message codes for the two handlers; each handler only reacts to its own code.
     */
    private static final int MSG_TOP_SWITCH = 100;
    private static final int MSG_BOTTOM_SWITCH = 200;

    // 用于权益卡的信息
    private List<ActivityBanner> equityItems = new ArrayList<>();
    /**
     * AddressSelectionState.safeCenterData as last seen by refreshSafeCenter; equal data on a
     * later call skips showing the view again.
     */
    private SafeEnterData lastSafeData = null;
    /**
     * Banner period in milliseconds, taken from the first driver entry's interval in seconds.
     */
    private int equityInterval = 4000;

    /**
     * Set once the stub is inflated, so inflateTipView never inflates twice.
     */
    private boolean inflated = false;

    /**
     * Must run on a thread with a Looper, normally the main thread, because the field initializers
     * create both Handlers with the no-argument constructor. The bus registration made here is
     * undone by release.
     */
    public SpecialOrderTipView(ViewStub viewStub) {
        this.viewStub = viewStub;
        this.context = BaseApplication.getGlobalContext();
        AppConstants.GLOBAL_EVENT_BUS.register(this);
    }

    /**
     * Null orders are ignored. The method decides newOrder first, then updates state, then chooses
     * top and bottom LoopContent; only a new order restarts rotations, otherwise just recycle,
     * interval and the title texts are refreshed.
     */
    private void bindOrder(OrderBookingInfo order) {
        if (order == null) {
            return;
        }
        // Example: the first bind is always new; later, both price infos null keeps it false,
        // exactly one null makes it true, and two non-null values make it true only when not
        // equal. A re-poll with an equal price info leaves running rotations untouched.
        boolean newOrder = false;
        if (currentOrder == null) {
            newOrder = true;
        } else if ((currentDispatch != null || order.getPriceInfo() != null) &&
                (currentDispatch == null && order.getPriceInfo() != null ||
                        (currentDispatch != null && order.getPriceInfo() == null) ||
                        (currentDispatch != null && order.getPriceInfo() != null && !currentDispatch.equals(order.getPriceInfo())))) {
            newOrder = true;
        }
        // Updated only after the comparison above, which must read the previous currentDispatch.
        currentOrder = order;
        currentDispatch = order.getPriceInfo();
        specialDispatch = isSpecialDispatch(currentDispatch);
        // Both come from the config cache and may be null: a missing DiscountOrderConfig hides
        // every tip in the final else, while a missing PollingTips only skips the polling branch.
        DiscountOrderConfig config = (DiscountOrderConfig) AppConfigManager.getInstance().getCached(DiscountOrderConfig.class);
        PollingTips pollingTips = (PollingTips) AppConfigManager.getInstance().getCached(PollingTips.class);

        if (config != null) {
            if (singleCancel != null && singleCancel.getVisibility() != View.GONE) {
                singleCancel.setVisibility(View.GONE);
            }
            // Top tip precedence: special price, then an assigned-driver id matching the Single,
            // Multi or Remote code, then custom appointment, otherwise one-key; only the Single
            // branch falls back to the one-key title.
            LoopContent topTip = null;
            // 填充上方的提示文案
            if (OrderManager.isSpecialPrice(order)) { // 特价单使用特价的提示
                topTip = config.getSpecialPriceTitle();
            } else if (OrderType.Single.getCode().equals(order.getAssignedDriverId())) { // 指派单使用单独的配置
                topTip = config.getSingleTitle();
                if (topTip == null) {
                    topTip = config.getOneKeyTitle();
                }
            } else if (OrderType.Multi.getCode().equals(order.getAssignedDriverId())) { // 多单仅仅使用多单顶部提醒
                topTip = config.getMultiTitle();
            } else if (OrderType.Remote.getCode().equals(order.getAssignedDriverId())) { // 远程单仅仅使用远程单顶部提醒
                topTip = config.getRemoteTitle();
            } else if (OrderManager.isCustomAppointment(order)) { // 使用独立配置
                topTip = config.getOneKey170Title();
            } else { // 所有的都走固定的一键叫单的配置
                topTip = config.getOneKeyTitle();
            }
            if (topTip != null) {
                // Example: recycle 1 and interval 3 give a wrapping rotation every 3000 ms;
                // interval 0 stores 0 and scheduling uses 4000. These are set even without a new
                // order but take effect only at the next startTopSwitch.
                topRecycle = topTip.recycle == 1;
                topInterval = topTip.interval * 1000;
                if (newOrder) { // 订单变化，则停止轮播，重新展示
                    stopTopSwitch();
                    // 调用显示方法
                    showTopTips(topTip.content);
                }
            } else { // 如果没有提示文案，则隐藏提示
                // This order kind has no top tip, so the top bar is hidden.
                topTipView.setVisibility(View.GONE);
            }
            // 填充下方的提示文案
            LoopContent bottomTip = null;
            // Same precedence as the top tip, except that before the one-key fallback a
            // non-special dispatch uses the cached PollingTips.
            if (OrderManager.isSpecialPrice(order)) { // 特价单使用特价的提示
                bottomTip = config.getSpecialPriceTip();
            } else if (OrderType.Single.getCode().equals(order.getAssignedDriverId())) { // 指派单使用单独的配置
                bottomTip = config.getSingleTip();
                if (bottomTip == null) {
                    bottomTip = config.getOneKeyTip();
                }
            } else if (OrderType.Multi.getCode().equals(order.getAssignedDriverId())) { // 多单仅仅使用多单底部提醒
                bottomTip = config.getMultiTip();
            } else if (OrderType.Remote.getCode().equals(order.getAssignedDriverId())) { // 远程单仅仅使用远程单底部提醒
                bottomTip = config.getRemoteTip();
            } else if (OrderManager.isCustomAppointment(order)) { // 使用独立配置
                bottomTip = config.getOneKey170Tip();
            } else if (hasDispatch(currentDispatch) && !isSpecialDispatch(currentDispatch) && pollingTips != null) { // 派单中，配置存在
                bottomTip = pollingTips.toLoopContent();
            } else { // 所有的都走固定的一键叫单的配置
                bottomTip = config.getOneKeyTip();
            }
            if (bottomTip != null) {
                // Recycle flag and seconds-to-milliseconds conversion work as for the top tip.
                bottomRecycle = bottomTip.recycle == 1;
                bottomInterval = bottomTip.interval * 1000;
                if (newOrder) { // 订单变化，则停止轮播，重新展示
                    stopBottomSwitch();
                    // 调用显示方法
                    showBottomTips(bottomTip.content);
                }
                // 底部提醒文案存在，检查派单信息
                if (!TextUtils.isEmpty(bottomTip.title)) {
                    // 渲染具体的底部提醒文案
                    if (isSpecialDispatch(currentDispatch)) { // 存在特殊派单
                        // 具体的派单信息
                        recommendCallingTitle.setText(Html.fromHtml(currentOrder.getPriceInfo().getOrderDispatchTitle()));
                        recommendCallingTip.setText(Html.fromHtml(currentOrder.getPriceInfo().getOrderDispatchDesc()));
                    } else {
                        // These text updates run on every bind, new order or not, so the visible
                        // titles follow the latest price info while the rotation keeps going.
                        if (hasDispatch(currentDispatch)) { // 存在派单
                            // 配置的标题
                            titleTopText.setText(Html.fromHtml(bottomTip.title));
                            // An ordinary dispatch combines the configured bottom title with the
                            // price info's own title, description and button text.
                            titleBottomText.setText(Html.fromHtml(currentOrder.getPriceInfo().getTitle()));
                            bottomContentText.setText(Html.fromHtml(currentOrder.getPriceInfo().getDesc()));
                            dispatchButton.setText(currentOrder.getPriceInfo().getBtnTitle());
                        } else { // 普通情况
                            // Without dispatch only the configured title is shown, as plain text.
                            titleText.setText(bottomTip.title);
                        }
                    }
                } else {
                    // An empty bottom title hides the bottom area: the rotation that
                    // showBottomTips may have just started is stopped, both tip layouts are
                    // hidden, and singleCancel becomes the cancel control.
                    stopBottomSwitch();
                    hideTips();
                    if (singleCancel != null && singleCancel.getVisibility() != View.VISIBLE) {
                        singleCancel.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                // No bottom tip for this order kind: tip layouts hidden and singleCancel shown.
                hideTips();
                if (singleCancel != null && singleCancel.getVisibility() != View.VISIBLE) {
                    singleCancel.setVisibility(View.VISIBLE);
                }
            }
        } else { // 隐藏所有提示
            // Without a DiscountOrderConfig both rotations stop and only singleCancel remains.
            stopTopSwitch();
            topTipView.setVisibility(View.GONE);
            stopBottomSwitch();
            hideTips();
            if (singleCancel != null && singleCancel.getVisibility() != View.VISIBLE) {
                singleCancel.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * bindViews runs only right after a successful inflate, so views are looked up once per
     * instance.
     */
    private void inflateTipView() {
        if (inflated) {
            return;
        }
        if (viewStub != null) {
            rootView = viewStub.inflate();
            inflated = true;
        }
        if (rootView != null) {
            bindViews(rootView);
        }
    }


    /**
     * Timer and task are created lazily; delay 0 fires the first tick at once, so the first item
     * appears immediately. Scheduling an already scheduled task throws IllegalStateException and a
     * negative period IllegalArgumentException; both are caught and printed, so callers stop first
     * to get a fresh timer and task.
     */
    private void startBottomSwitch() {
        if (bottomTimer == null) {
            bottomTimer = new Timer();
        }
        if (bottomTask == null) {
            bottomTask = new BottomSwitchTask();
        }
        try {
            bottomTimer.scheduleAtFixedRate(bottomTask, 0, bottomInterval == 0 ? 4000 : bottomInterval);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Mirrors startBottomSwitch for the top rotation, ticking every topInterval ms or 4000 when
     * that is 0.
     */
    private void startTopSwitch() {
        if (topTimer == null) {
            topTimer = new Timer();
        }
        if (topTask == null) {
            topTask = new TopSwitchTask();
        }
        try {
            topTimer.scheduleAtFixedRate(topTask, 0, topInterval == 0 ? 4000 : topInterval);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both are nulled because a cancelled Timer or TimerTask cannot be scheduled again; the next
     * start builds new ones. A tick already posted to bottomHandler can still arrive, which
     * release handles.
     */
    private void stopBottomSwitch() {
        if (bottomTimer != null) {
            try {
                bottomTimer.cancel();
                bottomTask.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }
            bottomTimer = null;
            bottomTask = null;
        }

    }


    /**
     * Only the timer is cancelled; Timer.cancel discards all its scheduled tasks, so topTask stops
     * too before being dropped.
     */
    private void stopTopSwitch() {
        if (topTimer != null) {
            try {
                topTimer.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }
            topTimer = null;
            topTask = null;
        }
    }

    /**
     * Full teardown when the call ends or the owner leaves.
     */
    public void release() {
        stopTopSwitch();
        stopBottomSwitch();
        // Drops ticks the timer threads queued before cancellation, so no text changes after
        // release.
        topHandler.removeMessages(MSG_TOP_SWITCH);
        bottomHandler.removeMessages(MSG_BOTTOM_SWITCH);
        AppConstants.GLOBAL_EVENT_BUS.unregister(this);
        if (safeCenterView != null) {
            safeCenterView.unregisterEvents();
        }
        if (currentOrder != null) {
            // The flag is set on the order object itself, so any other holder of that order sees
            // it.
            currentOrder.bookable = false;
        }
        currentOrder = null;
        topTask = null;
        bottomTask = null;
    }


    /**
     * Hides only the calling and recommend layouts; recommendCallingLayout must be hidden
     * separately, as onCallStateChanged does.
     */
    public void hideTips() {
        if (callingTipLayout != null && callingTipLayout.getVisibility() != View.GONE) {
            callingTipLayout.setVisibility(View.GONE);
        }
        if (recommendLayout != null && recommendLayout.getVisibility() != View.GONE) {
            recommendLayout.setVisibility(View.GONE);
        }
    }

    public void hideRootView() {
        if (rootView != null && rootView.getVisibility() != View.GONE) {
            rootView.setVisibility(View.GONE);
        }
    }

    public void showRootView() {
        if (rootView != null && rootView.getVisibility() != View.VISIBLE) {
            rootView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Requires bindViews, since safeCenterView is used without a null check. Example: equal data
     * twice leaves the view as is on the second call; data turning null hides it and records null,
     * so the next non-null data shows it again.
     */
    public void refreshSafeCenter() {
        if (AddressSelectionState.safeCenterData == null) {
            safeCenterView.setVisibility(View.GONE);
        } else {
            if (lastSafeData == null || !lastSafeData.equals(AddressSelectionState.safeCenterData)) {
                safeCenterView.setVisibility(View.VISIBLE);
                safeCenterView.show(SafeCenterDialog.TYPE_SHARE, AddressSelectionState.safeCenterData, "");
            }
        }
        lastSafeData = AddressSelectionState.safeCenterData;
    }

    /**
     * Public, but needs bindViews for equityContainer and equityBanner. A null order or a null or
     * empty driver list hides the container.
     */
    public void updateEquity(OrderBookingInfo order) {
        if (order == null || order.getDrivers() == null || order.getDrivers().size() == 0) { // 没数据，不渲染
            equityContainer.setVisibility(View.GONE);
            return;
        }

        // Element-wise comparison with the previous list: [A, B] against [A, B] counts as same,
        // while [A, C] or a different size forces a rebuild; two nulls at one position count as
        // equal.
        boolean same = false;
        if (equityItems == null && order.getDrivers() == null) {
            same = true;
        } else if ((equityItems == null && order.getDrivers() != null) || (equityItems != null && order.getDrivers() == null)) {
            same = false;
        } else if (equityItems.size() == order.getDrivers().size()) {
            same = true;
            for (int i = 0; i < equityItems.size(); i++) {
                if ((equityItems.get(i) != null || order.getDrivers().get(i) != null) &&
                        ((equityItems.get(i) == null && order.getDrivers().get(i) != null) ||
                                (equityItems.get(i) != null && order.getDrivers().get(i) == null) ||
                                !equityItems.get(i).equals(order.getDrivers().get(i)))) {
                    same = false;
                    break;
                }
            }
        }

        // Skipping here keeps repeated callbacks with the same drivers from restarting the banner.
        if (same) {
            EdjLogger.error("订单流", " >>>> 派单页权益没有变化，不刷新权益视图");
            return;
        }

        equityItems.clear();
        equityItems.addAll(order.getDrivers());
        equityContainer.setVisibility(View.VISIBLE);
        // Example: a first entry with interval 5 gives a 5000 ms banner period for all entries.
        equityInterval = equityItems.get(0).getInterval() * 1000;// 取得第一个的轮播的时间间隔

        // A single entry is passed to the banner as a flag together with the period.
        boolean single = equityItems != null && equityItems.size() == 1;
        try {
            EquityBannerAdapter adapter = new EquityBannerAdapter(equityItems);
            // The banner is stopped before the adapter is swapped and then restarted; any
            // exception from it is caught and logged.
            equityBanner.stop();
            equityBanner.setAdapter(adapter, single, equityInterval);
            equityBanner.start();
        } catch (Exception e) {
            EdjLogger.error("订单流", "每次回调都刷新权益轮播控件，这时候会触发内部抛出异常");
        }

    }

    /**
     * Entry point for call-state changes. Inflation comes first so every view field is set;
     * Calling1 or Calling2 binds the order and refreshes the safe-center view, any other status
     * hides all tip areas and calls release.
     */
    public void onCallStateChanged(OrderStatus orderStatus, OrderBookingInfo orderBookingInfo, String orderNo) {
        inflateTipView();
        this.orderNo = orderNo;
        if (orderStatus == OrderStatus.Calling1 || orderStatus == OrderStatus.Calling2) {
            bindOrder(orderBookingInfo);
            refreshSafeCenter();
        } else {
            topTipView.setVisibility(View.GONE);
            hideTips();
            hideRootView();
            if (recommendCallingLayout != null && recommendCallingLayout.getVisibility() != View.GONE) {
                recommendCallingLayout.setVisibility(View.GONE);
            }
            if (singleCancel != null && singleCancel.getVisibility() != View.GONE) {
                singleCancel.setVisibility(View.GONE);
            }

            release();
        }

    }


    /**
     * Runs on the Timer's own thread, so it only posts a message and leaves view changes to
     * topHandler.
     */
    private class TopSwitchTask extends TimerTask {
        @Override
        public void run() {
            topHandler.sendEmptyMessage(MSG_TOP_SWITCH);
        }
    }

    private class BottomSwitchTask extends TimerTask {
        @Override
        public void run() {
            bottomHandler.sendEmptyMessage(MSG_BOTTOM_SWITCH);
        }
    }


    /**
     * Example: a dispatch with a title but an empty description is not special and gets the
     * ordinary dispatch layout.
     */
    public boolean isSpecialDispatch(PollRecommendOrder poll) {
        return hasDispatch(poll) && !TextUtils.isEmpty(poll.getOrderDispatchTitle()) && !TextUtils.isEmpty(poll.getOrderDispatchDesc());
    }

    /**
     * Requires bindViews; all five buttons share one listener that switches on the view id.
     */
    public void bindClicks() {
        // 点击取消
        View.OnClickListener listener = v -> {
            switch (v.getId()) {
                case R.id.id_tv_cancel:
                case R.id.id_tv_recommend_cancel:
                case R.id.id_tv_recommend_calling_cancel:
                case R.id.id_tv_single_cancel:
                    // Cancel from any layout posts MapLocationEvent(null).
                    AppConstants.GLOBAL_EVENT_BUS.post(new MapLocationEvent(null));
                    break;
                case R.id.id_tv_dispatch:
                    // Stays empty without an order or price info; otherwise the money value is
                    // turned into a string by concatenation.
                    String price = "";
                    if (currentOrder != null) {
                        if (currentOrder.getPriceInfo() != null) {
                            price = currentOrder.getPriceInfo().getMoney() + "";
                        }
                        // The event carries the price info, which may be null.
                        AppConstants.GLOBAL_EVENT_BUS.post(new MapLocationEvent(currentOrder.getPriceInfo()));
                    }
                    // Sent even when currentOrder is null, with orderNo from the last call-state
                    // change; this inside the lambda is the enclosing SpecialOrderTipView.
                    OrderApi.dispatchOrder(orderNo, price, new RemoteDispatchListener(this));
                    break;
            }
        };

        cancelButton.setOnClickListener(listener);
        recommendCancel.setOnClickListener(listener);
        dispatchButton.setOnClickListener(listener);
        recommendCallingCancel.setOnClickListener(listener);
        singleCancel.setOnClickListener(listener);
    }

    /**
     * Dispatch info counts as present whenever it is non-null; isSpecialDispatch builds on this.
     */
    public boolean hasDispatch(PollRecommendOrder poll) {
        return poll != null;
    }

    /**
     * Replaces bottomItems, resets bottomIndex and starts the rotation, then shows exactly one
     * layout: special dispatch gets recommendCallingLayout, other dispatch recommendLayout, none
     * callingTipLayout. bindOrder calls stopBottomSwitch first because startBottomSwitch reuses an
     * existing task.
     */
    private void showBottomTips(List<String> content) {
        bottomItems.clear();
        bottomItems.addAll(content);
        bottomIndex = 0;
        startBottomSwitch();
        rootView.setVisibility(View.VISIBLE);
        // 特殊派单样式
        if (isSpecialDispatch(currentDispatch)) {
            if (recommendCallingLayout != null && recommendCallingLayout.getVisibility() != View.VISIBLE) {
                recommendCallingLayout.setVisibility(View.VISIBLE);
            }
            // “呼叫中” 样式隐藏
            if (callingTipLayout != null && callingTipLayout.getVisibility() != View.GONE) {
                callingTipLayout.setVisibility(View.GONE);
            }
            if (recommendLayout != null && recommendLayout.getVisibility() != View.GONE) {
                recommendLayout.setVisibility(View.GONE);
            }
        } else {
            if (hasDispatch(currentDispatch)) { // 哪怕是普通的派单，也是用另外一套样式
                if (recommendLayout != null && recommendLayout.getVisibility() != View.VISIBLE) {
                    recommendLayout.setVisibility(View.VISIBLE);
                }
                // “呼叫中” 样式隐藏
                if (callingTipLayout != null && callingTipLayout.getVisibility() != View.GONE) {
                    callingTipLayout.setVisibility(View.GONE);
                }
                if (recommendCallingLayout != null && recommendCallingLayout.getVisibility() != View.GONE) {
                    recommendCallingLayout.setVisibility(View.GONE);
                }
            } else {
                // 没有派单，老样子
                if (callingTipLayout != null && callingTipLayout.getVisibility() != View.VISIBLE) {
                    callingTipLayout.setVisibility(View.VISIBLE);
                }
                if (recommendCallingLayout != null && recommendCallingLayout.getVisibility() != View.GONE) {
                    recommendCallingLayout.setVisibility(View.GONE);
                }
                if (recommendLayout != null && recommendLayout.getVisibility() != View.GONE) {
                    recommendLayout.setVisibility(View.GONE);
                }
            }

        }
    }

    /**
     * Looks up every view, loads the shared animations, wires clicks and installs the switcher
     * factories.
     */
    private void bindViews(View view) {
        topTipView = view.findViewById(R.id.ll_tip_top);
        inAnimation = AnimationUtils.loadAnimation(context, R.anim.special_tip_in);
        outAnimation = AnimationUtils.loadAnimation(context, R.anim.special_tip_out);
        topTipSwitcher = view.findViewById(R.id.tv_tip_top);
        safeCenterView = view.findViewById(R.id.id_scev_safe);
        equityContainer = view.findViewById(R.id.id_ll_equity_container);
        equityBanner = view.findViewById(R.id.id_vb_equity);
        callingTipLayout = view.findViewById(R.id.id_cl_calling_tip);
        titleText = view.findViewById(R.id.id_tv_title);
        contentSwitcher = view.findViewById(R.id.id_ss_tip_content);
        cancelButton = view.findViewById(R.id.id_tv_cancel);
        recommendLayout = view.findViewById(R.id.id_ll_recommend);
        titleTopText = view.findViewById(R.id.id_tv_title_top);
        topContentSwitcher = view.findViewById(R.id.id_ss_tip_content_top);
        recommendCancel = view.findViewById(R.id.id_tv_recommend_cancel);
        titleBottomText = view.findViewById(R.id.id_tv_title_bottom);
        bottomContentText = view.findViewById(R.id.id_ss_tip_content_bottom);
        dispatchButton = view.findViewById(R.id.id_tv_dispatch);
        recommendCallingLayout = view.findViewById(R.id.id_cl_recommend_calling);
        recommendCallingCancel = view.findViewById(R.id.id_tv_recommend_calling_cancel);
        recommendCallingTitle = view.findViewById(R.id.id_tv_recommend_calling_title);
        recommendCallingTip = view.findViewById(R.id.id_tv_recommend_calling_tip);
        singleCancel = view.findViewById(R.id.id_tv_single_cancel);

        // Must come after the lookups, since it dereferences the buttons.
        bindClicks();

        // TextSwitcher builds its two children from the factory, so factories must exist before
        // the first setText; the top text is one line, 12sp, ellipsized at the end.
        topTipSwitcher.setFactory(() -> {
            TextView textView = new TextView(context);
            textView.setSingleLine();
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            textView.setTextColor(Color.parseColor("#19191A"));
            textView.setEllipsize(TextUtils.TruncateAt.END);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            textView.setLayoutParams(params);
            return textView;
        });
        // Full width, centered, 12sp, with no line limit, so long bottom texts wrap.
        contentSwitcher.setFactory(() -> {
            TextView textView = new TextView(context);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            textView.setTextColor(Color.parseColor("#8c929c"));
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            textView.setLayoutParams(params);
            return textView;
        });
        // Same style as contentSwitcher, used for the dispatch path.
        topContentSwitcher.setFactory(() -> {
            TextView textView = new TextView(context);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            textView.setTextColor(Color.parseColor("#8c929c"));
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            textView.setLayoutParams(params);
            return textView;
        });
    }

    /**
     * This restarts the item list from the new content. topIndex is reset here, so the
     * rotation starts again from the first item.
     */
    private void showTopTips(List<String> content) {
        topItems.clear();
        topItems.addAll(content);
        topIndex = 0;
        startTopSwitch();
        rootView.setVisibility(View.VISIBLE);
        // Needed because bindOrder hides topTipView when an order kind has no top tip.
        topTipView.setVisibility(View.VISIBLE);
    }
}
