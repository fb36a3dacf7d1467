/*
 * Shows the signed-in user's past orders as a paged, pull-to-refresh list fetched from the server,
 * and lets rows be opened or deleted. Network callbacks fill orderList and then post a message to
 * handleMessage. That method sets the list footer and the empty view: what 0 follows a page load
 * and what 10 follows a successful delete. pageIndex, orderCount, orderList and the selection
 * flags are shared between those callbacks, the list listeners and onActivityResult. A signed-out
 * user is sent to login first, and the views are set up only when it returns; meanwhile the
 * activity observes the main module's orders and a global event bus, rebuilding its current-order
 * list when either reports a change.
 */
package cn.obbetor.android.client.module.order.ui.history;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import cn.obbetor.android.base.Globals;
import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.base.eventbus.Event;
import cn.obbetor.android.base.eventbus.ThreadType;
import cn.obbetor.android.base.util.NotificationUtils;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.api.OrderCostApi;
import cn.obbetor.android.client.api.model.Booking;
import cn.obbetor.android.client.api.model.BookingRequest;
import cn.obbetor.android.client.api.model.Order;
import cn.obbetor.android.client.api.model.OrderDetail;
import cn.obbetor.android.client.api.model.OrderStatus;
import cn.obbetor.android.client.api.net.ApiRequest;
import cn.obbetor.android.client.api.net.JsonRequest;
import cn.obbetor.android.client.config.AppConstants;
import cn.obbetor.android.client.d.events.BackEvent;
import cn.obbetor.android.client.d.events.StringEventFour;
import cn.obbetor.android.client.config2.AccountManager;
import cn.obbetor.android.client.logging.EdjLogger;
import cn.obbetor.android.client.order.booking.OrderBookingInfo;
import cn.obbetor.android.client.order.booking.OrderManager;
import cn.obbetor.android.client.order.submit.HomeDialogManager;
import cn.obbetor.android.client.model.beans.HistoryOrderInfo;
import cn.obbetor.android.client.model.beans.OrderTraceInfo;
import cn.obbetor.android.client.module.account.LoginActivity;
import cn.obbetor.android.client.module.order.ui.current.OrdersActivity;
import cn.obbetor.android.client.ui.BaseActivity;
import cn.obbetor.android.client.ui.view.BaseView;
import cn.obbetor.android.client.ui.view.EDJEmptyView;
import cn.obbetor.android.client.ui.widgets.ButtonDialog;
import cn.obbetor.android.client.ui.widgets.DragListView;
import cn.obbetor.android.client.util.DialogUtils;
import cn.obbetor.android.client.util.ScreenUtil;
import cn.obbetor.android.client.util.StatusBarUtil;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@ViewMapping(R.layout.activity_order_history)
public class OrderHistoryActivity extends BaseActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, View.OnClickListener, OrderManager.OrderObserver, CompoundButton.OnCheckedChangeListener, View.OnTouchListener {

    @ViewMapping(R.id.layout_no_data)
    private EDJEmptyView no_data_view;

    /**
     * Monitor object for the synchronized block that handles the what-0 footer update in
     * handleMessage.
     */
    private static final String SYNC_LOCK_KEY = "SYNC_UPDATE_LIST_KEY";
    /**
     * 进入订单详情,从删除订单返回时
     */
    public final static int REQUEST_CODE_DELETE = 501;

    @ViewMapping(R.id.order_history_listview)
    private DragListView listView;
    @ViewMapping(R.id.layout_delete_toolbar)
    private LinearLayout deleteToolbar;

    @ViewMapping(R.id.radio_select_all)
    private CheckBox selectAllCheckBox;

    @ViewMapping(R.id.msg_btn_mark_read)
    private Button markReadButton;

    @ViewMapping(R.id.msg_btn_delete)
    private Button deleteButton;


    /**
     * Server-reported total number of history orders. It is compared with orderList's size to
     * decide whether more pages remain, and it is decremented locally when a detail screen reports
     * a delete.
     */
    private int orderCount;
    private HistoryOrderListAdapter orderAdapter;
    private ApiRequest listRequestHandle;
    /**
     * Each holds the most recent request of its kind. Starting a new load or delete cancels the
     * previous one of the same kind, and onDestroy cancels both.
     */
    private JsonRequest deleteRequest, listRequest;
    private final int defaultPageSize = 10;
    /**
     * Gates onCheckedChanged. It is set true when the user touches the select-all box (onTouch) or
     * the delete toolbar finishes closing. It is set false after a row is toggled, so syncing the
     * box to the adapter afterwards neither selects nor clears every row.
     */
    private boolean isEditMode = false;
    private String tipMessage;
    /**
     * Zero-based page to request next. Refresh and deletes reset it to 0, which also makes the
     * response clear orderList. Load-more increments it, and a failed load-more steps it back.
     */
    private int pageIndex = 0;
    /**
     * Ten rows per page; the "len >= 10" tests in handleMessage rely on this same size.
     */
    int pageSize = defaultPageSize;
    /**
     * Rows handed to HistoryOrderListAdapter; every change here is followed by
     * notifyDataSetChanged. A list position maps to index position minus one because of the header
     * row.
     */
    private ArrayList<HistoryOrderInfo> orderList = new ArrayList<>();

    /**
     * Index in orderList of the row last opened or long-pressed. It serves as the fallback
     * position when a detail screen reports a delete, and as the target of the delete dialog.
     */
    private int selectedPosition = 0;

    private EdjLogger logger = EdjLogger.forTag("OrderHistoryActivity");

    /**
     * Lets onUpdated rebuild the current-order list on changes. Registration is skipped when the
     * main module has not been created yet.
     */
    private void registerOrderListener() {
        if (EDJApp.getInstance().getMainModule() != null) {
            EDJApp.getInstance().getMainModule().addObserver(this);
        }
    }

    private void hideEmptyView() {
        no_data_view.setVisibility(View.GONE);
    }

    /**
     * Wires the title button, delete toolbar, select-all box and list listeners, and builds the
     * adapter over orderList. It runs from onCreate only when signed in, and otherwise from
     * onActivityResult after login, so orderAdapter stays null until then.
     */
    private void initViews() {

        rightButton.setTextColor(getResources().getColor(R.color.btn_blue));
        rightButton.setTextSize(16);
        rightButton.setBackgroundColor(getResources().getColor(R.color.transparent));
        rightButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        setLeftButtonIcon(R.drawable.btn_title_back);
        deleteToolbar.setVisibility(View.GONE);
        markReadButton.setVisibility(View.GONE);
        deleteButton.setOnClickListener(this);
        selectAllCheckBox.setOnCheckedChangeListener(this);
        // The touch listener fires on the finger going down, before the click toggles the box, so
        // onTouch has already set isEditMode when onCheckedChanged sees the user's tap.
        selectAllCheckBox.setOnTouchListener(this);

        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        listView.setRefreshListener(new DragListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // A refresh restarts from the first page; because pageIndex is 0, the response
                // clears orderList before appending.
                pageIndex = 0;
                loadHistoryOrders(AccountManager.getToken());
                // This runs right after the request is sent, not in its callback; handleMessage
                // later calls finishRefresh when the response arrives.
                listView.onLoadFinished();
            }
        });
        listView.setLoadMoreListener(new DragListView.OnLoadMoreListener() {

            @Override
            public void onLoadMore() {
                // Advanced before loading. onErrorResponse steps it back, so a failed load-more
                // asks for the same page the next time.
                pageIndex++;
                loadHistoryOrders(AccountManager.getToken());
            }
        });
        HistoryOrderListAdapter adapter = new HistoryOrderListAdapter(this, orderList);
        orderAdapter = adapter;
        listView.setAdapter(adapter);
        // The title button stays hidden until updateEmptyState finds at least one row.
        rightButton.setVisibility(View.INVISIBLE);

        // When the activity is opened with a "messageId" extra, that message is marked read, but
        // only if the user is signed in and the home module exists.
        if (getIntent().getExtras() != null) {
            String messageId = getIntent().getExtras().getString("messageId");
            if (messageId != null) {
                if (AccountManager.isLoggedIn() && EDJApp.getInstance().getHomeModule() != null) {
                    EDJApp.getInstance().getHomeModule().markMessageRead(messageId);
                }
            }
        }
    }


    /**
     * Empty state: shows the no-history text and icon and hides the title button.
     */
    private void showEmptyView() {
        no_data_view.setMessage(getString(R.string.no_history));
        no_data_view.setIcon(R.drawable.placeholder_no_orders);

        no_data_view.setVisibility(View.VISIBLE);
        rightButton.setVisibility(View.GONE);

    }

    /**
     * Shows the empty view's network-error state; loadHistoryOrders uses it when offline with no
     * rows yet.
     */
    private void showLoadingView() {
        no_data_view.showNetworkError();
        no_data_view.setVisibility(View.VISIBLE);
    }

    /**
     * Slides the delete toolbar out over 400 ms. With setFillAfter(false) the view does not stay
     * transformed after the animation. The end listener then hides the toolbar, re-enables
     * pull-to-refresh, restores the "编辑" title and clears every selection.
     */
    private void hideDeleteToolbar() {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.push_bottom_out);
        animation.setDuration(300 + 100);
        animation.setFillAfter(false);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                deleteToolbar.setVisibility(View.GONE);
                listView.setRefreshEnabled(true);
                OrderHistoryActivity.this.rightButton.setText("编辑");
                orderAdapter.deselectAll();
                // Set before unchecking select-all, so onCheckedChanged acts on that change and
                // runs deselectAll as well.
                isEditMode = true;
                selectAllCheckBox.setChecked(false);

            }
        });
        deleteToolbar.startAnimation(animation);
    }

    /**
     * Builds Order objects for the user's current orders from the main module. These cover active
     * appointments, the ordinary orders inside each booking, bookings still being placed, and
     * dispatches. If the main module is missing, the home screen is started and nothing is built.
     */
    private void loadOrders() {
        List<Order> currentOrderList = new ArrayList<>();
        if (EDJApp.getInstance().getMainModule() == null) {
            // EDJApp未初始化,重启程序
            EDJApp.startHomeActivity(this);
            return;
        }
        for (OrderBookingInfo orderBookingInfo : EDJApp.getInstance().getMainModule().getOrders()) {
            Booking bookInfo = orderBookingInfo.getOrderInfo();
            if (bookInfo != null) {
                // 预约
                if (OrderManager.isAppointmentActive(orderBookingInfo)) {

                    Order order = new Order();
                    order.setOrderState(bookInfo.getNormalizedState());
                    order.fee = String.valueOf(bookInfo.money);
                    order.locationStart = bookInfo.getStartPoint().getName();
                    order.locationEnd = bookInfo.getEndPoint().getName();
                    order.orderNumber = bookInfo.bookingId;
                    order.timestamp = bookInfo.bookingTime;
                    order.remark = bookInfo.createdTime;
                    order.marked = true;
                    order.selected = false;
                    order.realtimeDistance = String.valueOf(bookInfo.dispatchOrderFilterDistance);
                    order.imSession = orderBookingInfo.getOrderDetail();
                    order.source = orderBookingInfo.getDriverPhone();
                    order.channel = bookInfo.bookingType;
                    order.prePayStatus = orderBookingInfo.getOrderInfo().prePayStatus;

                    if (orderBookingInfo.getOrderDetail() != null) {
                        order.bonusSn = orderBookingInfo.getOrderDetail().getBonusSn();
                        if (orderBookingInfo.getOrderDetail().getInviteNo() != null) {
                            String invite_no = orderBookingInfo.getOrderDetail().getInviteNo();
                            // When the detail's invite number is "170", that same value replaces
                            // the driver phone as the order's source.
                            if (!TextUtils.isEmpty(invite_no) && invite_no.equals("170")) {
                                order.source = "170";
                            }
                        }
                    }

                    currentOrderList.add(order);
                    // 一般单
                } else {

                    // An ordinary booking reuses each contained Order, stamping it with the
                    // booking id, channel and matchId, and setting marked to false.
                    for (Order order : bookInfo.getOrders()) {

                        OrderManager.isCompleted(order);
                        // 是否在线支付
                        final int onlinePayStatus = order.onlinePayStatus;

                        order.orderNumber = bookInfo.bookingId;
                        order.marked = false;
                        order.selected = false;
                        order.channel = bookInfo.channel;
                        order.matchId = bookInfo.matchId;
                        currentOrderList.add(order);
                    }
                }
            }

            // Checked for every entry, whether or not it had a Booking. A BookingRequest means the
            // order is still being placed, so it adds one Order in state Calling1 built from the
            // request's fields.
            BookingRequest bookingRequest = orderBookingInfo.getOrderType();
            if (bookingRequest != null) {
                // 下单中的订单类型

                Order order = new Order();
                order.source = bookingRequest.source;
                order.channel = bookingRequest.channel;
                order.orderNumber = bookingRequest.bookingId;
                order.matchId = bookingRequest.matchId;
                order.locationStart = bookingRequest.startAddress;
                order.locationEnd = bookingRequest.endAddress;
                order.remark = String.valueOf(bookingRequest.bookingTime);
                order.orderStateCode = OrderStatus.Calling1.getCode();
                currentOrderList.add(order);
            }
        }

        final List<OrderDetail> dispatchOrderList = EDJApp.getInstance().getMainModule().getDispatches();
        if (dispatchOrderList.size() > 0) {
            for (OrderDetail orderDetail : dispatchOrderList) {
                // A dispatch is used only when both payDetail and serviceDetail are present. Such
                // rows are created with selected true and keep the whole OrderDetail in cancelFee.
                if (orderDetail.payDetail != null && orderDetail.serviceDetail != null) {
                    Order order = new Order();
                    order.payFee = orderDetail.payDetail.cash + "";
                    order.orderIdText = orderDetail.orderId;
                    order.source = orderDetail.source;
                    order.channel = orderDetail.channel;
                    order.locationStart = orderDetail.locationStart;
                    order.locationEnd = orderDetail.locationEnd;
                    order.onlinePayStatus = orderDetail.payStatus;
                    order.selected = true;
                    order.cancelFee = orderDetail;
                    order.orderStateCode = orderDetail.serviceDetail.orderState;
                    currentOrderList.add(order);
                }
            }
        }

    }

    /**
     * With no rows, shows the empty view and hides the list and title button; otherwise does the
     * reverse. It runs after each page's footer update and after a delete reported by a detail
     * screen.
     */
    private void updateEmptyState() {
        if (orderList.size() == 0) {
            showEmptyView();
            listView.setVisibility(View.GONE);
            rightButton.setVisibility(View.GONE);

        } else {
            hideEmptyView();
            rightButton.setVisibility(View.VISIBLE);
            listView.setVisibility(View.VISIBLE);

        }
    }

    /**
     * 加载历史订单
     */
    private void loadHistoryOrders(String token) {
        // Without a token nothing is requested; this is what happens in onResume while login is
        // still pending.
        if (TextUtils.isEmpty(token)) {
            return;
        }
        // Offline with an empty list, the network-error view is shown and loading stops. Offline
        // with rows already shown, the request is still sent, and its error callback shows a
        // toast.
        if (!ScreenUtil.isNetworkAvailable(this)) {
            if (orderAdapter != null && orderAdapter.getCount() == 0) {
                showLoadingView();
                return;
            }
        }
        hideEmptyView();
        // Cancels the earlier list load so an older page cannot be appended after a newer one.
        if (listRequest != null) {
            listRequest.cancel();
        }
        showWaiting();
        listRequest = OrderCostApi.fetchOrderHistoryList(pageIndex, pageSize, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                hideLoading();

                try {
                    // 第一页时清空
                    if (pageIndex == 0) {
                        orderList.clear();
                    }
                    // A response lacking "data" or "orderList" throws a NullPointerException on
                    // the next lines. The catch then posts what 0 with a length of 0, so
                    // handleMessage hides the footer and shows the empty view if no rows remain.
                    JSONObject jObject = response.optJSONObject("data");
                    JSONArray jArray = jObject.optJSONArray("orderList");
                    tipMessage = jObject.optString("tip_message");
                    // optInt yields 0 when the field is missing, which makes handleMessage treat
                    // the list as complete.
                    orderCount = jObject.optInt("orderCount");
                    final int length = jArray.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject object = jArray.optJSONObject(i);
                        final String id, orderId, historyId, income, start_time, create_time,
                                location_start, location_end, is_comment, channel, source, title, state, desc, begin, end, order_number, type;
                        JSONObject cancelJsonObject;
                        boolean can_comment;
                        int status;
                        orderId = object.optString("order_id");
                        id = object.optString("id");
                        historyId = object.optString("history_id");
                        income = object.optString("income");
                        start_time = object.optString("start_time");
                        create_time = object.optString("create_time");
                        location_start = object.optString("location_start");
                        location_end = object.optString("location_end");
                        is_comment = object.optString("is_comment");

                        channel = object.optString("channel");
                        source = object.optString("source");
                        title = object.optString("title");
                        state = object.optString("state");
                        desc = object.optString("desc");
                        begin = object.optString("begin");
                        end = object.optString("end");
                        order_number = object.optString("order_number");
                        type = object.optString("type");
                        cancelJsonObject = object.optJSONObject("cancel_fee_detail");
                        // can_comment is true only for the value 1; a missing status reads as 0.
                        can_comment = object.optInt("can_comment") == 1;
                        status = object.optInt("status");
                        HistoryOrderInfo historyOrderInfo =
                                new HistoryOrderInfo(id, orderId, historyId,
                                        income, start_time, create_time,
                                        location_start, location_end, is_comment, can_comment,
                                        status, channel, source, title, state, desc, begin, end, order_number, type, cancelJsonObject);
                        orderList.add(historyOrderInfo);
                    }
                    orderAdapter.notifyDataSetChanged();
                    // While select-all is checked, rows from a newly loaded page are selected too,
                    // so the box still matches the adapter.
                    if (selectAllCheckBox.isChecked()) {
                        orderAdapter.selectAll();
                    }
                    // Hands this page's row count to handleMessage (what 0), which decides whether
                    // the footer offers another page.
                    Message message = handler.obtainMessage();
                    message.obj = length;
                    message.what = 0;
                    handler.sendMessage(message);
                } catch (Exception e) {
                    ScreenUtil.logException(e);
                    handler.sendMessage(handler.obtainMessage(0, 0));
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoading();
                // Only a failed load-more steps back; the first page stays at 0.
                if (pageIndex > 0) {
                    pageIndex--;
                }
                ToastUtil.showMessage(error.getLocalizedMessage());
            }
        });
        if (listRequest != null) {
            showWaiting();
        }
    }

    /**
     * Shows the waiting dialog as non-cancelable; it does nothing if waitingDialog is null.
     */
    @Override
    public void showWaitingNotCancelable(String message) {
        if (waitingDialog != null) {
            waitingDialog.show(message, false);
            logger.debug("showWaitingNotCancelable(String message)");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A detail screen reports a deletion through the result code, not the request code. The
        // deleted row is removed at the returned position (or else at the row that was opened), and
        // orderCount drops by one to stay in step with the server total.
        if (resultCode == REQUEST_CODE_DELETE) {
            if (data.getExtras() != null) {
                Bundle bundle = data.getExtras();
                int position = bundle.getInt("position", selectedPosition);
                orderList.remove(position);
            }
            orderAdapter.notifyDataSetChanged();
            orderCount -= 1;
            updateEmptyState();
        }

        super.onActivityResult(requestCode, resultCode, data);
        // Request 1001 is the login started in onCreate, so the views are set up only after a
        // successful login. A result code of 901 from any request also triggers initViews.
        if ((resultCode == RESULT_OK && requestCode == 1001) || resultCode == 901) {
            initViews();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Example: the user taps the unchecked box, so onTouch sets isEditMode and this handler
        // calls selectAll. After a row tap, onItemClick clears isEditMode first, so its setChecked
        // sync is ignored here.
        if (buttonView.equals(selectAllCheckBox) && isEditMode) {
            if (isChecked) {
                orderAdapter.selectAll();
            } else {
                orderAdapter.deselectAll();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the left title button (btnLeft) is handled here.
        if (v.getId() == R.id.btnLeft) {
            finish();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setTransparent(this);
        StatusBarUtil.setLightMode(this);
        StatusBarUtil.setStatusBarColor(this, R.color.white);
        initTitleBar();
        rightButton.setVisibility(View.GONE);
        setTitleText(getString(R.string.my_order));

        // A signed-out user is sent to login with request code 1001; initViews then waits for
        // onActivityResult.
        if (!AccountManager.isLoggedIn()) {
            startActivityForResult(new Intent(this, LoginActivity.class), 1001);
        } else {
            initViews();
        }
        // The observer and event-bus registrations happen in both branches; onDestroy removes
        // them.
        registerOrderListener();
        AppConstants.GLOBAL_EVENT_BUS.register(this);
        NotificationUtils.checkAndShowOpenNotificationDialog();
    }

    @Override
    protected void onDestroy() {

        AppConstants.GLOBAL_EVENT_BUS.unregister(this);
        super.onDestroy();
        if (EDJApp.getInstance().getMainModule() != null) {
            EDJApp.getInstance().getMainModule().removeObserver(this);
        }
        // Pending requests are cancelled and their references cleared when the screen is
        // destroyed.
        if (listRequestHandle != null) {
            listRequestHandle.cancel();
            listRequestHandle = null;
        }
        if (deleteRequest != null) {
            deleteRequest.cancel();
            deleteRequest = null;
        }
        if (listRequest != null) {
            listRequest.cancel();
            listRequest = null;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Repeated fast taps are dropped so a row cannot be opened twice.
        if (ScreenUtil.isFastClick()) {
            return;
        }
        // In select mode a tap toggles the row at position minus one (the header), then sets the
        // select-all box to match isAllSelected.
        if (orderAdapter.isSelectMode()) {
            orderAdapter.toggleSelect(position - 1, view);
            // Cleared before setChecked so onCheckedChanged does not turn this sync into selectAll
            // or deselectAll.
            isEditMode = false;
            if (orderAdapter.isAllSelected()) {
                selectAllCheckBox.setChecked(true);
            } else {
                selectAllCheckBox.setChecked(false);
            }

        } else {
            HistoryOrderInfo historyOrderInfo = orderList.get(position - 1);
            //选中项状态为98 、大于100
            if (historyOrderInfo.getOrderStatus() == 98 || historyOrderInfo.getOrderStatus() > 100) {
                // Status 98, or any status above 100 such as 101, opens the current-order screen
                // with the booking and order ids. Other statuses, such as 100 or 50, open the
                // history detail screen.
                OrdersActivity.launch(EDJApp.getInstance().getTopActivity(), historyOrderInfo.booking_id, "", historyOrderInfo.order_id);
            } else {
                // The detail screen is started with request code 100. Its "position" extra lets
                // onActivityResult remove the right row when the detail reports a delete.
                Intent intent = new Intent(this, OrderHistoryDetailActivityNew.class);
                selectedPosition = position - 1;
                intent.putExtra("position", position - 1);
                intent.putExtra("order_id", historyOrderInfo.id);
                intent.putExtra("can_comment", historyOrderInfo.can_comment);
                startActivityForResult(intent, 100);
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // 列表带有头部，数据下标需减一
        selectedPosition = position - 1;
        // Rejects positions past the last row, such as a footer. The header gives -1, which passes
        // this test but fails the bounds check inside the dialog callback.
        if (selectedPosition > orderList.size() - 1) {
            return false;
        }
        // The confirmed row is only flagged is_select_delete and sent to deleteOrder. It leaves
        // orderList when the server's success reply reaches handleMessage case 10.
        DialogUtils.showToastDialog(this, "删除", new ButtonDialog.OnDialogButtonClickListener() {

            @Override
            public void onClick(Dialog dialog, ButtonDialog.ButtonType buttonType) {
                if (selectedPosition >= 0 && selectedPosition < orderList.size()) {
                    String orderId = orderList.get(selectedPosition).order_id;
                    String historyId = orderList.get(selectedPosition).historyId;
                    orderList.get(selectedPosition).is_select_delete = true;

                    deleteOrder(orderId, historyId);
                }
            }
        });
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // In select mode, back closes the delete toolbar instead of leaving the screen.
            if (orderAdapter != null && orderAdapter.isSelectMode()) {
                hideDeleteToolbar();
                return false;
            } else {
                finish();
                // A "righttoleft" type extra selects the matching exit animation after finish.
                String type = getIntent().getStringExtra("type");
                if (!TextUtils.isEmpty(type)) {
                    if (type.equals("righttoleft")) {
                        overridePendingTransition(R.anim.activity_stick, R.anim.out_righttoleft);
                    }
                }
            }
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Records when the user left this screen in HomeDialogManager.
        HomeDialogManager.getInstance().setLastShownTime(System.currentTimeMillis());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The current-order list is rebuilt on every resume. History is reloaded only while on the
        // first page, so returning after load-more keeps the pages already fetched.
        loadOrders();
        if (pageIndex == 0) {
            loadHistoryOrders(AccountManager.getToken());
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.equals(selectAllCheckBox)) {
            // Returns false so the checkbox still receives the touch and toggles itself.
            isEditMode = true;
        }
        return false;
    }

    @Override
    public void hideLoading() {
        if (waitingDialog != null) {
            this.waitingDialog.dismiss();
            logger.debug("hideWaiting");
        }

        // After dismissing the dialog, reflection over this class's own declared fields (inherited
        // ones are not included) finds any BaseView still showing loading and hides it. A field
        // that cannot be read is logged and skipped.
        Field[] fields = OrderHistoryActivity.class.getDeclaredFields();
        for (Field field : fields) {
            field.setAccessible(true);

            try {
                Object obj = field.get(this);
                if (obj instanceof BaseView) {
                    BaseView bv = (BaseView) obj;
                    if (bv.isLoading()) {
                        bv.hideLoading();
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onUpdated(String orderId) {
        // Any order update from the main module rebuilds the current-order list.
        loadOrders();
    }

    /**
     * 订单刷新事件
     */
    @Event(runOn = ThreadType.MAIN)
    void onOrderRefreshEvent(BackEvent event) {
        // Delivered on the main thread by the global event bus registered in onCreate.
        loadOrders();
    }

    /**
     * The remaining OrderObserver callbacks have empty bodies here.
     */
    @Override
    public void onTraceChanged(String orderId, String publishId, OrderTraceInfo trace) {

    }

    @Override
    public void onDriverChanged(String orderId, String publishId, String newOrderStateCode) {

    }

    @Override
    public void onDispatchChanged(String orderId, String publishId, OrderDetail orderDetail) {

    }

    @Override
    public void onItemChanged(String orderId, String publishId, Order order) {

    }

    @Override
    public void onStatusChanged(String orderId, String publishId, Order order) {
    }

    @Override
    public void onFinished(String orderId) {

    }

    @Override
    public void onCanceled(String orderId) {

    }

    @Override
    public void onTimeout(String orderId) {

    }

    /**
     * Sends the delete request for one history entry. A success reply posts what 10 with the
     * server's "message" text, and removal from orderList happens in handleMessage.
     */
    private void deleteOrder(String orderId, String historyId) {

        // 用户未登录时只提示，不自动发起登录
        if (TextUtils.isEmpty(AccountManager.getToken())) {

            ToastUtil.showMessage("删除失败，请尝试重新登录删除该条纪录");
            return;
        }
        // An earlier delete still in flight is cancelled, and only the newest one can post its
        // reply.
        if (deleteRequest != null) {
            deleteRequest.cancel();
        }
        deleteRequest = OrderCostApi.deleteOrderHistory(orderId, historyId, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                Message message = handler.obtainMessage();
                message.what = 10;
                String success = response.optString("message");
                message.obj = success;
                handler.sendMessage(message);

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoading();
                ToastUtil.showMessage(error.getLocalizedMessage());
            }
        });
        // The loading indicator and an analytics event "historyorder.delete" carrying the order id
        // are issued only when a request object was created.
        if (deleteRequest != null) {
            showLoading(getString(R.string.pleasewait_waiting));
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("order", orderId);
            cn.obbetor.android.client.f.util.EdjLogger.logEventWithParams("historyorder.delete", params);
        }
    }

    @Override
    protected void handleMessage(Message message) {
        // Every message dismisses loading and ends pull-to-refresh, whatever its what value.
        hideLoading();
        listView.finishRefresh();
        switch (message.what) {
            case 0:

                synchronized (SYNC_LOCK_KEY) {

                    try {
                        {
                            // Row count of the page just loaded; it is 0 after a parse failure.
                            int len = (Integer) message.obj;

                            // Trace with orderCount 25: after two pages of 10, size 20 is below 25
                            // and len is 10, so the footer is reset for another page. A third page
                            // of 5 gives len below 10, so the footer is hidden. With 20 of 20 and
                            // len 10, the else branch hides it.
                            if (orderList.size() < orderCount && (len >= 10)) {

                                listView.hideFooter();
                                listView.ensureFooter();
                                listView.resetFooter();

                            } else if (len < 10) {

                                listView.hideFooter();

                            } else {

                                if (len >= 10 && orderList.size() != 0 && orderList.size() != orderCount) {
                                    listView.resetFooter();
                                } else {
                                    listView.hideFooter();
                                }
                            }
                            updateEmptyState();

                        }

                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                }
                break;
            case 10:

                // Removes every flagged row. The first flagged row that can be commented supplies
                // orderId.
                Iterator<HistoryOrderInfo> it = orderList.iterator();
                String orderId = "";
                while (it.hasNext()) {
                    HistoryOrderInfo historyOrderInfo = it.next();
                    if (historyOrderInfo.is_select_delete) {
                        if (historyOrderInfo.can_comment && TextUtils.isEmpty(orderId)) {
                            // 取第一个可评价的已选中项的order_id
                            orderId = historyOrderInfo.order_id;
                        }
                        it.remove();
                    }
                }
                orderAdapter.notifyDataSetChanged();
                // Shows the server's reply text when one was present.
                if (message.obj != null) {
                    ToastUtil.showMessage(message.obj.toString());
                }
                // After one second the first page is reloaded, so orderList and orderCount match
                // the server again.
                pageIndex = 0;
                Globals.UI_HANDLER.postDelayed(new Runnable() {

                    @Override
                    public void run() {

                        loadHistoryOrders(AccountManager.getToken());
                    }
                }, 1000L);
                // The event carries that order id, or an empty string when no removed row could be
                // commented.
                AppConstants.GLOBAL_EVENT_BUS.post(new StringEventFour(orderId));
                break;

            default:
                break;
        }
    }

}
