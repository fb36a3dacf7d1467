/*
 * Handles a tap on a system push notification. After the PushBaseActivity setup, onCreate closes
 * for logged-out users, pauses the main module's sync and reads the serialized PushData. It then
 * builds a fresh Intent by push type: order payment, a driver-service page with a dialog, order
 * detail, level-up, or a share or bonus screen. That Intent goes to launchIntent before the
 * activity finishes. Unlisted types go to MessageNotificationHandleActivity. putOrderExtras and
 * putLevelUpExtras set the target class as well as the extras; putDialogExtras only adds extras.
 */
package cn.obbetor.android.client.module.push.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import app.art.android.eplus.date.TimeFormatter;

import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.config.AppConstants;
import cn.obbetor.android.client.config2.AccountManager;
import cn.obbetor.android.client.config2.ShareManager;
import cn.obbetor.android.client.logging.EdjLogger;
import cn.obbetor.android.client.model.beans.PushData;
import cn.obbetor.android.client.module.account.LevelUpActivity;
import cn.obbetor.android.client.module.order.ui.history.OrderHistoryDetailActivityNew;
import cn.obbetor.android.client.module.payment.OrderPaymentActivity;
import cn.obbetor.android.client.module.share.PushBonusActivity;
import cn.obbetor.android.client.module.share.PushShareActivity;
import cn.obbetor.android.client.push.PushMessageType;

import java.util.List;

public class SystemMessageNotificationHandleActivity extends PushBaseActivity {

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

        Intent intent = getIntent();

        PushData pushData = (PushData) intent.getSerializableExtra("push_data");
        if (pushData == null) {
            finish();
            return; // 不合法
        }
        PushMessageType pushType = PushMessageType.fromCode(pushData.status);

        // The incoming intent is replaced by an empty one; each case below fills in the target and
        // its extras.
        intent = new Intent();

        EdjLogger.debug("pushhh", "pushType:" + pushType);
        switch (pushType) {
            case PreCommitOrder:
                intent.setClass(EDJApp.getInstance().getApplicationContext(),
                        OrderPaymentActivity.class);
                intent.putExtra("order_id", pushData.shareOrderId);
                intent.putExtra("driver_id", pushData.driverId);
                intent.putExtra("driver_name", pushData.driverName);
                intent.putExtra("picture_small", pushData.driverAvatarSmallUrl);
                // Appending "000" scales the timestamp from seconds to milliseconds as a string,
                // e.g. 1234 becomes "1234000", before it is formatted to minutes.
                intent.putExtra("start_time", TimeFormatter.toMinuteFormat(pushData.serviceStartTimestamp + "000"));
                break;

            case Common:
                // createIntent returns its own Intent for the page named by show_page, replacing
                // the empty one; the dialog extras are then added to it.
                intent = AppConstants.DRIVER_SERVICE.createIntent(this, pushData.show_page, 0);
                putDialogExtras(pushData, intent);
                break;

            case CashPayChosen:
            case OnlinePayChosen:
                putOrderExtras(this, pushData, intent);
                break;

            case LevelUp:
                putLevelUpExtras(this, pushData, intent);
                break;
            case ShareActive:
                // 显示邀请有奖的分享奖励金额框
                if (pushData.activityType.equals("1")) {// 成功分享弹框
                    ShareManager manager = ShareManager.getInstance();
                    List<String> orders = manager.getShownOrders();
                    if (orders != null && !TextUtils.isEmpty(pushData.shareOrderId)
                            && orders.contains(pushData.shareOrderId)) { // 如果已经显示过了，就不显示了
                        finish();
                        return;
                    }

                    if (!TextUtils.isEmpty(pushData.shareOrderId))
                        manager.markOrderShown(pushData.shareOrderId);
                }


                // Without bonus info the push opens PushShareActivity, and with it
                // PushBonusActivity; both receive the whole PushData as notify.
                if (pushData.mBonusInfo == null) {
                    intent.setClass(EDJApp.getInstance().getApplicationContext(),
                            PushShareActivity.class);
                    intent.putExtra("notify", pushData);
                } else {
                    intent.setClass(EDJApp.getInstance().getApplicationContext(),
                            PushBonusActivity.class);
                    intent.putExtra("notify", pushData);
                }
                break;

            default:
                intent.setClass(this, MessageNotificationHandleActivity.class);
                break;
        }

        // finish() follows at once, so on a cold start the delayed launch runs after this activity
        // has already finished.
        launchIntent(intent);
        finish();
    }

    /**
     * Tells the target to show a dialog and copies title, content, url and button name from the
     * push.
     */
    private static void putDialogExtras(PushData pushData, Intent intent) {
        intent.putExtra("is_show_dialog", true);
        intent.putExtra("push_title", pushData.title);
        intent.putExtra("push_content", pushData.content);
        intent.putExtra("push_web_url", pushData.url);
        intent.putExtra("push_btn_name", pushData.btn_name);
    }

    /**
     * Shared by cash and online pay pushes: opens the order detail for shareOrderId, marked as
     * coming from order history.
     */
    private static void putOrderExtras(Context context, PushData pushData, Intent intent) {
        intent.setClass(context, OrderHistoryDetailActivityNew.class);
        intent.putExtra("order_id", pushData.shareOrderId);
        intent.putExtra("isFromOrderHistoryActivity", true);
    }




    /**
     * Passes imgUrl under level_content, together with url and level, to LevelUpActivity.
     */
    private static void putLevelUpExtras(Context context, PushData pushData, Intent intent) {
        intent.setClass(context, LevelUpActivity.class);
        intent.putExtra("level_content", pushData.imgUrl);
        intent.putExtra("url", pushData.url);
        intent.putExtra("level", pushData.level);
    }
}
