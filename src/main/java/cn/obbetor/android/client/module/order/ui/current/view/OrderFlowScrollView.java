/*
 * Drives the bottom panel shown over the map while an order is in progress. It inflates one
 * layout, wraps its stubbed sections (fee, comment, special tip, banner) in holder objects, and
 * exposes update methods that show, hide or fill each section from Order, OrderBill, OrderDetail
 * or FeeResponse data. The header's top margin sets how far down the panel rests, and it is
 * recomputed whenever the header lays out or a drag offset arrives through onMemberClick. The view
 * is its own scroll listener, so each scroll updates the visible top height and posts a
 * BooleanEvent when the panel crosses scrollLimit. Taps on the function bar go to
 * OrderFlowActionHandler, which dials, edits the destination, reports, shares or lists more items.
 */
package cn.obbetor.android.client.module.order.ui.current.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.art.android.eplus.date.DateUtils;
import app.art.android.eplus.ui.util.DensityUtils;

import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.api.model.DriveStatus;
import cn.obbetor.android.client.api.model.FeeResponse;
import cn.obbetor.android.client.api.model.OrderBill;
import cn.obbetor.android.client.api.model.OrderDetail;
import cn.obbetor.android.client.api.model.Order;
import cn.obbetor.android.client.api.model.OrderStatus;
import cn.obbetor.android.client.logging.EdjLogger;
import cn.obbetor.android.client.config.AppConstants;
import cn.obbetor.android.client.config.UrlConfig;
import cn.obbetor.android.client.location.model.LocationInfo;
import cn.obbetor.android.client.order.booking.OrderBookingInfo;
import cn.obbetor.android.client.order.submit.LocationCache;
import cn.obbetor.android.client.route.RouteType;
import cn.obbetor.android.client.config2.AccountManager;
import cn.obbetor.android.client.map.ServiceExtraItem;
import cn.obbetor.android.client.module.order.ui.comment.CommentStarsHolder;
import cn.obbetor.android.client.module.order.ui.current.BooleanEvent;
import cn.obbetor.android.client.module.order.ui.current.OrderListListener;
import cn.obbetor.android.client.module.order.ui.driver.MoreFuncDialog;
import cn.obbetor.android.client.module.order.ui.driver.ShareJourneyDialog;
import cn.obbetor.android.client.module.order.ui.driver.ModifyDestinationDialog;
import cn.obbetor.android.client.module.order.ui.editaddress.SelectAddressActivity;
import cn.obbetor.android.client.module.order.ui.specialorder.SpecialOrderTipView;
import cn.obbetor.android.client.module.safecenter.ReportPoliceActivity;
import cn.obbetor.android.client.module.safecenter.SafeCenterDialog;
import cn.obbetor.android.client.ui.view.AnimatorHelper;
import cn.obbetor.android.client.ui.view.CustomNestedScrollView;
import cn.obbetor.android.client.ui.view.EDJLocationView;
import cn.obbetor.android.client.ui.view.MemberCardAdapter;
import cn.obbetor.android.client.util.DeviceInfo;
import cn.obbetor.android.client.util.DialogUtils;
import app.art.android.eplus.ui.util.DisplayUtils;

import com.google.gson.JsonObject;
import com.gyf.immersionbar.ImmersionBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both listener interfaces itself, so drag offsets from the member adapter and its own
 * scroll positions arrive on this same instance.
 */
public class OrderFlowScrollView extends CustomNestedScrollView implements MemberCardAdapter.OnMemberClickListener, CustomNestedScrollView.ScrollYListener {

    private OrderFeeView feeView;
    private CommentStarsHolder commentView;
    private SpecialOrderTipView specialTipView;
    private OrderFlowBannerView bannerView;
    /**
     * Kept from the constructor because initViews passes it to the section holders and the dial
     * listener uses it to start activities.
     */
    private Context context;

    private LinearLayout orderStateLayout; // 服务中订单状态
    private LinearLayout infoContainer; // 司机消息信息容器
    private LinearLayout addrContainer; // 订单详情容器
    private OrderFlowDriverView driverView;
    private OrderFlowFuncView funcView;

    private TextView orderStateTitle;
    private TextView orderStateDesc;

    private DisplayMetrics screenMetrics;
    /**
     * Screen height left after subtracting the header, status bar and navigation bar; recomputed
     * by every updateLayout call.
     */
    private int contentHeight;

    // 父容器向上偏移距离
    private int topMargin;
    /**
     * Top margin last written to the header's layout params, so updateLayout can skip
     * setLayoutParams when nothing changed.
     */
    private int lastTopMargin;

    private int scaledDragHeight = 1080 * 5 / 6;

    /**
     * Latest drag distance from onMemberClick; 0 means the panel rests at the default horizon
     * margin rather than a dragged position.
     */
    private int dragOffset = 0;
    // 手势拖动距离比例
    private final static float DRAG_RATIO = 0.3f;
    // 上次订单ID
    private String lastOrderId = "";
    // 上次订单状态
    private OrderStatus lastOrderState = OrderStatus.Unknown;

    /**
     * Optional; when null, onMemberClick still relayouts but reports no offset.
     */
    private OrderFlowScrollView.OffsetListener offsetListener;

    private TextView startTimeView;
    private TextView startAddrView;
    private TextView endAddrView;

    private View topRoot; // 上拉抽屉头部（触发button）
    private View stateDivider; // 订单状态头部下面的分割线
    private View driverDivider;
    private View addrDivider;
    private View feeDivider;
    private View commentDivider;

    /**
     * Created lazily by updateActions and cleared by reset, so the next updateActions after a
     * reset builds a fresh handler.
     */
    public OrderFlowActionHandler actionHandler;

    @Override
    public void onMemberClick(int position) {
        // The adapter's position is stored as a drag distance in pixels and scaled by DRAG_RATIO
        // in both updateLayout and computeTopMargin.
        dragOffset = position;
        updateLayout();
        if (offsetListener != null) {
            // 高度变化回调
            offsetListener.onOffsetChanged(computeTopMargin());
        }
    }

    /**
     * Must run after context is set, because the fee, comment and banner holders take that field.
     * Views are looked up once, so later update methods assume these ids exist in the inflated
     * layout.
     */
    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.order_flow_up_drag_view, this);

        stateDivider = findViewById(R.id.id_v_divider1);
        driverDivider = findViewById(R.id.id_v_divider2);
        addrDivider = findViewById(R.id.id_v_divider3);
        feeDivider = findViewById(R.id.id_v_divider4);
        commentDivider = findViewById(R.id.id_v_divider5);

        topRoot = findViewById(R.id.id_ll_top_root);

        orderStateLayout = findViewById(R.id.id_ll_order_state);
        startTimeView = findViewById(R.id.id_tv_start_time);
        startAddrView = findViewById(R.id.id_tv_start_addr);
        endAddrView = findViewById(R.id.id_tv_end_addr);
        orderStateTitle = findViewById(R.id.id_tv_order_state_title);
        orderStateDesc = findViewById(R.id.id_tv_order_state_desc);
        infoContainer = findViewById(R.id.id_ll_info_container);

        driverView = findViewById(R.id.id_odv_driver_info);

        addrContainer = findViewById(R.id.id_ll_addr_container);

        funcView = findViewById(R.id.id_offv_func);

        ViewStub stubFee = findViewById(R.id.id_ll_fee_container); // 费用详情

        // The fee, comment and tip sections are ViewStubs; their holders inflate them on demand,
        // which is why the fee setters call ensureInflated even when they have no data.
        feeView = new OrderFeeView(stubFee, context);

        ViewStub stubComment = findViewById(R.id.id_ll_order_flow_comment);
        commentView = new CommentStarsHolder(stubComment, context);

        ViewStub stubTip = findViewById(R.id.id_vs_special_tip); // 特殊订单提示
        specialTipView = new SpecialOrderTipView(stubTip);

        bannerView = new OrderFlowBannerView((ViewStub) findViewById(R.id.id_vs_order_flow_banner), context); // 订单流广告
        // Inflated at once and hidden: updateForState sets up the banner before its picture arrives.
        bannerView.setVisibility(VISIBLE);
        bannerView.setVisibility(GONE);

        screenMetrics = DisplayUtils.getDisplayMetrics(getContext());
        // 按屏幕高度缩放拖动高度
        if (screenMetrics.heightPixels < 2340) {
            scaledDragHeight = screenMetrics.heightPixels * scaledDragHeight / 2340;
        }

        // Assigned here although declared further down; setLocationVisible and setLocationListener
        // need this to have run first.
        locationView = findViewById(R.id.id_elv_location);

        topRoot.addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Captured now so the posted runnable relayouts with the offset current at this
                // layout change, not a later one.
                int temp = dragOffset;
                // Posting defers the recomputation until this layout pass finishes, so
                // updateLayout reads the header's final measured height instead of triggering a
                // layout from inside onLayoutChange.
                v.post(new Runnable() {
                    @Override
                    public void run() {
                        onMemberClick(temp);
                    }
                });

                if (oldTop == 0) {
                    // 首次布局时播放进入动画
                    AnimatorHelper.translateY(OrderFlowScrollView.this, new AnticipateOvershootInterpolator(), 1000, 2, 360);
                }
            }
        });
    }

    public OrderFlowScrollView(Context context) {
        super(context);
        this.context = context;
        // Both constructors share the same order: context first, then views, then scroll listener
        // registration.
        initViews();
        // Registers this view as its own scroll listener; without it onScrollY would never run and
        // the top height and limit event would go stale.
        resetOverScroll();
    }

    public OrderFlowScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
        resetOverScroll();
    }

    /**
     * Rebuilds the function bar for the given order. The handler is refreshed before the early
     * return, so even when items are not rebuilt, taps act on the newest Order object.
     */
    public void updateActions(OrderBookingInfo orderBookingInfo, Order order) {
        if (actionHandler == null) {
            actionHandler = new OrderFlowActionHandler(this.getContext(), order);
        } else {
            actionHandler.setOrder(order);
        }

        // Skips rebuilding when the order id and state both match lastOrderId and lastOrderState.
        if (order.orderIdText.equals(lastOrderId) && lastOrderState == order.getOrderState()) {
            return;
        }

        // Item order in this list is the order the function bar receives: phone, service, modify
        // destination, then cancel, each only when its condition holds.
        List<ServiceExtraItem> items = new ArrayList<ServiceExtraItem>();
        // 电话联系
        if (order.getOrderState() == OrderStatus.Accepted || order.getOrderState() == OrderStatus.Waiting) {
            ServiceExtraItem phoneItem = new ServiceExtraItem();
            phoneItem.title = "";
            phoneItem.priority = R.drawable.bar_icon_phone;
            phoneItem.url = "" + order.phone;
            // extra becomes a JSON object with a single boolean, true only when virtualPhone
            // equals 1; onOrderAccepted reads it back to decide whether to show the virtual number
            // dialog.
            phoneItem.extra = AppConstants.GSON.fromJson(String.format("{\"isVirtual\":%b}", order.virtualPhone == 1), JsonObject.class);
            items.add(phoneItem);
        }

        // 人工客服
        if (AccountManager.getUserDetail() != null && !TextUtils.isEmpty(AccountManager.getUserDetail().servicePhone)) {
            ServiceExtraItem serviceItem = new ServiceExtraItem();
            serviceItem.title = "";
            serviceItem.priority = R.drawable.bar_icon_service;
            serviceItem.url = "" + AccountManager.getUserDetail().servicePhone;
            items.add(serviceItem);
        }

        // 修改目的地
        if (order.getOrderState() == OrderStatus.Driving) {
            ServiceExtraItem itemModify = new ServiceExtraItem();
            itemModify.title = "";
            itemModify.priority = R.drawable.bar_icon_location;
            // The url holds a route name rather than a web address, so the handler can recognise
            // this item as the modify destination action.
            itemModify.url = RouteType.OrderFlowModifyDestination.toString();
            items.add(itemModify);
        }

        // Needs orderBookingInfo because the cancel url carries its order id as bookingId; without
        // booking info this item is left out.
        if (orderBookingInfo != null && (order.getOrderState() == OrderStatus.Accepted || order.getOrderState() == OrderStatus.Waiting)) {
            // 免责取消订单
            ServiceExtraItem itemCancelResponsibility = new ServiceExtraItem();
            itemCancelResponsibility.title = "";
            itemCancelResponsibility.priority = R.drawable.bar_icon_delete;

            LocationInfo currentAddress = LocationCache.getInstance().getCurrentAddress();
            // Stays empty when no current address is cached, so the url then ends with an empty
            // city parameter.
            String city = "";
            if (currentAddress != null) {
                if (!TextUtils.isEmpty(currentAddress.getCityName()) && !currentAddress.getCityName().endsWith("")) {
                    city = currentAddress.getCityName() + "";
                } else {
                    city = currentAddress.getCityName();
                }
            }

            // Query values are appended without encoding, so the url contains whatever text the
            // device id, order ids and city hold.
            itemCancelResponsibility.url = UrlConfig.getResponsibilityCancelOrderUrl()
                    + "" + DeviceInfo.getInstance().getDeviceId()
                    + "&orderStateCode=" + order.getOrderState().getCode()
                    + "&orderId=" + order.orderIdText
                    + "&bookingId=" + orderBookingInfo.getOrderId()
                    + "&orderFrom=app"
                    + "&city=" + city;

            items.add(itemCancelResponsibility);
        }

        funcView.updateFuncItems(items, actionHandler);
    }

    /**
     * A null detail hides the address block and its divider; otherwise the block is shown and the
     * start time row appears only when createTime is non-empty.
     */
    public void setAddressInfo(OrderDetail orderDetail) {
        if (orderDetail == null) {
            addrContainer.setVisibility(GONE);
            addrDivider.setVisibility(GONE);
        } else {
            addrContainer.setVisibility(VISIBLE);
            addrDivider.setVisibility(VISIBLE);
            startTimeView.setText(orderDetail.createTime);
            startTimeView.setVisibility(TextUtils.isEmpty(orderDetail.createTime) ? GONE : VISIBLE);
            startAddrView.setText(orderDetail.locationStart);
            endAddrView.setText(orderDetail.locationEnd);
        }
    }

    /**
     * Shows the state header for Accepted, Waiting, Driving and Destination with state-specific
     * text, and hides it for every other state. The banner is updated afterwards whatever the
     * state.
     */
    public void updateOrderState(Order order) {
        orderStateLayout.setVisibility(VISIBLE);
        orderStateDesc.setVisibility(VISIBLE);
        stateDivider.setVisibility(VISIBLE);
        // 设置订单状态折叠title
        switch (order.getOrderState()) {
            case Accepted:
                orderStateTitle.setText("司机正努力赶来");
                orderStateDesc.setText("司机正在火速赶来，请保持电话畅通");
                break;
            case Waiting:
                orderStateTitle.setText("");
                // Waiting text depends on pricing data cached by the main module under this order
                // id; without it or its serviceDetail the plain arrival message is used.
                DriveStatus driveStatus = EDJApp.getInstance().getMainModule().getPrice(order.orderIdText);
                if (driveStatus != null && driveStatus.serviceDetail != null) {
                    DriveStatus.FeeDetail feeDetail = driveStatus.feeDetail;
                    // A wait fee above 1 switches to the paid-waiting text that includes the fee;
                    // a fee of exactly 1 or less falls through to the free-time message.
                    if (feeDetail != null && feeDetail.waitFee > 1) {
                        orderStateDesc.setText(Html.fromHtml("<span > 有偿等候中，将收取<span style = \"color: #E04545;\" > "
                                + driveStatus.feeDetail.waitFee + ""));
                    } else {
                        DriveStatus.FreeMinuteInfo freeMinuteInfo = driveStatus.calculator;
                        if (freeMinuteInfo != null) {
                            // Free time in milliseconds is (waitTime + freeMinute × 60) × 1000,
                            // treating waitTime as seconds; for example waitTime 120 and
                            // freeMinute 10 give (120 + 600) × 1000 = 720000 ms.
                            String freeTimeStr = DateUtils.formatMillis("", (driveStatus.serviceDetail.waitTime + freeMinuteInfo.freeMinute * 60) * 1000L);
                            orderStateDesc.setText(Html.fromHtml("" + freeTimeStr + "</span>，若您改变行程，可在 <span style=\"color: #E04545;\">" + freeTimeStr + ""));
                        } else {
                            orderStateDesc.setText("司机已经达到下单位置，请保持电话畅通");
                        }
                    }
                } else {
                    orderStateDesc.setText("司机已经达到下单位置，请保持电话畅通");
                }
                break;
            case Driving:
                orderStateTitle.setText("正在前往目的地");
                orderStateDesc.setText("请系好安全带");
                break;
            case Destination:
                orderStateTitle.setText("司机已到达您的指定地点");
                orderStateDesc.setText("已到达指定地点，代驾结束，请确认费用并支付");
                break;
            default:
                orderStateLayout.setVisibility(GONE);
                orderStateDesc.setVisibility(GONE);
                stateDivider.setVisibility(GONE);
                break;
        }
        // Uses the current width, which is 0 if this runs before the view is laid out; the trip
        // callback does nothing.
        bannerView.updateForState(order.getOrderState(), getWidth(), order.orderIdText, order.source, inTrip -> { });
    }

    /**
     * Clears function items and releases the special tip, then drops the action handler so the
     * next updateActions starts with a new one.
     */
    public void reset() {
        if (funcView != null) {
            funcView.clearItems();
        }

        if (specialTipView != null) {
            specialTipView.release();
        }

        this.actionHandler = null;
    }

    public void showSpecialTip() {
        specialTipView.showRootView();
    }

    public void hideSpecialTip() {
        specialTipView.hideRootView();
    }

    public void updateSpecialTip(OrderStatus orderStatus, OrderBookingInfo orderBookingInfo, String text) {
        specialTipView.onCallStateChanged(orderStatus, orderBookingInfo, text);
    }

    // 展示客服电话
    public void showServicePhone() {
        // Dial-only listener used in place of the action handler, so tapping the service item here
        // always opens the dialer without the virtual number dialog.
        OrderListListener phoneListener = new OrderListListener() {
            @Override
            public void onOrderAccepted(ServiceExtraItem orderFlowFuncItem) {
                String phone = orderFlowFuncItem.getUrl();
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(phone));
                if (intent.resolveActivity(context.getPackageManager()) != null) {
                    context.startActivity(intent);
                }
            }
        };

        // Replaces whatever the function bar showed with at most one item; if no service phone is
        // known, the bar gets an empty list.
        List<ServiceExtraItem> items = new ArrayList<ServiceExtraItem>();
        if (AccountManager.getUserDetail() != null && !TextUtils.isEmpty(AccountManager.getUserDetail().servicePhone)) {
            ServiceExtraItem serviceItem = new ServiceExtraItem();
            serviceItem.title = "";
            serviceItem.priority = R.drawable.bar_icon_service;
            serviceItem.url = "" + AccountManager.getUserDetail().servicePhone;
            items.add(serviceItem);
        }

        funcView.updateFuncItems(items, phoneListener);
    }

    /**
     * Recomputes where the panel rests. For example, with a 2340 px screen, a 200 px header, an 80
     * px status bar and a 120 px navigation bar, contentHeight is 1940; a dragOffset of 500 gives
     * a topMargin of 1940 − 150 = 1790.
     */
    private void updateLayout() {
        int lastContentHeight = contentHeight;
        // Both bar heights are taken from the app's top activity, not from this view's own window.
        contentHeight = screenMetrics.heightPixels - (topRoot.getMeasuredHeight() + ImmersionBar.getStatusBarHeight(EDJApp.getInstance().getTopActivity()) + DisplayUtils.getNavigationBarHeight(EDJApp.getInstance().getTopActivity()));
        if (dragOffset > 0) {
            topMargin = contentHeight - (int) (dragOffset * DRAG_RATIO);
        } else {
            topMargin = contentHeight - EDJApp.getInstance().getResources().getDimensionPixelSize(R.dimen.order_flow_horizon_margin);
        }

        // Writing layout params requests a new layout, which fires the header's layout listener
        // again; comparing with lastTopMargin avoids that when the margin is unchanged.
        if (lastTopMargin != topMargin) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) topRoot.getLayoutParams();
            params.topMargin = topMargin;
            topRoot.setLayoutParams(params);
            lastTopMargin = topMargin;
        }
        // Re-runs the scroll logic at the current scroll position so the top height and limit flag
        // follow the new margin even without a scroll.
        onScrollY(OrderFlowScrollView.this.getScrollY());
    }

    /**
     * A null bill leaves the driver section as it was; a bill with cancelOrderJson hides it; any
     * other bill shows and binds it.
     */
    public void updateDriverSection(OrderBill orderBill) {
        if (orderBill == null) {
            return;
        }
        if (orderBill.cancelOrderJson != null) {
            driverView.setVisibility(GONE);
            driverDivider.setVisibility(GONE);
        } else {
            driverView.setVisibility(VISIBLE);
            driverDivider.setVisibility(VISIBLE);
            driverView.bindBill(orderBill);
        }
    }

    /**
     * Hides the address block for a null bill or one whose status is 1. Unlike setAddressInfo, it
     * leaves the start time row's visibility as last set and shows bookingTime there.
     */
    public void updateAddressSection(OrderBill orderBill) {
        if (orderBill == null || orderBill.status == 1) {
            addrContainer.setVisibility(GONE);
            addrDivider.setVisibility(GONE);
        } else {
            addrContainer.setVisibility(VISIBLE);
            addrDivider.setVisibility(VISIBLE);
            startTimeView.setText(orderBill.bookingTime);
            startAddrView.setText(orderBill.locationStart);
            endAddrView.setText(orderBill.locationEnd);
        }
    }

    private EDJLocationView locationView;

    public void setLocationVisible(boolean visible) {
        locationView.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setLocationListener(EDJLocationView.OnLocateListener locateListener) {
        locationView.setLocateListener(locateListener);
    }

    /**
     * A null order changes nothing. Each cancellation state listed hides the driver block; any
     * other state binds the order into it.
     */
    public void updateDriverInfo(Order order) {
        if (order == null) {
            return;
        }
        // 订单取消时隐藏司机信息
        if (order.getOrderState() == OrderStatus.Canceled
                || order.getOrderState() == OrderStatus.CanceledByUser
                || order.getOrderState() == OrderStatus.CanceledByDriver
                || order.getOrderState() == OrderStatus.CanceledByDriverNew
                || order.getOrderState() == OrderStatus.ServerCancelByUser
                || order.getOrderState() == OrderStatus.ServerCancelByUser1
                || order.getOrderState() == OrderStatus.ServerForceClose
                || order.getOrderState() == OrderStatus.ServerOptionServiceCancel) {
            driverView.setVisibility(GONE);
            driverDivider.setVisibility(GONE);
        } else {
            driverView.setVisibility(VISIBLE);
            driverDivider.setVisibility(VISIBLE);
            driverView.bindOrder(order);
        }
    }

    public interface OffsetListener {
        void onOffsetChanged(int offset);
    }

    public void setOffsetListener(OffsetListener listener) {
        offsetListener = listener;
    }

    private int flingThreshold = 4000;

    /**
     * Animates the header's top margin from start to end over 300 ms, writing the margin on each
     * frame; equal values return at once.
     */
    private void animateTopMargin(int start, int end) {
        EdjLogger.error("", ">>> performAnim");
        if (start == end) {
            return;
        }
        ValueAnimator animator = ValueAnimator.ofInt(start, end);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                EdjLogger.error("", ">>> animator:" + value);

                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) topRoot.getLayoutParams();
                params.topMargin = value;
                topRoot.setLayoutParams(params);
            }
        });
        animator.setDuration(300);
        animator.start();
    }

    /**
     * With no bill, the stub is still inflated and the divider hidden. With a bill, the fee holder
     * reports through the callback whether it showed anything, and the divider follows that.
     */
    public void updateFeeSection(final OrderBill orderBill) {
        if (orderBill == null) {
            feeView.ensureInflated();
            feeDivider.setVisibility(GONE);
            return;
        }
        feeView.bindOrder(orderBill, new OrderFeeView.FeeCallback() {
            @Override
            public void onFeeShown() {
                feeDivider.setVisibility(VISIBLE);
            }

            @Override
            public void onFeeHidden() {
                feeDivider.setVisibility(GONE);
            }
        });
    }

    /**
     * Same divider handling as updateFeeSection, but binds the cancellation fee from an
     * OrderDetail.
     */
    public void updateFeeInfo(OrderDetail orderDetail) {
        if (orderDetail == null) {
            feeView.ensureInflated();
            feeDivider.setVisibility(GONE);
            return;
        }
        feeView.bindCancelFee(orderDetail, new OrderFeeView.FeeCallback() {
            @Override
            public void onFeeShown() {
                feeDivider.setVisibility(VISIBLE);
            }

            @Override
            public void onFeeHidden() {
                feeDivider.setVisibility(GONE);
            }
        });
    }

    /**
     * Same divider handling, binding price information from a FeeResponse.
     */
    public void setFeeDetail(FeeResponse response) {
        if (response == null) {
            feeView.ensureInflated();
            feeDivider.setVisibility(GONE);
            return;
        }
        feeView.bindPriceInfo(response, new OrderFeeView.FeeCallback() {
            @Override
            public void onFeeShown() {
                feeDivider.setVisibility(VISIBLE);
            }

            @Override
            public void onFeeHidden() {
                feeDivider.setVisibility(GONE);
            }
        });
    }

    /**
     * Same as setFeeDetail, with showFlag passed through to the fee holder's bindOrderFee.
     */
    public void setFeeDetailWithFlag(boolean showFlag, FeeResponse response) {
        if (response == null) {
            feeView.ensureInflated();
            feeDivider.setVisibility(GONE);
            return;
        }
        feeView.bindOrderFee(showFlag, response, new OrderFeeView.FeeCallback() {
            @Override
            public void onFeeShown() {
                feeDivider.setVisibility(VISIBLE);
            }

            @Override
            public void onFeeHidden() {
                feeDivider.setVisibility(GONE);
            }
        });
    }

    /**
     * Reuses the fee callback type so the comment holder can toggle its own divider; the bill is
     * passed through without a null check here.
     */
    public void updateCommentSection(OrderBill orderBill) {
        commentView.bindData(orderBill, new OrderFeeView.FeeCallback() {
            @Override
            public void onFeeShown() {
                commentDivider.setVisibility(VISIBLE);
            }

            @Override
            public void onFeeHidden() {
                commentDivider.setVisibility(GONE);
            }
        });
    }

    /**
     * Hides the state header, divider and description, the same views that updateOrderState hides
     * in its default branch.
     */
    public void initSpring() {
        orderStateLayout.setVisibility(GONE);
        orderStateDesc.setVisibility(GONE);
        stateDivider.setVisibility(GONE);
    }

    /**
     * onScrollY compares the visible top height against this value to decide when the panel counts
     * as covering the map.
     */
    public void setScrollLimit(int scrollLimit) {
        this.scrollLimit = scrollLimit;
    }

    /**
     * The two calling states show the special tip in place of the driver info container; every
     * other state shows the container and hides the tip.
     */
    public void updateStateVisibility(OrderStatus status) {
        if (status == OrderStatus.Calling1 || status == OrderStatus.Calling2) {
            specialTipView.showRootView();
            infoContainer.setVisibility(View.GONE);
        } else {
            specialTipView.hideRootView();
            infoContainer.setVisibility(View.VISIBLE);
        }
    }

    public void resetOverScroll() {
        setScrollListener(this);
    }

    /**
     * 计算bottomSheet显示高度
     */
    private int computeTopMargin() {
        // Reported to offsetListener. For example, a 200 px header with a dragOffset of 500 gives
        // 200 + 500 × 0.3 = 350.
        return (int) (topRoot.getMeasuredHeight() + dragOffset * DRAG_RATIO);
    }

    /**
     * Stays 0 until setScrollLimit is called, and then y > 0 only turns the limit flag on once the
     * top height falls to 0 or below.
     */
    private int scrollLimit;

    // 防止频繁layout
    int lastScrollTop = 0;
    int lastScrollY = 0;

    // 超过可滑动距离
    boolean atLimit = false;

    @Override
    public void onScrollY(int y) {
        // The stored values are updated only when this check passes, so the top height is written
        // only when the header top plus the scroll differs from the last pair.
        if (lastScrollTop + lastScrollY != topRoot.getTop() + y) {
            // Visible top is the header's top, minus the scroll, plus 51 dp. For example, a top of
            // 1790, a scroll of 300 and 51 dp at density 3 (153 px) give 1643.
            setTopHeight(topRoot.getTop() - y + DensityUtils.dpToPx(getContext(), 51F));
            lastScrollTop = topRoot.getTop();
            lastScrollY = y;
        }

        // Only a panel dragged up from its rest takes the map's place, however high it rests.
        boolean currLimit = y > 0 && getTopHeight() <= scrollLimit;

        // The event is posted only when the flag flips, so subscribers get one event per crossing
        // rather than one per scroll frame.
        if (atLimit != currLimit) {

            AppConstants.GLOBAL_EVENT_BUS.post(new BooleanEvent(currLimit));
            atLimit = currLimit;
        }
    }

    /**
     * Handles taps from the function bar for one order; updateActions swaps the order in place so
     * the same handler survives state changes.
     */
    public static class OrderFlowActionHandler extends OrderListListener {
        Order order;
        Context context;

        public OrderFlowActionHandler(Context context, Order order) {
            this.order = order;
            this.context = context;
        }

        public void setOrder(Order order) {
            this.order = order;
        }

        @Override
        public void onStart() {

        }

        /**
         * Opens address selection for the destination and, once an address is chosen, shows the
         * modify destination dialog for this order id. A null order or a cancelled selection (null
         * info) does nothing.
         */
        @Override
        public void onResume() {
            if (order == null) {
                return;
            }

            SelectAddressActivity.startWithConfig(null, context.getString(R.string.txt_input_address_end), 1, "FROM_ADDRESS_END",
                    new SelectAddressActivity.AddressCallback() {
                        @Override
                        public void onAddressSelected(LocationInfo info) {

                            if (info != null) {
                                new ModifyDestinationDialog(context)
                                        .setDestination(info, order.orderIdText)
                                        .show();
                            }
                        }
                    });
        }

        /**
         * Dials the item's url. The first time a virtual number is dialled, the virtual number
         * dialog appears and the dialer opens only from it; the pref is then set to false, so
         * later taps dial directly.
         */
        @Override
        public void onOrderAccepted(ServiceExtraItem orderFlowFuncItem) {
            final SharedPreferences prefs = AppConstants.APP_PREFS;
            boolean isPop = prefs.getBoolean("pop_virtual_number", true);
            String phone = orderFlowFuncItem.getUrl();
            JSONObject jObject;
            Boolean isVirtual = false;
            try {
                // extra is turned back into JSON text for org.json. A null extra becomes the text
                // null, which JSONObject rejects, so isVirtual stays false.
                jObject = new JSONObject(AppConstants.GSON.toJson(orderFlowFuncItem.extra));
                // optBoolean returns false when the key is absent, so items built without this
                // flag dial directly.
                isVirtual = jObject.optBoolean("isVirtual");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (isVirtual && isPop) {
                DialogUtils.showVirtualNumberDialog(context, (dialog, which) -> {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(phone));
                    if (intent.resolveActivity(context.getPackageManager()) != null) {
                        context.startActivity(intent);
                    }
                });
                prefs.edit().putBoolean("pop_virtual_number", false).apply();
            } else {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(phone));
                if (intent.resolveActivity(context.getPackageManager()) != null) {
                    context.startActivity(intent);
                }
            }
        }

        @Override
        public void onOrdersUpdated(List<ServiceExtraItem> items) {
            MoreFuncDialog dialog = new MoreFuncDialog(context);
            dialog.setItems(items.subList(5, items.size())).show();
        }

        @Override
        public void onOrderCancelled(ServiceExtraItem orderFlowFuncItem) {
            if (orderFlowFuncItem.extra != null && order == null) {

            }
        }

        /**
         * Starts the report screen for the order_id stored in extra, using the other-type report;
         * a missing key yields an empty string and a null extra does nothing.
         */
        @Override
        public void onOrderUpdated(ServiceExtraItem orderFlowFuncItem) {
            if (orderFlowFuncItem.extra == null) {
                return;
            }
            JSONObject jObject;
            try {
                jObject = new JSONObject(AppConstants.GSON.toJson(orderFlowFuncItem.extra));
                ReportPoliceActivity.start(context, SafeCenterDialog.TYPE_OTHER, jObject.optString("order_id"));
            } catch (final JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Opens the share dialog with the tapped item itself as share data; items without extra
         * are ignored.
         */
        @Override
        public void onOrderCompleted(ServiceExtraItem orderFlowFuncItem) {
            if (orderFlowFuncItem.extra == null) {
                return;
            }
            new ShareJourneyDialog(context).setShareData(orderFlowFuncItem).show();
        }
    }
}
