/*
 * Builds the request for an appointment order from the views and settings held in SubmitOrderBase,
 * sends it through SubmitOrderManager and reports back through SubmitCallback. The callback gets
 * onLoading(true) before the request. Once the request returns, it gets onLoading(false) and then
 * onResult.
 */
package cn.obbetor.android.client.order.booking;

import cn.obbetor.android.client.config2.AddressSelectionState;
import cn.obbetor.android.client.config2.AccountManager;
import cn.obbetor.android.client.config.model.PromoEntry;
import cn.obbetor.android.client.module.order.data.SubmitAppointmentReqModel;
import cn.obbetor.android.client.module.order.data.SubmitOrderConfig;
import cn.obbetor.android.client.module.order.ui.specialorder.SpecialEstimateView;
import cn.obbetor.android.client.module.order.ui.submit.EndAddressView;
import cn.obbetor.android.client.module.order.ui.submit.RemarkView;
import cn.obbetor.android.client.module.order.ui.submit.StartAddressView;
import cn.obbetor.android.client.order.submit.SubmitOrderManager;

import org.json.JSONObject;

public class AppointmentSubmitter extends SubmitOrderBase {
    public AppointmentSubmitter(SubmitOrderConfig.SubmitOrderConfigItem item,
                                StartAddressView startAddressView,
                                EndAddressView endAddressView, RemarkView remarkView,
                                long bookingTime, SpecialEstimateView estimateView, SubmitCallback callback) {
        super(item, startAddressView, endAddressView, remarkView, bookingTime, estimateView, callback);
    }

    /**
     * The source comes from the item given to the constructor, but the promo lookup below uses the
     * item passed to this call, and the two can differ.
     */
    public void submit(SubmitOrderConfig.SubmitOrderConfigItem item) {
        // 填充预约代驾接口请求参数
        SubmitAppointmentReqModel reqModel = new SubmitAppointmentReqModel();
        reqModel.source = this.item.source;
        reqModel.phone = AccountManager.getUserInfo().phone;
        reqModel.startAddress = startAddressView.getStartAddress();
        reqModel.endAddress = endAddressView.getEndAddress();
        // Fee is always sent as 0.0 and the coupon as null for this request.
        reqModel.fee = 0.0;
        reqModel.remark = remarkView != null ? remarkView.getRemark() : "";
        reqModel.coupon = null;
        // The matched cost may be null. estimatePrice then carries null and seq keeps the model's
        // default, since seq is copied only when a cost is present.
        reqModel.estimatePrice = estimateView.getMatchedCost();
        reqModel.bookingTime = bookingTime;
        // seq从预估结果中取
        if (estimateView.getMatchedCost() != null) {
            reqModel.seq = estimateView.getMatchedCost().seq;
        }

        // business is set only when a promo entry matches the item's actionUrl; otherwise it keeps
        // the model's default.
        PromoEntry entry = AddressSelectionState.findPromo(item.actionUrl);
        if (entry != null) {
            reqModel.business = entry.business;
        }
        reqModel.subBusiness = "20000";
        reqModel.fashion = "41500";
        reqModel.isAppointmentResubmit = false;
        callback.onLoading(true);

        SubmitOrderManager.getInstance().submitAppointment(reqModel, new SubmitOrderManager.SubmitCallback() {
            @Override
            public void onSubmitResult(boolean success, String errMsg, String clientMsg, int bizCode, String orderId,
                                       JSONObject json) {
                // Loading is cleared whatever the outcome. Only success and errMsg reach onResult,
                // together with the matched cost read again at this moment, and the coupon
                // argument is always null.
                callback.onLoading(false);
                AppointmentSubmitter.this.callback.onResult(success, errMsg, estimateView.getMatchedCost(), null);
            }
        });
    }
}
