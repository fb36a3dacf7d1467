/*
 * Stacks the order map under the inflated order flow panel and passes calls from the controller on
 * to the map, the panel or the find-driver controller. The map is built in the constructor. The
 * panel and the find-driver controller are looked up only in onFinishInflate, so every method that
 * uses them needs the layout inflated first. The map is set as the panel's location and offset
 * listener, which ties the map to the panel's position. The lifecycle methods are not called by
 * the view itself; the hosting screen has to forward them so the map is resumed, paused and
 * destroyed.
 */
package cn.obbetor.android.client.module.order.ui.current.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;

import app.art.android.eplus.date.TimeFormatter;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.api.model.Order;
import cn.obbetor.android.client.api.model.OrderDetail;
import cn.obbetor.android.client.api.model.OrderStatus;
import cn.obbetor.android.client.model.beans.OrderTraceInfo;
import cn.obbetor.android.client.order.booking.OrderBookingInfo;
import cn.obbetor.android.client.ui.view.OrderPathMapView;

/**
 * The current-order screen body: the order map underneath and the order flow panel (the
 * OrderFlowScrollView child of the layout) on top. CurrentOrderController drives both through it.
 */
public class CurrentOrderView extends FrameLayout {

    public OrderPathMapView pathMapView;

    public OrderFlowScrollView orderPanel;

    private FindDriverController findDriverController;

    private OrderStatus orderStatus;

    public CurrentOrderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pathMapView = new OrderPathMapView(context, null);
        // Index 0 puts the map under every child the layout inflates, so the panel draws on top of
        // it. Building the map here means it already exists when onFinishInflate hands it to the
        // panel as a listener.
        addView(pathMapView, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        orderPanel = (OrderFlowScrollView) findViewById(R.id.id_bottom_scroll);
        orderPanel.setLocationListener(pathMapView);
        orderPanel.setOffsetListener(pathMapView);
        // The find-driver panel sits in a ViewStub, and the controller is given the stub rather
        // than an inflated view.
        findDriverController = new FindDriverController((ViewStub) findViewById(R.id.viewstub_find_driver));
    }

    public void setOrderStatus(OrderStatus orderStatus) {
        this.orderStatus = orderStatus;
    }

    public void updateOrderStatus(OrderStatus orderStatus) {
        setOrderStatus(orderStatus);
        // Stores the status first, then lets the panel show or hide its parts for that status.
        orderPanel.updateStateVisibility(orderStatus);
    }

    /** A booking's booked time (milliseconds, 0 for none) fills the time row. */
    public void showOrder(Order order, long bookingTime) {
        // The searching panel is hidden as soon as an order is shown.
        findDriverController.hide();
        orderPanel.updateDriverInfo(order);
        // The loaded order names its start and end; a pushed detail brings its time as well.
        OrderDetail detail = new OrderDetail();
        detail.locationStart = order.locationStart;
        detail.locationEnd = order.locationEnd;
        // Example: a bookingTime of 0 leaves createTime unset, while a positive millisecond count
        // is formatted with dateTimeFormat.
        if (bookingTime > 0) {
            detail.createTime = TimeFormatter.formatMillis(TimeFormatter.dateTimeFormat, bookingTime);
        }
        showOrderDetail(detail);
    }

    public void showOrderDetail(OrderDetail orderDetail) {
        orderPanel.setAddressInfo(orderDetail);
    }

    public void showCalling(OrderStatus orderStatus, OrderBookingInfo orderBookingInfo, String orderId) {
        // The status and the special tip are applied before the searching panel starts.
        updateOrderStatus(orderStatus);
        orderPanel.updateSpecialTip(orderStatus, orderBookingInfo, orderId);
        findDriverController.showSearching();
    }

    /** The time comes in milliseconds; the panel's timer reads it as a date-time text. */
    public void showOrderTime(String time, String orderId) {
        // Long.parseLong throws NumberFormatException for a null, empty or non-numeric time, so
        // the caller must pass a plain millisecond count such as "60000".
        findDriverController.startTimer(TimeFormatter.formatMillis(TimeFormatter.dateTimeFormat, Long.parseLong(time)), orderId);
    }

    public void showTrace(OrderTraceInfo traceInfo, boolean onTimer) {
        pathMapView.showTrack(traceInfo, onTimer);
    }

    public void updateOrder(OrderBookingInfo orderBookingInfo, Order order) {
        // A null order leaves the panel as it was; orderBookingInfo is passed on without a check.
        if (order != null) {
            orderPanel.updateActions(orderBookingInfo, order);
            orderPanel.updateOrderState(order);
        }
    }

    public void setDisplayMode(int mode) {
        pathMapView.setViewMode(mode);
    }

    public void redraw() {
        // requestLayout remeasures the view tree and invalidate redraws this view.
        requestLayout();
        invalidate();
    }

    public void clearStatus() {
        // Unlike clear, this forgets the status, resets the panel and hides the searching panel.
        orderStatus = null;
        orderPanel.reset();
        findDriverController.hide();
    }

    /** 收起: the panel goes back down over the map, still showing the order. */
    public void clear() {
        orderPanel.resetScroll();
    }

    public void onResume() {
        pathMapView.resumeMap();
    }

    public void onPause() {
        pathMapView.pauseMap();
    }

    public void onStop() {
    }

    public void onDestroy() {
        // The find-driver controller is released before the map is destroyed.
        findDriverController.destroy();
        pathMapView.destroyMap();
    }
}
