/*
 * Keeps the client's in-memory view of bookings, their sub-orders and dispatch records, merges
 * each server list into that view, and passes changes on to registered OrderObserver instances and
 * the global event bus. Four pollers feed it through the inner listener classes wired in the
 * constructor. DispatchPoller hands booking and dispatch lists to refreshAll, and
 * OrderStatusPoller hands per-order states to SyncListenerImpl. OrderBookingPoller reports
 * acceptance, refusal, cancellation and timeout of calling bookings, and OrderTraceManager reports
 * traces. The list orders and the maps ordersById and ordersByAlias share the same
 * OrderBookingInfo objects. itemsById holds the last known Order per order id and also records
 * which orders already have status polling. Static predicates classify bookings and orders by
 * type, source and state for this class and its callers.
 */
package cn.obbetor.android.client.order.booking;

import android.text.TextUtils;

import app.art.android.eplus.date.TimeFormatter;

import cn.obbetor.android.base.statistics.StatisticsHelper;
import cn.obbetor.android.base.util.NotificationUtils;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.api.callback.ApiRequests;
import cn.obbetor.android.client.api.callback.BaseObserver;
import cn.obbetor.android.client.api.model.Booking;
import cn.obbetor.android.client.api.model.DriveStatus;
import cn.obbetor.android.client.api.model.FeeResponse;
import cn.obbetor.android.client.api.model.Order;
import cn.obbetor.android.client.api.model.OrderBill;
import cn.obbetor.android.client.api.model.OrderDetail;
import cn.obbetor.android.client.api.model.OrderStatus;
import cn.obbetor.android.client.api.model.PollingResponse;
import cn.obbetor.android.client.config.AppConstants;
import cn.obbetor.android.client.d.events.BackEvent;
import cn.obbetor.android.client.d.events.ClearCacheEvent;
import cn.obbetor.android.client.d.events.StringEventFive;
import cn.obbetor.android.client.config2.AccountManager;
import cn.obbetor.android.client.model.beans.OrderTraceInfo;
import cn.obbetor.android.client.order.event.EmptyEvent;
import cn.obbetor.android.client.order.poll.OrderDetailLoader;
import cn.obbetor.android.client.util.ScreenUtil;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.WeakHashMap;

import org.json.JSONObject;

/**
 * 预约单管理器
 */
public class OrderManager {

    public static final int STATE_IDLE = 0;
    public static final int STATE_ACTIVE = 1;
    static final int STATE_DONE = 2;
    /**
     * Observers are weak keys, so an observer that nothing else references drops out even without
     * removeObserver. The Void values are always null and only the key set is read.
     */
    private final WeakHashMap<OrderObserver, Void> listeners = new WeakHashMap<>();
    /**
     * Bookings in display order. addOrder inserts at index 0 and applyRecords appends. Removing an
     * entry here leaves it in ordersById and ordersByAlias, so applyRecords can put the same
     * object back when the server lists that booking again.
     */
    private final ArrayList<OrderBookingInfo> orders = new ArrayList<>();
    private final ArrayList<OrderDetail> dispatches = new ArrayList<>();
    /**
     * Keyed by booking id. Filled by addOrder and by applyRecords for newly seen bookings, and
     * never pruned in this class.
     */
    private final HashMap<String, OrderBookingInfo> ordersById = new HashMap<>();
    /**
     * Keyed by the server booking's matchId, which applyRecords also stores as the contact phone.
     * Bookings created locally through addOrder are not indexed here.
     */
    private final HashMap<String, OrderBookingInfo> ordersByAlias = new HashMap<>();
    /**
     * Latest Order per order id. updateStatus stores an order when it first qualifies for polling,
     * and SyncListenerImpl overwrites it with each poll result. No method here removes entries, so
     * a key, once present, keeps updateStatus from starting polling for that id again.
     */
    private final HashMap<String, Order> itemsById = new HashMap<>();
    /**
     * Price, route and bill caches are keyed by order id and are written only through the put
     * methods, plus fetchExtraInfo for bills. The get...Map methods hand out these live maps.
     */
    private final HashMap<String, DriveStatus> prices = new HashMap<>();
    private final HashMap<String, FeeResponse> routes = new HashMap<>();
    private final HashMap<String, OrderBill> extras = new HashMap<>();
    /**
     * Rebuilt by computeAmounts: order id mapped to the rounded paid fee times 100, stored as a
     * decimal string.
     */
    private final HashMap<String, String> amounts = new HashMap<>();
    private final DispatchPoller poller = new DispatchPoller();
    private final OrderStatusPoller stateSyncer = new OrderStatusPoller();
    private final OrderBookingPoller appointmentTimer = new OrderBookingPoller();
    private final OrderTraceManager traceManager = new OrderTraceManager();
    /**
     * updateDispatches registers every dispatch's order id here on each refresh.
     */
    private OrderPollingManager cacheTracker = new OrderPollingManager();
    /**
     * Replaced with a new OrderDetailLoader on every updateStatus call.
     */
    private OrderDetailLoader tracker;
    /**
     * Sum of the values placed in amounts by the last computeAmounts run.
     */
    private int totalFee;

    /**
     * Attaches this manager to all four pollers. resetIfIdle detaches three of them, and only this
     * constructor ever sets these listeners.
     */
    public OrderManager() {
        this.poller.setListener(new PollListenerImpl());
        this.stateSyncer.setListener(new SyncListenerImpl());
        this.appointmentTimer.setListener(new AppointmentListenerImpl());
        this.traceManager.setListener(new TraceListenerImpl());
    }

    /**
     * Posts a BackEvent with a null payload on the global bus after any change to the orders list.
     * The same event is also sent by notifyCanceled, notifyFinished and notifyTimeout.
     */
    private static synchronized void postUpdate() {
        AppConstants.GLOBAL_EVENT_BUS.post(new BackEvent(null));
    }

    /** Whether the booking is known, i.e. not null. */
    public static boolean isValid(OrderBookingInfo orderBookingInfo) {
        return orderBookingInfo != null;
    }

    /**
     * 判断是否为来源170的预约单
     */
    public static boolean isCustomAppointment(OrderBookingInfo orderBookingInfo) {
        if (orderBookingInfo != null) {
            OrderInfo orderInfo = orderBookingInfo.getOrderDetail();
            // Needs both the Appointment type and a source equal to "170". A null source fails the
            // equals check, so such a booking returns false.
            if (orderInfo != null
                    && OrderType.Appointment == orderInfo.getOrderType()
                    && "170".equals(orderInfo.getSource())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Matches Appointment bookings whose source is anything but "170", including null. Together
     * with isCustomAppointment, every booking that has an Appointment-type detail matches exactly
     * one of the two.
     */
    public static boolean isAppointmentOrder(OrderBookingInfo orderBookingInfo) {
        if (orderBookingInfo != null) {
            OrderInfo orderInfo = orderBookingInfo.getOrderDetail();
            if (orderInfo != null
                    && OrderType.Appointment == orderInfo.getOrderType()
                    && !"170".equals(orderInfo.getSource())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断订单类型是否为特价/一键/多人/单人/远程
     */
    public static boolean isInService(OrderBookingInfo orderBookingInfo) {
        if (orderBookingInfo != null) {
            OrderInfo orderInfo = orderBookingInfo.getOrderDetail();
            // OneKey counts only when its source is "0", while the four other listed types count
            // whatever their source is. Appointment bookings never qualify.
            if (orderInfo != null
                    && (OrderType.SpecialPrice == orderInfo.getOrderType() //
                    || (OrderType.OneKey == orderInfo.getOrderType()
                    && "0".equals(orderInfo.getSource()))//
                    || OrderType.Multi == orderInfo.getOrderType() //
                    || OrderType.Single == orderInfo.getOrderType() //
                    || OrderType.Remote == orderInfo.getOrderType() //
            )) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断是否特价单
     */
    public static boolean isSpecialPrice(OrderBookingInfo orderBookingInfo) {
        if (orderBookingInfo != null) {
            OrderInfo orderInfo = orderBookingInfo.getOrderDetail();
            if (orderInfo != null
                    && OrderType.SpecialPrice.equals(orderInfo.getOrderType())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断是否完成
     */
    public static boolean isCompleted(Order order) {
        if (order == null) {
            return false;
        }

        // Exactly four states count as finished. A null order is not completed, and the settlement
        // checks below depend on that.
        return order.getOrderState() == OrderStatus.Completed //
                || order.getOrderState() == OrderStatus.Completed1 //
                || order.getOrderState() == OrderStatus.ServerForceCompleted //
                || order.getOrderState() == OrderStatus.Settled;

    }

    /**
     * 判断是否等待支付
     */
    public static boolean isSettlementPending(Order order) {
        // isCompleted returns false for null and so short-circuits the && before onlinePayStatus
        // is read. A completed order with any non-zero onlinePayStatus counts as waiting for
        // payment.
        return isCompleted(order) && order.onlinePayStatus != 0;
    }

    /**
     * The counterpart of isSettlementPending among completed orders: completed and onlinePayStatus
     * exactly 0. SyncListenerImpl and TraceListenerImpl stop polling on the same condition.
     */
    public static boolean isSettlementDone(Order order) {
        return isCompleted(order) && order.onlinePayStatus == 0;
    }

    /**
     * 判断是否取消
     */
    public static boolean isCanceled(Order order) {
        if (order == null) {
            return false;
        }

        // CanceledByUser and NoDriverResponse are not in this set. notifyStatusChanged and the
        // listeners below each test their own lists of end states.
        return order.getOrderState() == OrderStatus.ServerCancelByUser //
                || order.getOrderState() == OrderStatus.ServerCancelByUser1 //
                || order.getOrderState() == OrderStatus.CanceledByDriver //
                || order.getOrderState() == OrderStatus.Canceled //
                || order.getOrderState() == OrderStatus.CanceledByDriverNew //
                || order.getOrderState() == OrderStatus.ServerForceClose //
                || order.getOrderState() == OrderStatus.ServerOptionServiceCancel;
    }

    /**
     * 判断是否活动
     */
    public static boolean isActive(Order order) {
        // True for any non-null order outside the six calling or appointment-waiting states, so
        // completed and canceled orders also return true.
        return order != null && order.getOrderState() != OrderStatus.Calling1 //
                && order.getOrderState() != OrderStatus.Calling2 //
                && order.getOrderState() != OrderStatus.NoDriverResponse //
                && order.getOrderState() != OrderStatus.AppointmentCalling //
                && order.getOrderState() != OrderStatus.AppointmentAccepted //
                && order.getOrderState() != OrderStatus.AppointmentTimeout;
    }

    /**
     * A null order counts as pending. In resolveStatus, a null sub-order therefore leaves the
     * booking in Calling.
     */
    public static boolean isPendingCall(Order order) {
        if (order == null) {
            return true;
        }

        return order.getOrderState() == OrderStatus.AppointmentCalling//
                || order.getOrderState() == OrderStatus.Calling1 //
                || order.getOrderState() == OrderStatus.Calling2;
    }

    /**
     * 判断预约是否活动中
     */
    public static boolean isAppointmentActive(OrderBookingInfo orderBookingInfo) {
        if (orderBookingInfo != null) {
            OrderInfo orderInfo = orderBookingInfo.getOrderDetail();
            Booking order = orderBookingInfo.getOrderInfo();
            // The booking type comes from the OrderInfo detail, while the state comes from the
            // Booking's normalized state. Both must be present. Any of the three appointment
            // states makes the booking active.
            if (order != null
                    && order.getNormalizedState() != null && orderInfo != null
                    && OrderType.Appointment == orderInfo.getOrderType()
                    && order.getNormalizedState() != null
                    && (OrderStatus.AppointmentCalling == order.getNormalizedState() //
                    || OrderStatus.AppointmentAccepted == order.getNormalizedState()//
                    ||
                    OrderStatus.AppointmentWaiting == order.getNormalizedState())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns 0 if either argument is null or waitSeconds is 1 or less. Otherwise it returns 2
     * when the order's roleType is 0 and 1 for any other roleType. For example, waitSeconds 3 with
     * roleType 0 gives 2, and waitSeconds 1 gives 0 whatever the role.
     */
    public static int getSlotCount(OrderBookingInfo orderBookingInfo, Order info) {
        if (orderBookingInfo != null && info != null) {
            int waitSeconds = orderBookingInfo.getWaitSeconds();
            if (waitSeconds > 1) {
                int roleType = info.getRoleType();
                if (roleType == 0) {
                    return 2;
                }

                return 1;
            }
        }

        return 0;
    }

    public DriveStatus getPrice(String orderId) {
        return this.prices.get(orderId);
    }

    public HashMap<String, DriveStatus> getPriceMap() {
        return this.prices;
    }

    /**
     * Scans every booking's sub-orders in list order and returns the first whose orderIdText
     * equals orderId. The done flag ends the outer loop as soon as the inner loop finds a match. A
     * null id, no bookings or no match returns null.
     */
    public Order findItem(String orderId) {
        Order order = null;
        boolean done = false;

        if (orderId != null) {
            if (this.orders != null && this.orders.size() > 0) {
                for (OrderBookingInfo orderBookingInfo : this.orders) {
                    if (orderBookingInfo != null) {
                        Booking orderInfo = orderBookingInfo.getOrderInfo();
                        if (orderInfo != null) {
                            List<Order> orders = orderInfo.getOrders();
                            if (orders != null && orders.size() > 0) {

                                for (Order info : orders) {
                                    if (orderId.equals(info.orderIdText)) {
                                        order = info;
                                        done = true;
                                        break;
                                    }
                                }

                                if (done)
                                    break;
                            }
                        }
                    }
                }
            }
        }

        return order;
    }

    public HashMap<String, FeeResponse> getRouteMap() {
        return this.routes;
    }

    /**
     * Returns the sole sub-order of the first booking with this id, but only when its waitSeconds
     * is 1 and it has exactly one sub-order. A booking with several sub-orders, or with
     * waitSeconds other than 1, gives null.
     */
    public Order findActiveItem(String bookingId) {
        Order info = null;

        if (bookingId == null) {
            return info;
        }
        if (this.orders != null && this.orders.size() > 0) {
            for (OrderBookingInfo orderBookingInfo : this.orders) {
                if (orderBookingInfo != null && bookingId.equals(orderBookingInfo.getOrderId())) {
                    if (orderBookingInfo.getWaitSeconds() == 1 && orderBookingInfo.getOrderInfo() != null
                            && orderBookingInfo.getOrderInfo().getOrders().size() == 1) {
                        info = orderBookingInfo.getOrderInfo().getOrders().get(0);
                        break;
                    }
                }
            }
        }

        return info;
    }

    /**
     * Same rule as findActiveItem, but bookings are matched by contact phone, which applyRecords
     * sets from the server's matchId.
     */
    public Order findActiveItemByKey(String phone) {
        Order info = null;
        if (phone == null) {
            return info;
        }
        if (this.orders != null && this.orders.size() > 0) {
            for (OrderBookingInfo orderBookingInfo : this.orders) {
                if (orderBookingInfo != null && phone.equals(orderBookingInfo.getContactPhone())) {
                    if (orderBookingInfo.getWaitSeconds() == 1 && orderBookingInfo.getOrderInfo() != null
                            && orderBookingInfo.getOrderInfo().getOrders().size() == 1) {
                        info = orderBookingInfo.getOrderInfo().getOrders().get(0);
                        break;
                    }
                }
            }
        }

        return info;
    }

    /**
     * updateDispatches treats a null result as the signal to start a trace for the dispatch's
     * order.
     */
    public OrderTraceInfo getTrace(String orderId) {
        return this.traceManager.getTraceInfo(orderId);
    }

    public OrderBookingPoller getAppointmentManager() {
        return this.appointmentTimer;
    }

    public FeeResponse getRoute(String orderId) {
        return this.routes.get(orderId);
    }

    /**
     * Rebuilds amounts and totalFee from scratch on each call, so sub-orders no longer eligible
     * drop out. Only sub-orders paid online count, meaning payChannel 3 together with
     * onlinePayStatus 1. Returns true if at least one sub-order counted.
     */
    public boolean computeAmounts() {
        if (this.orders == null) {
            return false;
        }

        this.totalFee = 0;
        this.amounts.clear();
        boolean valid = false;

        for (OrderBookingInfo orderBookingInfo : this.orders) {
            if (orderBookingInfo.getOrderInfo() != null) {
                List<Order> orders = orderBookingInfo.getOrderInfo().getOrders();
                if (orders != null && orders.size() > 0) {
                    for (Order order : orders) {
                        boolean online = false;
                        boolean paid = false;
                        int payChannel = order.payChannel;
                        if (payChannel == 3) {
                            online = true;
                        }

                        if (order.onlinePayStatus == 1) {
                            paid = true;
                        }

                        if (online && paid) {
                            // Rounds up to whole units unless the fraction is 0.01 or less, then
                            // multiplies by 100. For example, "12.30" gives 12, and 0.30 > 0.01
                            // makes it 13, stored as "1300". "12.01" stays 12 and gives 1200.
                            float payFee = ScreenUtil.parseFloat(order.payFee);
                            int fee = (int) payFee;
                            if (payFee - fee > 0.01) {
                                ++fee;
                            }

                            fee *= 100;
                            this.amounts.put(order.orderIdText, fee + "");
                            this.totalFee += fee;
                            valid = true;
                        }
                    }
                }
            }
        }

        return valid;
    }

    public void removePrice(String orderId) {
        this.prices.remove(orderId);
    }

    public void removeExtra(String orderId) {
        this.extras.remove(orderId);
    }

    public void removeRoute(String orderId) {
        this.routes.remove(orderId);
    }

    /**
     * Drops the price, extra and route cached for this order.
     */
    public void clearOrderData(String orderId) {
        removePrice(orderId);
        removeExtra(orderId);
        removeRoute(orderId);
    }

    public HashMap<String, OrderBill> getExtraMap() {
        return this.extras;
    }

    /**
     * Returns the most recent polled copy, which can be newer than the Order inside the booking's
     * Booking.
     */
    public Order getItemById(String orderId) {
        return this.itemsById.get(orderId);
    }

    public int getTotalFee() {
        return this.totalFee;
    }

    /**
     * Returns the first sub-order, other than excludeId, that passes the same online-paid test as
     * computeAmounts. A null excludeId excludes nothing, and null means none qualified.
     */
    public Order findAlternateItem(String excludeId) {
        if (this.orders == null) {
            return null;
        }

        for (OrderBookingInfo orderBookingInfo : this.orders) {
            if (orderBookingInfo.getOrderInfo() != null) {
                List<Order> orders = orderBookingInfo.getOrderInfo().getOrders();
                if (orders != null && orders.size() > 0) {
                    for (Order order : orders) {
                        if (excludeId != null && excludeId.equals(order.orderIdText)) {
                            continue;
                        }

                        boolean online = false;
                        boolean paid = false;
                        if (order.payChannel == 3) {
                            online = true;
                        }

                        if (order.onlinePayStatus == 1) {
                            paid = true;
                        }

                        if (online && paid) {
                            return order;
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * 找到支付渠道为3且支付状态为1的代驾单
     *
     * @return 有则代驾单，无则空
     */
    public OrderDetail findActiveDispatch() {
        if (this.dispatches == null)
            return null;

        OrderDetail info = null;
        if (this.dispatches.size() > 0) {
            for (OrderDetail dispatch : this.dispatches) {
                // Entries without a payDetail are skipped. The channel is read from payDetail, but
                // the paid status comes from the dispatch's own payStatus.
                OrderDetail.PayDetail payDetail = dispatch.payDetail;
                if (payDetail == null) {
                    continue;
                }
                boolean online = false;
                boolean paid = false;
                int payChannel = dispatch.payDetail.payChannel;
                if (payChannel == 3) {
                    online = true;
                }

                if (dispatch.payStatus == 1) {
                    paid = true;
                }

                if (online && paid) {
                    info = dispatch;
                    break;
                }
            }
        }

        return info;
    }

    /**
     * Acts only when no account is logged in. It clears the appointment timer's bookings, stops
     * the other two pollers and detaches this manager from all three. The trace manager stays
     * attached. Later poller callbacks never reach this instance, because nothing here reattaches
     * the listeners.
     */
    public void resetIfIdle() {
        if (!AccountManager.isLoggedIn()) {
            this.appointmentTimer.clearAll();
            this.appointmentTimer.setListener((OrderBookingPoller.BookingListener) null);
            this.stateSyncer.stopAll();
            this.stateSyncer.setListener(null);
            this.poller.stop();
            this.poller.setListener(null);
        }

    }

    /**
     * Starts the dispatch poller and restarts the status poller.
     */
    public void pauseSync() {
        this.poller.start();
        this.stateSyncer.restart();
    }

    public void clearTrace() {
        this.traceManager.stopAll();
    }

    /**
     * Joins, with commas, the ids of sub-orders of Accept bookings whose state code is at most
     * Destination's code. This relies on the numeric order of OrderStatus codes. For example,
     * qualifying ids a and b build "a,b," and the last comma is cut to give "a,b". No match
     * returns "".
     */
    public String getServiceOrderIds() {
        StringBuilder stringBuilder = new StringBuilder();
        for (OrderBookingInfo orderBookingInfo : this.orders) {
            if (BookingState.Accept == orderBookingInfo.getState()) {
                if (orderBookingInfo.getOrderInfo() != null) {
                    List<Order> orders = orderBookingInfo.getOrderInfo().getOrders();
                    for (Order order : orders) {
                        if (order.getOrderState().getCode() <= OrderStatus.Destination.getCode()) {
                            stringBuilder.append(order.orderIdText + ",");
                        }
                    }
                }
            }
        }
        if (TextUtils.isEmpty(stringBuilder.toString())) {
            return "";
        }
        return stringBuilder.substring(0, stringBuilder.length() - 1);
    }

    /**
     * Returns the live list, which refreshAll also checks to decide whether to stop the dispatch
     * poller.
     */
    public List<OrderBookingInfo> getOrders() {
        return this.orders;
    }

    public OrderBookingInfo getOrderById(String bookingId) {
        return this.ordersById.get(bookingId);
    }

    public HashMap<String, OrderBookingInfo> getOrderMap() {
        return this.ordersById;
    }

    /**
     * 预约接单界面刷新接口
     */
    public void refreshAndPoll(List<Booking> orders) {
        // Passing null dispatches makes updateDispatches return early, so the cached dispatch list
        // stays as it was and only bookings are merged. The poller is started only if it is not
        // already running.
        this.refreshAll(orders, null);
        if (!this.poller.isRunning()) {
            this.poller.start();
        }

    }

    /**
     * Counts only Calling and Accept bookings, and other states add nothing. A Calling appointment
     * booking adds 1, while other Calling bookings add their waitSeconds. An Accept booking adds
     * its waitSeconds once for each unfinished sub-order.
     */
    public int countActiveOrders() {
        int amount = 0;
        OrderBookingInfo orderBookingInfo;
        for (Iterator<OrderBookingInfo> iter = this.orders.iterator(); iter.hasNext(); ) {
            orderBookingInfo = iter.next();

            try {
                // 正在呼叫
                if (orderBookingInfo.getState().equals(BookingState.Calling)) {
                    // 判断预约单单独处理
                    if (isAppointmentOrder(orderBookingInfo) //
                            || isCustomAppointment(orderBookingInfo)) {
                        // 预约或来源170的订单，仅在预约呼叫/预约已接单/预约等待状态时计数
                        boolean shouldClear = true;
                        // shouldClear starts true, so an appointment booking with no Booking info
                        // still counts as 1.
                        if (orderBookingInfo.getOrderInfo() != null) {
                            Booking info = orderBookingInfo.getOrderInfo();
                            if (OrderStatus.AppointmentCalling != info.getNormalizedState()
                                    //
                                    && OrderStatus.AppointmentAccepted != info.getNormalizedState()//
                                    && OrderStatus.AppointmentWaiting != info.getNormalizedState()) {
                                shouldClear = false;
                            }
                        }

                        if ((shouldClear)) {
                            amount++;
                        }
                    } else {
                        // 正在呼叫中的普通订单，按人数累加
                        amount += orderBookingInfo.getWaitSeconds();
                    }
                    continue;
                }
                if (orderBookingInfo.getState().equals(BookingState.Accept)) {
                    // 已接单订单，按未结束的子单累加
                    if (orderBookingInfo.getOrderInfo() != null) {
                        List<Order> orders = orderBookingInfo.getOrderInfo().getOrders();
                        for (Order order : orders) {
                            // A sub-order counts if its code is at most Completed's code, it is
                            // not one of the three excluded ending states, and it is not waiting
                            // for online payment. For example, waitSeconds 2 with two such
                            // sub-orders adds 4.
                            if (order.getOrderState().getCode() <= OrderStatus.Completed.getCode()
                                    && //
                                    order.getOrderState().getCode() != OrderStatus.NoDriverResponse
                                            .getCode()//
                                    && order.getOrderState().getCode() != OrderStatus.CanceledByDriver
                                    .getCode()//
                                    && order.getOrderState().getCode() != OrderStatus.CanceledByUser.getCode()
                                    && !isSettlementPending(order)) {
                                amount += orderBookingInfo.getWaitSeconds();
                            }
                        }
                    } else {
                        // An Accept booking without a Booking adds its waitSeconds once.
                        amount += orderBookingInfo.getWaitSeconds();
                    }
                }
            } catch (Exception e) {
                // An exception in one booking, such as a null state, is logged. That booking adds
                // no more, and the loop goes on.
                ScreenUtil.logException(e);
            }
        }
        return amount;
    }

    public HashMap<String, String> getAmountMap() {
        return this.amounts;
    }

    /**
     * 刷新派单列表
     */
    private void updateDispatches(List<OrderDetail> orders) {
        // A null list leaves the current dispatches untouched. An empty server reply clears them.
        if (orders == null) {
            return;
        }

        if (dispatches.size() > 0) {
            dispatches.clear();
        }

        // The server's list replaces the cached one entirely. postUpdate fires once, before the
        // per-dispatch notifications.
        this.dispatches.addAll(orders);
        postUpdate();

        for (OrderDetail dispatch : this.dispatches) {
            // Runs for every dispatch on every refresh, not only for new ones.
            cacheTracker.addOrder(dispatch.orderId);
            // The order id is passed in the matchId slot of onDispatchChanged.
            notifyDispatchChanged(dispatch.bookingId, dispatch.orderId, dispatch);
            // 尚未轮询状态的订单开始状态轮询
            if (null == itemsById.get(dispatch.orderId)) {
                // Called with an empty matchId. itemsById gets this id only after the first poll
                // result, so until then each refresh calls syncItem for the same order again.
                syncItem(dispatch.bookingId, "", dispatch.driverId, dispatch.orderId);
            }
            if (null == getTrace(dispatch.orderId)) {
                // 尚无轨迹时开始轨迹
                addTrace(dispatch.orderId, "");
            }
        }
    }

    public List<OrderDetail> getDispatches() {
        return this.dispatches;
    }

    /**
     * Linear scan that returns the first dispatch with an equal orderId, or null.
     */
    public OrderDetail getDispatch(String orderId) {
        for (Iterator iterator = this.dispatches.iterator(); iterator.hasNext(); ) {
            OrderDetail orderDetail = (OrderDetail) iterator.next();
            if ((orderDetail.orderId.equals(orderId))) {
                return orderDetail;
            }
        }
        return null;
    }

    public void removeObserver(OrderObserver listener) {
        if (this.listeners != null) {
            this.listeners.remove(listener);
        }
    }

    public void addObserver(OrderObserver listener) {
        // Adding the same observer twice keeps one entry, and removing it once detaches it.
        this.listeners.put(listener, null);
    }

    /**
     * Only the list is cleared. ordersById and ordersByAlias keep their objects, so a later
     * refresh reuses them through applyRecords.
     */
    public void clearOrders() {
        this.orders.clear();
        postUpdate();
    }

    /**
     * Returns the booking whose Booking contains the sub-order. A null or empty id, or no match,
     * returns null.
     */
    public OrderBookingInfo findOrderByItem(String orderId) {
        if (!TextUtils.isEmpty(orderId)) {
            for (OrderBookingInfo info : this.orders) {
                if (info != null && info.getOrderInfo() != null) {
                    for (Order orderItem : info.getOrderInfo().getOrders()) {
                        if (orderId.equals(orderItem.orderIdText)) {
                            return info;
                        }
                    }
                }
            }
        }

        return null;
    }

    public OrderBill getExtra(String orderId2) {
        return this.extras.get(orderId2);
    }

    /**
     * 获取订单账单信息并缓存
     */
    public void fetchExtraInfo(final String orderId) {
        ApiRequests.getOrderHistoryDetail(orderId, new BaseObserver<String>() {

            @Override
            public void onSuccess(Gson gson, JSONObject jsonObject) {

                // A missing or empty "data" field leaves the cache as it was. Otherwise the parsed
                // bill replaces any cached one.
                String dataString = jsonObject.optString("data");
                if (!TextUtils.isEmpty(dataString)) {
                    OrderBill virtualInfo = gson.fromJson(dataString, OrderBill.class);
                    putExtra(orderId, virtualInfo);
                }

            }

            // Failures are ignored, and getExtra keeps returning the previous bill or null.
            @Override
            public void onFailure(int errCode, String errMsg) {

            }
        });
    }

    /**
     * Only bookings built by applyRecords are indexed by matchId here.
     */
    public OrderBookingInfo getOrderByKey(String phone) {
        return this.ordersByAlias.get(phone);
    }

    public void putPrice(String orderId, DriveStatus status) {
        this.prices.put(orderId, status);
    }

    public void putRoute(String orderId2, FeeResponse etaFee) {
        this.routes.put(orderId2, etaFee);
    }

    public void putExtra(String orderId2, OrderBill info) {
        this.extras.put(orderId2, info);
    }

    public void addOrder(String bookingId, OrderInfo info) {
        OrderBookingInfo order = new OrderBookingInfo();
        order.setOrderId(bookingId);
        order.setOrderDetail(info);
        // Stores the detail's source as the driver phone, as applyRecords does with the server
        // booking's source.
        order.setDriverPhone(info.getSource());
        order.setState(BookingState.Calling);
        order.setDrivers(info.getDrivers());
        // New local bookings go to the front of the list, in the Calling state. They are indexed
        // by id but not by matchId.
        this.orders.add(0, order);
        postUpdate();
        this.ordersById.put(bookingId, order);
        // Non-appointment bookings are handed to the appointment timer with their type code.
        // Appointment bookings are not timed here.
        if (OrderType.Appointment != info.getOrderType()) {
            this.appointmentTimer.addOrderBooking(bookingId, info.getOrderType().getCode());
        }

        // Starts the dispatch poller so the server's view of the new booking is merged in.
        this.poller.start();
    }

    /**
     * Changes the caller's list in place. ServiceCall bookings still in Calling are removed. The
     * i-- makes the loop read the element that moved into the freed index. For example, in [A, B]
     * where A is removed, i goes from 0 to -1 and back to 0, so B is checked. Because this runs
     * first, a local booking with such an id also ends up in findUnmatched.
     */
    private void removeStaleRecords(List<Booking> orders) {
        for (int i = 0; i < orders.size(); ++i) {
            Booking info = orders.get(i);
            OrderType type = OrderType.fromCode(info.bookingType);
            BookingState state = this.resolveStatus(info);
            if (type == OrderType.ServiceCall && state == BookingState.Calling)
                orders.remove(i--);
        }

    }

    /**
     * Collects local bookings whose id matches no server booking, ignoring case. cleanupOrders
     * removes them after the server list has been applied.
     */
    private ArrayList<OrderBookingInfo> findUnmatched(List<Booking> orders) {
        ArrayList<OrderBookingInfo> remaining = new ArrayList();
        Iterator infoIterator = this.orders.iterator();

        while (infoIterator.hasNext()) {
            OrderBookingInfo info = (OrderBookingInfo) infoIterator.next();
            boolean found = false;
            Iterator orderIterator = orders.iterator();

            while (orderIterator.hasNext()) {
                Booking order = (Booking) orderIterator.next();
                if (order.bookingId.equalsIgnoreCase(info.getOrderId())) {
                    found = true;
                    break;
                }
            }

            if (!found) {
                remaining.add(info);
            }
        }

        return remaining;
    }

    private ArrayList<OrderDetail> filterUnique(List<OrderDetail> dispatches) {
        ArrayList<OrderDetail> unique = new ArrayList();
        // A null list, as refreshAndPoll passes, gives an empty result.
        if (dispatches != null) {
            boolean match = false;
            Iterator orderIterator1 = dispatches.iterator();

            while (orderIterator1.hasNext()) {
                OrderDetail order = (OrderDetail) orderIterator1.next();
                Iterator orderIterator2 = dispatches.iterator();

                // the flag ends up reflecting only the last entry
                while (orderIterator2.hasNext()) {
                    OrderDetail item = (OrderDetail) orderIterator2.next();
                    match = item.payStatus == 1;
                }

                if (!match) {
                    unique.add(order);
                }
            }
        }

        return unique;
    }

    /**
     * Merges each server booking. Unknown ids get a new OrderBookingInfo and OrderInfo built from
     * the server fields and are indexed by id and matchId. Known ids have their Booking replaced,
     * and observers learn of acceptance. onUpdated fires for every server booking, changed or not.
     */
    private void applyRecords(List<Booking> orders) {
        Iterator iterator = orders.iterator();

        while (iterator.hasNext()) {
            Booking info = (Booking) iterator.next();
            BookingState state = this.resolveStatus(info);
            OrderBookingInfo source = this.getOrderById(info.bookingId);
            OrderType type = OrderType.fromCode(info.bookingType);
            if (source == null) {
                source = new OrderBookingInfo();
                source.setState(state);
                source.setOrderId(info.bookingId);
                source.setContactPhone(info.matchId);
                source.setOrderInfo(info);
                source.setDriverPhone(info.source);
                OrderInfo detail = new OrderInfo();
                detail.setAddress(info.address);
                detail.setContactPhone(info.contactPhone);
                detail.setBonusSns(info.getBonusSns());
                detail.setNumber(info.number);
                detail.setSelectDriverId(info.getSelectDriverId());
                detail.setSelectDriverName(info.getSelectDriverName());
                detail.setLat(info.lat);
                detail.setLng(info.lng);
                detail.setSelected(false);
                detail.setSource(info.source);

                Date date;
                try {
                    // If createdTime fails to parse, the creation time falls back to the current
                    // time rather than failing the merge.
                    date = new Date(TimeFormatter.dateTimeFormat.parse(info.createdTime).getTime());
                } catch (Exception e) {
                    e.printStackTrace();
                    date = new Date();
                }

                detail.setCreateTime(date);
                detail.setOrderType(type);
                // An empty or null contactType becomes 0. Otherwise the text must parse as an int.
                detail.contactType = TextUtils.isEmpty(info.contactType) ? 0 : Integer.parseInt(info.contactType);
                source.setOrderDetail(detail);
                this.orders.add(source);
                postUpdate();
                this.ordersById.put(info.bookingId, source);
                this.ordersByAlias.put(info.matchId, source);
                // A newly seen booking that is still Calling is timed with its server bookingType,
                // unless the timer already tracks that id.
                if (state == BookingState.Calling) {
                    if (!this.appointmentTimer.hasBooking(source.getOrderId())) {
                        this.appointmentTimer.addOrderBooking(source.getOrderId(), info.bookingType);
                    }
                }
            } else {
                // Puts back a booking that cleanupOrders or clearOrders took out of the list but
                // that the maps still hold.
                if (!this.orders.contains(source)) {
                    this.orders.add(source);
                    postUpdate();
                }

                // Only the move out of Calling updates the stored state. onDriverChanged then
                // fires with a null order id for the whole booking. Once a booking has left
                // Calling, later refreshes change its Booking but never its state.
                if (source.getState() == BookingState.Calling && source.getState() != state) {
                    source.setOrderInfo(info);
                    source.setState(state);
                    this.notifyDriverChanged(info.bookingId, info.matchId, null);
                } else {
                    // For bookings with more than one sub-order, each sub-order that moved from
                    // Calling1 or Calling2 to Accepted fires onDriverChanged with its own id.
                    // Single sub-order bookings get no such per-order call. Exceptions in this
                    // comparison are printed and skipped.
                    Booking old = source.getOrderInfo();
                    source.setOrderInfo(info);
                    try {
                        if (info.getOrders().size() > 1) {
                            Iterator newIterator = info.getOrders().iterator();

                            while (newIterator.hasNext()) {
                                Order newItem = (Order) newIterator.next();
                                if (old != null && old.getOrders() != null) {
                                    Iterator oldIterator = old.getOrders().iterator();

                                    while (oldIterator.hasNext()) {
                                        Order oldItem = (Order) oldIterator.next();
                                        if (newItem.orderIdText.equals(oldItem.orderIdText)
                                                && (oldItem.getOrderState() == OrderStatus.Calling1 ||
                                                oldItem.getOrderState() == OrderStatus.Calling2)
                                                && newItem.getOrderState() == OrderStatus.Accepted) {
                                            this.notifyDriverChanged(info.bookingId, info.matchId, newItem.orderIdText);
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            this.notifyUpdated(info.bookingId);
        }
    }

    private void removeDispatches(List<OrderDetail> unique, List<OrderDetail> dispatches) {
        // Removes, by equals, every element of unique from the given list. It does nothing when
        // either list is null or empty.
        if (unique != null && dispatches != null && unique.size() != 0 && dispatches.size() != 0) {
            dispatches.removeAll(unique);
        }

    }

    /**
     * Handles bookings that the server no longer returns. Those still in Calling and not tracked
     * by the appointment timer become Timeout and fire onTimeout. All of them leave the list but
     * stay in the maps. postUpdate and ClearCacheEvent fire once each, only when something was
     * removed.
     */
    private void cleanupOrders(ArrayList<OrderBookingInfo> orders) {
        Iterator iterator = orders.iterator();

        while (iterator.hasNext()) {
            OrderBookingInfo order = (OrderBookingInfo) iterator.next();
            if (order.getState() == BookingState.Calling) {
                if (!this.appointmentTimer.hasBooking(order.getOrderId())) {
                    order.setState(BookingState.Timeout);
                    this.notifyTimeout(order.getOrderId());
                }
            }
        }

        this.orders.removeAll(orders);
        if (orders.size() > 0) {
            postUpdate();
        }

        if (orders.size() > 0) {
            AppConstants.GLOBAL_EVENT_BUS.post(new ClearCacheEvent(null));
        }

    }

    /**
     * A booking counts as Accept as soon as any sub-order is no longer a pending call
     * (isPendingCall: Calling1, Calling2 or AppointmentCalling). A booking with no sub-orders
     * stays Calling.
     */
    private BookingState resolveStatus(Booking info) {
        BookingState state = BookingState.Calling;
        // getOrders() is iterated directly, so a Booking reaching this point needs a non-null
        // order list. An empty list keeps the initial Calling.
        Iterator iterator = info.getOrders().iterator();

        while (iterator.hasNext()) {
            Order order = (Order) iterator.next();
            if (!OrderManager.isPendingCall(order)) {
                state = BookingState.Accept;
                break;
            }

            state = BookingState.Calling;
        }

        return state;
    }

    /**
     * Posts StringEventFive for each server booking that is already known locally, has fake 0, is
     * bookable and still resolves to Calling. refreshAll calls it before applyRecords, so a
     * booking seen for the first time does not trigger it. A known booking triggers it on every
     * refresh while these conditions hold.
     */
    public void notifyPending(List<Booking> orders) {
        Iterator iterator = orders.iterator();

        while (iterator.hasNext()) {
            Booking info = (Booking) iterator.next();
            OrderBookingInfo source = this.getOrderById(info.bookingId);
            BookingState state = this.resolveStatus(info);
            boolean pending = source != null && info.fake == 0 && source.isBookable() && state == BookingState.Calling;
            if (pending) {
                AppConstants.GLOBAL_EVENT_BUS.post(new StringEventFive(info.bookingId));
            }
        }

    }

    public void updateStatus(List<Booking> items) {
        this.tracker = new OrderDetailLoader();

        Iterator bookingIterator = items.iterator();

        while (bookingIterator.hasNext()) {
            Booking booking = (Booking) bookingIterator.next();
            Iterator orderIterator = booking.getOrders().iterator();

            while (orderIterator.hasNext()) {
                Order order = (Order) orderIterator.next();
                // Eight states qualify a sub-order for status polling, and it also needs a
                // non-empty driver id.
                if ((order.getOrderState() == OrderStatus.Calling1 || order.getOrderState() == OrderStatus.Calling2
                        || order.getOrderState() == OrderStatus.Accepted
                        || order.getOrderState() == OrderStatus.Driving
                        || order.getOrderState() == OrderStatus.Waiting
                        || order.getOrderState() == OrderStatus.Destination
                        || order.getOrderState() == OrderStatus.Completed
                        || order.getOrderState() == OrderStatus.Completed1)
                        && order.getSafeDriverId().length() > 0) {
                    // Polling starts once per order id, with the booking id and match id, and the
                    // order is stored first. As a result, SyncListenerImpl already has an earlier
                    // copy to compare with the first result.
                    if (!this.itemsById.containsKey(order.orderIdText)) {
                        this.itemsById.put(order.orderIdText, order);
                        this.stateSyncer.startPolling(booking.bookingId, booking.matchId, order.getSafeDriverId(),
                                order.orderIdText);
                    }

                    // Runs on every refresh while the order is completed but unpaid, each time
                    // through the newly created loader.
                    if (isSettlementPending(order)) {
                        this.tracker.loadOrderDetail(false, order.orderIdText);
                    }
                }
            }
        }

    }

    public void syncItem(String bookingId, String matchId, String driverId, String orderId) {
        this.stateSyncer.startPolling(bookingId, matchId, driverId, orderId);
    }

    /**
     * The parameters arrive as orderId, bookingId and are passed to startTrace as bookingId,
     * orderId.
     */
    public void addTrace(String orderId, String bookingId) {
        this.traceManager.startTrace(bookingId, orderId);
    }

    /**
     * 刷新预约单与代驾单列表
     */
    private void refreshAll(List<Booking> orders, List<OrderDetail> dispatches) {
        // The order of steps matters. Stale ServiceCall entries are dropped first, so their local
        // bookings count as unmatched. Unmatched ones are found before the merge. notifyPending
        // runs before applyRecords, so only already-known bookings can fire. Dispatches are
        // replaced next, unmatched bookings are cleaned up, and updateStatus starts polling last.
        removeStaleRecords(orders);
        ArrayList<OrderBookingInfo> removing = findUnmatched(orders);
        notifyPending(orders);
        applyRecords(orders);
        // Entries returned by filterUnique are removed from the server's dispatch list before that
        // list replaces the cached one.
        removeDispatches(filterUnique(dispatches), dispatches);
        updateDispatches(dispatches);
        cleanupOrders(removing);
        updateStatus(orders);
        // The dispatch poller stops once there are no bookings, timed bookings or dispatches.
        // addOrder, refreshAndPoll, pauseSync and the appointment listener start it again.
        if (getOrders().size() == 0 && appointmentTimer.getBookingIds().size() == 0
                && getDispatches().size() == 0) {
            this.poller.stop();
        }
    }

    private void notifyDriverChanged(String bookingId, String matchId, String orderId) {
        // Iterates over a copy of the keys, so an observer can add or remove observers during its
        // callback without disturbing this loop. Each notify method below uses the same pattern.
        Iterator iterator = (new ArrayList<>(this.listeners.keySet())).iterator();

        while (iterator.hasNext()) {
            OrderManager.OrderObserver listener = (OrderManager.OrderObserver) iterator.next();
            listener.onDriverChanged(bookingId, matchId, orderId);
        }

    }

    private void notifyStatusChanged(String bookingId, String matchId, Order order) {
        if (order == null) {
            return;
        }
        // These eight states post EmptyEvent before observers are called. This list includes
        // CanceledByUser and NoDriverResponse, which isCanceled does not.
        if (order.getOrderState() == OrderStatus.CanceledByDriver //
                || order.getOrderState() == OrderStatus.CanceledByUser //
                || order.getOrderState() == OrderStatus.NoDriverResponse //
                || order.getOrderState() == OrderStatus.ServerCancelByUser //
                || order.getOrderState() == OrderStatus.ServerCancelByUser1 //
                || order.getOrderState() == OrderStatus.Canceled
                || order.getOrderState() == OrderStatus.CanceledByDriverNew || //
                order.getOrderState() == OrderStatus.ServerOptionServiceCancel) {
            AppConstants.GLOBAL_EVENT_BUS.post(new EmptyEvent(null));
        }

        Iterator iterator = (new ArrayList<>(this.listeners.keySet())).iterator();

        while (iterator.hasNext()) {
            OrderManager.OrderObserver listener = (OrderManager.OrderObserver) iterator.next();
            listener.onStatusChanged(bookingId, matchId, order);
        }

        // This statistics event fires once per change.
        Boolean isComplete = OrderManager.isCompleted(order);
        // SyncListenerImpl calls this only when the polled state differs from the previous one.
        // The event is therefore sent when an order reaches a completed state with onlinePayStatus
        // 0 in that same result.
        Boolean hasPaid = order.onlinePayStatus == 0;
        if (isComplete && hasPaid) {
            StatisticsHelper.onEvent(EDJApp.getInstance(), "id.custom.event");
        }

    }

    private void notifyItemChanged(String bookingId, String matchId, Order item) {
        Iterator iterator = (new ArrayList<>(this.listeners.keySet())).iterator();

        while (iterator.hasNext()) {
            OrderManager.OrderObserver listener = (OrderManager.OrderObserver) iterator.next();
            listener.onItemChanged(bookingId, matchId, item);
        }

    }

    private void notifyDispatchChanged(String bookingId, String matchId, OrderDetail order) {
        Iterator iterator = (new ArrayList<>(this.listeners.keySet())).iterator();

        while (iterator.hasNext()) {
            OrderManager.OrderObserver listener = (OrderManager.OrderObserver) iterator.next();
            listener.onDispatchChanged(bookingId, matchId, order);
        }

    }

    private void notifyTraceChanged(String bookingId, String matchId, OrderTraceInfo trace) {
        Iterator iterator = (new ArrayList<>(this.listeners.keySet())).iterator();

        while (iterator.hasNext()) {
            OrderManager.OrderObserver listener = (OrderManager.OrderObserver) iterator.next();
            listener.onTraceChanged(bookingId, matchId, trace);
        }

    }

    private void notifyCanceled(String bookingId) {
        // notifyCanceled, notifyFinished and notifyTimeout share one sequence: EmptyEvent, then
        // BackEvent through postUpdate, then the observers. They differ only in which observer
        // method they call.
        AppConstants.GLOBAL_EVENT_BUS.post(new EmptyEvent(null));
        postUpdate();
        Iterator iterator = (new ArrayList<>(this.listeners.keySet())).iterator();

        while (iterator.hasNext()) {
            OrderManager.OrderObserver listener = (OrderManager.OrderObserver) iterator.next();
            listener.onCanceled(bookingId);
        }

    }

    private void notifyFinished(String bookingId) {
        AppConstants.GLOBAL_EVENT_BUS.post(new EmptyEvent(null));
        postUpdate();
        Iterator iterator = (new ArrayList<>(this.listeners.keySet())).iterator();

        while (iterator.hasNext()) {
            OrderManager.OrderObserver listener = (OrderManager.OrderObserver) iterator.next();
            listener.onFinished(bookingId);
        }

    }

    private void notifyTimeout(String bookingId) {
        AppConstants.GLOBAL_EVENT_BUS.post(new EmptyEvent(null));
        postUpdate();
        Iterator iterator = (new ArrayList<>(this.listeners.keySet())).iterator();

        while (iterator.hasNext()) {
            OrderManager.OrderObserver listener = (OrderManager.OrderObserver) iterator.next();
            listener.onTimeout(bookingId);
        }

    }

    private void notifyUpdated(String bookingId) {
        Iterator iterator = (new ArrayList<>(this.listeners.keySet())).iterator();

        while (iterator.hasNext()) {
            OrderManager.OrderObserver listener = (OrderManager.OrderObserver) iterator.next();
            listener.onUpdated(bookingId);
        }

    }

    /**
     * Posts EmptyEvent first. Any state other than 1 also drops the booking from the appointment
     * timer. Status polling is stopped for each listed order that has a known item with a driver
     * id, keyed by booking id and driver id. itemsById keeps the entries.
     */
    public void removeItems(String bookingId, List<String> orderIds, int state) {
        AppConstants.GLOBAL_EVENT_BUS.post(new EmptyEvent(null));
        if (state != 1) {
            this.appointmentTimer.onCancelled(bookingId);
        }

        Iterator orderIterator = orderIds.iterator();

        while (orderIterator.hasNext()) {
            String orderId = (String) orderIterator.next();
            Order item = this.itemsById.get(orderId);
            if (item != null && item.getSafeDriverId() != null && item.getSafeDriverId().length() > 0) {
                this.stateSyncer.stopPolling(bookingId, item.getSafeDriverId());
            }
        }

        OrderBookingInfo order = this.getOrderById(bookingId);
        // If the count of ids equals the booking's waitSeconds, the whole booking leaves the list,
        // and the maps keep it. Otherwise only the listed sub-orders are removed. For example,
        // waitSeconds 3 with ids [a] keeps the booking without sub-order a.
        if (order != null && order.getWaitSeconds() == orderIds.size()) {
            this.orders.remove(order);
            postUpdate();
        } else if (order != null && order.getOrderInfo() != null) {
            // Filters a copy, so the original list object from the Booking is not modified, and
            // then sets the copy back.
            ArrayList<Order> orders = new ArrayList<>(order.getOrderInfo().getOrders());

            for (int i = 0; i < orders.size(); ++i) {
                Order item = orders.get(i);
                if (orderIds.contains(item.orderIdText)) {
                    orders.remove(item);
                    --i;
                }
            }

            order.getOrderInfo().setOrders(orders);
        }

    }

    public void clearTraceFor(String orderId) {
        this.traceManager.stopTrace(orderId);
    }

    public void onConnectionChanged(boolean secure) {
    }

    /**
     * onUpdated fires for every merged server booking and for appointment price updates.
     * onItemChanged fires for every poll result after the first, while onStatusChanged fires only
     * when the state differs. onDispatchChanged fires for each dispatch on each refresh and when a
     * polled order ends in cancellation. onDriverChanged carries a null order id when the whole
     * booking leaves Calling.
     */
    public static interface OrderObserver {
        void onUpdated(String bookingId);

        void onTimeout(String bookingId);

        void onDriverChanged(String bookingId, String matchId, String orderId);

        void onCanceled(String bookingId);

        void onFinished(String bookingId);

        void onItemChanged(String bookingId, String matchId, Order order);

        void onStatusChanged(String bookingId, String matchId, Order order);

        void onTraceChanged(String bookingId, String matchId, OrderTraceInfo trace);

        void onDispatchChanged(String bookingId, String matchId, OrderDetail order);
    }

    private class PollListenerImpl implements DispatchPoller.DispatchListListener {
        @Override
        public void onListUpdated(List<Booking> orders, List<OrderDetail> dispatches) {
            // Every list pair from the dispatch poller is merged through refreshAll.
            OrderManager.this.refreshAll(orders, dispatches);
        }
    }

    private class SyncListenerImpl implements OrderStatusPoller.StatusListener {
        @Override
        public void onStatusChanged(String bookingId, String matchId, String orderId, Order item) {
            // The stored copy is keyed by the order's own orderIdText, not by the orderId
            // argument.
            String orderId2 = item.orderIdText;
            Order prev = OrderManager.this.itemsById.get(orderId2);
            OrderManager.this.itemsById.put(item.orderIdText, item);
            // With no earlier copy there is nothing to compare, so the first result is only
            // stored. Orders started by updateStatus already have one, while those started through
            // syncItem do not.
            if (prev == null) {
                return;
            } else {
                if (prev.getOrderState() != item.getOrderState()) {
                    if (item.getOrderState() == OrderStatus.Waiting) {
                        // Reaching Waiting triggers
                        // NotificationUtils.checkAndShowOpenNotificationDialog before observers
                        // hear of the change.
                        NotificationUtils.checkAndShowOpenNotificationDialog();
                    }

                    OrderManager.this.notifyStatusChanged(bookingId, matchId, item);
                }

                boolean isComplete = OrderManager.isCompleted(item);
                boolean isPending = item.onlinePayStatus == 0;
                boolean isCanceled = item.getOrderState() == OrderStatus.CanceledByUser || item.getOrderState() == OrderStatus.CanceledByDriver || item.getOrderState() == OrderStatus.NoDriverResponse;
                // Polling stops once the order is completed with onlinePayStatus 0, or ends in one
                // of three cancellation states. A cancelled order also re-sends its dispatch,
                // looked up through EDJApp.getInstance().getMainModule(), to observers.
                if (isComplete && isPending) {
                    OrderManager.this.stateSyncer.stopPolling(bookingId, orderId);
                } else if (isCanceled) {
                    OrderManager.this.stateSyncer.stopPolling(bookingId, orderId);
                    OrderDetail dispatch = EDJApp.getInstance().getMainModule().getDispatch(item.orderIdText);
                    if (dispatch != null) {
                        OrderManager.this.notifyDispatchChanged(bookingId, item.orderIdText, dispatch);
                    }
                }

                // Sent for every result after the first, even when nothing changed.
                OrderManager.this.notifyItemChanged(bookingId, matchId, item);
            }
        }
    }

    private class AppointmentListenerImpl implements OrderBookingPoller.BookingListener {
        @Override
        public void onUpdated(String bookingId, PollingResponse state) {
            // The waiting screen's raise offer (SpecialOrderTipView) reads the booking's price info.
            OrderBookingInfo order = OrderManager.this.getOrderById(bookingId);
            if (order != null) {
                // The poll response's recommendOrder is stored as the booking's price info,
                // followed by onUpdated. An unknown booking id is ignored.
                order.setPriceInfo(state.recommendOrder);
                OrderManager.this.notifyUpdated(bookingId);
            }
        }

        @Override
        public void onAccepted(String bookingId) {
            // Each callback first drops the booking from the appointment timer. On acceptance the
            // dispatch poller is started, so the next server list brings in the accepted state.
            OrderManager.this.appointmentTimer.onCancelled(bookingId);
            OrderManager.this.poller.start();
        }

        @Override
        public void onTimeout(String bookingId) {
            OrderManager.this.appointmentTimer.onCancelled(bookingId);
            OrderBookingInfo order = OrderManager.this.getOrderById(bookingId);
            // The booking becomes Timeout, observers get onTimeout, and DispatchNotifier is told
            // the dispatch failed. The dispatch poller is not restarted here.
            order.setState(BookingState.Timeout);
            OrderManager.this.notifyTimeout(bookingId);
            new DispatchNotifier().notifyDispatchFailed(order);
        }

        @Override
        public void onRefused(String bookingId) {
            OrderManager.this.appointmentTimer.onCancelled(bookingId);
            OrderBookingInfo order = OrderManager.this.getOrderById(bookingId);
            // A refusal sets Refuse and reports it through onFinished, then restarts the dispatch
            // poller.
            order.setState(BookingState.Refuse);
            OrderManager.this.notifyFinished(bookingId);
            OrderManager.this.poller.start();
            new DispatchNotifier().notifyDispatchFailed(order);
        }

        @Override
        public void onCancelled(String bookingId) {
            OrderManager.this.appointmentTimer.onCancelled(bookingId);
            OrderBookingInfo order = OrderManager.this.getOrderById(bookingId);
            // Cancellation also sets Refuse but reports through onCanceled, then restarts the
            // dispatch poller.
            order.setState(BookingState.Refuse);
            OrderManager.this.notifyCanceled(bookingId);
            OrderManager.this.poller.start();
            new DispatchNotifier().notifyDispatchFailed(order);
        }
    }

    private class TraceListenerImpl implements OrderTraceManager.TraceListener {
        @Override
        public void onTraceEnded(String bookingId, String matchId, OrderTraceInfo trace) {
            // The end of a trace is handled exactly like an update, including the check that can
            // stop the trace.
            this.onTraceUpdated(bookingId, matchId, trace);
        }

        @Override
        public void onTraceUpdated(String bookingId, String matchId, OrderTraceInfo trace) {
            OrderManager.this.notifyTraceChanged(bookingId, matchId, trace);
            // The bookingId argument is used as the itemsById key and also as the stopTrace
            // argument. Without a stored item the trace keeps running.
            Order item = OrderManager.this.itemsById.get(bookingId);
            if (item == null) {
                return;
            }

            boolean isCompleted = OrderManager.isCompleted(item);
            boolean isPending = item.onlinePayStatus == 0;
            boolean isCanceled = item.getOrderState() == OrderStatus.CanceledByDriver || item.getOrderState() == OrderStatus.CanceledByUser || item.getOrderState() == OrderStatus.ServerCancelByUser || item.getOrderState() == OrderStatus.ServerCancelByUser1 || item.getOrderState() == OrderStatus.Canceled || item.getOrderState() == OrderStatus.CanceledByDriverNew || item.getOrderState() == OrderStatus.ServerForceCompleted || item.getOrderState() == OrderStatus.ServerForceClose || item.getOrderState() == OrderStatus.ServerOptionServiceCancel;
            boolean serverNoDiver = item.getOrderState() == OrderStatus.NoDriverResponse;
            // Stops the trace for nine end states, including ServerForceCompleted, for
            // NoDriverResponse, or for a completed order with onlinePayStatus 0.
            if (isCanceled || serverNoDiver || isCompleted && isPending) {
                OrderManager.this.traceManager.stopTrace(bookingId);
            }

        }
    }
}
