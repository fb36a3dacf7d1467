package cn.obbetor.android.client.module.order.ui.submit;

import cn.obbetor.android.client.location.model.LocationInfo;
import cn.obbetor.android.client.module.order.data.SubmitOrderConfig;
import cn.obbetor.android.client.ui.view.HomeMapView;

/**
 * View side of the order submit screen; the SubmitCallback given to setPresenter is returned by
 * getPresenter, and the start and end config items are stored and read back here.
 */
public interface SubmitOrderView {

    public void setExtraData(Object data);
    public Object getExtraData();

    void reset();

    void updateView();

    boolean isSelectionComplete();

    boolean isValid();

    boolean canSubmit();

    void setStartItem(SubmitOrderConfig.SubmitOrderConfigItem startItem);

    void setEstimate(LocationInfo estimate);

    SubmitOrderConfig.SubmitOrderConfigItem getStartItem();

    LocationInfo getEstimate();

    HomeMapView getMapView();

    void setMapView(HomeMapView mapView);

    void setPresenter(SubmitCallback presenter);

    void setLoading(boolean loading);

    void hideLoading();

    SubmitCallback getPresenter();


    public void refresh();

    public void release();

    public boolean isSubmitting();

    int getSubmitStatus();

    public SubmitOrderConfig.SubmitOrderConfigItem getEndItem();

    public void setEndItem(SubmitOrderConfig.SubmitOrderConfigItem endItem);

    LocationInfo getEstimateDetail();
}
