package cn.obbetor.android.client.module.order.ui.submit;

import android.content.Context;
import android.util.AttributeSet;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.location.model.LocationInfo;
import cn.obbetor.android.client.module.order.data.SubmitOrderConfig;
import cn.obbetor.android.client.ui.view.EDJBaseWebView;
import cn.obbetor.android.client.ui.view.HomeMapView;

/**
 * Web-page form of the submit-order panel. It only stores the map view, payload, listener and
 * config items handed to it; the lifecycle and state methods below do nothing and return fixed
 * values.
 */
public class SubmitOrderWebView extends EDJBaseWebView implements SubmitOrderView {

    private HomeMapView mapView;
    protected Object payload;
    protected SubmitCallback pageListener;
    protected SubmitOrderConfig.SubmitOrderConfigItem defaultItem;
    protected SubmitOrderConfig.SubmitOrderConfigItem selectedItem;

    @Override
    public Object getPayload() {
        return payload;
    }

    @Override
    public void setPageListener(SubmitCallback callback) {
        this.pageListener = callback;
    }

    @Override
    public void setDefaultItem(SubmitOrderConfig.SubmitOrderConfigItem defaultItem) {
        this.defaultItem = defaultItem;
    }

    @Override
    public void setSelectedItem(SubmitOrderConfig.SubmitOrderConfigItem selectedItem) {
        this.selectedItem = selectedItem;
    }

    @Override
    public SubmitOrderConfig.SubmitOrderConfigItem getSelectedItem() {
        return selectedItem;
    }

    @Override
    public HomeMapView getMapView() {
        return mapView;
    }

    @Override
    public SubmitOrderConfig.SubmitOrderConfigItem getDefaultItem() {
        return defaultItem;
    }

    @Override
    public SubmitCallback getPageListener() {
        return pageListener;
    }

    @Override
    public void setPayload(Object object) {
        this.payload = object;
    }

    @Override
    public void setMapView(HomeMapView mapView) {
        this.mapView = mapView;
    }

    /**
     * Does nothing: the navigation state is not tracked here.
     */
    @Override
    public void setNavigationState(LocationInfo locationInfo) {

    }

    @Override
    public void setRefreshing(boolean value) {

    }

    /**
     * Always false, so callers never see this view as loading or busy.
     */
    @Override
    public boolean isLoading() {
        return false;
    }

    /**
     * Always null; callers must handle a missing current or last page.
     */
    @Override
    public LocationInfo getCurrentPage() {
        return null;
    }

    @Override
    public void onPageHidden() {

    }

    /**
     * Always 0, whatever has been set on the view.
     */
    @Override
    public int getStatus() {
        return 0;
    }

    @Override
    public void onPageShown() {

    }

    @Override
    public boolean isDisplayed() {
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

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public void onRefreshRequested() {

    }

    @Override
    public LocationInfo getLastPage() {
        return null;
    }

    /**
     * The background is set on the inner webView, so it must exist once the super constructor
     * returns.
     */
    public SubmitOrderWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        webView.setBackgroundColor(context.getResources().getColor(R.color.bg_f7f7f7));
    }

}
