/*
 * Provides a confirmation dialog for changing an order's destination, built on OrderFlowDialog.
 * The constructor inflates modify_destination_tip into contentStub and caches its destination
 * TextView. Callers pass the new LocationInfo and order id through setDestination. Confirming
 * sends OrderApi.modifyDestination; on success it shows a toast, requests a fresh driver list
 * handled by OrderRefreshListener, and closes the dialog.
 */
package cn.obbetor.android.client.module.order.ui.driver;

import androidx.annotation.NonNull;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.api.OrderApi;
import cn.obbetor.android.client.location.model.LocationInfo;

public class ModifyDestinationDialog extends OrderFlowDialog {
    private View tipView;
    private boolean tipInflated = false;
    private TextView destinationView;
    private LocationInfo destination;
    private String orderId;

    public ModifyDestinationDialog(@NonNull Context context) {
        super(context);

        setTitle("修改目的地");
        setCancelText("取消修改");
        setSureText("确认修改");
        bindListeners();
    }

    private void bindListeners() {
        if (tipInflated) {
            return;
        }
        if (null != contentStub) {
            contentStub.setLayoutResource(R.layout.modify_destination_tip);
            tipView = contentStub.inflate();
            tipInflated = true;
        }
        if (null != tipView) {
            bindTipViews(tipView);
        }
    }

    /**
     * destination must be non-null here, since its name is read at once for display.
     */
    public Dialog setDestination(LocationInfo destination, String orderId) {
        this.orderId = orderId;
        this.destination = destination;
        destinationView.setText(destination.getName());
        return this;
    }

    public void bindTipViews(View tipView) {
        destinationView = tipView.findViewById(R.id.id_tv_destination);
    }

    @Override
    public void onSure() {
        // The confirm button is disabled before the request, so repeated taps cannot send it
        // twice. Only the error callback turns the button back on, after showing the server's
        // message.
        setSureEnabled(false);
        if (destination != null) {
            OrderApi.modifyDestination(orderId, destination, response -> {
                ToastUtil.showMessage("修改目的地成功");
                OrderApi.requestMyDrivers(new OrderRefreshListener(ModifyDestinationDialog.this));
                dismissDialog();
            }, error -> {
                ToastUtil.showMessage(error.getMessage());
                setSureEnabled(true);
            });
        }
    }
}
