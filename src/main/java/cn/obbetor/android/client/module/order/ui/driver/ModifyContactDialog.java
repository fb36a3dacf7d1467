/*
 * Provides an OrderFlowDialog for changing the contact phone. The constructor sets the title and
 * button texts and inflates modify_contact_tip into the base class's contentStub. setContact must
 * be called after construction, because it writes into phoneView, which is found during that
 * inflation.
 */
package cn.obbetor.android.client.module.order.ui.driver;

import androidx.annotation.NonNull;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.obbetor.android.client.R;

public class ModifyContactDialog extends OrderFlowDialog {
    private View tipView;
    private TextView phoneView;
    private String phone;
    private String name;
    private boolean tipInflated = false;

    public ModifyContactDialog(@NonNull Context context) {
        super(context);

        setTitle("修改联系人电话");
        setCancelText("取消修改");
        setSureText("确认修改");
        bindListeners();
    }

    /**
     * tipInflated makes inflation happen at most once. If contentStub is null, nothing is inflated
     * and phoneView stays null.
     */
    private void bindListeners() {
        if (tipInflated) {
            return;
        }
        if (null != contentStub) {
            contentStub.setLayoutResource(R.layout.modify_contact_tip);
            tipView = contentStub.inflate();
            tipInflated = true;
        }
        if (null != tipView) {
            bindTipViews(tipView);
        }
    }

    /**
     * Stores both name and phone but displays only the phone; returns the dialog so the caller can
     * chain it.
     */
    public Dialog setContact(String name, String phone) {
        this.name = name;
        this.phone = phone;
        phoneView.setText(phone);
        return this;
    }

    @Override
    public void onSure() {

    }

    public void bindTipViews(View tipView) {
        phoneView = tipView.findViewById(R.id.id_tv_phone);
    }
}
