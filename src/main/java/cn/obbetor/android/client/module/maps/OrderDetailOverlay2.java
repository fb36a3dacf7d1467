/*
 * Draws the map layer for one order being tracked on a Baidu map: a driver marker, start and end
 * pins, three fixed status markers once the trip is finished, and one info window whose text and
 * style follow the order state. The constructor and updateDetail store the order, its trace, the
 * route point and the avatar. buildOptions then rebuilds the pin images with refreshMarkers and
 * returns marker options for the trace's state. refreshOverlayState either adds the status markers
 * or opens the info window for the order's state. A marker click reads the MarkerType stored in
 * the marker's extra bundle to pick a window. A click on the window reads infoWindowStatus, set by
 * the last show call, to open payment, price detail or order history. removeDetailOverlays hides
 * the window, stops the countdown and recycles the icon descriptors.
 */
package cn.obbetor.android.client.module.maps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.art.android.eplus.ui.util.DensityUtils;
import app.art.android.eplus.date.TimeFormatter;

import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.api.model.Order;
import cn.obbetor.android.client.api.model.OrderStatus;
import cn.obbetor.android.client.config.AppConstants;
import cn.obbetor.android.client.config.UrlConfig;
import cn.obbetor.android.client.config2.AccountManager;
import cn.obbetor.android.client.model.beans.OrderFee;
import cn.obbetor.android.client.model.beans.OrderStatesInfo;
import cn.obbetor.android.client.model.beans.OrderTraceInfo;
import cn.obbetor.android.client.module.order.ui.history.HistoryOrderDetailActivity;
import cn.obbetor.android.client.module.payment.OrderPaymentActivity;
import cn.obbetor.android.client.module.share.PriceDetailWebViewActivity;
import cn.obbetor.android.client.order.booking.OrderInfo;
import cn.obbetor.android.client.order.booking.OrderManager;
import cn.obbetor.android.client.adtrack.AnalyticsEvent;
import cn.obbetor.android.client.adtrack.EventUploader;
import cn.obbetor.android.client.adtrack.ViewAction;
import cn.obbetor.android.client.logging.EdjLogger;
import cn.obbetor.android.client.ui.view.DebugView;
import cn.obbetor.android.client.util.ScreenUtil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.TextOptions;
import com.baidu.mapapi.model.LatLng;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The overlay also handles map marker clicks through onMarkerClick. The constructor registers it
 * for those clicks, and it listens for clicks on its own info window.
 */
public class OrderDetailOverlay2 extends BaseOverlay implements InfoWindow.OnInfoWindowClickListener {

    private EdjLogger log = EdjLogger.forTag("OrderDetailOverlayNew");

    /**
     * This is the only message code the handler acts on, and it acts on it only once a popup
     * holder exists.
     */
    private static final int MSG_TICK = 0; // 计时操作
    private Context context;
    private Order orderDetail;
    private OrderTraceInfo orderTrace;

    /**
     * Both the constructor and updateDetail set this from a primitive, so the unboxing in the if
     * statements always finds a value.
     */
    private Boolean driverFinished;
    private Bitmap driverAvatar;
    /**
     * This field is optional. While it is null, every marker and info-window click is handled.
     */
    private ClickGuard clickGuard;

    /**
     * This supplies the start and end coordinates and the address shown on the pins. It is null
     * when the short constructor is used, and then no pin marker options are built.
     */
    private OrderInfo routePoint; // 拼成路线点

    // 信息窗口状态
    enum InfoWindowStatus {ACCEPTED, WAITING, DRIVING, DESTINATION, COMPLETED}

    /**
     * Each show*Info method sets this before calling showInfoWindow. showInfoWindow reads it to
     * style the popup, and onInfoWindowClick reads it to choose where to navigate. It stays null
     * until the first window is shown.
     */
    private InfoWindowStatus infoWindowStatus;
    // 司机头像与点
    private MarkerOptions driverMarkerOptions;
    /**
     * One MarkerOptions object serves both the start pin and the end pin. createPointOverlay
     * mutates and returns it, so two calls in a row return the same object, holding whichever
     * point was set last.
     */
    private MarkerOptions routeMarkerOptions; // 路线起终点
    /**
     * Each pin view is inflated once and reused. showStartPin and showDestinationPin re-render it
     * into a new descriptor each time they run.
     */
    private View startPinView;
    private View endPinView;

    /**
     * This holds the window shown by showInfoWindow. hideInfoWindow clears it.
     */
    private InfoWindow infoWindow;
    private View infoWindowView;
    /**
     * This view holder is built lazily by ViewMapUtil.map on the first showInfoWindow call and
     * reused after that. Visibility and styles set for one state therefore carry over into later
     * states.
     */
    private StatusWindowHolder popupHolder;
    /**
     * Only the DRIVING styling in showInfoWindow sets this flag. In DRIVING, a click on the window
     * opens the price detail only when it is true.
     */
    private boolean feeButtonShown;

    /**
     * 头像与起终点图标
     */
    private BitmapDescriptor driverIcon;
    /**
     * Both pin icons stay null until refreshMarkers builds them. Each pin marker option needs its
     * icon to be non-null before it is created.
     */
    private BitmapDescriptor startPinIcon;
    private BitmapDescriptor endPinIcon;

    /**
     * startCountdown creates the timer and task lazily. stopCountdown cancels both and sets them
     * to null.
     */
    private Timer countdownTimer = null;
    private TimerTask countdownTask = null;
    private BitmapDescriptor acceptedIcon;
    private BitmapDescriptor completedIcon;
    private BitmapDescriptor drivingIcon;
    private BitmapDescriptor destinationIcon;

    /**
     * The counter starts at 10, above the z-indexes 0 to 2 used by pins and status markers. It is
     * incremented before each use, so when the trip is finished the first clicked marker gets 11
     * and the next gets 12, which brings the clicked marker to the front.
     */
    private int zIndexCounter = 10;

    /**
     * In startCountdown this value counts down to 0 and then up again. The timer thread writes it,
     * and the handler thread reads it for display.
     */
    private long countdownValue = 0;

    private boolean countingUp = false;


    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the overlay.
     * TimerTask ticks run on the Timer's own thread, so they update the text view by sending a
     * message here.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (msg.what == MSG_TICK && popupHolder != null) {
                if (popupHolder.timeText != null) {
                    popupHolder.timeText.setText(countdownValue + "");
                }
            }

        }
    };

    private BaiduMap baiduMap;
    private String detailId;
    private TextOptions textOptions;

    /**
     * onMarkerClick and onInfoWindowClick negate both results with !, so implementations must not
     * return null.
     */
    public interface ClickGuard {
        Boolean isMarkerClickable();

        Boolean isInfoWindowClickable();
    }

    /**
     * This passes a null route point and an empty detail id. No pin marker options can be built
     * until updateDetail supplies a route point.
     */
    public OrderDetailOverlay2(Context context, BaiduMap baiduMap, Order orderDetail, OrderTraceInfo orderTrace, Bitmap driverAvatar, boolean driverFinished) {
        this(context, baiduMap, orderDetail, orderTrace, null, driverAvatar, driverFinished, "");
    }


    public OrderDetailOverlay2(Context context, BaiduMap baiduMap, Order orderDetail, OrderTraceInfo orderTrace,
                               OrderInfo routePoint, Bitmap driverAvatar, boolean driverFinished, String detailId) {

        super(baiduMap, detailId);

        this.detailId = detailId;

        // After this, the overlay registers itself for the map's marker clicks, and onMarkerClick
        // decides per marker what to show.
        this.baiduMap = baiduMap;

        // 设置标注点击监听
        baiduMap.setOnMarkerClickListener(this);

        this.context = context;
        this.orderDetail = orderDetail;
        this.orderTrace = orderTrace;
        this.driverFinished = driverFinished;
        this.driverAvatar = driverAvatar;
        this.routePoint = routePoint;
    }


    public Order getOrderDetail() {
        return orderDetail;
    }

    public OrderTraceInfo getOrderTrace() {
        return orderTrace;
    }

    /**
     * 判断订单状态是否需要支付
     */
    private Boolean needsPayment() {
        // The result is true only for a logged-in user with a non-null order whose payChannel is
        // 3. In every other case it returns false before payChannel is read.
        boolean needsPayment = false;
        if (!AccountManager.isLoggedIn()) {
            return needsPayment;
        }

        if (orderDetail == null) {
            return needsPayment;
        }

        return (3 == this.orderDetail.payChannel);
    }

    /**
     * This stops the rotation that showInfoWindow starts on the popup's circle image for an
     * ARRIVED marker.
     */
    private void clearIconAnimation() {
        if (popupHolder != null && popupHolder.circleImage != null) {
            popupHolder.circleImage.clearAnimation();
        }
    }

    public boolean isDriverFinished() {
        return driverFinished;
    }

    /**
     * 1）清空覆盖物和infowindow
     */
    public synchronized void removeDetailOverlays() {
        // The steps run in this order: hide the window, remove the overlays, stop the animation
        // and countdown, then recycle the descriptors. The fields keep the recycled descriptors.
        // The null checks on the pin icons in buildOptions still pass, but refreshMarkers has
        // already replaced those icons with fresh ones by the time they are used.
        DebugView.log(" 1）remove detail id=" + detailId);
        // 隐藏覆盖物和infowindow
        baiduMap.hideInfoWindow();

        // remove() is inherited from BaseOverlay.
        remove();
        clearIconAnimation();
        stopCountdown();

        if (acceptedIcon != null)
            acceptedIcon.recycle();

        if (drivingIcon != null)
            drivingIcon.recycle();

        if (driverIcon != null)
            driverIcon.recycle();

        if (completedIcon != null)
            completedIcon.recycle();

        if (destinationIcon != null)
            destinationIcon.recycle();

        if (startPinIcon != null) {
            startPinIcon.recycle();
        }

        if (endPinIcon != null) {
            endPinIcon.recycle();
        }
    }

    /**
     * A cancelled java.util.Timer cannot schedule again, so both fields are set to null. The next
     * startCountdown then creates a new timer and task, starting from a reset value and counting
     * down.
     */
    private void stopCountdown() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }

        if (countdownTask != null) {
            countdownTask.cancel();
            countdownTask = null;
        }

        countingUp = false;
        countdownValue = 0;
    }

    /**
     * Returning false leaves polyline clicks unconsumed.
     */
    @Override
    public boolean onPolylineClick(Polyline overlay) {
        //do nothing
        return false;
    }

    /**
     * When the trip is finished, three status markers are added directly to the map through
     * addStatusMarker. Otherwise the info window for the order detail's own state is opened.
     */
    public synchronized void refreshOverlayState() {

        if (driverFinished) { // 代驾完成，添加代驾开始、 代驾到达，代驾结束标注

            addStatusMarker(MarkerType.ACCEPTED);
            addStatusMarker(MarkerType.ARRIVED);
            addStatusMarker(MarkerType.COMPLETED);

        } else {

            refreshPinsByState();
        }

    }

    /**
     * The checks run in this order: the guard, the finished flag, then the window is hidden before
     * the state is examined. A click in ACCEPTED or WAITING therefore just closes the window.
     */
    @Override
    public void onInfoWindowClick() {
        if (clickGuard != null && !clickGuard.isInfoWindowClickable()) {
            return;
        }

        if (driverFinished) {
            return;
        }

        baiduMap.hideInfoWindow();

        // POP被点击了，根据当前pop显示的内容来决定跳转逻辑
        if (infoWindowStatus == InfoWindowStatus.ACCEPTED || infoWindowStatus == InfoWindowStatus.WAITING) {
            // 已接单或者待命状态不处理
            return;
        }

        // 如果当前状态为行驶中
        if (infoWindowStatus == InfoWindowStatus.DRIVING) {
            // In DRIVING, the fee button exists only when showDrivingInfo produced fee text.
            if (feeButtonShown) {
                // 如果费用按钮显示了，则可以进入费用明细页面
                openPriceDetail();
            }

            return;
        }

        if (infoWindowStatus == InfoWindowStatus.DESTINATION) {
            // A pending settlement sends the user to payment. Otherwise DESTINATION opens the
            // price detail, and COMPLETED opens the history order page.
            if (OrderManager.isSettlementPending(this.orderDetail)) {
                // 前往支付页面
                openPaymentPage();
            } else { // 前往费用明细
                openPriceDetail();
            }
        }

        if (infoWindowStatus == InfoWindowStatus.COMPLETED) {
            if (OrderManager.isSettlementPending(this.orderDetail)) {
                // 前往支付页面
                openPaymentPage();
            } else {
                // 前往订单详情
                openOrderHistory();
            }
        }
    }

    /**
     * Returning true consumes the click. When the trip is finished, the clicked marker is only
     * raised in z-order and false is returned. Markers without a MarkerType bundle, such as those
     * from addStatusMarker, also return false.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        if (marker == null) return false;

        if (clickGuard != null && !clickGuard.isMarkerClickable()) {
            return false;
        }

        if (orderDetail != null) {
            log.debug("handleItemClicked, orderDetail = " + orderDetail);
        } else {
            log.debug("handleItemClicked, orderDetail = null");
        }

        if (driverFinished) {
            marker.setZIndex(++zIndexCounter);
            return false;
        }

        if (marker.getExtraInfo() == null) return false;
        // The MarkerType under "type" is stored by createCurrentOverlay and createPointOverlay.
        MarkerType type = (MarkerType) marker.getExtraInfo().get("type");
        if (type == null) return false;
        switch (type) {
            case ACCEPTED:
                showDispatchInfo(marker.getPosition(), type);
                break;

            case DESTINATION:
                showDestinationInfo(marker.getPosition(), type);
                break;

            case DRIVING:
                // A DRIVING-type marker whose order is not in the Driving state, or whose order is
                // null, shows the distance window instead of the fee window.
                if (orderDetail == null || !OrderStatus.Driving.equals(orderDetail.getOrderState())) {
                    showAcceptedInfo(marker.getPosition(), type);
                } else {
                    showDrivingInfo(marker.getPosition(), type);
                }
                break;

            case ARRIVED:
                showWaitingInfo(marker.getPosition(), type);

                break;

            case COMPLETED:

                showCompletedInfo(marker.getPosition(), type);
                break;
            default:
                break;
        }

        return true;
    }

    public void setClickGuard(ClickGuard clickGuard) {
        this.clickGuard = clickGuard;
    }

    /**
     * The timer thread calls this. The message is taken from the pool with its target set to the
     * handler, so the tick is processed on the handler's thread.
     */
    public void sendCountdownMessage(int what) {
        if (handler != null) {
            Message msg = Message.obtain(handler, what);
            handler.sendMessage(msg);
        }
    }

    /**
     * 4）更新状态和司机图标、跟踪所有点
     */
    public void updateDetail(Order or, OrderTraceInfo ot, OrderInfo routePoint, Bitmap at, boolean driverFinished, String detailId) {
        // Every field is replaced before validation, so the new values stay stored even when the
        // method returns early. The method adds nothing to the map itself. Its effect is to
        // rebuild the pin icons and to update the shared driverMarkerOptions and
        // routeMarkerOptions objects; the returned options are discarded.
        this.orderDetail = or;
        this.orderTrace = ot;
        this.driverFinished = driverFinished;
        this.driverAvatar = at;
        this.routePoint = routePoint;

        this.detailId = detailId;
        // 更新状态和司机图标
        if (orderDetail == null || orderTrace == null || orderTrace.orderStatesInfo == null) {
            // The same missing-data check as in buildOptions is applied before the trace state is
            // read.
            DebugView.log("add trace" + (orderDetail == null ? " mDetailInfo=null" : "") + (orderTrace == null ? " mTraceInfo=null" : " mTraceInfo.orderStatesInfo=null") + " ,return");
            return;
        }

        OrderStatesInfo states = orderTrace.orderStatesInfo;
        OrderStatus currentState = states.getOrderState();
        updateMarkersForState(currentState);


        // In Accepted and Waiting, the start pin and the person icon are used. In Driving and
        // Destination, the car icon and the end pin are used. In the completed states, both pins
        // are used.
        if (OrderStatus.Accepted.equals(currentState)) { // 已接单
            if (routePoint != null && startPinIcon != null) {
                createPointOverlay(true, routePoint, MarkerType.ACCEPTED);
            }

            createCurrentOverlay(false, MarkerType.ACCEPTED);

        } else if (OrderStatus.Waiting.equals(currentState)) { // 待命
            if (routePoint != null && startPinIcon != null) {
                createPointOverlay(true, routePoint, MarkerType.ARRIVED);
            }
            createCurrentOverlay(false, MarkerType.ARRIVED);

        } else if (OrderStatus.Driving.equals(currentState)) { // 开车中
            createCurrentOverlay(true, MarkerType.DRIVING);

            if (routePoint != null && endPinIcon != null) {
                createPointOverlay(false, routePoint, MarkerType.DRIVING);
            }

        } else if (OrderStatus.Destination.equals(currentState)) { // 到达目的地
            createCurrentOverlay(true, MarkerType.DESTINATION);

            if (routePoint != null && endPinIcon != null) {
                createPointOverlay(false, routePoint, MarkerType.DESTINATION);
            }
        } else if (OrderStatus.Completed1.equals(currentState) || OrderStatus.Completed.equals(currentState) || OrderManager.isCompleted(orderDetail)) {// 代驾结束或已完成
            if (routePoint != null && endPinIcon != null) {
                createPointOverlay(true, routePoint, MarkerType.COMPLETED);
                createPointOverlay(false, routePoint, MarkerType.COMPLETED);
            }
        }
    }

    /**
     * The return value is null when the order, the trace or the trace's state info is missing. It
     * is an empty list for states none of the branches handle. For example, the Driving state with
     * a route point gives the driver options followed by the end-pin options. The pin icons are
     * rebuilt first, so the icon checks below see current descriptors.
     */
    @Override
    public List<OverlayOptions> buildOptions() {
        // 更新状态和司机图标
        if (orderDetail == null || orderTrace == null || orderTrace.orderStatesInfo == null) {
            DebugView.log("add trace" + (orderDetail == null ? " mDetailInfo=null" : "") + (orderTrace == null ? " mTraceInfo=null" : " mTraceInfo.orderStatesInfo=null") + " ,return");
            return null;
        }

        List<OverlayOptions> options = new ArrayList<>();

        OrderStatesInfo states = orderTrace.orderStatesInfo;
        OrderStatus currentState = states.getOrderState();
        updateMarkersForState(currentState);

        if (OrderStatus.Accepted.equals(currentState)) { // 已接单
            if (routePoint != null && startPinIcon != null) {
                OverlayOptions startPOption = createPointOverlay(true, routePoint, MarkerType.ACCEPTED);
                options.add(startPOption);
            }

            OverlayOptions acceptOption = createCurrentOverlay(false, MarkerType.ACCEPTED);
            options.add(acceptOption);
        } else if (OrderStatus.Waiting.equals(currentState)) { // 待命
            if (routePoint != null && startPinIcon != null) {
                OverlayOptions startPOption = createPointOverlay(true, routePoint, MarkerType.ARRIVED);
                options.add(startPOption);
            }

            OverlayOptions acceptOption = createCurrentOverlay(false, MarkerType.ARRIVED);
            options.add(acceptOption);
        } else if (OrderStatus.Driving.equals(currentState)) { // 开车中

            OverlayOptions acceptOption = createCurrentOverlay(true, MarkerType.DRIVING);
            options.add(acceptOption);

            if (routePoint != null && endPinIcon != null) {
                OverlayOptions startPOption = createPointOverlay(false, routePoint, MarkerType.DRIVING);
                options.add(startPOption);
            }

        } else if (OrderStatus.Destination.equals(currentState)) { // 到达目的地

            OverlayOptions acceptOption = createCurrentOverlay(true, MarkerType.DESTINATION);
            options.add(acceptOption);

            if (routePoint != null && endPinIcon != null) {
                OverlayOptions startPOption = createPointOverlay(false, routePoint, MarkerType.DESTINATION);
                options.add(startPOption);
            }
        } else if (OrderStatus.Completed1.equals(currentState) || OrderStatus.Completed.equals(currentState) || OrderManager.isCompleted(orderDetail)) {// 代驾结束或已完成
            if (routePoint != null && endPinIcon != null) {

                OverlayOptions startPOption = createPointOverlay(true, routePoint, MarkerType.COMPLETED);
                // Clearing the shared object makes the second createPointOverlay call build a new
                // MarkerOptions. Without this, both list entries would be the same object placed
                // at the end point.
                routeMarkerOptions = null;
                OverlayOptions endPOption = createPointOverlay(false, routePoint, MarkerType.COMPLETED);

                options.add(startPOption);
                options.add(endPOption);
            }
        }

        return options;

    }

    /**
     * This uses the order detail's state, not the trace state that buildOptions uses. The driver's
     * position falls back to the order's own coordinates when the trace has no current location.
     */
    private void refreshPinsByState() {
        if (orderTrace == null || orderTrace.orderStatesInfo == null || orderDetail == null) {
            return;
        }

        LatLng tempLL = orderTrace.getCurrentLocation();
        if (tempLL == null) {
            tempLL = new LatLng(Double.valueOf(orderDetail.latitude), Double.valueOf(orderDetail.longitude));
        }

        OrderStatesInfo orderStates = orderTrace.orderStatesInfo;

        OrderStatus orderState = orderDetail.getOrderState();
        if (OrderStatus.Accepted.equals(orderState)) { // 已接单
            showAcceptedInfo(tempLL, MarkerType.ACCEPTED);
        } else if (OrderStatus.Waiting.equals(orderState)) { // 待命
            showWaitingInfo(tempLL, MarkerType.ARRIVED);
        } else if (OrderStatus.Driving.equals(orderState)) { // 开车中
            showDrivingInfo(tempLL, MarkerType.DRIVING);
        } else if (OrderStatus.Destination.equals(orderState)) { // 到达目的地
            showDestinationInfo(tempLL, MarkerType.DESTINATION);
        } else if (OrderManager.isCompleted(orderDetail)) {
            // A completed order shows its window at the completion position, and it shows none
            // while that position is unknown.
            if (orderStates.getCompletePos() != null) {
                showCompletedInfo(orderStates.getCompletePos().toLatLng(), MarkerType.COMPLETED);
            }
        }
    }

    /**
     * When the trace is missing, no pin icons are rebuilt. startPinIcon and endPinIcon then keep
     * their previous values.
     */
    private void updateMarkersForState(OrderStatus state) {
        if (orderTrace == null) {
            return;
        }

        refreshMarkers(state);
    }

    /**
     * 打开订单详情
     */
    private void openOrderHistory() {
        // FLAG_ACTIVITY_CLEAR_TOP is set with setFlags, which replaces any other flags on the
        // intent. The order is identified by orderIdText.
        if (orderDetail != null) {
            Intent intent = new Intent(context, HistoryOrderDetailActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("order_id", orderDetail.orderIdText);
            intent.putExtra("from", "CurrentOrders");
            context.startActivity(intent);
        }
    }

    /**
     * 打开支付页面
     */
    private void openPaymentPage() {
        // The true flag is passed straight to OrderPaymentActivity.startPaymentWithOrder.
        if (orderDetail != null) {
            OrderPaymentActivity.startPaymentWithOrder(orderDetail, true);
        }
    }

    /**
     * 打开费用明细
     */
    private void openPriceDetail() {
        // A trace with no fee opens nothing. Otherwise the whole trace, not just the fee, is
        // serialised to JSON for the page.
        if (orderTrace == null || orderTrace.orderFee == null) {
            return;
        }
        // The analytics event is sent only when the order detail is present, and it carries the
        // order's state code.
        String gsonOrderFee = AppConstants.GSON.toJson(orderTrace); // 传递给费用明细页面
        if (orderDetail != null) {
            EventUploader.logEventWithState(orderDetail.source, orderDetail.channel, AnalyticsEvent.FeeDetailInOrder.getCode(), ViewAction.Click.getValue(), orderDetail.orderStateCode + "");
        }
        Activity top = EDJApp.getInstance().getTopActivity();
        String url = UrlConfig.getEstimatedPriceDetailUrl();
        PriceDetailWebViewActivity.startPriceDetailWithChannel(top, "代驾费用", "", url, orderDetail.source, orderDetail.channel, gsonOrderFee, 2);
    }

    /**
     * 根据订单状态刷新起终点标注
     */
    private void refreshMarkers(OrderStatus status) {

        // Accepted and Waiting rebuild only the start pin, and Driving and Destination only the
        // end pin. The completed and settled states, and any other state, rebuild both pins.
        if (OrderStatus.Accepted.equals(status)) { // 已接单
            showStartPin();
        } else if (OrderStatus.Waiting.equals(status)) { // 待命
            showStartPin();
        } else if (OrderStatus.Driving.equals(status)) { // 开车中
            showDestinationPin();
        } else if (OrderStatus.Destination.equals(status)) { // 到达目的地
            showDestinationPin();
        } else if (OrderStatus.Completed.equals(status) || OrderStatus.Completed1.equals(status) || OrderStatus.Settled.equals(status)) {// 代驾结束或已完成
            showStartPin();
            showDestinationPin();
        } else {
            showStartPin();
            showDestinationPin();
        }
    }


    /**
     * 创建一个图标(司机图标 or 车图标)
     */
    public OverlayOptions createCurrentOverlay(boolean isCarPic, MarkerType type) {
        // Callers check beforehand that orderTrace and orderDetail are non-null. Each call renders
        // a new driver icon and moves the shared driverMarkerOptions, which is created once and
        // then mutated. Its z-index of 1 draws it above the pins at 0.
        LatLng tempLL = orderTrace.getCurrentLocation();
        if (tempLL == null) {
            tempLL = new LatLng(Double.valueOf(orderDetail.latitude), Double.valueOf(orderDetail.longitude));
        }

        EdjLogger.error("订单流", "添加当前位置overlay，" + (isCarPic ? "小车" : "小人") + "overlay,经纬度:" + tempLL.longitude + "," + tempLL.latitude);

        driverIcon = createDriverIcon(isCarPic);

        Bundle bundle = new Bundle();
        bundle.putSerializable("type", type);

        if (driverMarkerOptions == null) {
            driverMarkerOptions = new MarkerOptions()
                    .position(tempLL).icon(driverIcon).zIndex(1).extraInfo(bundle);
        } else {
            driverMarkerOptions.position(tempLL).icon(driverIcon).zIndex(1).extraInfo(bundle);
        }

        return driverMarkerOptions;
    }

    /**
     * 创建起终点覆盖物
     */
    public OverlayOptions createPointOverlay(boolean isStart, OrderInfo point, MarkerType type) {
        // isStart chooses the start or end coordinates and icon together. The routeMarkerOptions
        // notes on the field and in buildOptions explain when one object is reused and when a new
        // one is made.
        EdjLogger.error("订单流", "添加" + (isStart ? "订单起点" : "订单终点") + "overlay经纬度:" + (isStart ? point.getStartLongitude() : point.getEndLongitude()) + "," + (isStart ? point.getStartLatitude() : point.getEndLatitude()));

        Bundle bundle = new Bundle();
        bundle.putSerializable("type", type);

        if (routeMarkerOptions == null) {
            routeMarkerOptions = new MarkerOptions()
                    .position(new LatLng(isStart ? point.getStartLatitude() : point.getEndLatitude(), isStart ? point.getStartLongitude() : point.getEndLongitude()))
                    .icon(isStart ? startPinIcon : endPinIcon)
                    .zIndex(0).extraInfo(bundle);
        } else {
            routeMarkerOptions.position(new LatLng(isStart ? point.getStartLatitude() : point.getEndLatitude(), isStart ? point.getStartLongitude() : point.getEndLongitude()))
                    .icon(isStart ? startPinIcon : endPinIcon)
                    .zIndex(0).extraInfo(bundle);
        }

        return routeMarkerOptions;

    }

    /**
     * Each status marker gets its own fresh holder view, which is styled and then rendered into a
     * bitmap. The z-index rises 0, 1, 2 for accepted, arrived and completed, so later stages draw
     * on top. The ARRIVED and COMPLETED markers are skipped while their positions are unknown.
     */
    private void addStatusMarker(MarkerType type) {

        StatusWindowHolder h = new StatusWindowHolder();
        View content = ViewMapUtil.map(h);
        h.titleText.setGravity(Gravity.CENTER);
        // 详情布局Bottom Margin 20dp
        LinearLayout.LayoutParams tipsContainerLayoutParams = (LinearLayout.LayoutParams) h.tipsContainer.getLayoutParams();
        // This adds a 20 dp bottom margin below the tips container.
        tipsContainerLayoutParams.bottomMargin = DensityUtils.dpToPx(this.context, 20.0F);
        h.tipsContainer.setLayoutParams(tipsContainerLayoutParams);

        // 详情布局不显示
        h.contentArrowLayout.setVisibility(View.GONE);
        OrderTraceInfo orderTraceInfo = this.orderTrace;
        OrderStatesInfo states = null;
        MarkerOptions options = null;
        if (orderTraceInfo == null) {
            return;
        }

        states = orderTraceInfo.orderStatesInfo;

        if (states == null) {
            return;
        }

        if (MarkerType.ACCEPTED == type) {
            // The label and the formatted accept time share the title. buildTitleSpan styles only
            // the time part.
            SpannableStringBuilder titleText = buildTitleSpan("司机接单\n", TimeFormatter.toMinuteFormat(String.valueOf(orderTraceInfo.getAcceptTime())));
            h.titleText.setText(titleText);
            BitmapDescriptor bitmapDescriptor = toBitmapDescriptor(content);
            options = new MarkerOptions().position(states.acceptPos.toLatLng()).icon(bitmapDescriptor).zIndex(0);
        } else if (MarkerType.ARRIVED == type) {
            if (states.arrivePos != null) {
                SpannableStringBuilder titleText = buildTitleSpan("代驾开始\n", TimeFormatter.toMinuteFormat(String.valueOf(orderTraceInfo.getArriveTime())));
                h.titleText.setText(titleText);
                BitmapDescriptor bitmapDescriptor = toBitmapDescriptor(content);
                options = new MarkerOptions().position(states.arrivePos.toLatLng()).icon(bitmapDescriptor).zIndex(1);
            }
        } else if (MarkerType.COMPLETED == type) {
            // 获取到完成地址才显示
            if (states.getCompletePos() != null) {
                SpannableStringBuilder titleText = buildTitleSpan("代驾结束\n", TimeFormatter.toMinuteFormat(String.valueOf(orderTraceInfo.getCompleteTime())));
                h.titleText.setText(titleText);
                BitmapDescriptor bitmapDescriptor = toBitmapDescriptor(content);
                options = new MarkerOptions().position(states.getCompletePos().toLatLng()).icon(bitmapDescriptor).zIndex(2);
            }
        }

        if (options != null) {
            baiduMap.addOverlay(options);
        }
    }

    /**
     * The first argument is appended unstyled. The white_50 colour and a 10 dp size apply only to
     * the second string. For example, the label "司机接单\n" is 5 characters, so a 5-character time
     * string gets spans over 5 to 10.
     */
    private SpannableStringBuilder buildTitleSpan(String time, String timeString) {
        SpannableStringBuilder titleText = new SpannableStringBuilder();
        titleText.append(time);
        int start = titleText.length();
        titleText.append(timeString);
        int end = titleText.length();
        titleText.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.white_50)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        titleText.setSpan(new AbsoluteSizeSpan(10, true), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return titleText;
    }

    /**
     * The descriptor is a bitmap snapshot of the view. Later changes to the view do not reach the
     * map until it is rendered again.
     */
    private BitmapDescriptor toBitmapDescriptor(View content) {
        return BitmapDescriptorFactory.fromView(content);
    }

    /**
     * A new view is inflated on every call. The car form hides the avatar and shows the car image.
     * The person form shows the avatar over the default driver image, and uses the supplied bitmap
     * when one exists.
     */
    private BitmapDescriptor createDriverIcon(boolean isCarPic) {
        View pinView = LayoutInflater.from(context).inflate(R.layout.overlay_status_driver, null);
        ImageView avatar = (ImageView) pinView.findViewById(R.id.iv_driver);
        ImageView pin = (ImageView) pinView.findViewById(R.id.iv_driver_shadow);

        // 固定展示司机罩
        pin.setVisibility(View.VISIBLE);

        if (isCarPic) {
            avatar.setVisibility(View.GONE);
            pin.setImageResource(R.drawable.daijiazhong_popup);
        } else {
            avatar.setVisibility(View.VISIBLE);
            pin.setImageResource(R.drawable.default_driver);
            if (driverAvatar != null) {
                avatar.setImageBitmap(driverAvatar);
            }
        }

        return toBitmapDescriptor(pinView);
    }

    /**
     * This shows a fixed title with no content, so the window has no button.
     */
    private void showDispatchInfo(LatLng position, MarkerType type) {
        if (position == null) {
            return;
        }

        infoWindowStatus = InfoWindowStatus.ACCEPTED;
        SpannableStringBuilder content = new SpannableStringBuilder();

        content.append("司机接单");
        showInfoWindow(content, null, position, type);
    }

    /**
     * Distances of 1000 m or more are shown in kilometres with one decimal. For example, 1530
     * gives "1.5 公里", and 850 gives "850" followed by the metre text. A null distance or a null
     * orderDetail counts as 0.
     */
    private void showAcceptedInfo(LatLng position, MarkerType type) {
        if (position == null) {
            return;
        }
        infoWindowStatus = InfoWindowStatus.ACCEPTED;

        SpannableStringBuilder contentBuilder = new SpannableStringBuilder();
        String distance = orderDetail == null ? null : orderDetail.realtimeDistance;
        int distancei = ScreenUtil.parseInt(distance == null ? "0" : distance);
        int start, end;
        contentBuilder.append("距您 ");
        start = contentBuilder.length();
        if (distancei >= 1000) {
            contentBuilder.append(String.format("%.1f", distancei / 1000.f));
        } else {
            contentBuilder.append(String.format("%d", distancei));
        }
        end = contentBuilder.length();
        String distanceTips = distancei >= 1000 ? " 公里" : " 米，目前写死，需要重新规划才行";
        contentBuilder.append(distanceTips);

        contentBuilder.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        showInfoWindow(contentBuilder, null, position, type);

    }

    /**
     * The method body is empty, so the ARRIVED marker clicks and Waiting refreshes that call it
     * show no window.
     */
    private void showWaitingInfo(LatLng position, MarkerType type) {
    }

    /**
     * The countdown stops first. The title is the distance and discount text from fillFeeText. The
     * content is the total fee in bold at 20 dp followed by "元" at 9 dp, and showInfoWindow turns
     * that content into the clickable fee button.
     */
    private void showDrivingInfo(LatLng position, MarkerType type) {
        stopCountdown();
        if (position == null) {
            return;
        }

        infoWindowStatus = InfoWindowStatus.DRIVING;

        SpannableStringBuilder contentBuilder = new SpannableStringBuilder();

        SpannableStringBuilder feeTxt = new SpannableStringBuilder();

        fillFeeText(contentBuilder, true);

        if (orderTrace != null) {
            OrderFee fee = orderTrace.orderFee;
            if (fee != null && !TextUtils.isEmpty(fee.getTotalFee())) {
                feeTxt.append(fee.getTotalFee());

                // The same local first marks the end of the fee number and then the start of the
                // suffix.
                int postfixStart = feeTxt.length();
                feeTxt.setSpan(new AbsoluteSizeSpan(20, true), 0, postfixStart, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                feeTxt.setSpan(new StyleSpan(Typeface.BOLD), 0, postfixStart, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                postfixStart = feeTxt.length();
                String flag = "元";
                feeTxt.append(flag);
                feeTxt.setSpan(new AbsoluteSizeSpan(9, true), postfixStart, feeTxt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                feeTxt.clear();
            }
        } else {
            EdjLogger.getLogger("infoWindow").debug("showDrivingInfoWindow, OrderTraceInfo.OrderFee = null");
            feeTxt.clear();
        }

        // When there is neither distance nor fee text, the window is hidden instead of shown
        // empty.
        if (contentBuilder.length() > 0 || feeTxt.length() > 0) {
            showInfoWindow(contentBuilder, feeTxt, position, type);
        } else {
            hideInfoWindow();
        }

    }

    /**
     * The content is a non-empty button label, so the emptiness check in showInfoWindow lets it
     * through. needsPayment chooses between the view-details label and the pay label. Any
     * exception is printed and no window is shown.
     */
    private synchronized void showDestinationInfo(LatLng position, MarkerType type) {
        if (position == null) {
            return;
        }

        infoWindowStatus = InfoWindowStatus.DESTINATION;
        try {

            SpannableStringBuilder titleText = new SpannableStringBuilder();
            SpannableStringBuilder contentText = new SpannableStringBuilder();
            if (!needsPayment()) {
                contentText.append("查看明细");
            } else {
                contentText.append("去支付");
            }

            fillFeeText(titleText, false);

            if (orderTrace != null) {
                showInfoWindow(titleText, contentText, position, type);
            } else {
                hideInfoWindow();
                EdjLogger.getLogger("infoWindow").debug("showDestinationInfoWindow, mPointsInfo = null");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * When the trip is finished, the window has only the fixed title, so there is no button.
     * Otherwise it matches the destination window: a fee title and a pay or details button.
     */
    private synchronized void showCompletedInfo(LatLng position, MarkerType type) {

        if (position == null) {
            return;
        }
        try {
            infoWindowStatus = InfoWindowStatus.COMPLETED;

            SpannableStringBuilder titleText = new SpannableStringBuilder();
            SpannableStringBuilder contentText = new SpannableStringBuilder();

            if (driverFinished) {
                String titleTextString = "代驾结束";
                titleText.append(titleTextString);

            } else {

                if (!needsPayment()) {
                    contentText.append("查看明细");
                } else {
                    contentText.append("去支付");
                }

                fillFeeText(titleText, false);
            }

            showInfoWindow(titleText, contentText, position, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The callers pass empty builders, so position 0 is where the fee starts. With no trace or no
     * fee, nothing is appended.
     */
    private void fillFeeText(SpannableStringBuilder contentText, boolean isDriving) {
        int start = 0;
        int preferenceStart = 0;
        int preferenceEnd = 0;
        if (orderTrace == null){
            return;
        }
        OrderFee fee = orderTrace.orderFee;
        if (fee == null) {
            log.debug("orderFee = null");
            return;
        }

        // For example, a total fee of "58", a bonusMoney of "10" and an adjustment of -5 give "58元
        // 已优惠15元". Here start is 2, so the first two characters become bold at 17 dp, and the
        // colour span covers 3 to 10. A negative adjustment adds its absolute value to the bonus.
        // With a non-negative adjustment the bonus alone is shown as deductible.
        if (!isDriving) {// 行驶结束（等待支付）时，显示费用与已行驶距离
            // 费用
            if (!TextUtils.isEmpty(fee.getTotalFee())) {
                contentText.append(fee.getTotalFee());
                start = contentText.length();
                String flag = "元";
                contentText.append(flag);
            }
            // 可折扣优惠不为空
            if (orderDetail != null && !TextUtils.isEmpty(orderDetail.bonusMoney)) {
                // A NumberFormatException leaves whatever text was appended before it.
                try {
                    int discount = ScreenUtil.parseInt(orderDetail.bonusMoney);
                    int preference = orderTrace.getAdjustmentFee();
                    if (discount > 0) {
                        preferenceStart = contentText.length();
                        if (preference >= 0) {
                            contentText.append(" 可抵扣").append(String.valueOf(discount)).append("元");
                        } else {
                            contentText.append(" 已优惠").append(String.valueOf(discount + Math.abs(preference))).append("元");
                        }
                        preferenceEnd = contentText.length();
                    } else if (preference < 0) {
                        preferenceStart = contentText.length();
                        contentText.append(" 已优惠").append(String.valueOf(Math.abs(preference))).append("元");
                        preferenceEnd = contentText.length();
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            // 已行驶距离
            if (!TextUtils.isEmpty(fee.driveDistance)) {
                // The driven distance goes on a second line.
                contentText.append("\n" + fee.driveDistance + " ");
            }
            // 费用字体样式
            if (start != 0) {
                // The fee size and bold are applied only when a total fee was appended. With no
                // discount, the colour span below covers the empty range 0 to 0.
                contentText.setSpan(new AbsoluteSizeSpan(17, true), 0, start, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                contentText.setSpan(new StyleSpan(Typeface.BOLD), 0, start, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // 优惠字体颜色
            contentText.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_52c9ff)), preferenceStart, preferenceEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // 优惠字体样式
            if (start != 0) {
                // The discount is bolded only when a fee was also shown.
                contentText.setSpan(new StyleSpan(Typeface.BOLD), preferenceStart, preferenceEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } else {// 订单行驶过程中，显示已行驶距离与已优惠金额
            // 已行驶距离
            if (!TextUtils.isEmpty(fee.driveDistance)) {
                // Without a driven distance, nothing is appended at all, including the discount.
                contentText.append("已行驶 " + fee.driveDistance);
            } else {
                return;
            }
            // 可折扣优惠不为空
            if (orderDetail != null && !TextUtils.isEmpty(orderDetail.bonusMoney)) {
                // A positive bonus goes on its own line. With no bonus, a negative adjustment is
                // appended on the same line as the distance.
                try {
                    int discount = ScreenUtil.parseInt(orderDetail.bonusMoney);
                    int preference = orderTrace.getAdjustmentFee();
                    if (discount > 0) {
                        contentText.append("\n");
                        preferenceStart = contentText.length();
                        if (preference >= 0) {
                            contentText.append(" 可抵扣" + discount + "元");
                        } else {
                            contentText.append(" 已优惠" + (discount + Math.abs(preference)) + "元");
                        }
                        preferenceEnd = contentText.length();
                        // 优惠字体颜色
                        contentText.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_52c9ff)), preferenceStart, preferenceEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else if (preference < 0) {
                        preferenceStart = contentText.length();
                        contentText.append(" 已优惠" + Math.abs(preference) + "元");
                        preferenceEnd = contentText.length();
                        // 优惠字体颜色
                        contentText.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_52c9ff)), preferenceStart, preferenceEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * One view is inflated once and reused, but its image is re-rendered into a new descriptor on
     * every call. Once the address label has been made visible, it stays visible on later calls.
     */
    private void showStartPin() {

        if (startPinView == null) {
            startPinView = LayoutInflater.from(context).inflate(R.layout.overlay_status_point, null);
        }

        startPinView.setVisibility(View.VISIBLE);

        ImageView imgView = (ImageView) startPinView.findViewById(R.id.iv_pin);
        imgView.setImageResource(R.drawable.map_sign_start);
        if (routePoint != null) {
            if (!TextUtils.isEmpty(routePoint.getAddress()) && !TextUtils.isEmpty(routePoint.getAddress())) {
                TextView pin1Text = (TextView) startPinView.findViewById(R.id.id_tv_address_name);
                pin1Text.setVisibility(View.VISIBLE);
                pin1Text.setText(routePoint.getAddress());
            }
        }

        startPinIcon = toBitmapDescriptor(startPinView);
    }

    /**
     * The label on the end pin is shown only when the route point has a non-empty address.
     */
    private void showDestinationPin() {
        if (endPinView == null) {
            endPinView = LayoutInflater.from(context).inflate(R.layout.overlay_status_point, null);
        }

        endPinView.setVisibility(View.VISIBLE);
        ImageView imgView = (ImageView) endPinView.findViewById(R.id.iv_pin);
        imgView.setImageResource(R.drawable.map_sign_down);
        if (routePoint != null && !TextUtils.isEmpty(routePoint.getAddress())) {
            TextView pin2Text = (TextView) endPinView.findViewById(R.id.id_tv_address_name);
            pin2Text.setVisibility(View.VISIBLE);
            pin2Text.setText("目的地目前还没处获取，得接口获取");
        }

        endPinIcon = toBitmapDescriptor(endPinView);
    }

    /**
     * Setting the field to null makes the next showInfoWindow build a new InfoWindow.
     */
    private void hideInfoWindow() {
        baiduMap.hideInfoWindow();
        infoWindow = null;
    }

    /**
     * Any current window is always closed first, and a new InfoWindow is only created after that.
     * The holder view is made once and reused, so visibility set by an earlier state stays, except
     * for the title, which is shown again whenever it is not empty. In DRIVING, DESTINATION and
     * COMPLETED, a missing icon returns before anything is shown.
     */
    private synchronized void showInfoWindow(SpannableStringBuilder title, SpannableStringBuilder content, LatLng position, MarkerType type) {

        // Any window already on screen is closed before the new one is evaluated, so an early
        // return below leaves no window showing.
        hideInfoWindow();

        // When both parts are empty, no window is shown.
        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(content)) {
            return;
        }

        EdjLogger.getLogger("infoWindow").debug("showPopInfoWindow, title=%s, content=%s, mCurrentInfoWindowStatus=%s", title, content, infoWindowStatus);

        // The holder and its view are built once and then reused across states.
        if (popupHolder == null) {
            popupHolder = new StatusWindowHolder();
            infoWindowView = ViewMapUtil.map(popupHolder);
        }

        if (!TextUtils.isEmpty(title)) {
            popupHolder.titleText.setVisibility(View.VISIBLE);
            popupHolder.titleText.setText(title);
        } else {
            popupHolder.titleText.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(content)) {
            popupHolder.contentArrowLayout.setVisibility(View.VISIBLE);
            popupHolder.contentText.setText(content);
        } else {
            popupHolder.contentArrowLayout.setVisibility(View.GONE);
        }

        // 显示对应状态的样式
        if (infoWindowStatus == InfoWindowStatus.ACCEPTED) {

        } else if (infoWindowStatus == InfoWindowStatus.WAITING) {
            // In WAITING, the content text keeps whatever style an earlier state gave it. Only the
            // arrow is hidden.
            popupHolder.rightArrow.setVisibility(View.GONE);
        } else if (infoWindowStatus == InfoWindowStatus.DRIVING) {
            // This return leaves the holder updated but no window shown.
            if (driverIcon == null) {
                return;
            }

            popupHolder.contentArrowLayout.setVisibility(View.VISIBLE);

            if (!TextUtils.isEmpty(content)) {
                // This flag is what lets onInfoWindowClick open the price detail while the driver
                // is driving.
                feeButtonShown = true;
                popupHolder.lineView.setVisibility(View.VISIBLE);
                popupHolder.contentText.setVisibility(View.VISIBLE);
                popupHolder.rightArrow.setVisibility(View.VISIBLE);
            } else {
                feeButtonShown = false;
                popupHolder.lineView.setVisibility(View.GONE);
                popupHolder.contentText.setVisibility(View.GONE);
                popupHolder.rightArrow.setVisibility(View.GONE);
            }

        } else if (infoWindowStatus == InfoWindowStatus.DESTINATION) {

            if (driverIcon == null) {
                return;
            }

            // DESTINATION and COMPLETED restyle the content text as a white 12 sp button. The
            // holder is reused, so that style carries into later states.
            popupHolder.contentText.setTextSize(12);
            popupHolder.contentText.setBackgroundResource(R.drawable.button50topay);
            popupHolder.contentText.setTextColor(context.getResources().getColor(R.color.white));
            popupHolder.rightArrow.setVisibility(View.GONE);


        } else if (infoWindowStatus == InfoWindowStatus.COMPLETED) {
            if (endPinIcon == null) {
                return;
            }

            popupHolder.rightArrow.setVisibility(View.VISIBLE);
            popupHolder.contentText.setTextSize(12);
            popupHolder.contentText.setBackgroundResource(R.drawable.button50topay);
            popupHolder.contentText.setTextColor(context.getResources().getColor(R.color.white));
            popupHolder.rightArrow.setVisibility(View.GONE);
        }

        // The click listener is set again on every call.
        infoWindowView.setOnClickListener(v -> onInfoWindowClick());

        // The rotation takes 1 second per turn around the image's centre and repeats indefinitely.
        // The null-animation check keeps it from restarting on each call. clearIconAnimation stops
        // it.
        if (MarkerType.ARRIVED == type && popupHolder.circleImage.getAnimation() == null) {
            RotateAnimation animation = new RotateAnimation(0, 360,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            animation.setDuration(1000);
            animation.setRepeatCount(Animation.INFINITE);
            animation.setFillAfter(true);
            popupHolder.circleImage.startAnimation(animation);
        }

        // hideInfoWindow set the field to null at the top, so every call that reaches this point
        // creates a new window. The window is anchored 20 dp above the position.
        if (infoWindow == null) {
            infoWindow = new InfoWindow(infoWindowView, position, -DensityUtils.dpToPx(context, 20.0F));
            EdjLogger.error("订单流", ">>> mInfoWindow == null");
            baiduMap.showInfoWindow(infoWindow);
        }

        log.debug("mCurrentInfoWindowStatus = " + infoWindowStatus);
    }

    /**
     * 标注类型
     */
    enum MarkerType {
        /**
         * The marker type is stored in each marker's extra bundle under "type" and read back by
         * onMarkerClick.
         */
        ACCEPTED, // 接单了
        ARRIVED, // 司机到达了
        DESTINATION, // 目的地
        DRIVING, // 行驶中
        COMPLETED // 已完成
    }

    /**
     * The first call sets the start value and creates the timer. The task is created lazily. Both
     * then tick every second after a one-second delay.
     */
    private void startCountdown(int countdownSeconds) {

        // While a timer already exists, the value and direction are kept and not reset.
        if (countdownTimer == null) {

            countdownValue = countdownSeconds;
            countingUp = false;
            if (popupHolder != null && popupHolder.timeText != null) {
                popupHolder.timeText.setText(countdownValue + "");
            }

            countdownTimer = new Timer();
        }

        if (countdownTask == null) {
            countdownTask = new TimerTask() {
                @Override
                public void run() {
                    // Starting at 3, the ticks show 2, 1, 0, 1, 2 and so on. Once counting up
                    // begins, it continues until stopCountdown resets it.
                    if (countdownValue == 0) { // 倒计时结束后改为正计时
                        countingUp = true;
                    }
                    if (countingUp) {
                        countdownValue++;
                    } else {
                        countdownValue--;
                    }
                    sendCountdownMessage(MSG_TICK);
                }
            };
        }

        // Timer.schedule throws IllegalStateException for a task that was already scheduled or
        // cancelled. Setting the TimerTask's private state field to 0 makes it accept this task
        // object again. If the field is missing, the exception is printed and nothing is
        // scheduled.
        try {
            // 通过反射重置任务状态，使其可以再次被调度
            Field f = TimerTask.class.getDeclaredField("state");
            f.setAccessible(true);
            f.set(countdownTask, 0);

            if (countdownTimer != null && countdownTask != null) {
                // The generic catch below also absorbs an IllegalStateException from schedule.
                countdownTimer.schedule(countdownTask, 1000, 1000);
            }

        } catch (NoSuchFieldException ex) {
            ex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
