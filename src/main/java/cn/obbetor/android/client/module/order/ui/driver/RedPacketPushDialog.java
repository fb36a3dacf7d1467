/*
 * Push-style notification for an ActivityInfo2 entry, built on PushNotificationDialog. getPushView
 * writes the entry's title and text into the base class's views and sends a read receipt when one
 * is required. onBind makes a tap on the push open the entry's link and hide the push. The source
 * string given at construction is passed along with each receipt.
 */
package cn.obbetor.android.client.module.order.ui.driver;

import androidx.annotation.NonNull;

import android.content.Context;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.logging.EdjLogger;
import cn.obbetor.android.client.config.AppConstants;
import cn.obbetor.android.client.config2.RedPacketManager;
import cn.obbetor.android.client.route.home.homeview.ActivityInfo2;
import cn.obbetor.android.client.util.ScreenUtil;

public class RedPacketPushDialog extends PushNotificationDialog<ActivityInfo2> {

    private String  source;
    public RedPacketPushDialog(@NonNull Context context,String source) {
        this(context, R.style.push_notification_dialog,source);
    }

    @Override
    public PushNotificationDialog getPushView() {
        if(getData()!=null){
            titleView.setText(getData().getTriggerTitle());
            contentView.setText(getData().getTriggerLink());

            EdjLogger.debug("RedPacketManager", "needRecipt1");
            // Every getPushView call with data that needs a receipt sends another one.
            if (getData().hasReceipt()) {
                EdjLogger.debug("RedPacketManager", "needRecipt2");
                // 发送已读回执
                RedPacketManager.getInstance().sendRedPacketFeedback(getData().activityId, getData().getAwardId(), getData().receiptType, source);
            }
        }

        return this;

    }

    private RedPacketPushDialog(@NonNull Context context, int themeResId, String source) {
        super(context, themeResId);
        this.source=source;
    }

    @Override
    public void onBind(ActivityInfo2 data) {
        // The listener captures the data from this bind; a later onBind replaces the listener.
        pushRoot.setOnClickListener(v->{
            if (ScreenUtil.isFastClick()) return;
            // The link opened is the value of getTriggerImage; ScreenUtil.isFastClick above drops
            // quick repeat taps.
            AppConstants.DRIVER_SERVICE.openLink(activity,  data.getTriggerImage());
            EdjLogger.debug("RedPacketManager", "hidePush4");
            dismissPush();
        });
    }


}
