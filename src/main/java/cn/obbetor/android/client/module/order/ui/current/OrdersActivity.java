/*
 * Shows the user's ongoing driving orders as tabs over a map panel and keeps them in step with the
 * order module. On the first resume it asks the server for the user's drivers and bookings, feeds
 * the answer to the main order module, then rebuilds `orderList` and picks one row through
 * `selectOrder`. `selectOrder` looks up the booking (`currentOrder`) and trip (`currentTrip`) for
 * that row and passes them to a `CurrentOrderController`, which owns the panel and map. An
 * `OrderStatusHandler` registered on the main module receives driver, status, timeout, cancel and
 * trace changes. Each change is matched to a row by index and either updates the panel (the
 * selected row) or shows a toast. Rows are removed after cancels or dialogs, and the page finishes
 * with a sync event once `orderList` is empty.
 */
package cn.obbetor.android.client.module.order.ui.current;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import cn.obbetor.android.base.SetList;
import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.base.eventbus.Event;
import cn.obbetor.android.base.eventbus.ThreadType;
import cn.obbetor.android.base.util.NotificationUtils;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.api.OrderApi;
import cn.obbetor.android.client.api.model.DriverBookingList;
import cn.obbetor.android.client.api.model.Order;
import cn.obbetor.android.client.api.model.OrderDetail;
import cn.obbetor.android.client.api.model.OrderStatus;
import cn.obbetor.android.client.api.net.ApiRequest;
import cn.obbetor.android.client.api.net.ResponseCallback;
import cn.obbetor.android.client.config.AppConstants;
import cn.obbetor.android.client.d.events.BooleanEventTwo;
import cn.obbetor.android.client.d.events.MapLocationEvent;
import cn.obbetor.android.client.d.events.ObjectEventOne;
import cn.obbetor.android.client.d.events.StringEventFive;
import cn.obbetor.android.client.d.events.VoidEventTwo;
import cn.obbetor.android.client.location.event.MyLocationEvent;
import cn.obbetor.android.client.model.beans.OrderTraceInfo;
import cn.obbetor.android.client.module.order.ui.current.view.CurrentOrderView;
import cn.obbetor.android.client.module.order.ui.current.view.OrderFlowScrollView;
import cn.obbetor.android.client.module.order.ui.current.view.OrderTabsListener;
import cn.obbetor.android.client.module.order.ui.current.view.OrderTabsView;
import cn.obbetor.android.client.module.order.ui.history.OrderHistoryActivity;
import cn.obbetor.android.client.order.booking.AppointmentFailDialog;
import cn.obbetor.android.client.order.booking.BookingState;
import cn.obbetor.android.client.order.booking.NoDriverDialog;
import cn.obbetor.android.client.order.booking.OrderBookingInfo;
import cn.obbetor.android.client.order.booking.OrderCanceler;
import cn.obbetor.android.client.order.booking.OrderManager;
import cn.obbetor.android.client.order.booking.OrderTask;
import cn.obbetor.android.client.order.booking.OrderType;
import cn.obbetor.android.client.order.event.FlagEvent;
import cn.obbetor.android.client.order.event.LogoutEvent;
import cn.obbetor.android.client.order.event.OrderTagsEvent;
import cn.obbetor.android.client.order.event.TextEvent;
import cn.obbetor.android.client.order.submit.HomeDialogManager;
import cn.obbetor.android.client.order.poll.OrderAdLoader;
import cn.obbetor.android.client.order.poll.OrderBannerChecker;
import cn.obbetor.android.client.order.poll.OrderDetailLoader;
import cn.obbetor.android.client.ui.BaseActivity;
import cn.obbetor.android.client.ui.view.AnimatorHelper;
import cn.obbetor.android.client.ui.view.EDJBaseMapView;
import cn.obbetor.android.client.ui.view.OrderPathMapView;
import cn.obbetor.android.client.ui.widgets.ButtonDialog;
import cn.obbetor.android.client.util.DialogUtils;
import cn.obbetor.android.client.util.StatusBarUtil;

import com.android.volley.VolleyError;
import com.baidu.mapapi.map.MyLocationData;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class OrdersActivity extends BaseActivity implements OrderTabsListener {

    private OrderFlowScrollView scrollView;
    private OrderTabsView tabsView;

    /**
     * Created on the first `selectOrder` and added to the main module once; `onDestroy` removes it
     * only if it was created.
     */
    private OrderStatusHandler orderStatusHandler;

    private CurrentOrderView currentOrderView;
    private ViewStub emptyStub;

    /**
     * Code of the selected trip's status; `onBackPressed` compares it with `CanceledByUser`'s code
     * to decide whether to ask before leaving.
     */
    private int statusCode;
    private boolean isPaused, isInitialized, isViewReleased, isDataLocked, isMapReady, isDialogShowing;

    /**
     * Set after the first `loadInitialOrders`, so later resumes skip the network load and rely on
     * the observer's pushes instead.
     */
    boolean hasInitialized = false;

    private final String tag = OrdersActivity.class.getSimpleName();

    /**
     * The selected trip, paired with `currentOrder` (its booking); `selectOrder` sets both
     * together, and the cancel flow and dialogs read them.
     */
    private Order currentTrip;
    /**
     * Position of the selected row in `orderList`; every observer callback compares its looked-up
     * row index with this to choose between a panel update and a toast.
     */
    private int selectedIndex;
    private CurrentOrderController viewController;

    /**
     * True when the launch intent carried a non-empty "from" extra; back then leaves without the
     * stay-or-leave prompt.
     */
    private Boolean hasFromExtra = false;
    private ConstraintLayout offsetView;
    private LinearLayout titleLayer;

    private ImageView backButton;
    private ImageView goBottomButton;

    private OrderBookingInfo currentOrder;
    /**
     * Dispatch detail for the selected ticket; handed to `postPushMessage` when neither booking
     * nor trip can be found.
     */
    private OrderDetail orderDetail;
    /**
     * Loads order detail while settlement is pending; its results go to `viewController`.
     */
    private OrderDetailLoader pathPresenter;
    /**
     * Loads the operation card (ad) for an order once it is settled or cancelled; its results go
     * to `viewController`.
     */
    private OrderAdLoader cardPresenter;
    private OrderBannerChecker bannerChecker;

    private OrderAction pendingAction;

    private OrderLoader orderLoader = new OrderLoader();
    /**
     * Ordered rows behind the tabs; row i is tab i, and toasts name it "订单" plus i+1.
     */
    private SetList<OrderRow> orderList = new SetList<>();
    /**
     * When set, receives the height passed to `onSizeChanged`.
     */
    private OrderIndexListener pageListener;
    /**
     * The dialog task most recently started by a timeout, finish or cancel; each new one replaces
     * the previous reference.
     */
    private OrderTask pendingDialog;

    /**
     * Built once on the first `bindScrollListener` and attached to the back button so each layout
     * pass reports the button height to the controller.
     */
    private View.OnLayoutChangeListener layoutChangeListener;
    private boolean isDirty = false;

    /**
     * Views are bound first because the controller wraps `currentOrderView`; both loaders get the
     * controller as listener before any load starts; the event bus is joined last, so its handlers
     * find `cardPresenter`, `pathPresenter` and `viewController` already set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initViews();
        StatusBarUtil.setTransparentForView(OrdersActivity.this, 0, offsetView);
        StatusBarUtil.resetStatusBarFont(this);

        viewController = new CurrentOrderController(this, currentOrderView);

        cardPresenter = new OrderAdLoader();
        cardPresenter.setListener(viewController);
        pathPresenter = new OrderDetailLoader();
        pathPresenter.setListener(viewController);
        bannerChecker = new OrderBannerChecker();
        checkOrderAds();

        if (getIntent() != null && !TextUtils.isEmpty(getIntent().getStringExtra("from"))) {
            hasFromExtra = true;
        }

        overridePendingTransition(R.anim.enter_right_toleft, R.anim.activity_stick);
        AppConstants.GLOBAL_EVENT_BUS.register(this);
    }

    @Override
    protected void onDestroy() {
        // Clears the current order module before the observer is detached; the main module is told
        // the connection is off only when a handler was registered.
        EDJApp.getInstance().getCurrentOrderModule().clearAll();
        if (EDJApp.getInstance().getMainModule() != null && orderStatusHandler != null) {
            EDJApp.getInstance().getMainModule().removeObserver(orderStatusHandler);
            EDJApp.getInstance().getMainModule().onConnectionChanged(false);
        }

        // The controller is destroyed before leaving the event bus.
        viewController.onDestroy();
        AppConstants.GLOBAL_EVENT_BUS.unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        String bookingId = intent.getStringExtra("booking_id");
        String orderId = intent.getStringExtra("order_id");

        String matchId = intent.getStringExtra("match_id");
        if (TextUtils.isEmpty(matchId)) {
            selectOrder(bookingId, orderId);
        }
        super.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // `onResume` announces itself on the bus, loads orders on the first resume only, then
        // resumes the controller.
        AppConstants.GLOBAL_EVENT_BUS.post(new VoidEventTwo(null));
        loadInitialOrders();
        viewController.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        viewController.onPause();
        // Records when this page was last in front, for the home dialog manager's timing.
        HomeDialogManager.getInstance().setLastShownTime(System.currentTimeMillis());
    }

    @Override
    protected void onStop() {
        super.onStop();
        viewController.onStop();
    }

    @Override
    protected EDJBaseMapView getMapView() {
        return currentOrderView.pathMapView;
    }

    @Override
    protected void onBackButtonClick() {
        onBackPressed();
    }

    @Override
    public void onRightButtonClick() {
        showOrderMenu();
    }

    /**
     * @descr 判断某个订单列表的下标是否合规
     */
    private boolean isValidIndex(int result) {
        // A lookup that fails returns -1, which this rejects, as well as any index past the end
        // after rows were removed.
        return orderList != null && result >= 0 && result < orderList.size();
    }

    /**
     * Needs `viewController` already built; the null check means repeated selections never add a
     * second observer.
     */
    private void registerOrderListener() {
        if (orderStatusHandler == null) {
            orderStatusHandler = new OrderStatusHandler(viewController);
            EDJApp.getInstance().getMainModule().addObserver(orderStatusHandler);
        }
    }

    /**
     * When a row is already selected, that selection and its trip id win over the arguments, so a
     * driver change on another row re-renders the user's tab rather than jumping. Otherwise the
     * passed booking is selected with the passed trip's id, or with none when the trip is null.
     */
    private void bindCurrentOrder(OrderBookingInfo order, Order booking) {
        OrderBookingInfo orderInfo = order;
        Order tripInfo = booking;
        // 已有选中的订单时以当前选中的为准
        if (currentOrder != null) {
            tripInfo = currentTrip;
            orderInfo = currentOrder;
        }
        String ticketId = tripInfo == null ? null : tripInfo.orderIdText;
        // orderInfo comes from getOrderById and may be null when the booking is unknown, in which
        // case nothing is selected.
        if (orderInfo == null) {
            return;
        }
        selectOrder(orderInfo.getOrderId(), ticketId);
    }

    private void initViews() {
        // The layout must be set before any `findViewById`; back-button clicks go to this
        // activity's `onClick`, and tab clicks to `onTabSelected`.
        hideNaviBar();
        setContentLayout(R.layout.activity_orders);

        offsetView = (ConstraintLayout) findViewById(R.id.id_cl_offset_view);
        titleLayer = (LinearLayout) findViewById(R.id.id_title_layer);

        backButton = (ImageView) findViewById(R.id.id_btn_back);
        backButton.setOnClickListener(this);

        currentOrderView = (CurrentOrderView) findViewById(R.id.view_current_order);
        scrollView = (OrderFlowScrollView) currentOrderView.findViewById(R.id.id_bottom_scroll);
        tabsView = (OrderTabsView) scrollView.findViewById(R.id.id_otv_tabview);
        tabsView.setListener(this);
        // Once the panel is dragged up over the map, above the lower third of the screen, the
        // title bar (取消订单) takes the map's place; a short panel reaches that without its banner.
        scrollView.setScrollLimit(getResources().getDisplayMetrics().heightPixels * 2 / 3);

        goBottomButton = (ImageView) findViewById(R.id.id_iv_go_bottom);
        goBottomButton.setOnClickListener(v -> {
            // The go-bottom arrow resets the controller's view.
            if (viewController != null) {
                viewController.clearView();
            }
        });
    }

    /**
     * Loads the banners the order flow shows per order status (c.order.banner) for the current
     * address; OrderFlowScrollView shows the one of the order's status.
     */
    private void checkOrderAds() {
        if (bannerChecker.hasOrderAd()) {
            bannerChecker.loadOrderAd();
        }
    }

    private void initForm() {
        // Looking the stub up without inflating it, so hiding it here never builds the empty view.
        if (emptyStub == null) {
            emptyStub = (ViewStub) findViewById(R.id.viewstub_no_order_view);
        }
        emptyStub.setVisibility(View.GONE);
    }

    private void showNoOrderView() {
        // The first call inflates the stub; after that, `setVisibility` on the same `ViewStub`
        // object applies to the inflated view, so later calls only show it.
        if (emptyStub == null) {
            emptyStub = (ViewStub) findViewById(R.id.viewstub_no_order_view);
            emptyStub.inflate();
        }
        emptyStub.setVisibility(View.VISIBLE);
    }

    /**
     * @descr 恢复订单列表
     */
    private void restoreOrder() {
        // Fills the rows, then picks a target: the intent's ids when one is given and present,
        // otherwise the first row. For example, an intent for B2 with rows [B1, B3] selects B1.
        // With no rows at all, the page finishes and asks for a sync.
        OrderListHelper.fillRecentOrders(orderList);
        String bookingId = getIntent().getStringExtra("booking_id");
        String orderId = getIntent().getStringExtra("order_id");
        if ((!TextUtils.isEmpty(bookingId) || !TextUtils.isEmpty(orderId))
            && OrderListHelper.containsOrderRow(orderList, bookingId, orderId)) {
            // requested order is in the list, do nothing
        } else {
            if (orderList != null && orderList.size() > 0) {
                OrderRow orderListInfo = orderList.get(0);
                bookingId = orderListInfo.bookingId;
                orderId = orderListInfo.orderId;
            }
        }

        if (OrderListHelper.containsOrderRow(orderList, bookingId, orderId)) {
            selectOrder(bookingId, orderId);
        } else if (orderList.size() == 0) {
            finishPage(true);
        }
    }

    /**
     * @descr 刷新Tab并监听返回按钮的布局变化
     */
    private void bindScrollListener() {
        // Runs after every selection and after rows are inserted, so the tabs always reflect
        // `orderList` and `selectedIndex`.
        setImmersive(true);
        tabsView.updateTabs(orderList, selectedIndex);

        if (layoutChangeListener == null) {
            layoutChangeListener = (v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
                // The back button's height is 0 before it is laid out; that value still goes to
                // the controller.
                int offset = backButton != null ? backButton.getHeight() : 0;
                CurrentOrderController controller = viewController;
                if (controller != null) {
                    controller.updateDisplayMode(offset);
                }
            };
        }
        backButton.addOnLayoutChangeListener(layoutChangeListener);
    }

    private void setOrderStatus(int status) {
        // The back button is made visible with every status change.
        statusCode = status;
        setBackVisibility(View.VISIBLE);
    }

    /**
     * @descr 处理需要重新派单的方法
     */
    private void dispatchOrder(String bookingId) {
        // Runs on timeout and finish. Single, OneKey, Multi and Change bookings get a no-driver
        // dialog, Appointment bookings get an appointment-fail dialog, and other types get none.
        // The booking is read from the main module, and `rowId` is the booking-only row index.
        int rowId = OrderListHelper.indexOfOrderInList(orderList, bookingId, "");
        OrderBookingInfo order = EDJApp.getInstance().getMainModule().getOrderById(bookingId);
        OrderType orderType = order.getOrderDetail().getOrderType();
        if (orderType == OrderType.Single || orderType == OrderType.OneKey ||
            orderType == OrderType.Multi    || orderType == OrderType.Change) {
            pendingDialog = new NoDriverDialog(this, bookingId, false, currentTrip, rowId, orderList, () -> {
                // With one row left, a non-Multi booking is posted as `ObjectEventOne` and the
                // page closes without a sync; a Multi booking closes with a sync; with more rows,
                // only this booking's row is removed and the first remaining row is selected.
                if (orderList.size() == 1) {
                    if (orderType != OrderType.Multi) {
                        AppConstants.GLOBAL_EVENT_BUS.post(new ObjectEventOne(order));
                        finishPage(false);
                    } else {
                        finishPage(true);
                    }
                } else {
                    removeOrder(bookingId, "");
                }
            });
            pendingDialog.execute();
        } else if (orderType == OrderType.Appointment) {
            pendingDialog = new AppointmentFailDialog(this, bookingId, currentTrip, rowId, orderList, () -> {
                if (orderList.size() == 1) {
                    // `diff` is in the same unit as `System.currentTimeMillis`. The threshold is
                    // 30 × 60 × 1000 = 1,800,000. A booking 45 minutes ahead gives 2,700,000 and
                    // is posted; one 20 minutes ahead is not, and both close the page without a
                    // sync.
                    long diff = order.getOrderDetail().getBookingTime() - System.currentTimeMillis();

                    if (diff > 30 * 60 * 1000) {   //预约订单时间距当前超过30分钟
                        AppConstants.GLOBAL_EVENT_BUS.post(new ObjectEventOne(order));
                    }
                    finishPage(false);
                } else {
                    removeOrder(bookingId, "");
                }
            });
            pendingDialog.execute();
        }
    }

    /**
     * @descr 转变成浅色背景
     */
    public void showTopBar() {
        // Both this and `hideTopBar` animate the back button over 200 with a decelerating curve;
        // showing the bar also rechecks whether 取消订单 may appear.
        AnimatorHelper.slideY(backButton, new DecelerateInterpolator(), 200, 1, backButton.getHeight());
        StatusBarUtil.setStatusBarColor(this, R.color.color_fbfbfb);
        titleLayer.setVisibility(View.VISIBLE);
        updateCancelButton();
    }

    /**
     * The title bar offers 取消订单 while the order may still be cancelled: calling, or its driver
     * coming or waiting, as the panel's own cancel views are; not once its cancel fee is listed (its
     * dispatch), since the trip's cached state still reads as before the user's cancel.
     */
    private void updateCancelButton() {
        // Without a trip, only a booking still in `Calling` is cancellable. With a trip, a stored
        // dispatch for its id hides the button; otherwise a pending call, `Accepted` or `Waiting`
        // shows it. A `Driving` trip with no dispatch, for example, hides it.
        boolean cancellable = currentTrip == null ? currentOrder != null && currentOrder.getState() == BookingState.Calling
            : EDJApp.getInstance().getMainModule().getDispatch(currentTrip.orderIdText) == null
            && (OrderManager.isPendingCall(currentTrip) || currentTrip.getOrderState() == OrderStatus.Accepted
            || currentTrip.getOrderState() == OrderStatus.Waiting);
        findViewById(R.id.id_btn_right).setVisibility(cancellable ? View.VISIBLE : View.GONE);
    }

    /**
     * @descr 转变成深色背景
     */
    public void hideTopBar() {
        // Reverts to the transparent status bar and dark status-bar font and hides the title bar;
        // the cancel button's visibility is left as it was.
        AnimatorHelper.slideY(backButton, new DecelerateInterpolator(), 200, 0, backButton.getHeight());
        StatusBarUtil.setTransparentForView(this, 0, offsetView);
        StatusBarUtil.resetStatusBarFont(this);
        titleLayer.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 201 carries the order ids to drop; each is removed with the returned booking
        // id and the page then selects the first row or finishes.
        if (resultCode == 201) {
            ArrayList<String> orderIds = data.getStringArrayListExtra("orderIds");
            String bookingId = data.getStringExtra("bookingId");
            int status = data.getIntExtra("status", -1);
            if (orderIds != null) {
                removeOrders(orderIds, bookingId, "");
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Leaves directly when there are no rows, when launched with "from", when nothing is
        // selected, or when the booking timed out. A status code below `CanceledByUser`'s code
        // asks first: "好的" (left) finishes with a sync, and "留在此页" only closes the dialog. Any
        // other status finishes.
        if (orderList.size() <= 0 || hasFromExtra) {
            finishPage(true);

        } else if (currentOrder == null || currentOrder.getState() == BookingState.Timeout) {
            finishPage(true);

        } else if (statusCode < OrderStatus.CanceledByUser.getCode()) {
            DialogUtils.showTwoButtonDialog(this, "提示", "您可以在 个人中心-订单 中查看正在进行的订单。", "好的", "留在此页",
                (dialog, buttonType) -> {
                    if (buttonType == ButtonDialog.ButtonType.LEFT) {
                        finishPage(true);
                    }
                    dialog.dismiss();
                }
            );

        } else {
            finishPage(true);
        }
    }

    @Override
    public void onClick(View view) {
        // The base class handles the click first; then the back and right title buttons are routed
        // here.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.id_btn_back:
                onBackButtonClick();
                break;
            case R.id.id_btn_right:
                onRightButtonClick();
                break;
        }
    }

    private void updateSelectedIndex(SetList<OrderRow> orderList, String bookingId, String orderId) {
        // A failed lookup (-1) keeps the previous `selectedIndex` rather than clearing it.
        int result = OrderListHelper.indexOfOrderInSet(orderList, bookingId, orderId);
        if (result >= 0) {
            selectedIndex = result;
        }
    }

    private void updateDetail(Order order) {
        // Detail is fetched only while settlement is pending, with `false` as the first argument;
        // event-driven loads in `onPathEvent` pass their own flag.
        if (OrderManager.isSettlementPending(order)) {
            pathPresenter.loadOrderDetail(false, order.orderIdText);
        }
    }

    /**
     * 订单状态变化时回调里面的刷新运营卡片判断的逻辑
     */
    private void handleOrderUpdate(Order order){
        if (OrderManager.isSettlementDone(order)) {
            cardPresenter.loadAd(order.orderIdText);
        }
    }

    /**
     * With a ticket id, the row must match both booking and ticket; without one, only the booking.
     * In both cases the first remaining row is then selected, or the page finishes with a sync
     * when none is left.
     */
    private void removeOrder(String bookingId, String ticketId) {
        if (!TextUtils.isEmpty(ticketId)) {
            if (orderList.size() > 0) {
                int index = OrderListHelper.indexOfOrderInList(orderList, bookingId, ticketId);
                if (isValidIndex(index)) {
                    // The row is removed through the object taken at that index, so
                    // `OrderRow.equals` decides which entry goes.
                    orderList.remove(orderList.get(index));
                }
            }
        } else {
            if (!TextUtils.isEmpty(bookingId) && orderList.size() > 0) {
                int index = OrderListHelper.indexOfOrderInList(orderList, bookingId, "");
                if (isValidIndex(index)) {
                    orderList.remove(orderList.get(index));
                }
            }
        }

        if (orderList.size() > 0) {
            OrderRow item = orderList.get(0);
            selectOrder(item.bookingId, item.orderId);
        } else {
            finishPage(true);
        }
    }

    private void showOrderMenu() {
        // The canceler works on the current booking and trip; a waiting indicator covers the
        // request, and on success the returned tickets are dropped from the list.
        new OrderCanceler(currentOrder, currentTrip, this).cancelOrder(new OrderCanceler.CancelCallback() {
            @Override
            public void onStart() {
                OrdersActivity.this.showWaiting();
            }

            @Override
            public void onFinish() {
                OrdersActivity.this.hideLoading();
            }

            @Override
            public void onSuccess(List<String> ticketIds, String bookingId, String orderId) {
                removeOrders(ticketIds, bookingId, orderId);
            }
        });
    }

    public interface OrderIdCallback {
        void onOrderIdPicked(String orderId);
    }

    /**
     * @descr 切换当前选中的订单
     */
    public void selectOrder(String bookingId, String ticketId) {
        if (TextUtils.isEmpty(bookingId) || !OrderListHelper.containsOrderRow(orderList, bookingId, ticketId)) {
            return;
        }
        if (!TextUtils.isEmpty(ticketId)) {
            OrderBookingInfo order = EDJApp.getInstance().getMainModule().getOrderById(bookingId);
            boolean isMulty = order != null && order.getOrderInfo() != null &&
                order.getOrderInfo().bookingType.equals(OrderType.Multi.getCode()) && order.getOrderInfo().number > 1; // 订单类型为一拖多

            if (isMulty) {
                currentOrder = EDJApp.getInstance().getMainModule().findOrderByItem(ticketId);
                this.currentTrip = EDJApp.getInstance().getMainModule().findItem(ticketId);
            } else {
                currentOrder = EDJApp.getInstance().getMainModule().getOrderById(bookingId);
                this.currentTrip = EDJApp.getInstance().getMainModule().findActiveItem(bookingId);
            }
        } else {
            this.currentOrder = EDJApp.getInstance().getMainModule().getOrderById(bookingId);
            this.currentTrip = EDJApp.getInstance().getMainModule().findActiveItem(bookingId);
        }

        if (this.currentTrip != null) {
            // With no active trip found, the status falls back to `Completed1` and the trip is
            // looked up once more by ticket id alone.
            setOrderStatus(this.currentTrip.getOrderState().getCode());
        } else {
            setOrderStatus(OrderStatus.Completed1.getCode());

            this.currentTrip = EDJApp.getInstance().getMainModule().getItemById(ticketId);
        }

        orderDetail = EDJApp.getInstance().getMainModule().getDispatch(ticketId);
        updateSelectedIndex(orderList, bookingId, ticketId);

        // When nothing is known about the row, the controller is fed the stored dispatch detail
        // instead of a booking and trip.
        if (currentOrder == null && currentTrip == null) {
            viewController.postPushMessage(orderDetail);
        } else {
            viewController.onOrderChanged(currentOrder, currentTrip);
        }

        // Registers the observer on the first selection, then redraws the tabs with the new index.
        registerOrderListener();
        bindScrollListener();
    }

    /**
     * @descr 从外部跳转到订单页面的入口
     */
    public static void launch(Context context, String bookingId, String matchId, String ticketId) {
        launch(context, bookingId, matchId, ticketId, null);
    }

    /**
     * Each id goes into the intent only when non-empty, so `getStringExtra` returns null for
     * missing ones. A failure to start the activity is printed and swallowed.
     */
    public static void launch(Context context, String bookingId, String matchId, String ticketId, String from) {
        Intent intent = new Intent(context, OrdersActivity.class);

        if (!TextUtils.isEmpty(bookingId)) {
            intent.putExtra("booking_id", bookingId);
        }

        if (!TextUtils.isEmpty(matchId)) {
            intent.putExtra("match_id", matchId);
        }

        if (!TextUtils.isEmpty(ticketId)) {
            intent.putExtra("order_id", ticketId);
        }

        if (!TextUtils.isEmpty(from)) {
            intent.putExtra("from", from);
        }

        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void finishPage(boolean isNeedSyncOrder) {
        // `true` posts `BooleanEventTwo(true)` before finishing; the dialog paths that post
        // `ObjectEventOne` pass `false`.
        if (isNeedSyncOrder) {
            AppConstants.GLOBAL_EVENT_BUS.post(new BooleanEventTwo(true));
        }
        finish();
    }

    public void setBackgroundRes(int resId) {
        backButton.setBackgroundResource(resId);
        backButton.setVisibility(View.VISIBLE);
    }

    public void setBackVisibility(int visibility) {
        // A no-op before `initViews` has run and when the visibility is already the requested one.
        if (backButton == null || backButton.getVisibility() == visibility) {
            return;
        }
        backButton.setVisibility(visibility);
    }

    private void removeOrders(List<String> tickets, String bookingId, String ticketId) {
        // Each lookup runs after the previous removal, so positions stay current. For example,
        // tickets [T1, T2] with rows [B1/T1, B1/T2, B2/T3] remove index 0 twice, then select
        // B2/T3. Unmatched tickets are skipped.
        if (tickets != null && tickets.size() > 0) {
            for (String taskId : tickets) {
                int index = OrderListHelper.indexOfOrderInList(orderList, bookingId, taskId);
                if (index >= 0) {
                    this.orderList.remove(index);
                }
            }
        }

        if (orderList.size() < 1) {
            finishPage(true);
        } else {
            OrderRow row = orderList.get(0);
            selectOrder(row.bookingId, row.orderId);
        }
    }

    private void loadInitialOrders() {
        if (hasInitialized) {
            return;
        }

        // `hasPendingOrders` answers true, so the first resume goes to the server; `restoreOrder`
        // then runs from `reload` after the response.
        if (orderLoader.hasPendingOrders()) {
            orderLoader.loadOrders();
        } else {
            restoreOrder();
        }

        NotificationUtils.checkAndShowOpenNotificationDialog();

        hasInitialized = true;
    }

    public void showStatusToast(Order order, int rowId) {
        // The first matching state wins, so a completed order is reported before any `Waiting`
        // check. Row numbers are 1-based: rowId 0 gives "订单1：司机已接单". States with no branch show no
        // toast.
        String msg = "";
        if (order.getOrderState() == OrderStatus.Accepted) {
            msg = String.format("订单%d：司机已接单", rowId + 1);

        } else if (OrderManager.isCompleted(order)) {
            msg = String.format("订单%d：订单结束", rowId + 1);

        } else if (order.getOrderState() == OrderStatus.Waiting) {
            msg = String.format("订单%d：司机已就位", rowId + 1);

        } else if (order.getOrderState() == OrderStatus.Driving) {
            msg = String.format("订单%d：开车", rowId + 1);

        } else if (order.getOrderState() == OrderStatus.NoDriverResponse) {
            msg = String.format("订单%d：暂时没有司机为您服务", rowId + 1);

        } else if (order.getOrderState() == OrderStatus.CanceledByUser) {
            msg = String.format("订单%d：用户已取消订单", rowId + 1);

        } else if (order.getOrderState() == OrderStatus.Destination) {
            msg = String.format("订单%d：到达目的地", rowId + 1);
        }

        if (msg.length() > 0) {
            ToastUtil.showMessage(msg);
        }
    }

    public void setPageListener(OrderIndexListener callback) {
        pageListener = callback;
    }

    @Override
    public void onTabSelected(OrderTabsView tabview, int index, boolean isSelected) {
        // Only a selection (not a deselection) of an existing row changes the current order.
        if (isSelected && isValidIndex(index)) {
            OrderRow info = orderList.get(index);
            selectOrder(info.bookingId, info.orderId);
        }
    }

    @Override
    public void onSizeChanged(int w, int h) {
        if (pageListener == null) {
            CurrentOrderController controller = viewController;
            if (controller != null) {
                CurrentOrderView orderView = controller.view;
                if (orderView != null) {
                    OrderPathMapView mapView = orderView.pathMapView;
                }
            }
        }

        // The new height `h` is what listeners receive, through `onIndexChanged`.
        if (pageListener != null) {
            pageListener.onIndexChanged(h);
        }
    }

    /**
     * Observer added to the main module; its callbacks read and change the activity's `orderList`,
     * `selectedIndex`, `currentTrip` and status. A row lookup failing with -1 is treated as "not
     * on this page".
     */
    private class OrderStatusHandler implements OrderManager.OrderObserver {

        private CurrentOrderController controller;

        OrderStatusHandler(CurrentOrderController controller) {
            this.controller = controller;
        }

        @Override
        public void onDriverChanged(String bookingId, String matchId, String ticketId) {
            OrderBookingInfo bookingInfo = EDJApp.getInstance().getMainModule().getOrderById(bookingId);
            Order orderInfo = null;
            if (!TextUtils.isEmpty(ticketId)) {
                int index = OrderListHelper.indexOfOrderInList(orderList, bookingId, ticketId);
                if (isValidIndex(index)) {
                    if (index == selectedIndex) {
                        setOrderStatus(OrderStatus.Accepted.getCode());
                        orderInfo = EDJApp.getInstance().getMainModule().findItem(ticketId);
                        controller.setCurrentOrder(orderInfo);
                        if (!TextUtils.isEmpty(matchId)) {
                            // A match id signals a confirmed match; without one, the booking is
                            // reported as accepted.
                            controller.onOrderConfirmed(matchId);
                        } else {
                            controller.onOrderAccepted(bookingId);
                        }
                        OrdersActivity.this.currentTrip = orderInfo;
                    }
                    // Storing the ticket lets later ticket-based lookups (status, trace, dispatch)
                    // find this row.
                    orderList.get(index).orderId = ticketId;
                }

            } else if (bookingInfo != null) {
                int index = OrderListHelper.indexOfOrderInList(orderList, bookingId, ticketId);
                if (index == selectedIndex && isValidIndex(index)) {
                    setOrderStatus(OrderStatus.Accepted.getCode());
                    orderInfo = bookingInfo.getOrderInfo().getOrders().get(0);
                    controller.setCurrentOrder(orderInfo);
                    if (!TextUtils.isEmpty(matchId)) {
                        controller.onOrderConfirmed(matchId);
                    } else {
                        controller.onOrderAccepted(bookingId);
                    }
                    OrdersActivity.this.currentTrip = orderInfo;
                    orderList.get(index).orderId = orderInfo.orderIdText;
                }

                // The first row whose order number equals the booking's id takes the first trip's
                // id, before rows for later trips are inserted after it.
                if (bookingInfo.getWaitSeconds() != 1) { //拼单
                    List<OrderRow> cacheInfo = OrderListHelper.filterByOrderNo(orderList, bookingInfo.getOrderId());
                    if (cacheInfo.size() > 0) {
                        cacheInfo.get(0).orderId = bookingInfo.getOrderInfo().getOrders().get(0).orderIdText;
                    }

                    // Example: waitSeconds 3 with 3 trips adds trips 1 and 2 at index+1 and
                    // index+2; fewer trips stop the loop early. The index comes from the
                    // booking-only lookup above and is -1 when the booking has no row, in which
                    // case no rows are added.
                    for (int i = 0; isValidIndex(index) && i < bookingInfo.getWaitSeconds() - 1; i++) {
                        if (i + 1 >= bookingInfo.getOrderInfo().getOrders().size()) {
                            break;
                        }
                        OrderRow item = new OrderRow(bookingInfo.getOrderInfo().getOrders().get(i + 1).orderNumber,
                            bookingInfo.getOrderInfo().getOrders().get(i + 1).orderIdText,
                            bookingInfo.getOrderInfo().getOrders().get(i + 1).getOrderState());
                        orderList.add(i + index + 1, item);
                    }
                    // Inserted rows shift indexes, so the tabs are redrawn right away.
                    bindScrollListener();
                }
            }

            //显示接单Toast
            int rowId = OrderListHelper.indexOfOrderInList(orderList, bookingId, ticketId);
            // Only rows other than the selected one get a toast; the selected row already changed
            // on the panel.
            if (rowId != selectedIndex && isValidIndex(rowId)) {
                ToastUtil.showMessage(String.format("订单%d：司机已接单", rowId + 1));
            }

            // Re-selects so the panel, status and tabs follow the new driver.
            bindCurrentOrder(bookingInfo, orderInfo);
        }

        @Override
        public void onStatusChanged(String bookingId, String matchId, Order order) {
            int rowId = OrderListHelper.indexOfOrderInList(orderList, bookingId, order.orderIdText);
            if (!isValidIndex(rowId)) {
                return;
            }

            if (rowId == selectedIndex) {
                controller.updateCurrentOrder(order);
                setOrderStatus(order.getOrderState().getCode());

                if (OrderManager.isCanceled(order)) {
                    if (order.getOrderState() == OrderStatus.CanceledByDriver) {
                        DialogUtils.showSingleButtonDialog(EDJApp.getInstance().getTopActivity(), "", "司机已消单，请重新下单", "查看订单", (dialog, type) -> {
                            dialog.dismiss();
                            Intent intent = new Intent();
                            intent.setClass(OrdersActivity.this, OrderHistoryActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            finish();
                        });
                    } else {
                        DialogUtils.showSingleButtonDialog(EDJApp.getInstance().getTopActivity(), "", "当前订单已被客服操作关闭,\n 您无需支付任何费用！", "查看订单", (dialog, type) -> {
                            dialog.dismiss();
                            Intent intent = new Intent();
                            intent.setClass(OrdersActivity.this, OrderHistoryActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            finish();
                        });
                    }
                }
                currentTrip = order;
                // Runs after `currentTrip` is replaced, so the title button follows the new state.
                updateCancelButton();

            } else {
                showStatusToast(order, rowId);
            }

            if (isValidIndex(rowId)) {
                tabsView.setTabStatus(rowId, order.getOrderState());
            }

            if (viewController != null && viewController.view != null && viewController.view.pathMapView != null) {
                viewController.view.pathMapView.centerOnCurrentLocation();
            }
            updateDetail(order);
            handleOrderUpdate(order);
            // Cancel-like and no-driver states also load the card for this order, alongside the
            // settlement-based load above.
            if(order.getOrderState() == OrderStatus.CanceledByDriver || order.getOrderState() == OrderStatus.CanceledByUser
                || order.getOrderState() == OrderStatus.NoDriverResponse || order.getOrderState() == OrderStatus.ServerCancelByUser
                || order.getOrderState() == OrderStatus.ServerCancelByUser1 || order.getOrderState() == OrderStatus.Canceled
                || order.getOrderState() == OrderStatus.CanceledByDriverNew || order.getOrderState() == OrderStatus.ServerOptionServiceCancel){
                cardPresenter.loadAd(order.orderIdText);
            }
        }

        @Override
        public void onTimeout(String bookingId) {
            dispatchOrder(bookingId);
            int rowId = OrderListHelper.indexOfOrderInList(orderList, bookingId, "");
            if (!isValidIndex(rowId)) {
                return;
            }

            if (rowId == selectedIndex) {
                controller.onOrderTimeout(bookingId);
            }
        }

        @Override
        public void onCanceled(String bookingId) {
            int rowId = OrderListHelper.indexOfOrderInList(orderList, bookingId, "");
            String desc;
            if (orderList.size() > 1) {
                desc = "订单" + (rowId + 1) + "已被客服操作取消";
            } else {
                desc = "当前订单已被客服操作取消";
            }
            pendingDialog = new NoDriverDialog(OrdersActivity.this, bookingId, "提示", desc, false, currentTrip, rowId, orderList, () -> {
                if (orderList.size() == 1) {
                    finishPage(true);
                } else {
                    removeOrder(bookingId, "");
                }
            });
            pendingDialog.execute();

            if (!isValidIndex(rowId)) {
                return;
            }

            if (rowId == selectedIndex) {
                controller.onOrderRefused(bookingId);
            }
        }

        @Override
        public void onFinished(String bookingId) {
            dispatchOrder(bookingId);
            int rowId = OrderListHelper.indexOfOrderInList(orderList, bookingId, "");
            if (!isValidIndex(rowId)) {
                return;
            }

            if (rowId == selectedIndex) {
                controller.onOrderRefused(bookingId);
            }
        }

        @Override
        public void onUpdated(String bookingId) {
            int rowId = OrderListHelper.indexOfOrderInList(orderList, bookingId, "");
            if (rowId == selectedIndex) {
                OrderBookingInfo orderInfo = EDJApp.getInstance().getMainModule().getOrderById(bookingId);
                if (orderInfo.getState() == BookingState.Calling && orderInfo.getOrderInfo()
                    != null && orderInfo.getOrderInfo().getOrders() != null && orderInfo.getOrderInfo().getOrders().size() > 0) {
                    controller.setCurrentOrder(orderInfo.getOrderInfo().getOrders().get(0));
                }
                controller.onOrderStatusRefresh(bookingId);
            }
        }

        @Override
        public void onItemChanged(String bookingId, String matchId, Order order) {
            int rowId = OrderListHelper.indexOfOrderInList(orderList, bookingId, order.orderIdText);
            if (rowId == selectedIndex) {
                controller.setOrderAndRefresh(order);
            }
            updateDetail(order);
            handleOrderUpdate(order);
        }

        @Override
        public void onTraceChanged(String orderId, String driverId, OrderTraceInfo trace) {
            int rowId = OrderListHelper.indexOfOrderInList(orderList, "", orderId);
            if (rowId == selectedIndex) {
                controller.refreshCurrentOrder();
            }

            Order order = EDJApp.getInstance().getMainModule().findItem(orderId);
            if (order != null) {
                boolean canPickup = order.getOrderState() == OrderStatus.Destination ||
                    OrderManager.isCompleted(order);
                if (trace != null && (canPickup)) {
                    OrderManager module = EDJApp.getInstance().getMainModule();
                    if (module != null) {
                        module.clearTraceFor(orderId);
                    }
                }
            }
        }

        @Override
        public void onDispatchChanged(String bookingId, String ticketId, OrderDetail detail) {
            int rowId = OrderListHelper.indexOfOrderInList(orderList, bookingId, ticketId);
            if (rowId == selectedIndex) {
                controller.onDriverUpdated(detail);
            }
        }
    }

    @Event(runOn = ThreadType.MAIN)
    public void onCancelEvent(OrderTagsEvent event) {
        if (event != null) {
            String title = event.title;
            String content = event.url;
            cardPresenter.loadAd(content);
        }
        finishPage(true);
    }

    @Event(runOn = ThreadType.MAIN)
    public void onCardEvent(TextEvent event) {
        OrderAdLoader presenter = cardPresenter;
        if (presenter != null && event != null) {
            presenter.loadAd(event.getData());
        }
    }

    @Event(runOn = ThreadType.MAIN)
    public void onPathEvent(FlagEvent event) {
        OrderDetailLoader presenter = pathPresenter;
        if (presenter != null && event != null) {
            presenter.loadOrderDetail(event.getEnabled(), event.getData());
        }
    }

    @Event(runOn = ThreadType.MAIN)
    public void onBookingEvent(StringEventFive event) {   //更新订单列表中该预约的订单号
        // Writes the booking's first trip id into the first row whose order number is the
        // booking's id, so ticket lookups match that row afterwards.
        if (event != null) {
            OrderBookingInfo bookingInfo = EDJApp.getInstance().getMainModule().getOrderById(event.getData());
            if (bookingInfo != null) {
                List<OrderRow> cacheInfo = OrderListHelper.filterByOrderNo(orderList, bookingInfo.getOrderId());
                if (cacheInfo.size() > 0) {
                    cacheInfo.get(0).orderId = bookingInfo.getOrderInfo().getOrders().get(0).orderIdText;
                }
            }
        }
    }

    @Event(runOn = ThreadType.MAIN)
    public void onLocationEvent(MyLocationEvent event) {
        MyLocationData data = event.getData();
        if (data != null && viewController != null) {
            viewController.onLocationUpdate(data);
        }
    }

    @Event(runOn = ThreadType.MAIN)
    public void onMenuRequest(MapLocationEvent event) {
        if (event.getData() == null) {
            onRightButtonClick();
        }
    }

    @Event(runOn = ThreadType.MAIN)
    public void onEmptyEvent(LogoutEvent event) {

    }

    /**
     * 监听背景色的状态改变结果
     * EventBus中事件接收器，完成ui变化。
     */
    @Event(runOn = ThreadType.MAIN)
    public void onBarToggle(BooleanEvent bold) {
        if (bold.getEnabled() == isBarVisible) {
            return;
        }

        if (bold.getEnabled()) {
            showTopBar();
        } else {
            hideTopBar();
        }

        isBarVisible = bold.getEnabled();
    }

    /**
     * The bar state last applied by `onBarToggle`.
     */
    boolean isBarVisible;

    /**
     * `onSizeChanged` passes the new height as the argument.
     */
    public interface OrderIndexListener {
        void onIndexChanged(int index);
    }

    /**
     * One tab. `orderId` is filled in later when a driver accepts, and the state is set at
     * creation. `equals` and `hashCode` cover all three fields, so rows with equal ids but
     * different states are unequal.
     */
    public static class OrderRow {
        public String bookingId;
        public String orderId;
        public OrderStatus state;

        public OrderRow(String bookingId, String orderId, OrderStatus state) {
            this.bookingId = bookingId;
            this.orderId = orderId;
            this.state = state;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }

            if (!(o instanceof OrderRow)) {
                return false;
            }

            OrderRow item = (OrderRow) o;
            return Objects.equals(bookingId, item.bookingId) &&
                Objects.equals(orderId, item.orderId) && state == item.state;
        }

        @Override
        public int hashCode() {
            return Objects.hash(bookingId, orderId, state);
        }
    }

    enum OrderAction {
        CANCEL_ORDER, COMPLAIN, UNKNOW
    }

    private class OrderLoader {
        /**
         * Always answers true, which makes the first resume load from the server.
         */
        boolean hasPendingOrders() {
            return true;
        }

        /**
         * On success, the response refreshes the main module, and the current order module is
         * cleared and reloaded before `reload` picks a row. A missing main module sends the user
         * to the home screen. On error, the indicator is hidden and the error's message is shown.
         */
        public void loadOrders() {
            OrdersActivity.this.showWaiting();
            OrderApi.requestMyDrivers(new ResponseCallback<DriverBookingList>() {
                @Override
                public void onSuccess(ApiRequest request, DriverBookingList response) {
                    if (EDJApp.getInstance().getMainModule() == null) {
                        EDJApp.startHomeActivity((Context) OrdersActivity.this);
                        return;
                    }
                    EDJApp.getInstance().getMainModule().refreshAndPoll(response.getDriversAndBookings());
                    EDJApp.getInstance().getCurrentOrderModule().clearAll();
                    EDJApp.getInstance().getCurrentOrderModule().loadOrders();
                    reload();
                }

                @Override
                public void onError(ApiRequest request, VolleyError error) {
                    OrdersActivity.this.hideLoading();
                    ToastUtil.showMessage(error.getLocalizedMessage());
                }
            });
        }

        /**
         * Without any orders or dispatches in the main module, the empty view is shown and the
         * page finishes with a sync; otherwise the rows are rebuilt by `restoreOrder`.
         */
        private void reload() {
            OrdersActivity.this.hideLoading();
            if (EDJApp.getInstance().getMainModule() == null) {
                EDJApp.startHomeActivity((Context) OrdersActivity.this);
            } else if (EDJApp.getInstance().getMainModule().getOrders().size() <= 0 &&
                EDJApp.getInstance().getMainModule().getDispatches().size() <= 0) {
                OrdersActivity.this.showNoOrderView();
                finishPage(true);
            } else {
                restoreOrder();
            }
        }
    }
}
