/*
 * Receives the return from an Alipay mini program payment and turns its errCode query parameter
 * into a toast or an event-bus post. When the code is "0000" and the payment screen is not
 * visible, it may post a token or search event, chosen by the payment screen's static pending
 * fields. If that screen is visible it posts BooleanFlagEvent(true) instead. Every path ends with
 * finish.
 */
package cn.obbetor.android.client.module.payment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.client.logging.EdjLogger;
import cn.obbetor.android.client.config.AppConstants;
import cn.obbetor.android.client.d.events.BooleanFlagEvent;
import cn.obbetor.android.client.d.events.SearchEvent;
import cn.obbetor.android.client.d.events.TokenEvent;

/**
 * 打开支付宝小程序支付状态接收页面
 */
public class AlipayMiniProgramCallbackActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Gives the brief, screenless activity a translucent status bar.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        Intent intent = this.getIntent();
        if (intent != null){
            try{
                // getData can return null, and the resulting exception is swallowed by the catch
                // below, so the activity just finishes.
                String errCode = intent.getData().getQueryParameter("errCode");
                EdjLogger.debug("edjpay__","errCode:"+errCode);
                // A missing or empty errCode is treated like any other failing code and shows the
                // failure toast.
                if(TextUtils.isEmpty(errCode)){
                    ToastUtil.showMessage("支付宝支付失败");
                }else{
                    if("0000".equals(errCode)){
                        // Only the exact string "0000" reaches this branch, and then the result
                        // depends on whether EDJPaymentActivity.isVisible is set.
                        if (!EDJPaymentActivity.isVisible) {
                            finish();
                            EdjLogger.debug("edjpay__","AlipayMiniProgramCallbackActivity11");
                            // An event is posted only when pendingOrderId equals PayMode.PrePay's
                            // code and pendingChannel matches one of the two PaymentBiz codes;
                            // otherwise nothing is posted.
                            if(EDJPaymentActivity.pendingOrderId == PayMode.PrePay.getCode()){
                                if(EDJPaymentActivity.pendingChannel == PaymentBiz.SQOrderPayment.getCode()) {
                                    AppConstants.GLOBAL_EVENT_BUS.post(new TokenEvent(null));
                                }else if(EDJPaymentActivity.pendingChannel == PaymentBiz.DaijiaOrderPayment.getCode()) {
                                    AppConstants.GLOBAL_EVENT_BUS.post(new SearchEvent(null));
                                }
                            }
                            // Returns early because finish has already been called above.
                            return;
                        } else {
                            // The visible payment screen is told through the bus, and the finish
                            // at the end closes this activity.
                            AppConstants.GLOBAL_EVENT_BUS.post(new BooleanFlagEvent(true));
                            EdjLogger.debug("edjpay__","AlipayMiniProgramCallbackActivity");

                        }
                    }else{
                        ToastUtil.showMessage("支付宝支付失败");
                    }
                }
            }catch (Exception e){
                e.getStackTrace();
            }
        }
        finish();
    }
}
