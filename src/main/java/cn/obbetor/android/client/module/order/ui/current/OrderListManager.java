/*
 * Holds the main module's bookings for lookup. loadOrders fills the orders list and the ordersById
 * map from the module's list and map, passing each booking through CopyUtils.deepCopy. The find
 * methods scan that list, matching an item's orderIdText, a booking id or a contact phone.
 * clearAll empties the list and both maps.
 */
package cn.obbetor.android.client.module.order.ui.current;

import android.text.TextUtils;

import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.api.model.Booking;
import cn.obbetor.android.client.api.model.Order;
import cn.obbetor.android.client.order.booking.OrderBookingInfo;
import cn.obbetor.android.client.util.CopyUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 缓存当前订单的副本
 */

public class OrderListManager {

    /**
     * 所有订单
     */
    private ArrayList<OrderBookingInfo> orders = new ArrayList<OrderBookingInfo>();

    /**
     * 通过订单Id索引的所有订单
     */
    private HashMap<String, OrderBookingInfo> ordersById = new HashMap<String, OrderBookingInfo>();

    /**
     * Read by getCachedOrder and emptied by clearAll; loadOrders does not fill it.
     */
    private HashMap<String, OrderBookingInfo> ordersByTag = new HashMap<String, OrderBookingInfo>();

    public void clearAll() {
        orders.clear();
        ordersById.clear();
        ordersByTag.clear();
    }

    /**
     * Adds to the existing list and map without clearing them. Calling it twice duplicates list
     * entries unless clearAll runs first; in the map, the same key is simply overwritten.
     */
    public void loadOrders() {

        for (OrderBookingInfo info : EDJApp.getInstance().getMainModule().getOrders()) {
            try {
                // A booking whose copy throws is skipped without notice, so the list and the map
                // can end up holding different bookings.
                orders.add(CopyUtils.deepCopy(info));
            } catch (Exception e) {
            }
        }

        for (Map.Entry<String, OrderBookingInfo> entry : EDJApp.getInstance().getMainModule().getOrderMap()
                .entrySet()) {
            try {
                ordersById.put(entry.getKey(), CopyUtils.deepCopy(entry.getValue()));
            } catch (Exception e) {
            }
        }
    }

    public OrderBookingInfo getOrderById(String orderNo) {
        return ordersById.get(orderNo);
    }

    public Order findOrderItem(String orderId) {

        // Returns the first order, in list order, whose orderIdText matches. A null id or an empty
        // cache gives null.
        if (orderId == null || orders == null || orders.size() <= 0) {
            return null;
        }

        for (OrderBookingInfo orderInfo : orders) {
            if (orderInfo == null) {
                continue;
            }

            Booking booking = orderInfo.getOrderInfo();
            if (booking == null) {
                continue;
            }

            List<Order> items = booking.getOrders();
            if (items != null && items.size() >= 1) {
                for (Order item : items) {
                    if (orderId.equals(item.orderIdText)) {
                        return item;
                    }
                }
            }
        }
        return null;
    }

    public Order findSingleOrderItem(String orderNo) {

        if (orderNo == null) {
            return null;
        }

        if (orders == null || orders.size() <= 0) {
            return null;
        }

        for (OrderBookingInfo order : orders) {

            if (order != null && orderNo.equals(order.getOrderId())) {
                // A booking with the matching id yields its order only when waitSeconds is 1 and
                // it holds exactly one order. Otherwise the scan continues to later bookings.
                if (order.getWaitSeconds() == 1 && order.getOrderInfo() != null
                        && order.getOrderInfo().getOrders().size() == 1) {
                    return order.getOrderInfo().getOrders().get(0);
                }

            }

        }

        return null;
    }

    public Order findSingleItemByTag(String tag) {

        if (tag == null) {
            return null;
        }

        if (orders == null || orders.size() <= 0) {
            return null;
        }

        for (OrderBookingInfo order : orders) {

            // Uses the same rule as findSingleOrderItem, but compares the tag with the booking's
            // contact phone.
            if (order != null && tag.equals(order.getContactPhone())) {
                if (order.getWaitSeconds() == 1 && order.getOrderInfo() != null
                        && order.getOrderInfo().getOrders().size() == 1) {
                    return order.getOrderInfo().getOrders().get(0);
                }

            }

        }

        return null;
    }

    public List<OrderBookingInfo> getOrders() {
        // Returns the cached list itself, so changes a caller makes to it alter the cache.
        return orders;
    }

    public OrderBookingInfo getCachedOrder(String orderId) {
        return ordersByTag.get(orderId);
    }

    /**
     * Unlike findOrderItem, this returns the booking that contains the matching item. A null or
     * empty id gives null.
     */
    public OrderBookingInfo findOrderByItemNo(String orderId) {
        if (!TextUtils.isEmpty(orderId)) {
            for (OrderBookingInfo order : orders) {
                if (order == null || order.getOrderInfo() == null) {
                    continue;
                }
                for (Order item : order.getOrderInfo().getOrders()) {
                    if (orderId.equals(item.orderIdText)) {
                        return order;
                    }
                }
            }
        }
        return null;
    }
}
