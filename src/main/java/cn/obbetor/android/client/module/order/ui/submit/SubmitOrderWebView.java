/*
 * A web-page-backed implementation of the submit-order view contract. It stores what the presenter
 * hands it (the callback, a default config item, a selected config item, an opaque payload and a
 * map view) and returns each one unchanged from the matching getter. Every other member of the
 * contract answers with a fixed value: empty refresh and reset hooks, false for the loading, busy,
 * panel-shown and submit checks, zero height and null locations.
 */
package cn.obbetor.android.client.module.order.ui.submit;

import android.content.Context;
import android.util.AttributeSet;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.location.model.LocationInfo;
import cn.obbetor.android.client.module.order.data.SubmitOrderConfig;
import cn.obbetor.android.client.ui.view.EDJBaseWebView;
import cn.obbetor.android.client.ui.view.HomeMapView;

public class SubmitOrderWebView extends EDJBaseWebView implements SubmitOrderView {

    /**
     * Null until setMapView is called, and returned as is by getMapView.
     */
    private HomeMapView mapView;
    /**
     * Opaque extra data that is stored and handed back but never read here.
     */
    protected Object payload;
    protected SubmitCallback pageListener;
    /**
     * setConfigItem and getConfigItem use this slot, while setSubmitConfig and getSubmitConfig use
     * selectedItem, so the two pairs never overwrite each other.
     */
    protected SubmitOrderConfig.SubmitOrderConfigItem defaultItem;
    protected SubmitOrderConfig.SubmitOrderConfigItem selectedItem;

    @Override
    public Object getExtraData() {
        return payload;
    }

    @Override
    public void setPresenter(SubmitCallback callback) {
        this.pageListener = callback;
    }

    @Override
    public void setConfigItem(SubmitOrderConfig.SubmitOrderConfigItem defaultItem) {
        this.defaultItem = defaultItem;
    }

    @Override
    public void setSubmitConfig(SubmitOrderConfig.SubmitOrderConfigItem selectedItem) {
        this.selectedItem = selectedItem;
    }

    @Override
    public SubmitOrderConfig.SubmitOrderConfigItem getSubmitConfig() {
        return selectedItem;
    }

    @Override
    public HomeMapView getMapView() {
        return mapView;
    }

    @Override
    public SubmitOrderConfig.SubmitOrderConfigItem getConfigItem() {
        return defaultItem;
    }

    @Override
    public SubmitCallback getPresenter() {
        return pageListener;
    }

    @Override
    public void setExtraData(Object object) {
        this.payload = object;
    }

    @Override
    public void setMapView(HomeMapView mapView) {
        this.mapView = mapView;
    }

    /**
     * Does nothing: the start location is not tracked here.
     */
    @Override
    public void setStartLocation(LocationInfo locationInfo) {

    }

    /**
     * The refresh, show, address, release and reset hooks below are all empty, so calling them in
     * any order leaves this view unchanged.
     */
    @Override
    public void refresh(boolean value) {

    }

    @Override
    public boolean isLoading() {
        return false;
    }

    /**
     * Always null; callers must handle a missing start or end location.
     */
    @Override
    public LocationInfo getStartLocation() {
        return null;
    }

    @Override
    public void refreshOnShow() {

    }

    @Override
    public int getDisplayHeight() {
        return 0;
    }

    @Override
    public void refreshAddresses() {

    }

    @Override
    public boolean isPanelShown() {
        return false;
    }

    @Override
    public boolean isBusy() {
        return false;
    }

    @Override
    public void release() {

    }

    @Override
    public void reset() {

    }

    /**
     * Always false, so a caller that gates submission on this check never gets a yes from this
     * view.
     */
    @Override
    public boolean canSubmit() {
        return false;
    }

    @Override
    public void onViewReset() {

    }

    @Override
    public LocationInfo getEndLocation() {
        return null;
    }

    /**
     * The background colour is set on the inherited webView field right after super, so this
     * relies on the base constructor having created it.
     */
    public SubmitOrderWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        webView.setBackgroundColor(context.getResources().getColor(R.color.bg_f7f7f7));
    }

}
