/*
 * Drives the current-order screen. It holds the latest booking info and order, decides whether the
 * booking is calling, refused or timed out, or accepted, and draws that into CurrentOrderView and
 * its path map. Order changes, pushes, accept/refuse/timeout notices and status refreshes go
 * through updateOrderState, which debounces redraws by 100 ms. The host must call the lifecycle
 * methods: onResume redraws, starts a one-second timer and re-adds the trace, onPause stops both,
 * and onDestroy unregisters from the global event bus joined in the constructor and cancels
 * pending driver requests.
 */
package cn.obbetor.android.client.module.order.ui.current;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.api.DriverApi;
import cn.obbetor.android.client.api.model.Booking;
import cn.obbetor.android.client.api.model.FeeResponse;
import cn.obbetor.android.client.api.model.Order;
import cn.obbetor.android.client.api.model.OrderBill;
import cn.obbetor.android.client.api.model.OrderDetail;
import cn.obbetor.android.client.api.model.OrderStatus;
import cn.obbetor.android.client.api.net.BaseResponse;
import cn.obbetor.android.client.api.net.CouponListRequest;
import cn.obbetor.android.client.api.net.JsonRequest;
import cn.obbetor.android.client.config.AppConstants;
import cn.obbetor.android.client.location.model.LocationInfo;
import cn.obbetor.android.client.map.order.SyncOrderManager;
import cn.obbetor.android.client.order.booking.BookingState;
import cn.obbetor.android.client.order.booking.OrderBookingInfo;
import cn.obbetor.android.client.order.booking.OrderInfo;
import cn.obbetor.android.client.order.booking.OrderManager;
import cn.obbetor.android.client.order.booking.OrderType;
import cn.obbetor.android.client.order.poll.OrderAdLoader;
import cn.obbetor.android.client.order.poll.OrderDetailLoader;
import cn.obbetor.android.client.order.submit.LocationCache;
import cn.obbetor.android.client.logging.EdjLogger;
import cn.obbetor.android.client.module.order.ui.current.view.CurrentOrderView;
import cn.obbetor.android.client.model.beans.DriverInfo;
import cn.obbetor.android.client.model.beans.OrderTraceInfo;
import cn.obbetor.android.client.config2.AddressSelectionState;
import cn.obbetor.android.client.ui.view.EDJBaseMapView;
import cn.obbetor.android.client.ui.view.OrderPathMapView;
import cn.obbetor.android.client.util.ScreenUtil;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Receives OrderAdLoader and OrderDetailLoader callbacks, and ignores any result whose order id
 * differs from currentOrder's.
 */
public class CurrentOrderController implements OrderAdLoader.OrderAdListener, OrderDetailLoader.OrderDetailListener {
    private final String logTag = CurrentOrderController.class.getSimpleName();
    public CurrentOrderView view;
    private Activity activity;

    private DriverInfo lastDriver;//记录最后一个获取到的司机对象
    /**
     * Pickup point and user position last computed by requestNearbyDrivers and passed to the
     * nearby-driver query.
     */
    private LatLng startLatLng;
    private LatLng userLatLng;

    /**
     * Booking taken from orderData.getOrderInfo() in requestNearbyDrivers; its channel is sent
     * with the nearby-driver query.
     */
    private Booking orderGroup;
    private Order currentOrder;
    private OrderBookingInfo orderData;

    // true when current activity is in background
    private boolean isPaused = false;
    // Current Booking submit will be treated as first time show
    private boolean isFirstShow = true;

    //是否已显示附近司机
    private boolean hasDriverList = false;

    // 订单状态是否改变
    private boolean stateChanged = true;

    // 当 state changed 时，是否需要刷新状态。state不变时，跳过刷新
    private boolean needsStatusUpdate = true;

    private OrderStatus orderStatus = OrderStatus.Unknown;

    /**
     * Timer and task are created together in startRefreshTimer and both discarded in
     * stopRefreshTimer, because a cancelled java.util.Timer or TimerTask cannot be scheduled
     * again.
     */
    private Timer refreshTimer;
    private TimerTask refreshTask;

    /**
     * Last outstanding nearby-driver request, kept so a newer query or onDestroy can cancel it.
     */
    private JsonRequest nearbyRequest;
    private CouponListRequest<BaseResponse> driverListRequest;

    /**
     * Static handler bound to the looper of the thread that initializes this class; refreshHandler
     * below always targets the main looper.
     */
    private static final Handler mainHandler = new Handler(Looper.myLooper());
    private Handler refreshHandler = new Handler(Looper.getMainLooper());

    /**
     * Registers with the global event bus at once, so onDestroy must run to unregister; the shared
     * SyncOrderManager is initialized with this view's map and reset again in onDestroy.
     */
    public CurrentOrderController(Activity activity, CurrentOrderView currentOrderView) {
        this.activity = activity;
        this.view = currentOrderView;
        registerEventBus();
        SyncOrderManager.getInstance().init(activity, view.pathMapView.getBaiduMap(), view.pathMapView.getMapView());
    }

    private Activity getActivity() {
        return activity;
    }

    /**
     * Starts from orderData's booking state, or Accept when orderData is null, then forces Calling
     * while currentOrder is in Calling1 or Calling2. Any exception, such as a null order state,
     * also yields Calling. Example: orderData null and currentOrder in Calling2 gives Calling;
     * orderData null and currentOrder Accepted gives Accept.
     */
    private BookingState getDisplayState() {
        BookingState state = BookingState.Calling;
        try {
            state = orderData != null ? orderData.getState() : BookingState.Accept;
            if (currentOrder != null &&
                    (currentOrder.getOrderState().equals(OrderStatus.Calling1) || currentOrder.getOrderState().equals(OrderStatus.Calling2))) {
                state = BookingState.Calling;
            }
        } catch (Exception e) {
            state = BookingState.Calling;
        }
        return state;
    }

    /**
     * 目的清除驾驶舱状态
     */
    private void refreshView() {
        if (view == null) {
            return;
        }
        view.clearStatus();
    }

    /**
     * 注册Eventbus事件
     */
    private void registerEventBus() {
        AppConstants.GLOBAL_EVENT_BUS.register(this);
    }

    /**
     * 判断当前订单是否在列表中
     */
    private Boolean isCurrentOrderInList() {
        Boolean r = false;
        if (null != this.currentOrder) {
            r = true;
        }
        if (null != this.orderData) {
            if (null != this.orderData.getOrderInfo() && null != this.orderData.getOrderInfo().getOrders()) {
                if (this.orderData.getOrderInfo().getOrders().size() > 0) {
                    List<Order> orders = this.orderData.getOrderInfo().getOrders();
                    if (null != orders) {
                        Iterator<Order> iterator = orders.iterator();
                        while (iterator.hasNext()) {
                            Order order = iterator.next();
                            if (null != this.currentOrder && this.currentOrder.orderIdText.equals(order.orderIdText)) {
                                return true;
                            }
                        }
                    }
                }
            }
        }

        return r;
    }

    private void refreshOrderPath() {
        if (this.currentOrder == null) {
            return;
        }

        drawOrderPath(this.currentOrder);
    }

    /**
     * Picks the map view mode: 2 for a calling order whose channel is the single-order code, 1 for
     * other calling orders, 3 for every other state; nothing changes while paused or without an
     * order.
     */
    private void updateStatusMode() {
        if (this.currentOrder == null) {
            return;
        }
        if (!this.isPaused) {
            if (this.currentOrder.getOrderState() == OrderStatus.Calling1 || this.currentOrder.getOrderState() == OrderStatus.Calling2) {
                if (OrderType.Single.getCode().equals(this.currentOrder.channel)) {
                    this.view.pathMapView.setViewMode(2);
                } else {
                    this.view.pathMapView.setViewMode(1);
                }
            }
            else {
                this.view.pathMapView.setViewMode(3);
            }
        }
    }

    private void redrawView() {
        if (this.view == null) {
            return;
        }
        this.view.redraw();
    }

    /**
     * Runs refreshOrderPath every 1000 ms after a 1000 ms delay on the Timer's own thread; the
     * null checks keep repeated onResume calls from scheduling a second timer.
     */
    private void startRefreshTimer() {
        if (refreshTask == null) {
            refreshTask = new TimerTask() {
                @Override
                public void run() {
                    refreshOrderPath();
                }
            };
        }
        if (refreshTimer == null) {
            refreshTimer = new Timer();
            refreshTimer.schedule(refreshTask, 1000, 1000);
        }
    }

    private void stopRefreshTimer() {
        if (refreshTask != null) {
            refreshTask.cancel();
            refreshTask = null;
        }

        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    /**
     * While calling, shows nearby drivers, skipping the network when the earlier selected address
     * is exactly the order's pickup point and drivers are already cached for it.
     */
    private void requestNearbyDrivers() {
        if (isPaused) {
            return;
        }

        // Exact double equality is required, so a pickup differing in any digit falls through to a
        // fresh query. From the cache only state "0" drivers are shown; if none qualify,
        // hasDriverList stays false and a later call tries again.
        if (orderData != null &&
                orderData.getOrderDetail() != null &&
                AddressSelectionState.selectedLatLng != null &&
                AddressSelectionState.selectedLatLng.latitude == orderData.getOrderDetail().getLatitude() &&
                AddressSelectionState.selectedLatLng.longitude == orderData.getOrderDetail().getLongitude() &&
                AddressSelectionState.getDrivers() != null &&
                AddressSelectionState.getDrivers().size() > 0) {
            view.pathMapView.clearDriverOverlay();
            List<DriverInfo> drivers = new ArrayList<DriverInfo>();
            for (DriverInfo info : AddressSelectionState.getDrivers()) {
                if ("0".equals(info.getState())) {
                    drivers.add(info);
                }
            }
            if (drivers.size() > 0) {
                hasDriverList = true;
                showDriverList(drivers);
            }
            return;
        }

        // Without orderData the query is centred on the cached current address, otherwise on the
        // order's pickup coordinates. Any exception here is logged and leaves the previous
        // startLatLng and userLatLng in place.
        LocationInfo locationInfo = LocationCache.getInstance().getCurrentAddress();
        try {
            if (orderData == null) {
                startLatLng = new LatLng(locationInfo.lat, locationInfo.lng);
            } else {
                startLatLng = new LatLng(orderData.getOrderDetail().getLatitude(), orderData.getOrderDetail().getLongitude());
                orderGroup = orderData.getOrderInfo();
            }
            userLatLng = locationInfo != null ? locationInfo.getLatLng() : null;
        } catch (Exception e) {
            ScreenUtil.logException(e);
        }

        String driverPhone = null;
        String orderChannel = null;

        // Driver phone and channel are sent only when both the booking and orderData exist;
        // otherwise both stay null.
        Booking booking = orderGroup;
        if (booking != null && orderData != null) {
            driverPhone = orderData.getDriverPhone();
            orderChannel = booking.channel;
        }

        // Cancelling the previous Volley request keeps an older response from redrawing markers
        // after a newer query has started.
        if (nearbyRequest != null) {
            nearbyRequest.cancel();
        }

        nearbyRequest = DriverApi.getNearbyDrivers("", "", "", userLatLng, startLatLng, false, driverPhone, orderChannel, 1, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                if (view != null) {
                    view.pathMapView.clearDriverOverlay();
                }

                // The response body itself is not read; drivers come from
                // AddressSelectionState.getDrivers() and are kept only when isAvaliable() is true.
                List<DriverInfo> drivers = new ArrayList<DriverInfo>();
                List<DriverInfo> allDrivers = AddressSelectionState.getDrivers();
                for (DriverInfo info : allDrivers) {
                    if (info.isAvaliable()) {
                        drivers.add(info);
                    }
                }

                if (drivers.size() > 0) {
                    hasDriverList = true;
                    showDriverList(drivers);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                try {
                    if (view.pathMapView != null) {
                        view.pathMapView.clearDriverOverlay();
                    }
                } catch (Exception e) {
                    ScreenUtil.logException(e);
                }
            }
        });
    }

    /**
     * 显示接单状态
     */
    private void showAcceptedState() {
        // Needs both an order and the main module, because the trace is looked up there by order
        // id.
        if (this.currentOrder == null) {
            return;
        }
        if (EDJApp.getInstance().getMainModule() == null) {
            return;
        }

        refreshView();
        view.setOrderStatus(OrderStatus.Accepted);

        OrderInfo orderDetail = orderData != null ? orderData.getOrderDetail() : null;
        // Booking time falls back to 0 when there is no order detail.
        view.showOrder(currentOrder, orderDetail != null ? orderDetail.getBookingTime() : 0);
        if (view.pathMapView == null) {
            return;
        }

        OrderTraceInfo trace = EDJApp.getInstance().getMainModule().getTrace(this.currentOrder.orderIdText);
        if (trace != null) {
            view.showTrace(trace, false);
        }

        view.pathMapView.clearDriverOverlay();
        // isFirstShow is passed to the map once and then cleared, so only the first accepted draw
        // after a state change or onPause is marked as first.
        view.pathMapView.updateOrderState(orderDetail, currentOrder, trace, isFirstShow, false);
        isFirstShow = false;
    }

    /**
     * 显示呼叫中
     */
    private void showCallingState() {
        // The later orderData null checks in this method are always true after this guard.
        // getOrderDetail() is checked before both the time display and the map move.
        if (orderData == null) {
            return;
        }

        // Calling2 is shown whether the order is actually in Calling1 or Calling2.
        view.setOrderStatus(OrderStatus.Calling2);
        view.showCalling(OrderStatus.Calling2, orderData, currentOrder == null ? "" : currentOrder.orderIdText);
        redrawView();
        if (orderData != null && orderData.getOrderDetail() != null) {
            Date time = orderData.getOrderDetail().getOrderTime();
            if (time != null) {
                showOrderTime(time.getTime() + "");
            }
        }

        // hasDriverList is reset on each state change in updateOrderState, so drivers are fetched
        // once per change rather than on every redraw.
        if (!hasDriverList && orderData != null) {
            requestNearbyDrivers();
        }

        // Falls back to 0,0 when the order has no detail, so the map still receives a target.
        LatLng latLng = new LatLng(0, 0);
        if (orderData != null && orderData.getOrderDetail() != null) {
            latLng = new LatLng(orderData.getOrderDetail().getLatitude(), orderData.getOrderDetail().getLongitude());
        }

        view.pathMapView.moveToLatLng(latLng, false, false);
    }


    /**
     * 显示拒绝状态
     */
    private void showRefusedState() {
        refreshView();
    }

    /**
     * Clears the view and the traces, unregisters from the event bus, and cancels both driver
     * requests so their callbacks no longer reach this controller; then resets the shared
     * SyncOrderManager.
     */
    public void onDestroy() {
        refreshView();
        view.onDestroy();
        OrderManager orderManager = EDJApp.getInstance().getMainModule();
        if (orderManager != null) {
            orderManager.clearTrace();
        }
        EdjLogger.debug(logTag, "onDestroy");
        AppConstants.GLOBAL_EVENT_BUS.unregister(this);
        if (this.driverListRequest != null) {
            this.driverListRequest.cancel();
        }

        if (this.nearbyRequest != null) {
            this.nearbyRequest.cancel();
        }

        SyncOrderManager.getInstance().reset();
    }

    public void onPause() {
        // isFirstShow goes back to true so the first redraw after resuming counts as a first show;
        // the order's trace is dropped in the background and re-added in onResume.
        isPaused = true;
        isFirstShow = true;
        view.onPause();

        stopRefreshTimer();
        if (EDJApp.getInstance().getMainModule() != null) {
            if (this.currentOrder != null && !TextUtils.isEmpty(currentOrder.orderIdText)) {
                EDJApp.getInstance().getMainModule().clearTraceFor(this.currentOrder.orderIdText);
            }
        }
    }

    public void onResume() {
        isPaused = false;
        view.onResume();
        // Redraws from the stored booking info and order before restarting the timer, then calls
        // pauseSync on the main module.
        updateOrderState(orderData, currentOrder);
        startRefreshTimer();
        if (EDJApp.getInstance().getMainModule() != null) {
            EDJApp.getInstance().getMainModule().pauseSync();
            if (this.currentOrder != null && !TextUtils.isEmpty(currentOrder.orderIdText)) {
                EDJApp.getInstance().getMainModule().addTrace(currentOrder.orderIdText, "");
            }
        }
    }

    public void onStop() {
        view.onStop();
    }

    private void requestDriverInfo(final String driverId) {
        if (TextUtils.isEmpty(driverId)) {
            return;
        }

        // Reuses lastDriver when the id matches, so repeated refreshes for the same driver send no
        // request.
        if (lastDriver != null && lastDriver.getDriverId().equals(driverId)) {
            hasDriverList = true;
            showSingleDriver(lastDriver);
        } else {
            DriverApi.getDriverInfo(driverId, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    if (jsonObject == null) {
                        return;
                    }

                    // The reply is applied only if the screen is active and the order's driver is
                    // still the one asked for; a late reply for a replaced driver is dropped.
                    if (!isPaused && view != null && driverId.equals(orderData.getOrderDetail().getDriverId())) {
                        jsonObject = jsonObject.optJSONObject("driverInfo");
                        lastDriver = new DriverInfo(jsonObject);
                        hasDriverList = true;
                        showSingleDriver(lastDriver);
                    }
                }
            }, null);
        }
    }

    public void setCurrentOrder(Order currentOrder) {
        this.currentOrder = currentOrder;
    }

    public void onPushMessage(OrderDetail orderDetail) {
        if (view == null) {
            return;
        }

        // Status comes from the push's serviceDetail.orderState code; pushes without serviceDetail
        // are ignored. postPushMessage routes this through mainHandler.
        if (orderDetail != null && orderDetail.serviceDetail != null) {
            view.setOrderStatus(OrderStatus.fromCode(orderDetail.serviceDetail.orderState));
            view.showOrderDetail(orderDetail);
        }
    }

    public void setOrderAndRefresh(Order order) {
        if (order == null) {
            return;
        }
        //获取轨迹信息
        fetchOrderTrace(order);
        updateOrderState(orderData, order);
        currentOrder = order;

    }

    public void onOrderChanged(final OrderBookingInfo bookingInfo, final Order currentOrder) {
        // Can be called from any thread; both steps run later on mainHandler's looper, state
        // before trace.
        mainHandler.post(() -> {
            updateOrderState(bookingInfo, currentOrder);
            fetchOrderTrace(currentOrder);
        });
    }

    public void postPushMessage(final OrderDetail orderDetail) {
        mainHandler.post(() -> onPushMessage(orderDetail));
    }

    /**
     * 决定界面状态的主要函数
     */
    private void updateOrderState(OrderBookingInfo bookingInfo, Order currentOrder) {
        if (view == null) {
            return;
        }
        // ORed rather than assigned, so a change seen by a call whose redraw is then dropped by
        // the 100 ms debounce still reaches the redraw that does run. Change is detected by
        // reference, so passing the same objects with updated fields counts as no change.
        stateChanged = stateChanged || this.orderData != bookingInfo || this.currentOrder != currentOrder;

        this.orderData = bookingInfo;
        this.currentOrder = currentOrder;
        // On a change the runnable resets its flags once: hasDriverList so drivers are fetched
        // again, isFirstShow for the accepted map draw, and needsStatusUpdate so the view mode and
        // overlays are rebuilt only on the first redraw after that change.
        final Runnable runnable = () -> {
            try {
                final BookingState state = getDisplayState();
                if (!isPaused) {
                    if (stateChanged) {
                        hasDriverList = false;
                        needsStatusUpdate = true;
                        stateChanged = false;
                        isFirstShow = true;
                    }
                    if (needsStatusUpdate) {
                        updateStatusMode();
                        needsStatusUpdate = false;
                        if (view.pathMapView != null) {
                            view.pathMapView.clearOverlays();
                        }
                    }

                    if (this.currentOrder != null) {
                        OrderStatus orderStatus = this.currentOrder.getOrderState();
                        view.updateOrderStatus(orderStatus);
                    }

                    // Calling goes to showCallingState, Timeout and Refuse both only clear the
                    // view, and every other state, including the Accept default when orderData is
                    // null, is drawn as accepted.
                    if (BookingState.Calling.equals(state)) {
                        showCallingState();
                    } else if (BookingState.Timeout.equals(state) || BookingState.Refuse.equals(state)) {
                        showRefusedState();
                    } else {
                        showAcceptedState();
                    }
                    view.updateOrder(orderData, currentOrder);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        };

        // Removing every pending message before posting debounces bursts: calls at 0 ms and 60 ms
        // leave only the second, which fires near 160 ms and then runs on the map view's queue.
        refreshHandler.removeCallbacksAndMessages(null);
        refreshHandler.postDelayed(() -> view.pathMapView.postRunnable(runnable), 100);
    }

    public void onDriverUpdated(OrderDetail orderDetail) {
        if (view != null) {
            view.orderPanel.updateFeeInfo(orderDetail);
        }
    }

    /**
     * Copies, reverses, then stably sorts by state string descending, so ties keep reversed input
     * order. Example: A "0", B "1", C "0" becomes C, B, A and then B, C, A. Marker-fitting errors
     * are caught so the list display still completes.
     */
    private void showDriverList(final List<DriverInfo> driverList) {
        final List<DriverInfo> reverseDriverList = new ArrayList<>(driverList);
        Collections.reverse(reverseDriverList);
        Collections.sort(reverseDriverList, new Comparator<DriverInfo>() {
            @Override
            public int compare(DriverInfo lhs, DriverInfo rhs) {
                return rhs.getState().compareTo(lhs.getState());
            }
        });
        if (view != null) {
            view.pathMapView.showDrivers(reverseDriverList);
        }
        try {
            drawDriverMarkers(reverseDriverList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onOrderTimeout(String orderId) {
        if (orderData != null) {
            // Reacts only when the id matches the booking held in orderData; onOrderAccepted and
            // onOrderRefused follow the same rule.
            if (orderId.equals(orderData.getOrderId())) {
                onStateChanged(BookingState.Timeout);
            }
        }
    }

    /**
     * 检测订单状态，获取轨迹
     */
    private void fetchOrderTrace(Order currentOrder) {

        // Without the main module the app is sent back to the home activity instead of tracking
        // the order.
        if (currentOrder == null || TextUtils.isEmpty(currentOrder.orderIdText)) {
            return;
        }

        if (EDJApp.getInstance().getMainModule() == null && getActivity() != null) {
            EDJApp.startHomeActivity((Context) getActivity());
            return;
        }
        // Active orders (Accepted, Waiting, Driving) always re-add their trace; arrived or
        // completed orders add one only if none exists yet, so an existing trace is kept.
        if (currentOrder.getOrderState() == OrderStatus.Accepted
                || currentOrder.getOrderState() == OrderStatus.Waiting
                || currentOrder.getOrderState() == OrderStatus.Driving) {
            EDJApp.getInstance().getMainModule().addTrace(currentOrder.orderIdText, "");
        } else if (currentOrder.getOrderState() == OrderStatus.Destination || OrderManager.isCompleted(currentOrder)) {
            if (EDJApp.getInstance().getMainModule().getTrace(currentOrder.orderIdText) == null) {
                EDJApp.getInstance().getMainModule().addTrace(currentOrder.orderIdText, "");
            }
        }

    }

    public void updateDisplayMode(int type) {
        if (view != null) {
            view.setDisplayMode(type);
        }
    }

    /**
     * 订单状态更新
     *
     * @param orderId
     */
    public void onOrderStatusUpdate(String orderId) {
        // Redraws when orderData has no order type, or when the given id equals that type's
        // channel.
        if (!TextUtils.isEmpty(orderId) && orderData != null) {
            if (orderData.getOrderType() == null || orderId.equals(orderData.getOrderType().channel)) {
                updateOrderState(orderData, currentOrder);
            }
        }
    }

    private void drawOrderPath(final Order currentOrder) {
        mainHandler.post(() -> {
            if (view != null) {
                OrderPathMapView pathMapView = view.pathMapView;
            }
        });
    }

    public void onLocationUpdate(MyLocationData myLocationData) {
        if (view != null) {
            OrderPathMapView pathMapView = view.pathMapView;
        }
    }

    public void onOrderAccepted(String orderId) {
        if (orderData != null) {
            if (orderId.equals(orderData.getOrderId())) {
                onStateChanged(BookingState.Accept);
            }
        }
    }

    public void onOrderStatusRefresh(String orderId) {
        // Null ids are rejected before equals; the redraw reuses the stored booking info and
        // order.
        if (orderId == null) {
            return;
        }
        if (orderData != null) {
            if (orderId.equals(orderData.getOrderId())) {
                updateOrderState(orderData, currentOrder);
            }
        }
    }

    private void showOrderTime(String time) {
        // Requires orderData to be non-null; its only caller, showCallingState, returns early
        // otherwise.
        final OrderBookingInfo intent = this.orderData;
        view.showOrderTime(time, intent.getOrderId());
    }

    public void clearView() {

        if (view != null) {
            view.clear();
        }
    }

    /**
     * 在地图上显示司机位置，优先显示空闲司机
     */
    private void drawDriverMarkers(List<DriverInfo> drivers) {
        List<LatLng> latLngs = new ArrayList<LatLng>();
        for (DriverInfo info : drivers) {
            if ("0".equalsIgnoreCase(info.getState())) {
                latLngs.add(new LatLng(info.getLatitude(), info.getLongtitude()));
            }
        }
        // Example: drivers in states "1" and "2" give no idle point, so both drivers' coordinates
        // bound the map instead.
        if (latLngs.isEmpty()) {
            for (DriverInfo info : drivers) {
                latLngs.add(new LatLng(info.getLatitude(), info.getLongtitude()));
            }
        }

        // The centre prefers the order's pickup, then the selected location; the user's last
        // location is added whenever known and becomes the centre only when neither exists.
        LatLng myLatLng = null;
        LatLng centerLatLng;
        if (orderData != null && orderData.getOrderDetail() != null) {
            centerLatLng = new LatLng(orderData.getOrderDetail().getLatitude(), orderData.getOrderDetail().getLongitude());
            latLngs.add(centerLatLng);
        } else if (AppConstants.API_SERVICE.getSelectedLocation() != null && AppConstants.API_SERVICE.getSelectedLocation().getLatLng() != null) {
            centerLatLng = AppConstants.API_SERVICE.getSelectedLocation().getLatLng();
            latLngs.add(centerLatLng);
        } else {
            centerLatLng = null;
        }
        if (AppConstants.API_SERVICE.getLastLocation() != null && AppConstants.API_SERVICE.getLastLocation().getLatLng() != null) {
            myLatLng = AppConstants.API_SERVICE.getLastLocation().getLatLng();
            latLngs.add(myLatLng);
        }

        if (view != null) {
            EDJBaseMapView mapView = view.pathMapView;
            if (mapView != null) {
                mapView.fitBounds(latLngs, centerLatLng == null ? myLatLng : centerLatLng, true);
            }
        }
    }

    public void refreshCurrentOrder() {
        updateOrderState(orderData, currentOrder);
    }

    private synchronized void showSingleDriver(final DriverInfo driver) {
        if (driver == null) {
            return;
        }
        try {
            // The marker is drawn only for an idle driver, but the map is still fitted to the
            // driver plus the selected location, or the last location when none is selected;
            // errors are logged, not thrown.
            if (driver.getState().equals("0")) {//空闲状态才显示
                List<DriverInfo> drivers = new ArrayList<DriverInfo>();
                drivers.add(driver);
                view.pathMapView.showDrivers(drivers);
            } else {
                view.pathMapView.clearDriverOverlay();
            }

            List<LatLng> latLngs = new ArrayList<LatLng>();
            latLngs.add(new LatLng(driver.getLatitude(), driver.getLongtitude()));
            LatLng latLng = null;
            if (AppConstants.API_SERVICE.getSelectedLocation() != null && AppConstants.API_SERVICE.getSelectedLocation().getLatLng() != null) {
                latLng = AppConstants.API_SERVICE.getSelectedLocation().getLatLng();
                latLngs.add(latLng);
            } else if (AppConstants.API_SERVICE.getLastLocation() != null && AppConstants.API_SERVICE.getLastLocation().getLatLng() != null) {
                latLng = AppConstants.API_SERVICE.getLastLocation().getLatLng();
                latLngs.add(latLng);
            }

            view.pathMapView.fitBounds(latLngs, latLng, true);
        } catch (Exception e) {
            EdjLogger.error("订单流", "e >>> " + e.getMessage());
            e.printStackTrace();
        }
    }

    public void onOrderRefused(String orderId) {
        if (orderData != null) {
            if (orderId.equals(orderData.getOrderId())) {
                onStateChanged(BookingState.Refuse);
            }
        }
    }

    private void onStateChanged(BookingState state) {
        // The state argument is not used: getDisplayState recomputes the shown state from
        // orderData and currentOrder.
        updateOrderState(orderData, currentOrder);
    }

    void onOrderConfirmed(String orderId) {
        if (orderData != null) {
            if (orderId.equals(orderData.getContactPhone())) {
                onStateChanged(BookingState.Accept);
            }
        }
    }

    public void updateCurrentOrder(Order order) {
        if (order == null) {
            return;
        }
        // Same sequence as setOrderAndRefresh: trace sync first, then a redraw with the stored
        // booking info.
        fetchOrderTrace(order);
        updateOrderState(orderData, order);
        currentOrder = order;
    }


    /**
     * 费用信息变化回调
     *
     * @param orderBill
     */
    @Override
    public void onAdLoaded(OrderBill orderBill) {
        // Both ids must be non-empty and equal, so a bill for another or unidentified order leaves
        // the panel untouched.
        if (currentOrder != null
                && orderBill != null
                && !TextUtils.isEmpty(currentOrder.orderIdText)
                && !TextUtils.isEmpty(orderBill.orderId)
                && currentOrder.orderIdText.equals(orderBill.orderId)) {


            view.orderPanel.updateCommentSection(orderBill);

            view.orderPanel.updateFeeSection(orderBill);
        }
    }

    /**
     * 费用信息变化回调
     *
     * @param feeResponse
     */
    @Override
    public void onDetailLoaded(FeeResponse feeResponse) {
        // String.equals returns false for a null response id, and currentOrder's id is checked
        // non-empty, so bills without an id are ignored.
        if (currentOrder != null
                && feeResponse != null
                && !TextUtils.isEmpty(currentOrder.orderIdText)
                && currentOrder.orderIdText.equals(feeResponse.getOrderId())) {
            view.orderPanel.setFeeDetail(feeResponse);
        }
    }

}
