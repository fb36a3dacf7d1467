/*
 * Shows the detail page of a finished order, taking the order id from the launching intent before
 * two independent requests fill the screen. The detail request parses an OrderBill and hands it to
 * the driver, comment, address, phone and fee sections of the bottom scroll view; when the data is
 * empty or the request fails, it shows an empty view instead. The trace request draws the
 * completed route on the map. The activity also answers the map's callbacks. While it is alive it
 * is registered on the global event bus, where events can finish it or show and hide a waiting
 * indicator, and cached data for its order id is cleared when it is destroyed.
 */
package cn.obbetor.android.client.module.order.ui.history;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.art.android.eplus.callback.functional.Consumer1;

import cn.obbetor.android.base.eventbus.Event;
import cn.obbetor.android.base.eventbus.ThreadType;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.api.OrderApi;
import cn.obbetor.android.client.api.callback.ApiRequests;
import cn.obbetor.android.client.api.callback.BaseObserver;
import cn.obbetor.android.client.api.model.FeeResponse;
import cn.obbetor.android.client.api.model.OrderBill;
import cn.obbetor.android.client.api.model.OrderStatus;
import cn.obbetor.android.client.api.net.ApiRequest;
import cn.obbetor.android.client.api.net.ResponseCallback;
import cn.obbetor.android.client.config.AppConstants;
import cn.obbetor.android.client.model.beans.OrderTraceInfo;
import cn.obbetor.android.client.model.beans.OrderTraceResponse;
import cn.obbetor.android.client.module.order.ui.current.view.OrderFlowScrollView;
import cn.obbetor.android.client.order.event.BooleanTextEvent;
import cn.obbetor.android.client.order.event.LogoutEvent;
import cn.obbetor.android.client.d.events.StringEventFour;
import cn.obbetor.android.client.d.events.VoidEventThree;
import cn.obbetor.android.client.d.events.VoidEventTwo;
import cn.obbetor.android.client.ui.BaseActivity;
import cn.obbetor.android.client.ui.view.EDJBaseMapView;
import cn.obbetor.android.client.ui.view.OrderPathMapView;
import cn.obbetor.android.client.util.ScreenUtil;
import cn.obbetor.android.client.util.StatusBarUtil;

import com.android.volley.VolleyError;
import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * <br>@description: 完整的历史订单详情
 */
public class OrderHistoryDetailActivityNew extends BaseActivity implements OrderPathMapView.MapCallback {

    private final String                 simpleName                  = OrderHistoryDetailActivityNew.class.getSimpleName();
    /**
     * Set in onResume and cleared in onNewIntent.
     */
    boolean isResumed = false;
    private Boolean statusFlag = false;
    // 当前的页面状态
    private int pageState;

    // 适配状态栏的布局
    private ConstraintLayout offsetView;

    // 地图试图
    public OrderPathMapView mapView;
    // 底部订单进度视图
    public OrderFlowScrollView flowScrollView;

    // 无数据视图
    private ViewStub emptyViewStub;

    /**
     * Wall-clock time when onCreate ran.
     */
    private long startTime;

    public Dialog loadingDialog;

    public String orderId;

    public boolean isFromPush;


    private OrderBill orderDetail;

    private ImageView headerImage;

    private ImageView backButton;



    /**
     * If the stub is held but not yet inflated, ViewStub inflates its layout when
     * setVisibility(VISIBLE) is called; later calls show the already inflated view.
     */
    private void showEmptyView() {
        if (emptyViewStub == null) {
            emptyViewStub = findViewById(R.id.id_vs_empty);
            emptyViewStub.inflate();
        }
        emptyViewStub.setVisibility(View.VISIBLE);

    }

    /**
     * Making a stub GONE before it is inflated only records the visibility and inflates nothing.
     */
    private void hideEmptyView() {
        if (emptyViewStub == null) {
            emptyViewStub = findViewById(R.id.viewstub_no_order_view);
        }
        emptyViewStub.setVisibility(View.GONE);
    }

    /**
     * setContentLayout has to run before the lookups below, because they all search that layout.
     */
    private void initView() {

        hideNaviBar();

        setContentLayout(R.layout.activity_history_order_detail);

        offsetView = findViewById(R.id.id_cl_offset_view);

        emptyViewStub =findViewById(R.id.id_vs_empty);

        backButton = (ImageView) findViewById(R.id.id_btn_back);
        backButton.setOnClickListener(this);

        mapView = (OrderPathMapView) findViewById(R.id.mapview_path);
        // 设置地图回调
        mapView.setMapCallback(this);

        flowScrollView = (OrderFlowScrollView) findViewById(R.id.id_bottom_scroll);
        View tvTabView = flowScrollView.findViewById(R.id.id_otv_tabview);
        tvTabView.setVisibility(View.GONE);
        // The listener wiring is posted to the view's message queue, so it runs later and links
        // the scroll view's location and offset changes to the map.
        flowScrollView.post(() -> { // 更新滚动控件
            flowScrollView.setLocationListener(mapView);
            flowScrollView.setOffsetListener(mapView);
        });


        // The bottom sheet sections are shown as they are for a settled order.
        flowScrollView.updateStateVisibility(OrderStatus.Settled);

        // 适配状态栏布局
        StatusBarUtil.setTransparentForView(this, 0, offsetView);
        StatusBarUtil.setLightMode(this);
    }


    /**
     * The id extra is added only when it is non-empty, so an empty id reaches loadIntentData as
     * null. CLEAR_TOP removes activities stacked above an existing instance of this screen. A
     * failed launch is printed and ignored.
     */
    public static void start(Context context,String orderId){
        Intent intent = new Intent(context,OrderHistoryDetailActivityNew.class);
        if (!TextUtils.isEmpty(orderId)){
            intent.putExtra("order_id",orderId);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Besides storing the state, every call forces the back button to be visible.
     */
    private void setPageState(int pageState) {

        this.pageState = pageState;
        setBackButtonVisibility(View.VISIBLE);

    }

    /**
     * orderId stays null when the extra is missing. It must be read before loadOrderData, which
     * sends it in both requests.
     */
    public void loadIntentData(){
        if (getIntent() != null) {
            orderId = getIntent().getStringExtra("order_id");
            isFromPush = getIntent().getBooleanExtra("", false);
        }
    }

    enum OrderAction {
        CANCEL_ORDER, COMPLAIN, UNKNOW
    }

    public void loadOrderData(){
        // The detail and trace requests are sent together and complete independently, so the sheet
        // and the map may fill in either order.
        ApiRequests.getOrderHistoryDetail(orderId, new BaseObserver<String>() {
            @Override
            public void onSuccess(Gson gson, JSONObject json) {
                String data = json.optString("data");
                // Empty data shows the empty view; data that parses to null leaves the screen
                // unchanged.
                if (!TextUtils.isEmpty(data)) {
                    orderDetail = gson.fromJson(data, OrderBill.class);
                    if(orderDetail!=null){

                       //加载司机信息Model
                       flowScrollView.updateDriverSection(orderDetail);
                       //加载评分评论信息Model
                       flowScrollView.updateCommentSection(orderDetail);
                       //加载地址信息
                       flowScrollView.updateAddressSection(orderDetail);
                       //加载Service Phone
                       flowScrollView.showServicePhone();
                       //加载费用信息
                       flowScrollView.updateFeeSection(orderDetail);
                    }

                } else {
                    showEmptyView();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                showEmptyView();
            }
        });
        // The trace response is copied into an OrderTraceInfo with both its trace and its fee. The
        // map then shows the finished order before drawing its track.
        OrderApi.requestOrderTrace(orderId, 0L, new ResponseCallback<OrderTraceResponse>() {
            @Override
            public void onSuccess(ApiRequest request, OrderTraceResponse response) {
                OrderTraceInfo traceInfo = new OrderTraceInfo();
                traceInfo.copyTrace(response);
                traceInfo.copyFee(response);
                mapView.showCompletedOrder(traceInfo);
                //设置地图绘制轨迹
                mapView.showTrack(traceInfo,true);

            }

            // Trace errors are ignored, which leaves the map without a track.
            @Override
            public void onError(ApiRequest request, VolleyError error) {

            }
        });
    }



    public void setBackButtonVisibility(int visibility) {

        // Skips a null button, which is the case before initView, and does not reset a visibility
        // the button already has.
        if (backButton != null && backButton.getVisibility() != visibility) {
            backButton.setVisibility(visibility);
        }
    }



    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first. Only the back button is handled here, through
        // onBackButtonClick, which calls onBackPressed.
        super.onClick(v);
        if(v.getId()==R.id.id_btn_back){
            onBackButtonClick();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here. The views must exist before the requests whose callbacks fill them,
        // and loadIntentData must set orderId before loadOrderData sends it. The bus is registered
        // only after the requests have started.
        super.onCreate(savedInstanceState);
        startTime = System.currentTimeMillis();
        initView();
        initData();
        loadIntentData();
        loadOrderData();
        overridePendingTransition(R.anim.enter_right_toleft, R.anim.activity_stick);
        AppConstants.GLOBAL_EVENT_BUS.register(this);
    }

    @Override
    protected void onDestroy() {
        // Cached data for this order is cleared before the activity leaves the bus; orderId may be
        // null if the intent carried no id.
        EDJApp.getInstance().getMainModule().clearOrderData(orderId);
        AppConstants.GLOBAL_EVENT_BUS.unregister(this);
        super.onDestroy();

    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The new intent's id replaces orderId, or sets it to null if absent, and isResumed stays
        // false until the next onResume.
        super.onNewIntent(intent);
        isResumed = false;
        orderId = intent.getStringExtra("order_id");
        initData();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume posts a VoidEventTwo with null data on the global bus before the screen is
        // marked as resumed.
        AppConstants.GLOBAL_EVENT_BUS.post(new VoidEventTwo(null));
        isResumed = true;
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected EDJBaseMapView getMapView() {
        // Hands mapView to BaseActivity as its EDJBaseMapView.
        return mapView;
    }

    @Override
    protected void onBackButtonClick() {
        onBackPressed();
    }

    public void checkNetwork() {
        boolean isConnected = ScreenUtil.isNetworkAvailable(EDJApp.getInstance());
        if (isConnected == false) {
           return;
        }
    }



    /**
     * 获取费用详情
     */
    public void fetchOrderFee(String orderNo, Consumer1<FeeResponse> callback) {
        // On non-empty data the FeeResponse is cached under this activity's orderId, not under
        // orderNo, and is then passed to callback if one was given. Empty data or a failure calls
        // nothing.
        ApiRequests.getFee(orderNo, new BaseObserver<String>() {
            @Override
            public void onSuccess(Gson gson, JSONObject json) {
                String data = json.optString("data");
                if (!TextUtils.isEmpty(data)) {
                    FeeResponse feeResponse = gson.fromJson(data, FeeResponse.class);
                    EDJApp.getInstance().getMainModule().putRoute(orderId, feeResponse);
                    if (callback != null) {
                        callback.accept(feeResponse);
                    }
                }
            }

            @Override
            public void onFailure(int code, String msg) {

            }
        });
    }



	/*
     *
	 * Event Bus
	 */

    @Event(runOn = ThreadType.MAIN)
    public void onFinishEvent(VoidEventThree event) {
        // A VoidEventThree on the bus closes this screen on the main thread.
        finish();
    }

    @Event(runOn = ThreadType.MAIN)
    public void onCheckEvent(StringEventFour event) {
        if (event != null && TextUtils.isEmpty(event.getData())) {
            return;

        }
    }

    @Event(runOn = ThreadType.MAIN)
    public void onStateEvent(BooleanTextEvent event) {
        // A true flag shows the waiting indicator; a null event or a false flag hides it.
        if (event != null && event.getData()) {
            showWaiting();
        } else {
            hideLoading();
        }
    }

    @Override
    public boolean isRouteVisible() {
        // Map callback answer: the route is reported as not visible, while isDriverVisible below
        // reports the driver as visible.
        return false;
    }

    @Override
    public boolean isDriverVisible() {
        return true;
    }

    @Override
    public void onRegionClick() {

    }

    @Override
    public void onMapLoaded() {

    }

    private void initData() {


    }

    @Event(runOn = ThreadType.MAIN)
    public void onRefreshEvent(LogoutEvent event) {


    }


}
