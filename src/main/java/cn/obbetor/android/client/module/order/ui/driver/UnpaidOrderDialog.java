/*
 * Notice for an unpaid order, built on OrderFlowDialog. It hides the cancel button and labels the
 * remaining button for paying. It also inflates the cancel dialog's tip layout into contentStub
 * for configure and setTipText to fill.
 */
package cn.obbetor.android.client.module.order.ui.driver;

import androidx.annotation.NonNull;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.obbetor.android.client.R;

public class UnpaidOrderDialog extends OrderFlowDialog {

    private boolean inflated = false;

    private View progressView;

    private TextView tipText;

    public UnpaidOrderDialog(@NonNull Context context) {
        super(context);
        setTitle("您有一笔订单未支付");
        setSureText("去支付");
        setCancelVisibility(View.GONE);
        bindListeners();
    }

    private void bindListeners() {
        // Guards against inflating the stub twice.
        if (inflated) return;
        if (contentStub != null) {
            contentStub.setLayoutResource(R.layout.cancel_order_confirm_content);
            progressView = contentStub.inflate();
            inflated = true;
        }

        // tipText is only set when the stub was inflated; configure and setTipText rely on it.
        if (progressView != null) {

            bindTipText(progressView);
        }
    }

    public Dialog configure(String tips, String title, String sure) {

        tipText.setText(tips);

        setTitle(title);

        setSureText(sure);

        return this;
    }

    public void bindTipText(View view) {

        tipText = view.findViewById(R.id.id_tv_cancel_tip);

    }

    public Dialog setTipText(String tips) {

        // Unlike the cancel dialog, an empty tip leaves the view visible.
        tipText.setText(tips);

        return this;
    }
}
