/*
 * Handles a tap on an order push notification. After the PushBaseActivity setup, onCreate closes
 * for logged-out users, pauses the main module's sync when one exists, reads the serialized
 * PushData from push_data and routes by its status code. Comment-order pushes open either one
 * history order's detail or the order history list. Driver cancel and refuse pushes open nothing.
 * Every other type opens the current orders screen with whatever order, booking and driver ids the
 * push carries. Screens start through launchIntent, and the activity always finishes itself.
 */
package cn.obbetor.android.client.module.push.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.config2.AccountManager;
import cn.obbetor.android.client.model.beans.PushData;
import cn.obbetor.android.client.module.order.ui.current.OrdersActivity;
import cn.obbetor.android.client.module.order.ui.history.HistoryOrderDetailActivity;
import cn.obbetor.android.client.module.order.ui.history.OrderHistoryActivity;
import cn.obbetor.android.client.push.PushMessageType;

public class OrderNotificationHandleActivity extends PushBaseActivity {

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!AccountManager.isLoggedIn()) {
            finish();
            return;
        } else {
            if (EDJApp.getInstance().getMainModule() != null) {
                EDJApp.getInstance().getMainModule().pauseSync();
            }
        }

        final Intent intent = getIntent();
        PushData pushData = (PushData) (intent.getSerializableExtra("push_data"));
        // A push without push_data cannot be routed, so the activity just closes.
        if (pushData == null) {
            finish();
            return; // 不合法
        }
        PushMessageType pushType = PushMessageType.fromCode(pushData.status);

        switch (pushType) {
            case CommentOrder:
                // Only an orderNum of exactly "1" opens the detail screen for driveOrderId; null,
                // empty or any other value, such as "3", opens OrderHistoryActivity with type
                // normal.
                if (!TextUtils.isEmpty(pushData.orderNum) && pushData.orderNum.equals("1")) {
                    Intent newIntent = new Intent(this, HistoryOrderDetailActivity.class);
                    newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    String order_id = pushData.driveOrderId;
                    // Null ids and a null messageId are left out of the extras, so the target sees
                    // them as absent.
                    if (order_id != null)
                        newIntent.putExtra("order_id", order_id);
                    newIntent.putExtra("from", "CurrentOrders");

                    String messageId = pushData.messageId;
                    if (messageId != null) {
                        newIntent.putExtra("messageId", messageId);
                    }
                    launchIntent(newIntent);
                } else {
                    Intent newIntent = new Intent(this, OrderHistoryActivity.class);
                    newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    newIntent.putExtra("type", "normal");

                    String messageId = pushData.messageId;
                    if (messageId != null) {
                        newIntent.putExtra("messageId", messageId);
                    }
                    launchIntent(newIntent);
                }
                break;
            default:
                // Driver cancel and refuse pushes leave the app where it was: the activity
                // finishes without launching anything.
                if (pushType == PushMessageType.DriverCancelOrder ||
                        pushType == PushMessageType.DriverRefuseOrder) {
                    //司机取消订单的时候不显示消息
                    finish();
                    return;
                }


                // Each of order_id, booking_id and driver_id is added only when the push carries
                // it.
                Intent newIntent = new Intent(this, OrdersActivity.class);
                String order_id = pushData.driveOrderId;
                if (order_id != null)
                    newIntent.putExtra("order_id", order_id);
                String booking_id = pushData.bookingId;
                if (booking_id != null)
                    newIntent.putExtra("booking_id", booking_id);
                String driver_id = pushData.driverId;
                if (driver_id != null)
                    newIntent.putExtra("driver_id", driver_id);
                newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                launchIntent(newIntent);
                break;
        }
        finish();

    }

}
