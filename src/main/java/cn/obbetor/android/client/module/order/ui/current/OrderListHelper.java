/*
 * Static helpers that build and search the OrderRow list behind the recent-orders view.
 * fillRecentOrders reads the main module's bookings and dispatch list. It turns calling bookings,
 * active orders of accepted bookings, and cancelled unpaid dispatches into rows added at index 0,
 * then cuts the list to five entries. The lookup methods find rows by booking id and order id, and
 * each applies its own matching rule.
 */
package cn.obbetor.android.client.module.order.ui.current;

import android.text.TextUtils;

import cn.obbetor.android.base.SetList;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.module.order.ui.current.OrdersActivity.OrderRow;
import cn.obbetor.android.client.order.booking.OrderType;
import cn.obbetor.android.client.order.booking.OrderBookingInfo;
import cn.obbetor.android.client.order.booking.BookingState;
import cn.obbetor.android.client.api.model.Order;
import cn.obbetor.android.client.api.model.OrderDetail;
import cn.obbetor.android.client.api.model.OrderStatus;

import java.util.ArrayList;
import java.util.List;

public class OrderListHelper {

    /**
     * 从所有当前订单中迭代出“最近订单”的内存表达方式
     */
    static void fillRecentOrders(SetList<OrderRow> recentOrders) {

        // 未启动的订单
        for (OrderBookingInfo item : EDJApp.getInstance().getMainModule().getOrders()) {

            // A calling booking adds one row with state Calling1. The row uses the first order's
            // number and id text when the booking already has orders, and otherwise the booking id
            // with an empty order id.
            if (BookingState.Calling == item.getState()) {

                // 此处需要对order集合中的第一项开始判断
                if (item.getOrderInfo() != null && item.getOrderInfo().getOrders().size() > 0) {
                    recentOrders
                            .add(0, new OrderRow(item.getOrderInfo().getOrders().get(0).orderNumber, item.getOrderInfo().getOrders()
                                    .get(0).orderIdText, OrderStatus.Calling1));
                } else {

                    recentOrders.add(0, new OrderRow(item.getOrderId(), "", OrderStatus.Calling1));
                }

            }
            //已启动的订单
            if (BookingState.Accept == item.getState() && item.getOrderInfo() != null) {

                // 正在进行中
                for (Order order : item.getOrderInfo().getOrders()) {

                    // 正常
                    if (order.getOrderState().getCode() <= OrderStatus.Completed.getCode()) {

                        if (!order.getOrderState().equals(OrderStatus.NoDriverResponse) && !order
                                .getOrderState().equals(OrderStatus.CanceledByDriver) && !order.getOrderState().equals(
                                OrderStatus.CanceledByUser)) {
                            recentOrders.add(0, new OrderRow(order.orderNumber, order.orderIdText, order.getOrderState()));
                        }
                    }
                }
            }
        }

        //已经取消还 未付款的订单
        for (OrderDetail item : EDJApp.getInstance().getMainModule().getDispatches()) {
            // Dispatches are added after all booking rows, each at index 0, and all are marked
            // CanceledByUser.
            recentOrders.add(0, new OrderRow(item.bookingId, item.orderId, OrderStatus.CanceledByUser));
        }

        // Keeps only the first five rows by repeatedly removing the element at index 5.
        while (recentOrders.size() > 5) {
            recentOrders.remove(recentOrders.get(5));
        }
    }

    /**
     * 查找下单行
     */
    static OrderRow findOrderRow(List<OrderRow> list, String orderId) {
        // orderId must be non-null. Returns the first row whose orderId equals it, whatever its
        // bookingId, or null when none does.
        for (OrderRow item : list) {
            if (orderId.equals(item.orderId)) {
                return item;
            }
        }
        return null;
    }

    /**
     * 判断是否存在一个有效单号。其中：
     * 如果存在orderId # orderId 相等 && bookingId相等
     * 如果不存在orderId # bookingId相等
     */
    static boolean containsOrderRow(List<OrderRow> list, String bookingId, String orderId) {

        if (TextUtils.isEmpty(bookingId)) {
            return false;
        }

        if (!TextUtils.isEmpty(orderId)) {
            // 进到这里，则证明，既出现了bookingId，又出现了orderId

            for (OrderRow item : list) {
                if (orderId.equals(item.orderId) && bookingId.equals(item.bookingId)) {
                    return true;
                }
            }
        } else {
            // With no orderId given, any row with the same bookingId counts, whatever order id the
            // row holds.
            for (OrderRow item : list) {
                if (bookingId.equals(item.bookingId)) {
                    return true;
                }
            }
        }

        return false;
    }


    static int indexOfOrderInSet(SetList<OrderRow> list, String bookingId, String orderId) {

        // The loop below matches a row with an empty orderId on bookingId alone. It can therefore
        // return an earlier row than the one containsOrderRow matched: for rows (B, "") then (B,
        // "O1") and the pair (B, "O1"), it returns 0.
        if (!containsOrderRow(list, bookingId, orderId)) {
            return -1;
        }

        for (OrderRow item : list) {
            if (!TextUtils.isEmpty(orderId) && !TextUtils.isEmpty(item.orderId)) {
                if (orderId.equals(item.orderId) && bookingId.equals(item.bookingId)) {
                    return list.indexOf(item);
                }
            } else {
                if (bookingId != null && bookingId.equals(item.bookingId)) {
                    return list.indexOf(item);
                }
            }

        }

        // never
        return -1;
    }

    /**
     * For a multi-order booking with more than one order, rows are matched on orderId alone when
     * both ids are present, ignoring bookingId. For any other booking, or one the main module does
     * not find, the first row with the same bookingId is returned.
     */
    public static int indexOfOrderInList(List<OrderRow> list, String bookingId, String orderId) {

        //由于一个订单存在多个小单数的情况，所以在此处获取到对应的booking订单
        OrderBookingInfo orderInfo = EDJApp.getInstance().getMainModule().getOrderById(bookingId);

        if (orderInfo != null && orderInfo.getOrderInfo() != null && orderInfo.getOrderInfo().bookingType.equals(OrderType.Multi.getCode()) && orderInfo
                .getOrderInfo().number > 1) {
            for (OrderRow item : list) {
                if (!TextUtils.isEmpty(orderId) && !TextUtils.isEmpty(item.orderId)) {
                    if (orderId.equals(item.orderId)) {
                        // 返回在所有订单中的位置
                        return list.indexOf(item);
                    }
                } else {
                    if (bookingId != null && bookingId.equals(item.bookingId)) {
                        return list.indexOf(item);
                    }
                }
            }
        } else {
            for (OrderRow item : list) {
                if (bookingId != null && bookingId.equals(item.bookingId)) {
                    return list.indexOf(item);
                }
            }
        }


        return -1;
    }

    /**
     * 返回bookingId相同的所有记录
     */
    static List<OrderRow> filterByOrderNo(List<OrderRow> recentOrderList, String bookingId) {

        // bookingId must be non-null. Matching rows keep their input order in a new list.
        List<OrderRow> orderList = new ArrayList<OrderRow>();
        for (OrderRow orderRow : recentOrderList) {
            if (bookingId.equals(orderRow.bookingId)) {
                orderList.add(orderRow);
            }
        }
        return orderList;
    }

}
