package cn.obbetor.android.client.module.order.ui.submit;

import cn.obbetor.android.client.location.model.LocationInfo;
import cn.obbetor.android.client.module.order.data.SubmitOrderConfig;

/**
 * Presenter for SubmitOrderView; bindItem and unbindItem receive the view together with the config
 * item they act on.
 */
public interface  SubmitCallback {

     void attachView(SubmitOrderView submitOrderView) ;

     void detachView() ;

     void onStart() ;

     void onDestroy();

     void onAddressChanged(LocationInfo location);

     void bindItem(SubmitOrderView submitOrderView, SubmitOrderConfig.SubmitOrderConfigItem info);

     void unbindItem(SubmitOrderView submitOrderView, SubmitOrderConfig.SubmitOrderConfigItem info);

     void onAddressSelected(String address, boolean isEdit);

    void onEstimate(String info);

    void setSubmitEnabled(boolean b);
}
