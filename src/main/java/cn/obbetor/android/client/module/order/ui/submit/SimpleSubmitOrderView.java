/*
 * Gives a default SubmitOrderView as a FrameLayout. Its getters return fixed values or stored
 * fields, and most other interface methods do nothing. The protected helpers send events to the
 * SubmitCallback presenter: close, dismiss, home item, and item chosen or changed. Each helper
 * does nothing while no presenter is set. onLayoutReady is a hook posted from the constructor, so
 * it runs after construction finishes.
 */
package cn.obbetor.android.client.module.order.ui.submit;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import cn.obbetor.android.client.module.order.data.SubmitOrderConfig;
import cn.obbetor.android.client.location.model.LocationInfo;
import cn.obbetor.android.client.order.submit.SubmitOrderManager;
import cn.obbetor.android.client.ui.view.HomeMapView;

public class SimpleSubmitOrderView extends FrameLayout implements SubmitOrderView {

    protected SubmitCallback presenter;
    /**
     * The two item fields cross over. setSubmitConfig fills pendingItem, which getConfigItem
     * returns, and setConfigItem fills currentItem, which getSubmitConfig returns.
     */
    protected SubmitOrderConfig.SubmitOrderConfigItem pendingItem;
    protected SubmitOrderConfig.SubmitOrderConfigItem currentItem;

    protected Object tag;

    /**
     * Reports this view to the presenter through onViewClosed.
     */
    protected void attachToPresenter() {
        if (this.presenter == null) {
            return;
        }
        this.presenter.onViewClosed(this);
    }

    /**
     * Selects the home item from the shared SubmitOrderManager config, not from the view's own
     * fields.
     */
    protected void dispatchHomeItem() {
        if (this.presenter == null) {
            return;
        }
        SubmitOrderConfig.SubmitOrderConfigItem homeItem = SubmitOrderManager.getOrderConfig().getHomeItem();
        this.presenter.onViewSelected(this, homeItem);
    }

    /**
     * A level of 0 goes to onViewSelected, just as the home item does; any other level goes to
     * onViewChanged.
     */
    protected void dispatchItem(SubmitOrderConfig.SubmitOrderConfigItem item) {
        if (this.presenter == null) {
            return;
        }
        // level 0 is treated as the home item
        if (item.level == 0) {
            this.presenter.onViewSelected(this, item);
            return;
        }
        this.presenter.onViewChanged(this, item);
    }

    public SimpleSubmitOrderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Posting defers onLayoutReady to the UI thread's queue, so it runs after this constructor
        // and any subclass constructor have returned. An override of the hook can therefore use
        // the subclass's fields.
        post(new Runnable() {
            @Override
            public void run() {
                onLayoutReady();
            }
        });

    }

    @Override
    public Object getExtraData() {
        return this.tag;
    }

    /**
     * These defaults describe an idle view that can always submit, has no panel shown and has no
     * locations. A class needs an override to report anything else.
     */
    @Override
    public boolean isBusy() {
        return false;
    }

    @Override
    public boolean canSubmit() {
        return true;
    }

    @Override
    public SubmitOrderConfig.SubmitOrderConfigItem getSubmitConfig() {
        return this.currentItem;
    }

    @Override
    public LocationInfo getEndLocation() {
        return null;
    }

    @Override
    public LocationInfo getStartLocation() {
        return null;
    }

    /**
     * Always 0 here; subclasses override to report the height they take up.
     */
    @Override
    public int getDisplayHeight() {
        return 0;
    }

    @Override
    public SubmitOrderConfig.SubmitOrderConfigItem getConfigItem() {
        return this.pendingItem;
    }

    @Override
    public SubmitCallback getPresenter() {
        return this.presenter;
    }

    @Override
    public boolean isPanelShown() {
        return false;
    }

    @Override
    public boolean isLoading() {
        return false;
    }

    @Override
    public void onViewReset() {
    }

    @Override
    public void refreshOnShow() {
    }

    @Override
    public void setStartLocation(LocationInfo locationInfo) {
    }

    @Override
    public void refreshAddresses() {


    }

    @Override
    public void release() {
    }


    @Override
    public void setConfigItem(SubmitOrderConfig.SubmitOrderConfigItem currentItem) {
        this.currentItem = currentItem;
    }

    @Override
    public void setSubmitConfig(SubmitOrderConfig.SubmitOrderConfigItem pendingItem) {
        this.pendingItem = pendingItem;
    }

    @Override
    public void setPresenter(SubmitCallback submiPresenter) {
        this.presenter = submiPresenter;
    }

    @Override
    public void setExtraData(Object data) {
        this.tag = data;
    }

    @Override
    public void refresh(boolean loading) {
    }

    /**
     * Tells the presenter the view was dismissed; it does nothing when no presenter is set.
     */
    protected void onDetach() {
        if (this.presenter == null) {
            return;
        }
        this.presenter.onViewDismissed();
    }

    @Override
    public void setMapView(HomeMapView mapView) {
        this.mapView = mapView;
    }

    @Override
    public HomeMapView getMapView() {
        return this.mapView;
    }

    @Override
    public void reset() {
    }

    protected void onLayoutReady() {
    }

    /**
     * This field is null until setMapView is called, and getMapView returns it unchanged.
     */
    protected HomeMapView mapView;
}
