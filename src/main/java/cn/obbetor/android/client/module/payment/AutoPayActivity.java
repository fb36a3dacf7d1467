/*
 * Asks the user to accept or decline a balance-payment preference and saves the answer through
 * ServiceRequests.saveHabit with the account token. The accept button sends personalBalanceFlag
 * "Y" and the decline button sends "N". Success and failure both post
 * PaymentNoticeEvent(PayMode.PayOrder) and finish, so the caller always hears back. Each resume
 * posts a PaymentMessageEvent with null, and start launches the screen from the current top
 * activity.
 */
package cn.obbetor.android.client.module.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.api.ServiceRequests;
import cn.obbetor.android.client.api.net.ApiRequest;
import cn.obbetor.android.client.api.net.ResponseCallback;
import cn.obbetor.android.client.config.AppConstants;
import cn.obbetor.android.client.config2.AccountManager;
import cn.obbetor.android.client.module.payment.event.PaymentMessageEvent;
import cn.obbetor.android.client.module.payment.event.PaymentNoticeEvent;
import cn.obbetor.android.client.ui.BaseActivity;
import cn.obbetor.android.client.util.ScreenUtil;

import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

@ViewMapping(R.layout.activity_auto_pay)
public class AutoPayActivity extends BaseActivity {

    @ViewMapping(R.id.id_tv_ok)
    public TextView okButton;
    @ViewMapping(R.id.id_tv_not)
    public TextView notButton;

    /**
     * Latest saveHabit request; the previous one is cancelled before a new one is sent, so only
     * the last click's callback stays live.
     */
    private ApiRequest pendingRequest;

    /**
     * Does nothing when there is no top activity.
     */
    public static void start(){
        Activity activity = EDJApp.getInstance().getTopActivity();
        if(activity != null){
            activity.startActivity(new Intent(EDJApp.getInstance().getTopActivity(), AutoPayActivity.class));
        }

    }

    /**
     * Both buttons route to onClick, which tells them apart by view id.
     */
    public void init(){
        okButton.setOnClickListener(this);
        notButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A new JSON body is built on each click, for example {"personalBalanceFlag":"N"} for the
        // decline button.
        JSONObject object = new JSONObject();

        // The error path shows the Volley message, then posts the same notice and finishes, just
        // like success.
        ResponseCallback<Void> responseCallback = new ResponseCallback<Void>() {
            @Override
            public void onSuccess(ApiRequest apiRequest, Void aVoid) {
                AppConstants.GLOBAL_EVENT_BUS.post(new PaymentNoticeEvent(PayMode.PayOrder));
                finish();
            }

            @Override
            public void onError(ApiRequest apiRequest, VolleyError volleyError) {
                ToastUtil.showMessage(volleyError.getMessage());
                AppConstants.GLOBAL_EVENT_BUS.post(new PaymentNoticeEvent(PayMode.PayOrder));
                finish();
            }
        };

        switch (v.getId()){
            case R.id.id_tv_not:
                // A click returns early, without cancelling or sending anything, when
                // ScreenUtil.isFastClick() is true.
                if(ScreenUtil.isFastClick()){
                    return;
                }

                if(pendingRequest != null){
                    pendingRequest.cancel();
                }

                try {
                    object.put("personalBalanceFlag", "N");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // param is declared in this case and only reassigned in the next one, because both
                // cases share the switch block's scope.
                String param = object.toString();

                pendingRequest = ServiceRequests.saveHabit(AccountManager.getToken(), param, responseCallback);
                break;
            case R.id.id_tv_ok:
                if(ScreenUtil.isFastClick()){
                    return;
                }

                if(pendingRequest != null){
                    pendingRequest.cancel();
                }

                try {
                    object.put("personalBalanceFlag", "Y");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                param = object.toString();

                pendingRequest = ServiceRequests.saveHabit(AccountManager.getToken(), param, responseCallback);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views are mapped before init, which sets listeners on okButton and notButton.
        addContentView(ViewMapUtil.map(this));
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setupStatusBar();
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posts the event on every resume, including the first one after onCreate.
        AppConstants.GLOBAL_EVENT_BUS.post(new PaymentMessageEvent(null));
    }
}
