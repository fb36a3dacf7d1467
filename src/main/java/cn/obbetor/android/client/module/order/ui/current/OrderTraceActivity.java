/*
 * Displays an order's route on a map view. The trace is fetched once the map reports it has
 * loaded, not in onCreate. startTrace reads the order id and the "is_from_maintain" flag from the
 * Intent and requests the trace over OrderApi unless one is already cached. onTraceLoaded stores
 * the result and draws it either as a live trace (entered from order maintenance) or as a
 * completed route. A missing id or a failed request shows a dialog whose button closes the screen,
 * while pause, resume and destroy are forwarded to the map view and back navigation is logged as
 * analytics events.
 */
package cn.obbetor.android.client.module.order.ui.current;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.api.OrderApi;
import cn.obbetor.android.client.api.model.Order;
import cn.obbetor.android.client.api.model.OrderStatus;
import cn.obbetor.android.client.api.net.ApiRequest;
import cn.obbetor.android.client.api.net.ResponseCallback;
import cn.obbetor.android.client.model.beans.OrderTraceInfo;
import cn.obbetor.android.client.model.beans.OrderTraceResponse;
import cn.obbetor.android.client.adtrack.AnalyticsEvent;
import cn.obbetor.android.client.adtrack.EventUploader;
import cn.obbetor.android.client.adtrack.ViewAction;
import cn.obbetor.android.client.ui.BaseActivity;
import cn.obbetor.android.client.ui.view.OrderTraceMapView;
import cn.obbetor.android.client.ui.widgets.ButtonDialog;
import cn.obbetor.android.client.util.DialogUtils;

import com.android.volley.VolleyError;
import com.baidu.mapapi.model.LatLng;

public class OrderTraceActivity extends BaseActivity implements OrderTraceMapView.OnTraceListener {
    private String orderId;
    /**
     * Read in startTrace before any request is sent, so onTraceLoaded can branch on it; defaults
     * to false when the extra is absent.
     */
    private Boolean fromMaintain;
    /**
     * Cached after the first successful load; a later onMapLoaded redraws from it without another
     * request.
     */
    private OrderTraceInfo traceInfo;

    private OrderTraceMapView mapView;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Logs the system back key; the title bar back button logs a different event in
        // onBackButtonClick.
        EventUploader.logEvent(AnalyticsEvent.OrderTracePageBack.getCode(), ViewAction.Click.getValue());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_order_trace);
        setTitleText(getString(R.string.order_trace));

        setTitleBar("", "");

        // 有左按钮
        setLeftButtonIcon(R.drawable.btn_title_back);
        mapView = (OrderTraceMapView) findViewById(R.id.edj_mapview);
        mapView.setListener(this);
    }

    @Override
    public void onMapLoaded() {
        startTrace();
    }

    @Override
    public void onRegionSwitch() {
    }

    private void startTrace() {
        orderId = getIntent().getStringExtra("order_id");
        fromMaintain = getIntent().getBooleanExtra("is_from_maintain", false);

        // An absent or empty id never triggers a request; the error dialog is shown straight away.
        if (orderId != null && !TextUtils.isEmpty(orderId)) {
            if (traceInfo == null) {
                showWaiting();
                requestTraceData();
            } else if (fromMaintain) {
                drawRealtimeTrace(traceInfo);
            } else {
                drawCompletedTrace(traceInfo);
            }
        } else {
            showFetchError();
        }
    }

    private void clearDriverTrace() {
        if (traceInfo != null) {
            traceInfo.clearDriverPoints();
        }
    }

    private void requestTraceData() {
        OrderApi.requestOrderTrace(orderId, 0L, new ResponseCallback<OrderTraceResponse>() {
            @Override
            public void onSuccess(ApiRequest request, OrderTraceResponse response) {
                // This local object is filled with both route and fee data before onTraceLoaded
                // stores it in the field.
                OrderTraceInfo traceInfo = new OrderTraceInfo();
                traceInfo.copyTrace(response);
                traceInfo.copyFee(response);
                onTraceLoaded(traceInfo);
            }

            @Override
            public void onError(ApiRequest request, VolleyError error) {
                // A network error is reported as a null trace, so onTraceLoaded takes its error
                // path.
                onTraceLoaded(null);
            }
        });
    }

    private void showFetchError() {
        // The dialog's only button finishes the activity, so the screen never stays open without a
        // trace.
        DialogUtils.showSingleButtonDialog(this, "订单轨迹数据获取失败", null, "返回", new ButtonDialog.OnDialogButtonClickListener() {
            @Override
            public void onClick(Dialog dialog, ButtonDialog.ButtonType type) {
                finish();
            }
        });
    }

    private void drawCompletedTrace(OrderTraceInfo traceInfo) {
        // Both lists must be non-empty, because the last arrival point and the first drive point
        // are read. The arrival LatLng list is indexed by the arrival point count, so the two
        // arrival lists are expected to have the same length.
        if (traceInfo.getArrivalPoints().size() > 0 && traceInfo.getDrivePoints().size() > 0) {

            LatLng tmpArrivalLatLng = traceInfo.getArrivalLatLngs().get(traceInfo.getArrivalPoints().size() - 1);
            LatLng tmpDriveLatLng = traceInfo.getDriveLatLngs().get(0);
            // The point is prepended when latitude or longitude differs; an identical point
            // skips it.
            if (tmpArrivalLatLng.latitude != tmpDriveLatLng.latitude || tmpArrivalLatLng.longitude != tmpDriveLatLng.longitude) {
                traceInfo.getDriveLatLngs().add(0, tmpArrivalLatLng);
            }
        }
        // A minimal Order carrying only the id and the Completed state is what the map view gets
        // for drawing a finished order.
        Order orderDetail = new Order();
        orderDetail.orderIdText = orderId;
        orderDetail.setOrderState(OrderStatus.Completed);
        mapView.drawOrderTrace(orderDetail, traceInfo, true, true);
        mapView.showTraceRoute(traceInfo, true);
    }

    private void drawRealtimeTrace(OrderTraceInfo trace) {
        try {
            Order orderDetail = new Order();
            // Reads state and current location from the traceInfo field, which holds the same
            // object as the argument when called from onTraceLoaded or startTrace. A null state
            // info or location throws here and is caught below, leaving the map undrawn.
            orderDetail.setOrderState(traceInfo.orderStatesInfo.getOrderState());
            orderDetail.latitude = String.valueOf(traceInfo.getCurrentLocation().latitude);
            orderDetail.longitude = String.valueOf(traceInfo.getCurrentLocation().longitude);
            mapView.showOrderTrace(orderDetail, trace, true, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onTraceLoaded(OrderTraceInfo traceInfo) {
        // Hides the waiting indicator shown in startTrace on both success and failure.
        hideLoading();
        if (traceInfo != null) {
            this.traceInfo = traceInfo;
            if (fromMaintain) {
                drawRealtimeTrace(traceInfo);
            } else {
                drawCompletedTrace(traceInfo);
            }
        } else {
            showFetchError();
        }
    }

    @Override
    protected void onDestroy() {
        // The map is released first, then the cached trace's driver points are cleared.
        mapView.destroyMap();
        clearDriverTrace();
        super.onDestroy();
    }

    @Override
    protected void onBackButtonClick() {
        EventUploader.logEvent(AnalyticsEvent.OrderTracePageFinish.getCode(), ViewAction.Click.getValue());
        super.onBackButtonClick();
    }

    @Override
    protected void onPause() {
        mapView.pauseMap();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mapView.resumeMap();
        super.onResume();
    }


    /**
     * Launches the trace screen. The order id extra is added only when non-empty; otherwise the
     * screen opens straight into its error dialog. isFromMaintain is unboxed here, so it must not
     * be null. A true value adds the maintenance extra and FLAG_ACTIVITY_CLEAR_TOP, which reuses
     * an existing instance in the task and closes the activities above it.
     */
    public static void start(Context context, String orderId, Boolean isFromMaintain) {
        Intent intent = new Intent(context, OrderTraceActivity.class);
        if (!TextUtils.isEmpty(orderId)) {
            intent.putExtra("order_id", orderId);
        }
        if (isFromMaintain) { // 从订单维护进入
            intent.putExtra("is_from_maintain", isFromMaintain);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        try {
            context.startActivity(intent);
            // The visit event is logged only if startActivity did not throw.
            EventUploader.logEvent(AnalyticsEvent.OrderTracePage.getCode(), ViewAction.Visit.getValue());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
