/*
 * Declares what an order-submission panel exposes to its presenter. It covers start and end config
 * items and locations, and state queries such as loading, busy, panel shown and submit readiness.
 * It also covers refresh and reset calls, an extra data slot, a display height and access to a
 * HomeMapView.
 */
package cn.obbetor.android.client.module.order.ui.submit;

import cn.obbetor.android.client.location.model.LocationInfo;
import cn.obbetor.android.client.module.order.data.SubmitOrderConfig;
import cn.obbetor.android.client.ui.view.HomeMapView;

public interface SubmitOrderView {

    public void setExtraData(Object data);
    public Object getExtraData();

    void reset();

    void refreshAddresses();

    boolean isPanelShown();

    boolean isLoading();

    boolean canSubmit();

    void setConfigItem(SubmitOrderConfig.SubmitOrderConfigItem startItem);

    void setStartLocation(LocationInfo estimate);

    SubmitOrderConfig.SubmitOrderConfigItem getConfigItem();

    LocationInfo getStartLocation();

    HomeMapView getMapView();

    void setMapView(HomeMapView mapView);

    void setPresenter(SubmitCallback presenter);

    void refresh(boolean loading);

    void refreshOnShow();

    SubmitCallback getPresenter();


    public void onViewReset();

    public void release();

    public boolean isBusy();

    int getDisplayHeight();

    public SubmitOrderConfig.SubmitOrderConfigItem getSubmitConfig();

    public void setSubmitConfig(SubmitOrderConfig.SubmitOrderConfigItem endItem);

    LocationInfo getEndLocation();
}
