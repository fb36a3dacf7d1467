/*
 * Draws one order's trip on a Baidu map and handles taps on it. buildOptions turns the trace's
 * recorded positions into status markers, each tagged with a MarkerType in its extraInfo, plus a
 * driver marker while the order is accepted or driving. Marker taps and refreshOverlays choose an
 * info window for the order state. showInfoWindow renders that window, and the chosen WindowStatus
 * stays in currentStatus so onInfoWindowClick can later open the fee detail, payment or history
 * screen. Icons are assigned inside buildOptions and recycled by clearAll, so showInfoWindow only
 * succeeds once buildOptions has filled the icon a state needs.
 */
package cn.obbetor.android.client.module.maps;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.art.android.eplus.date.TimeFormatter;
import app.art.android.eplus.ui.util.DensityUtils;
import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.api.model.Order;
import cn.obbetor.android.client.api.model.OrderStatus;
import cn.obbetor.android.client.config.AppConstants;
import cn.obbetor.android.client.config.UrlConfig;
import cn.obbetor.android.client.config2.AccountManager;
import cn.obbetor.android.client.logging.EdjLogger;
import cn.obbetor.android.client.adtrack.AnalyticsEvent;
import cn.obbetor.android.client.adtrack.EventUploader;
import cn.obbetor.android.client.adtrack.ViewAction;
import cn.obbetor.android.client.model.beans.Coordinate;
import cn.obbetor.android.client.model.beans.OrderFee;
import cn.obbetor.android.client.model.beans.OrderStatesInfo;
import cn.obbetor.android.client.model.beans.OrderTraceInfo;
import cn.obbetor.android.client.module.order.ui.history.HistoryOrderDetailActivity;
import cn.obbetor.android.client.module.payment.OrderPaymentActivity;
import cn.obbetor.android.client.module.share.PriceDetailWebViewActivity;
import cn.obbetor.android.client.order.booking.OrderManager;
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
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the info window click listener as well: showInfoWindow passes this object to each
 * InfoWindow it creates, so taps arrive at onInfoWindowClick.
 */
public class OrderDetailOverlay extends BaseOverlay implements InfoWindow.OnInfoWindowClickListener {

    private EdjLogger logger = EdjLogger.forTag("OrderDetailOverlayNew");


    private BaiduMap baiduMap;
    private OrderTraceInfo traceInfo;
    private Order orderDetail;
    /**
     * Holds the logName given to the constructor and is read only by the log line in clearAll.
     */
    private String orderId;
    /**
     * Written by showInfoWindow in the DRIVING state, true only when the fee content was
     * non-empty, and read by onInfoWindowClick to decide whether the driving window opens the fee
     * detail.
     */
    private boolean showFeeDetail;


    /**
     * Four status icons filled by setupStatusIcons on every buildOptions call, each field from one
     * of two creator methods depending on the order state. drivingIcon is filled separately by
     * createDriverIcon.
     */
    private BitmapDescriptor acceptedIcon;
    private BitmapDescriptor waitingIcon;
    private BitmapDescriptor finishedIcon;
    private BitmapDescriptor destinationIcon;
    private BitmapDescriptor drivingIcon;


    private Context context;

    /**
     * Set from a primitive in the constructor. In preview mode marker taps only raise the tapped
     * marker, and info window taps are ignored.
     */
    private Boolean preview;
    private Bitmap driverAvatar;


    /**
     * Optional gate checked before any tap is handled: isDriverVisible gates marker taps and
     * isRouteVisible gates info window taps. Both results are unboxed with !, so an implementation
     * must return a non-null Boolean.
     */
    public interface ClickGuard {
        Boolean isDriverVisible();
        Boolean isRouteVisible();
    }

    private ClickGuard clickGuard;

    public void setClickGuard(ClickGuard clickGuard) {
        this.clickGuard = clickGuard;
    }

    /**
     * Delegates to the full constructor with an empty logName, which also becomes orderId.
     */
    public OrderDetailOverlay(Context context, BaiduMap baiduMap, Order orderDetail, OrderTraceInfo orderTraceInfo, Bitmap driverAvatar, boolean preview) {
        this(context, baiduMap, orderDetail, orderTraceInfo, driverAvatar, preview, "");
    }

    /**
     * Registers this object as the map's marker click listener, so onMarkerClick receives the
     * map's marker taps from construction on. Nothing is drawn until buildOptions or
     * refreshOverlays runs.
     */
    public OrderDetailOverlay(Context context, BaiduMap baiduMap, Order orderDetail, OrderTraceInfo orderTraceInfo, Bitmap driverAvatar, boolean preview, String logName) {
        super(baiduMap, logName);
        this.orderId = logName;
        this.baiduMap = baiduMap;
        this.context = context;
        baiduMap.setOnMarkerClickListener(this);
        this.orderDetail = orderDetail;
        this.traceInfo = orderTraceInfo;
        this.preview = preview;
        this.driverAvatar = driverAvatar;
    }

    /**
     * Returns null rather than an empty list when the order, trace or trace states are missing.
     * Every marker it makes carries a Bundle whose "type" key holds a MarkerType, which
     * onMarkerClick reads back to pick a window, and every marker uses zIndex 0.
     */
    @Override
    public List<OverlayOptions> buildOptions() {

        List<OverlayOptions> result = new ArrayList<>();
        if (orderDetail == null || traceInfo == null || traceInfo.orderStatesInfo == null) {
            DebugView.log("add trace" + (orderDetail == null ? " mDetailInfo=null" : "") + (traceInfo == null ? " mTraceInfo=null" : " mTraceInfo.orderStatesInfo=null") + " ,return");
            return null;
        }

        OrderStatesInfo orderStatesInfo = traceInfo.orderStatesInfo;

        OrderStatus orderStatus = orderStatesInfo.getOrderState();
        // Must run before any marker is built, because it assigns the icon fields these
        // MarkerOptions reference.
        applyOrderState(orderStatus);


        if (orderStatesInfo.acceptPos != null) {
            LatLng pt = orderStatesInfo.acceptPos.toLatLng();
            Bundle extraInfo = new Bundle();
            extraInfo.putSerializable("type", MarkerType.ACCEPTED);
            OverlayOptions acceptedOO = new MarkerOptions().position(pt).icon(acceptedIcon).zIndex(0).extraInfo(extraInfo);
            result.add(acceptedOO);
        }

        // displayAllTrace chooses which position anchors the ARRIVED marker: arrivePos when true,
        // drivePos otherwise. Both use waitingIcon and the same type, so a tap opens the waiting
        // window in either case.
        if (this.traceInfo.displayAllTrace()) {
            if (orderStatesInfo.arrivePos != null) {
                LatLng pt = orderStatesInfo.arrivePos.toLatLng();
                Bundle extraInfo = new Bundle();
                extraInfo.putSerializable("type", MarkerType.ARRIVED);
                OverlayOptions waitingOO = new MarkerOptions().position(pt).icon(waitingIcon).zIndex(0).extraInfo(extraInfo);
                result.add(waitingOO);
            }

        } else {
            if (orderStatesInfo.drivePos != null) {
                LatLng pt = orderStatesInfo.drivePos.toLatLng();
                Bundle extraInfo = new Bundle();
                extraInfo.putSerializable("type", MarkerType.ARRIVED);
                OverlayOptions waitingOO = new MarkerOptions().position(pt).icon(waitingIcon).zIndex(0).extraInfo(extraInfo);
                result.add(waitingOO);
            }
        }


        if (orderStatesInfo.finishPos != null) {
            LatLng pt = orderStatesInfo.finishPos.toLatLng();
            Bundle extraInfo = new Bundle();
            extraInfo.putSerializable("type", MarkerType.DESTINATION);
            OverlayOptions waitingOO = new MarkerOptions().position(pt).icon(destinationIcon).zIndex(0).extraInfo(extraInfo);
            result.add(waitingOO);
        }


        // A complete position alone is not enough; OrderManager must also report the order as
        // completed.
        if (orderStatesInfo.getCompletePos() != null && OrderManager.isCompleted(orderDetail)) {
            LatLng pt = orderStatesInfo.getCompletePos().toLatLng();
            Bundle extraInfo = new Bundle();
            extraInfo.putSerializable("type", MarkerType.COMPLETED);
            OverlayOptions waitingOO = new MarkerOptions().position(pt).icon(finishedIcon).zIndex(0).extraInfo(extraInfo);
            result.add(waitingOO);
        }


        // The driver marker exists only in the Accepted or Driving state. It sits at the trace's
        // current location, or at the order's own coordinates when that location is missing.
        if (OrderStatus.Accepted.equals(orderStatus) || OrderStatus.Driving.equals(orderStatus)) {
            LatLng pt = this.traceInfo.getCurrentLocation();
            if (pt == null) {
                // The order stores coordinates as strings parsed with Double.valueOf, so they must
                // be numeric text when this fallback is taken.
                pt = new LatLng(Double.valueOf(orderDetail.latitude), Double.valueOf(orderDetail.longitude));
            }

            // Rebuilt on each call. In the Driving state the avatar view is hidden and only the
            // shadow image shows; in the Accepted state the avatar bitmap is shown when one was
            // supplied.
            drivingIcon = createDriverIcon(OrderStatus.Driving.equals(orderStatus));

            Bundle extraInfo = new Bundle();
            extraInfo.putSerializable("type", MarkerType.DRIVING);
            OverlayOptions drivingOO = new MarkerOptions().position(pt).icon(drivingIcon).zIndex(0).extraInfo(extraInfo);
            result.add(drivingOO);

            DebugView.log("   add detail " + result.size() + " cur " + pt.toString());
        }

        return result;
    }

    public Order getOrderDetail() {
        return orderDetail;
    }

    public OrderTraceInfo getTraceInfo() {
        return traceInfo;
    }

    public boolean isPreview() {
        return preview;
    }

    /**
     * Hides the info window before removing the overlays, then recycles every icon. After this the
     * icon fields point at recycled descriptors, so buildOptions must run again before the
     * overlay is reused.
     */
    public synchronized void clearAll() {
        DebugView.log(" 1）remove detail id=" + orderId);
        baiduMap.hideInfoWindow();
        remove();

        if (acceptedIcon != null) {
            acceptedIcon.recycle();
        }
        if (waitingIcon != null) {
            waitingIcon.recycle();
        }
        if (drivingIcon != null) {
            drivingIcon.recycle();
        }
        if (finishedIcon != null) {
            finishedIcon.recycle();
        }
        if (destinationIcon != null) {
            destinationIcon.recycle();
        }
    }

    /**
     * In preview mode, adds three labelled markers straight to the map through addStatusMarker.
     * Otherwise it opens the info window that matches the order's current state.
     */
    public synchronized void refreshOverlays() {
        if (this.preview) {
            this.addStatusMarker(MarkerType.ACCEPTED);
            this.addStatusMarker(MarkerType.ARRIVED);
            this.addStatusMarker(MarkerType.COMPLETED);
        } else {
            showCurrentStateInfo();
        }
    }

    /**
     * Starts above the zIndex values 0 to 2 used here, so each preview tap lifts the tapped marker
     * over all others. For example, the first tap gives 11 and the second gives 12.
     */
    private int zIndexCounter = 10;

    /**
     * Dispatches on currentStatus as set by the last show*InfoWindow call. ACCEPTED and WAITING
     * open nothing. DRIVING opens the fee detail only when showFeeDetail is true. DESTINATION and
     * COMPLETED open payment while settlement is pending, and otherwise open the fee detail or the
     * order history. A null currentStatus, left by showAcceptInfoWindow, matches no branch.
     */
    @Override
    public void onInfoWindowClick() {

        if (clickGuard != null && !clickGuard.isRouteVisible()) {
            return;
        }

        if (preview) {
            return;
        }
        // The window is hidden before any screen is opened, so it is gone when the user returns.
        baiduMap.hideInfoWindow();
        if (currentStatus == WindowStatus.ACCEPTED || currentStatus == WindowStatus.WAITING) {
            // nothing to open for these states
        } else if (currentStatus == WindowStatus.DRIVING) {
            if (showFeeDetail) {
                openFeeDetail();
            }
        } else if (currentStatus == WindowStatus.DESTINATION) {
            if (OrderManager.isSettlementPending(orderDetail)) {
                openPayment();
            } else {
                openFeeDetail();
            }
        } else if (currentStatus == WindowStatus.COMPLETED) {
            if (OrderManager.isSettlementPending(orderDetail)) {
                openPayment();
            } else {
                openOrderHistory();
            }
        }
    }

    /**
     * Returns true when a window was shown and false to leave the tap to the map's default
     * handling. The checks run in order: null marker, the click guard, preview mode, then the type
     * tag.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {


        if (marker == null) {
            return false;
        }


        if (clickGuard != null && !clickGuard.isDriverVisible()) {
            return false;
        }


        if (orderDetail != null) {
            logger.debug("handleItemClicked, orderDetail = " + orderDetail);
        } else {
            logger.debug("handleItemClicked, orderDetail = null");
        }

        // Preview taps only bring the tapped marker to the front, then still report the tap as
        // unhandled.
        if (preview) {
            marker.setZIndex(++zIndexCounter);
            return false;
        }


        // Markers from addStatusMarker carry no extraInfo, so taps on them stop here and return
        // false.
        if (marker.getExtraInfo() == null) {
            return false;
        }

        // The cast relies on "type" holding a MarkerType, which holds for every marker made in
        // buildOptions.
        MarkerType markerType = (MarkerType) marker.getExtraInfo().get("type");
        if (markerType == null) {
            return false;
        }
        switch (markerType) {
            case ACCEPTED: {
                showAcceptInfoWindow(marker.getPosition());
                break;
            }
            case ARRIVED: {
                showWaitingInfoWindow(marker.getPosition());
                break;
            }
            // The choice follows orderDetail's own state, not the trace state that buildOptions
            // used to place this marker. Any state other than Driving gets the distance window.
            case DRIVING: {
                if (orderDetail != null && OrderStatus.Driving.equals(orderDetail.getOrderState())) {
                    showDrivingInfoWindow(marker.getPosition());
                } else {
                    showAcceptedInfoWindow(marker.getPosition());
                }
                break;
            }
            case DESTINATION: {
                showDestinationInfoWindow(marker.getPosition());
                break;
            }
            case COMPLETED: {
                showCompletedInfoWindow(marker.getPosition());
                break;
            }
        }

        return true;
    }

    /**
     * Polyline taps are never consumed.
     */
    @Override
    public boolean onPolylineClick(Polyline polyline) {
        return false;
    }

    // 标记点类型，保存在标记点的 extraInfo 中
    enum MarkerType {
        ACCEPTED,
        ARRIVED,
        DESTINATION,
        DRIVING,
        COMPLETED
    }

    /**
     * Records which kind of info window was shown last. showInfoWindow reads it to style the
     * window and to check that the matching icon exists; onInfoWindowClick reads it to choose a
     * screen.
     */
    enum WindowStatus {
        ACCEPTED,
        WAITING,
        DRIVING,
        DESTINATION,
        COMPLETED,
    }

    /**
     * Null until a window is shown, and reset to null by showAcceptInfoWindow.
     */
    private WindowStatus currentStatus;

    /**
     * The window last passed to the map; dismissInfoWindow sets it back to null.
     */
    private InfoWindow currentInfoWindow;

    /**
     * Each branch assigns all four status fields (accepted, waiting, destination, finished) and
     * differs only in which creator fills each field. For example, Waiting uses createAcceptedIcon
     * and createWaitingIcon, while Accepted uses createAcceptingIcon and createWaitIcon. A null
     * state, or any state not listed, takes the final branch, which matches the completed branch.
     */
    private void setupStatusIcons(OrderStatus orderStatus) {
        if (OrderStatus.Accepted.equals(orderStatus)) {
            createAcceptingIcon();
            createWaitIcon();

            createDestinationIcon();
            createFinishedIcon();
        } else if (OrderStatus.Waiting.equals(orderStatus)) {
            createAcceptedIcon();
            createWaitingIcon();

            createDestinationIcon();
            createFinishedIcon();
        } else if (OrderStatus.Destination.equals(orderStatus)) {
            createAcceptedIcon();

            createWaitIcon();
            createArrivingIcon();
            createFinishedIcon();
        } else if (OrderStatus.Completed.equals(orderStatus) || OrderStatus.Completed1.equals(orderStatus) || OrderStatus.Settled.equals(orderStatus)) {
            createAcceptedIcon();

            createWaitIcon();
            createDestinationIcon();
            createFinishingIcon();
        } else {
            createAcceptedIcon();
            createWaitIcon();
            createDestinationIcon();
            createFinishingIcon();
        }
    }

    /**
     * Does nothing without traceInfo; both branches end in setupStatusIcons, with a null state
     * handled by its final branch.
     */
    private void applyOrderState(OrderStatus orderStatus) {
        if (traceInfo == null) {
            return;
        }
        if (orderStatus != null) {
            setupStatusIcons(orderStatus);
        } else {
            setupStatusIcons(null);
        }
    }

    /**
     * Builds a labelled bubble (a title plus a dimmed time) and adds it to the map directly
     * instead of through buildOptions. It sets no extraInfo, so taps on it are not routed to a
     * window. The zIndex values 0, 1 and 2 draw completed over arrived over accepted. Other types,
     * or a missing position, add nothing.
     */
    private void addStatusMarker(MarkerType markerType) {
        StatusWindowHolder holder = new StatusWindowHolder();
        View view = ViewMapUtil.map(holder);

        // Centres the title, adds a 20dp bottom margin and hides the content row, because this
        // bubble shows only the title. The cast expects the container to sit in a LinearLayout.
        holder.titleText.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.tipsContainer.getLayoutParams();
        params.bottomMargin = DensityUtils.dpToPx(context, 20.0F);
        holder.tipsContainer.setLayoutParams(params);
        holder.contentArrowLayout.setVisibility(View.GONE);

        OverlayOptions statusMarkerOption = null;

        if (traceInfo != null && traceInfo.orderStatesInfo != null) {
            OrderStatesInfo orderStatesInfo = traceInfo.orderStatesInfo;

            if (MarkerType.ACCEPTED == markerType && orderStatesInfo.acceptPos != null) {
                // The accept time is turned into a string and formatted to minutes by
                // TimeFormatter before the dimmed date span is applied.
                SpannableStringBuilder ssb = createTitleSpan("司机接单\n",
                        TimeFormatter.toMinuteFormat(String.valueOf(traceInfo.getAcceptTime())));

                holder.titleText.setText(ssb);

                // Converted only after setText, because fromView captures the view as it is at
                // that moment.
                BitmapDescriptor icon = toBitmapDescriptor(view);
                statusMarkerOption = new MarkerOptions().position(orderStatesInfo.acceptPos.toLatLng()).icon(icon).zIndex(0);

            } else if (MarkerType.ARRIVED == markerType) {
                if (orderStatesInfo.arrivePos != null) {


                    SpannableStringBuilder ssb = createTitleSpan("代驾开始\n",
                            TimeFormatter.toMinuteFormat(String.valueOf(traceInfo.getArriveTime())));


                    holder.titleText.setText(ssb);

                    BitmapDescriptor icon = toBitmapDescriptor(view);
                    statusMarkerOption = new MarkerOptions().position(orderStatesInfo.arrivePos.toLatLng()).icon(icon).zIndex(1);
                }
            } else if (MarkerType.COMPLETED == markerType) {
                if (orderStatesInfo.getCompletePos() != null) {

                    SpannableStringBuilder ssb = createTitleSpan("代驾结束\n",
                            TimeFormatter.toMinuteFormat(String.valueOf(traceInfo.getCompleteTime())));

                    holder.titleText.setText(ssb);

                    BitmapDescriptor icon = toBitmapDescriptor(view);
                    statusMarkerOption = new MarkerOptions().position(orderStatesInfo.getCompletePos().toLatLng()).icon(icon).zIndex(2);
                }
            }
        }

        if (statusMarkerOption != null) {
            baiduMap.addOverlay(statusMarkerOption);
        }
    }

    /**
     * In preview the title is fixed and there is no button. Otherwise the title carries the fee
     * summary and the content labels a button that reads as pay or view details, chosen by
     * isPaymentRequired. Any exception thrown while building is printed and swallowed.
     */
    private synchronized void showCompletedInfoWindow(LatLng pos) {
        if (pos == null) {
            return;
        }
        try {
            currentStatus = WindowStatus.COMPLETED;

            SpannableStringBuilder title = new SpannableStringBuilder();
            SpannableStringBuilder content = new SpannableStringBuilder();

            if (preview) {
                title.append("代驾结束");
            } else {
                if (!isPaymentRequired()) {
                    content.append("查看明细");
                } else {
                    content.append("去支付");
                }
                appendFeeText(title, false);
            }

            showInfoWindow(title, content, pos);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks the anchor from orderDetail's state. Accepted and Driving use the trace's current
     * location, and the window methods return early when it is null. Waiting, Destination and
     * completed use arrivePos, finishPos and the complete position, each skipped when absent.
     */
    private void showCurrentStateInfo() {
        if (traceInfo == null || traceInfo.orderStatesInfo == null || orderDetail == null) {
            return;
        }
        LatLng currentLoc = traceInfo.getCurrentLocation();

        OrderStatesInfo orderStatesInfo = traceInfo.orderStatesInfo;
        OrderStatus orderStatus = orderDetail.getOrderState();

        if (OrderStatus.Accepted.equals(orderStatus)) {
            showAcceptedInfoWindow(currentLoc);
        } else if (OrderStatus.Waiting.equals(orderStatus)) {
            Coordinate coordinate = orderStatesInfo.arrivePos;
            if (coordinate != null) {
                showWaitingInfoWindow(coordinate.toLatLng());
            }
        } else if (OrderStatus.Driving.equals(orderStatus)) {
            showDrivingInfoWindow(currentLoc);
        } else if (OrderStatus.Destination.equals(orderStatus)) {
            Coordinate coordinate = orderStatesInfo.finishPos;
            if (coordinate != null) {
                showDestinationInfoWindow(coordinate.toLatLng());
            }
        } else if (OrderManager.isCompleted(orderDetail)) {
            if (orderStatesInfo.getCompletePos() != null) {
                showCompletedInfoWindow(orderStatesInfo.getCompletePos().toLatLng());
            }
        }
    }


    /**
     * Appends the date after the title and styles only the date part in 50% white at 10dp. For
     * example, a five-character time after the five-character title "司机接单\n" gives spans from
     * index 5 to 10.
     */
    private SpannableStringBuilder createTitleSpan(String title, String curDateStr) {


        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(title);
        int start = ssb.length();
        ssb.append(curDateStr);
        int end = ssb.length();


        ForegroundColorSpan colorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.white_50));
        ssb.setSpan(colorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(10, true);
        ssb.setSpan(sizeSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ssb;
    }

    /**
     * Inflates the driver layout and returns its bitmap. The shadow image is always shown; its
     * picture and the avatar's visibility depend on isDriving.
     */
    private BitmapDescriptor createDriverIcon(boolean isDriving) {
        View view = LayoutInflater.from(context).inflate(R.layout.overlay_status_driver, null);

        ImageView ivDriver = (ImageView) view.findViewById(R.id.iv_driver);
        ImageView ivShadow = (ImageView) view.findViewById(R.id.iv_driver_shadow);
        ivShadow.setVisibility(View.VISIBLE);
        if (isDriving) {
            ivDriver.setVisibility(View.GONE);
            ivShadow.setImageResource(R.drawable.daijiazhong_popup);
        } else {
            ivDriver.setVisibility(View.VISIBLE);
            ivShadow.setImageResource(R.drawable.default_driver);
            if (driverAvatar != null) {
                ivDriver.setImageBitmap(driverAvatar);
            }
        }

        return toBitmapDescriptor(view);
    }

    /**
     * Each icon creator inflates the same point layout, sets one pin image and overwrites one
     * field. The creators come in pairs that write the same field, so the last one called in
     * setupStatusIcons decides which image that field holds.
     */
    private void createAcceptedIcon() {
        View view = LayoutInflater.from(context).inflate(R.layout.overlay_status_point, null);

        ImageView ivPin = (ImageView) view.findViewById(R.id.iv_pin);

        ivPin.setImageResource(R.drawable.mapjiedan);

        acceptedIcon = toBitmapDescriptor(view);
    }

    /**
     * Writes acceptedIcon as createAcceptedIcon does, and is used only for the Accepted state.
     */
    private void createAcceptingIcon() {
        View view = LayoutInflater.from(context).inflate(R.layout.overlay_status_point, null);

        ImageView ivPin = (ImageView) view.findViewById(R.id.iv_pin);

        ivPin.setImageResource(R.drawable.mapjiedaning);

        acceptedIcon = toBitmapDescriptor(view);
    }

    /**
     * Writes waitingIcon for every state except Waiting.
     */
    private void createWaitIcon() {
        View view = LayoutInflater.from(context).inflate(R.layout.overlay_status_point, null);

        ImageView ivPin = (ImageView) view.findViewById(R.id.iv_pin);

        ivPin.setImageResource(R.drawable.mapwait);

        waitingIcon = toBitmapDescriptor(view);
    }

    /**
     * Writes waitingIcon, and is used only for the Waiting state.
     */
    private void createWaitingIcon() {
        View view = LayoutInflater.from(context).inflate(R.layout.overlay_status_point, null);

        ImageView ivPin = (ImageView) view.findViewById(R.id.iv_pin);

        ivPin.setImageResource(R.drawable.mapwaiting);

        waitingIcon = toBitmapDescriptor(view);
    }

    /**
     * Writes finishedIcon for the Accepted and Waiting states.
     */
    private void createFinishedIcon() {
        View view = LayoutInflater.from(context).inflate(R.layout.overlay_status_point, null);

        ImageView ivPin = (ImageView) view.findViewById(R.id.iv_pin);

        ivPin.setImageResource(R.drawable.mapfinish);

        finishedIcon = toBitmapDescriptor(view);
    }

    /**
     * Writes finishedIcon for completed, settled and all unlisted states.
     */
    private void createFinishingIcon() {
        View view = LayoutInflater.from(context).inflate(R.layout.overlay_status_point, null);

        ImageView ivPin = (ImageView) view.findViewById(R.id.iv_pin);

        ivPin.setImageResource(R.drawable.mapfinishing);

        finishedIcon = toBitmapDescriptor(view);
    }

    /**
     * Writes destinationIcon for every state except Destination.
     */
    private void createDestinationIcon() {
        View view = LayoutInflater.from(context).inflate(R.layout.overlay_status_point, null);

        ImageView ivPin = (ImageView) view.findViewById(R.id.iv_pin);

        ivPin.setImageResource(R.drawable.mapdestination);

        destinationIcon = toBitmapDescriptor(view);
    }

    /**
     * Writes destinationIcon, and is used only for the Destination state.
     */
    private void createArrivingIcon() {
        View view = LayoutInflater.from(context).inflate(R.layout.overlay_status_point, null);

        ImageView ivPin = (ImageView) view.findViewById(R.id.iv_pin);

        ivPin.setImageResource(R.drawable.mapdestinationing);

        destinationIcon = toBitmapDescriptor(view);
    }

    /**
     * Sets currentStatus to null rather than ACCEPTED. As a result showInfoWindow applies no state
     * styling or icon check, and a tap on this window only hides it.
     */
    private void showAcceptInfoWindow(LatLng pos) {
        if (pos == null) {
            return;
        }

        currentStatus = null;

        SpannableStringBuilder title = new SpannableStringBuilder();
        title.append("司机接单");


        showInfoWindow(title, null, pos);
    }

    /**
     * Shows the driver's distance, bolding only the number. Examples: "1500" becomes "距离 1.5 公里",
     * "800" becomes "距离 800 米", and a null distance becomes "距离 0 米". The %.1f format follows the
     * default locale.
     */
    private void showAcceptedInfoWindow(LatLng pos) {
        if (pos == null) {
            return;
        }

        currentStatus = WindowStatus.ACCEPTED;

        SpannableStringBuilder title = new SpannableStringBuilder();

        // Reads orderDetail without a null check, so it expects an order to be set.
        String distanceStr = orderDetail.realtimeDistance;
        if (distanceStr == null) {
            distanceStr = "0";
        }
        int distance = ScreenUtil.parseInt(distanceStr);
        title.append("距离 ");
        int start = title.length();
        if (distance >= 1000) {
            title.append(String.format("%.1f", (float) distance / 1000));
        } else {
            title.append(String.format("%d", distance));
        }
        int end = title.length();
        if (distance >= 1000) {
            title.append(" 公里");
        } else {
            title.append(" 米");
        }
        // StyleSpan(1) applies Typeface.BOLD, whose value is 1.
        title.setSpan(new StyleSpan(1), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        showInfoWindow(title, null, pos);
    }

    /**
     * Preview shows a fixed arrival title. A positive waitTime shows the wait in minutes with the
     * count bolded; for example, 7 gives "司机已等待 7分钟". Zero or less shows the arrival title. With
     * no order or no wait info, any open window is dismissed instead.
     */
    private void showWaitingInfoWindow(LatLng pos) {
        if (pos == null) {
            return;
        }

        currentStatus = WindowStatus.WAITING;

        SpannableStringBuilder title = new SpannableStringBuilder();

        if (preview) {
            title.append("司机到达");

            showInfoWindow(title, null, pos);
        } else if (orderDetail != null && orderDetail.waitTime != null) {
            if (orderDetail.waitTime.waitTime > 0) {
                title.append("司机已等待 ");
                int start = title.length();
                title.append(orderDetail.waitTime.waitTime + "分钟");
                int end = title.length();
                title.setSpan(new StyleSpan(1), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                title.append("司机到达");
            }
            showInfoWindow(title, null, pos);
        } else {
            dismissInfoWindow();
        }
    }

    /**
     * The title takes appendFeeText's driving form (distance driven plus any discount). The
     * content shows the total fee: the number at 20dp bold and "元" at 9dp. For example, a total of
     * "58" gives 20dp bold over indices 0 to 2 and 9dp over 2 to 3. When both parts are empty, any
     * open window is dismissed.
     */
    private void showDrivingInfoWindow(LatLng pos) {
        if (pos == null) {
            return;
        }

        currentStatus = WindowStatus.DRIVING;

        SpannableStringBuilder title = new SpannableStringBuilder();
        SpannableStringBuilder content = new SpannableStringBuilder();

        appendFeeText(title, true);

        if (traceInfo != null) {
            OrderFee orderFee = traceInfo.orderFee;
            if (orderFee != null && !TextUtils.isEmpty(orderFee.getTotalFee())) {
                int end = 0;
                int start = 0;
                content.append(orderFee.getTotalFee());
                end = content.length();
                content.setSpan(new AbsoluteSizeSpan(20, true), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                content.setSpan(new StyleSpan(1), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                start = content.length();
                content.append("元");
                end = content.length();
                content.setSpan(new AbsoluteSizeSpan(9, true), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                content.clear();
            }
        } else {
            EdjLogger.getLogger("infoWindow").debug("showDrivingInfoWindow, OrderTraceInfo.OrderFee = null");
            content.clear();
        }
        if (title.length() > 0 || content.length() > 0) {
            showInfoWindow(title, content, pos);
        } else {
            dismissInfoWindow();
        }
    }

    /**
     * Fills feeText in one of two forms. The summary form (false) shows the total fee, then the
     * discount, then the distance on a new line. The driving form (true) shows the distance
     * driven, then the discount on a new line. Without traceInfo or its fee, nothing is appended.
     */
    private void appendFeeText(SpannableStringBuilder feeText, boolean withDriveFeeText) {


        if (traceInfo == null) {
            return;
        }

        OrderFee orderFee = traceInfo.orderFee;


        if (orderFee == null) {
            logger.debug("orderFee = null");
            return;
        }

        if (!withDriveFeeText) {

            int totalFeeEnd = 0;
            if (!TextUtils.isEmpty(orderFee.getTotalFee())) {
                feeText.append(orderFee.getTotalFee());
                totalFeeEnd = feeText.length();
                feeText.append("元");
            }

            // The discount range stays 0 to 0 when no discount text is appended.
            int couponStart = 0;
            int couponEnd = 0;
            // 优惠  优惠券优先
            if (orderDetail != null && !TextUtils.isEmpty(orderDetail.bonusMoney)) {
                try {

					/*
					 * 以下是逻辑
					 * 1、如果优惠券大于0，调价不小于0时显示可抵扣N元，调价小于0时显示已优惠N元（含调价）
					 * 2、如果优惠券不大于0并且taskModify小于0，显示已优惠N元
					 */
                    int bonusMoney = ScreenUtil.parseInt(orderDetail.bonusMoney);
                    // A negative adjustment is added to the amount shown as already discounted.
                    // For example, a bonus of 10 with an adjustment of -5 gives " 已优惠15元", and a
                    // bonus of 0 with -5 gives " 已优惠5元".
                    int taskModifyMoney = traceInfo.getAdjustmentFee();

                    if (bonusMoney > 0) {
                        couponStart = feeText.length();
                        if (taskModifyMoney >= 0) {
                            feeText.append(" 可抵扣").append(String.valueOf(bonusMoney)).append("元");
                        } else {
                            feeText.append(" 已优惠").append(String.valueOf(bonusMoney + Math.abs(taskModifyMoney))).append("元");
                        }
                        couponEnd = feeText.length();
                    } else if (taskModifyMoney < 0) {
                        couponStart = feeText.length();
                        feeText.append(" 已优惠").append(String.valueOf(Math.abs(taskModifyMoney))).append("元");
                        couponEnd = feeText.length();
                    }
                } catch (NumberFormatException numberFormatException) {
                    numberFormatException.printStackTrace();
                }
            }


            // 里程
            if (!TextUtils.isEmpty(orderFee.driveDistance)) {
                // Starts with a newline, so the distance forms the second line of the title.
                feeText.append("\n" + orderFee.driveDistance + " ");
            }

            // 设置字体大小
            if (totalFeeEnd != 0) {
                // Enlarges and bolds only the number, not "元". For example, a total of "58" sets
                // totalFeeEnd to 2, so "58" is 17dp bold.
                feeText.setSpan(new AbsoluteSizeSpan(17, true), 0, totalFeeEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                feeText.setSpan(new StyleSpan(1), 0, totalFeeEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            feeText.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_52c9ff)), couponStart, couponEnd,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // The discount is bolded only when a total fee was shown.
            if (totalFeeEnd != 0) {
                feeText.setSpan(new StyleSpan(1), couponStart, couponEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

        } else {

            // The driving form shows nothing at all without a distance, even when a discount
            // exists.
            if (TextUtils.isEmpty(orderFee.driveDistance)) {
                return;
            }

            feeText.append("已行驶 " + orderFee.driveDistance);

            if (orderDetail == null || TextUtils.isEmpty(orderDetail.bonusMoney)) {
                return;
            }

            try {


				/*
                 * 以下是逻辑
				 * 1、如果优惠券大于0，调价不小于0时显示可抵扣N元，调价小于0时显示已优惠N元（含调价）
				 * 2、如果优惠券不大于0并且taskModify小于0，显示已优惠N元
				 */
                int bonusMoney = ScreenUtil.parseInt(orderDetail.bonusMoney);
                int taskModifyMoney = traceInfo.getAdjustmentFee();

                if (bonusMoney > 0) {

                    // Puts the discount on its own line; the appended text keeps a leading space.
                    feeText.append("\n");
                    int couponStart = 0;
                    int couponEnd = 0;

                    couponStart = feeText.length();
                    if (taskModifyMoney >= 0) {
                        feeText.append(" 可抵扣" + bonusMoney + "元");
                    } else {
                        feeText.append(" 已优惠" + (bonusMoney + Math.abs(taskModifyMoney)) + "元");
                    }
                    couponEnd = feeText.length();

                    feeText.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_52c9ff)), couponStart, couponEnd,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                } else if (taskModifyMoney < 0) {

                    // This case covers a bonus of zero or less with a negative adjustment; only
                    // the adjustment's absolute value is shown.
                    int couponStart = feeText.length();
                    feeText.append(" 已优惠" + Math.abs(taskModifyMoney) + "元");
                    int couponEnd = feeText.length();

                    feeText.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_52c9ff)), couponStart, couponEnd,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the same fee summary and button label as the completed window, but it has no preview
     * form. Without traceInfo the title stays empty and any open window is dismissed.
     */
    private synchronized void showDestinationInfoWindow(LatLng pos) {
        if (pos == null) {
            return;
        }


        currentStatus = WindowStatus.DESTINATION;

        try {
            SpannableStringBuilder title = new SpannableStringBuilder();
            SpannableStringBuilder content = new SpannableStringBuilder();

            if (!isPaymentRequired()) {
                content.append("查看明细");
            } else {
                content.append("去支付");
            }
            appendFeeText(title, false);


            if (traceInfo != null) {
                showInfoWindow(title, content, pos);
            } else {
                dismissInfoWindow();
                EdjLogger.getLogger("infoWindow").debug("showDestinationInfoWindow, mPointsInfo = null");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True only when a user is logged in, an order is present and its payChannel equals 3. The
     * result decides whether the button reads as pay or view details.
     */
    private Boolean isPaymentRequired() {
        if (!AccountManager.isLoggedIn()) {
            return false;
        }

        if (orderDetail == null) {
            return false;
        }

        return 3 == orderDetail.payChannel;
    }

    /**
     * Opens the order history screen for this order's id text, with CLEAR_TOP and a "from" extra
     * of "CurrentOrders".
     */
    private void openOrderHistory() {
        if (orderDetail != null) {
            Intent intent = new Intent(context, HistoryOrderDetailActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("order_id", orderDetail.orderIdText);
            intent.putExtra("from", "CurrentOrders");
            context.startActivity(intent);
        }
    }

    /**
     * Hands the whole order to the payment screen; nothing happens without an order.
     */
    private void openPayment() {
        if (orderDetail != null) {
            OrderPaymentActivity.startPaymentWithOrder(orderDetail, true);
        }
    }

    /**
     * Requires a trace with a fee. It serializes the whole trace to JSON with the shared Gson and
     * opens the price detail page from the app's top activity. The analytics event is sent only
     * when an order exists.
     */
    private void openFeeDetail() {

        if (traceInfo == null) {
            return;
        }

        // 检验数据是否正确
        OrderFee orderFee = traceInfo.orderFee;
        if (orderFee == null) {
            return;
        }

        String orderInfo = AppConstants.GSON.toJson(traceInfo);

        if (orderDetail != null) {
            EventUploader.logEventWithState(orderDetail.source, orderDetail.channel, AnalyticsEvent.FeeDetailInOrder.getCode(), ViewAction.Click.getValue(), orderDetail.orderStateCode + "");
        }

        PriceDetailWebViewActivity.startPriceDetailWithChannel(
                EDJApp.getInstance().getTopActivity(),
                "代驾费用",
                "",
                UrlConfig.getEstimatedPriceDetailUrl(),
                orderDetail.source,
                orderDetail.channel,
                orderInfo,
                2);

    }

    /**
     * Hides the map's info window and drops the stored reference.
     */
    private void dismissInfoWindow() {
        baiduMap.hideInfoWindow();
        currentInfoWindow = null;
    }

    /**
     * Always dismisses the previous window first, so this overlay shows at most one at a time.
     * When both texts are empty it stops after hiding. Per-state styling follows; the window is
     * not shown when the icon tied to currentStatus is still null, which is the case before
     * buildOptions has assigned it.
     */
    private void showInfoWindow(SpannableStringBuilder title, SpannableStringBuilder content, LatLng pos) {
        dismissInfoWindow();



        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(content)) {
            return;
        }

        EdjLogger.getLogger("infoWindow").debug("showPopInfoWindow, title=%s, content=%s, mCurrentInfoWindowStatus=%s",
                title, content, currentStatus);

        StatusWindowHolder holder = new StatusWindowHolder();
        View infoWindow = ViewMapUtil.map(holder);

        if (!TextUtils.isEmpty(title)) {
            holder.titleText.setText(title);
        } else {
            holder.titleText.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(content)) {
            holder.contentArrowLayout.setVisibility(View.VISIBLE);
            holder.contentText.setText(content);
        } else {
            holder.contentArrowLayout.setVisibility(View.GONE);
        }

        // ACCEPTED gets no extra styling but needs drivingIcon, which buildOptions creates only
        // for the Accepted and Driving states.
        if (currentStatus == WindowStatus.ACCEPTED) {
            if (drivingIcon == null) {
                return;
            }
        } else if (currentStatus == WindowStatus.WAITING) {
            if (waitingIcon == null) {
                return;
            }

            holder.rightArrow.setVisibility(View.GONE);
        } else if (currentStatus == WindowStatus.DRIVING) {
            if (drivingIcon == null) {
                return;
            }

            // The content row stays visible here, and its line, text and arrow track whether there
            // is fee content. The same check sets showFeeDetail for onInfoWindowClick.
            holder.contentArrowLayout.setVisibility(View.VISIBLE);

            if (!TextUtils.isEmpty(content)) {
                showFeeDetail = true;
                holder.lineView.setVisibility(View.VISIBLE);
                holder.contentText.setVisibility(View.VISIBLE);
                holder.rightArrow.setVisibility(View.VISIBLE);
            } else {
                showFeeDetail = false;
                holder.lineView.setVisibility(View.GONE);
                holder.contentText.setVisibility(View.GONE);
                holder.rightArrow.setVisibility(View.GONE);
            }

        } else if (currentStatus == WindowStatus.DESTINATION) {
            if (destinationIcon == null) {
                return;
            }

            // Makes the content into a 12sp white button on the pay background, with no arrow.
            holder.contentText.setTextSize(12);
            holder.contentText.setBackgroundResource(R.drawable.button50topay);
            holder.contentText.setTextColor(context.getResources().getColor(R.color.white));

            holder.rightArrow.setVisibility(View.GONE);
        } else if (currentStatus == WindowStatus.COMPLETED) {
            if (finishedIcon == null) {
                return;
            }
            // The arrow ends up hidden, because the later GONE replaces this VISIBLE.
            holder.rightArrow.setVisibility(View.VISIBLE);
            holder.contentText.setTextSize(12);
            holder.contentText.setBackgroundResource(R.drawable.button50topay);
            holder.contentText.setTextColor(context.getResources().getColor(R.color.white));
            holder.rightArrow.setVisibility(View.GONE);
        }

        // Snapshots the filled view into a bitmap, anchors it at pos with a y offset of minus
        // 20dp, and routes taps to onInfoWindowClick through this.
        currentInfoWindow = new InfoWindow(toBitmapDescriptor(infoWindow), pos, -DensityUtils.dpToPx(context, 20.0F), this);

        baiduMap.showInfoWindow(currentInfoWindow);

        logger.debug("mCurrentInfoWindowStatus = " + currentStatus);
    }

    /**
     * BitmapDescriptorFactory.fromView renders the view into a bitmap, so the view must be fully
     * set up before this call.
     */
    private BitmapDescriptor toBitmapDescriptor(View view) {
        return BitmapDescriptorFactory.fromView(view);
    }
}
