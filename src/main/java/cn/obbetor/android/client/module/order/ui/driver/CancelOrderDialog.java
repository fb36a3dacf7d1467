/*
 * Confirmation dialog for cancelling an order, built on OrderFlowDialog. The constructor sets the
 * title and button labels, then inflates a tip layout into the base class's contentStub and keeps
 * its tip TextView for configure and setTipText.
 */
package cn.obbetor.android.client.module.order.ui.driver;

import androidx.annotation.NonNull;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.obbetor.android.client.R;

public class CancelOrderDialog extends OrderFlowDialog {

    private boolean inflated = false;

    private View progressView;

    private TextView tipText;

    public CancelOrderDialog(@NonNull Context context) {
        super(context);
        setTitle("确认要取消订单？");
        setCancelText("取消订单");
        setSureText("继续等待");
        bindListeners();
    }

    private void bindListeners() {
        // The inflated flag keeps the stub content from being inflated a second time.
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

    public Dialog configure(String tips, String title, String cancel, String sure) {

        tipText.setText(tips);

        setTitle(title);

        setCancelText(cancel);

        setSureText(sure);

        return this;
    }

    public void bindTipText(View view) {

        tipText = view.findViewById(R.id.id_tv_cancel_tip);

    }

    public Dialog setTipText(String tips) {

        tipText.setText(tips);
        // An empty or null tip hides the text view instead of leaving a blank line.
        tipText.setVisibility(TextUtils.isEmpty(tips) ? View.GONE : View.VISIBLE);

        return this;
    }
}
