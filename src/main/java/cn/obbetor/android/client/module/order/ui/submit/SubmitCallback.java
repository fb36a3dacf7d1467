package cn.obbetor.android.client.module.order.ui.submit;

import cn.obbetor.android.client.location.model.LocationInfo;
import cn.obbetor.android.client.module.order.data.SubmitOrderConfig;

/**
 * Presenter for SubmitOrderView; onViewSelected and onViewChanged receive the view together with the config
 * item they act on.
 */
public interface  SubmitCallback {

     void onViewClosed(SubmitOrderView submitOrderView) ;

     void onViewDismissed() ;

     void notifyReady() ;

     void onSubmitRequested();

     void onFilterChanged(LocationInfo location);

     void onViewSelected(SubmitOrderView submitOrderView, SubmitOrderConfig.SubmitOrderConfigItem info);

     void onViewChanged(SubmitOrderView submitOrderView, SubmitOrderConfig.SubmitOrderConfigItem info);

     void setNaviText(String address, boolean isEdit);

    void onMessage(String info);

    void onExpandChanged(boolean b);
}
