/*
 * Handles the server's reply to the remote-driver dispatch request made for a SpecialOrderTipView.
 * It reads and writes the owner's fields directly. On success it sets the owner's specialDispatch
 * flag to true, shows the recommend-calling layout and hides the calling-tip and recommend
 * layouts. On error it only logs and sets the flag to false, leaving every view as it was.
 */
package cn.obbetor.android.client.module.order.ui.specialorder;

import android.view.View;

import cn.obbetor.android.client.api.net.BaseResponse;
import cn.obbetor.android.client.api.net.ResponseCallback;
import cn.obbetor.android.client.api.net.ApiRequest;
import cn.obbetor.android.client.logging.EdjLogger;

import com.android.volley.VolleyError;

class RemoteDispatchListener implements ResponseCallback<BaseResponse> {
    final SpecialOrderTipView owner;

     RemoteDispatchListener(SpecialOrderTipView specialOrderTipView) {
        this.owner = specialOrderTipView;
    }

    @Override
    public void onSuccess(ApiRequest request,BaseResponse result) {
        EdjLogger.error("订单流"," >>> 推荐远程司机调度成功,orderId:"+owner. orderNo);
        owner.specialDispatch = true;
        // Each view is null-checked and changed only when its visibility differs, so a second
        // success reply leaves the views untouched.
        if(owner.recommendCallingLayout!=null&&owner.recommendCallingLayout.getVisibility()!=View.VISIBLE){
            owner.recommendCallingLayout.setVisibility(View.VISIBLE);
        }
        if(owner.callingTipLayout!=null&&owner.callingTipLayout.getVisibility()!=View.GONE){
            owner.callingTipLayout.setVisibility(View.GONE);
        }
        if (owner.recommendLayout!=null&&owner.recommendLayout.getVisibility()!=View.GONE){
            owner.recommendLayout.setVisibility(View.GONE);
        }

    }

    @Override
    public void onError(ApiRequest request, VolleyError error) {

        EdjLogger.error("订单流"," >>> 推荐远程司机调度失败,orderId:"+owner. orderNo);
        owner.specialDispatch = false;
    }
}
