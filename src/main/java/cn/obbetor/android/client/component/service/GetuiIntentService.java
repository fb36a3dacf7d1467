/*
 * Receives callbacks from the Getui push SDK. A new client id or vendor device token is stored
 * through the app's location manager. Each transparent-message payload is parsed from JSON into a
 * PushData, which PushDataHandler.handlePush then processes. Parsing reads a numeric type into
 * status and picks per-status keys, using defaults for absent optional fields. Any exception while
 * parsing drops the message after printing its stack trace.
 */
package cn.obbetor.android.client.component.service;

import android.content.Context;
import android.text.TextUtils;

import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.route.home.homeview.ImageLink;
import cn.obbetor.android.client.route.home.homeview.RedPacketText;
import cn.obbetor.android.client.route.home.homeview.ShareContent;
import cn.obbetor.android.client.push.PushDataHandler;
import cn.obbetor.android.client.push.PushMessageType;
import cn.obbetor.android.client.logging.EdjLogger;
import cn.obbetor.android.client.config.CommonKeys;
import cn.obbetor.android.client.model.beans.PushData;
import cn.obbetor.android.client.util.ScreenUtil;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

import org.json.JSONObject;

/**
 * 个推消息监听器
 * 
 */
public class GetuiIntentService extends GTIntentService implements CommonKeys {

    /**
     * Set by onReceiveMessageData before parsing, so handlePushPayload can pass it to
     * PushDataHandler; it holds the context of the latest message.
     */
    private Context context;

    /**
     * 解析服务器发来的Push消息
     *
     * @param data 透传消息内容
     */
    private void handlePushPayload(String data) {
        try {
            EdjLogger.debug("GetuiIntentService", "PUSH EDJReceiver, data="
                    + data);
            JSONObject pushJo = new JSONObject(data);
            // getString throws when "type" is missing, so such a payload is dropped by the catch
            // below.
            String type = pushJo.getString("type");
            JSONObject aps = pushJo.optJSONObject("aps");
            // The alert text inside "aps" becomes the push title only for the common message type;
            // other types leave push_title unset.
            String pushTitle = aps != null ? aps.optString("alert", "") : "";

            PushData pushData = new PushData();
            if (!TextUtils.isEmpty(type)
                    && ScreenUtil.parseInt(type) == PushMessageType.Common.getCode()) {
                pushData.push_title = pushTitle;
            }
            pushData.timestamp = pushJo.optInt("timestamp");
            pushData.content = pushJo.optString("content");
            pushData.shareOrderId = pushJo.optString("order_id");

            pushData.driveOrderId = pushJo.optString("orderId");
            pushData.orderNum = pushJo.optString("orderNum");
            pushData.bookingId = pushJo.optString("bookingId");
            pushData.driverId = pushJo.optString("driverId");
            // Integer.valueOf throws for a non-numeric type, and the catch then discards the whole
            // message.
            pushData.status = Integer.valueOf(type);
            pushData.driverName = pushJo.optString("driverName");
            pushData.cancelType = pushJo.optString("cancelType");

            if (pushData.status == 40)
                pushData.imgUrl = pushJo.optString("img_url");

            // Statuses 30, 31 and 32 replace the ids read above with values from underscore keys.
            // For example, a status 31 payload takes driveOrderId from "order_id" instead of
            // "orderId".
            if (pushData.status == 30 || pushData.status == 31
                    || pushData.status == 32) {
                pushData.driveOrderId = pushJo.optString("order_id");
                pushData.bookingId = pushJo.optString("booking_id");
                pushData.driverId = pushJo.optString("dirver_id");
            }
            // Status 33 overrides booking, driver id, driver name and cancel type from underscore
            // keys, but keeps driveOrderId from "orderId".
            if (pushData.status == 33) {
                pushData.bookingId = pushJo.optString("booking_id");
                pushData.driverId = pushJo.optString("dirver_id");
                pushData.driverName = pushJo.optString("driver_name");
                pushData.cancelType = pushJo.optString("cancel_type");
            }
            // A pop-window message without a "pop_window" object leaves mPopWindow null.
            if (pushData.status == PushMessageType.PopWindow.getCode()) {
                JSONObject popWindow = pushJo
                        .optJSONObject("pop_window");
                if (popWindow != null) {
                    pushData.mPopWindow = new ImageLink(
                            popWindow);
                }
            }
            pushData.messageId = pushJo.optString("messageid");
            pushData.actId = pushJo.optString("act_id");
            pushData.url = pushJo
                    .optString("url");
            pushData.feedbackId = pushJo.optString("suggestionid");
            pushData.showType = pushJo
                    .optString("show_type");
            pushData.activityType = pushJo.optString(
                    "activity_type", "");
            pushData.title = pushJo.optString("title", "");
            pushData.show_page = pushJo
                    .optInt("show_page", 0);
            pushData.btn_name = pushJo
                    .optString("btn_name", "");
            pushData.wx_title = pushJo
                    .optString("wx_title", "");
            pushData.wx_summary = pushJo
                    .optString("wx_summary", "");
            pushData.wx_thumb_url = pushJo
                    .optString("wx_thumb_url", "");
            pushData.seed_id = pushJo
                    .optString("seed_id", "");
            pushData.activity_channel = pushJo
                    .optString("activity_channel", "");
            pushData.level = pushJo
                    .optString("level", "");
            pushData.driverAvatarSmallUrl = pushJo
                    .optString("driver_head_url", "");
            pushData.serviceStartTimestamp = pushJo
                    .optLong("start_service_time", 0);
            JSONObject shareInfo = pushJo.optJSONObject("share_json");
            // Share and bonus info are built only when their JSON objects exist; otherwise they
            // stay null.
            pushData.mShareInfo = shareInfo != null ? new ShareContent(
                    shareInfo) : null;
            JSONObject clientJson = pushJo
                    .optJSONObject("client_json");
            pushData.mBonusInfo = clientJson != null ? new RedPacketText(
                    clientJson) : null;

            // Reached only after every field is filled, so a parse failure above means handlePush
            // is never called for that message.
            PushDataHandler.handlePush(context, pushData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存 client_id到配置中
     * 
     * @param cid
     */
    private void saveClientId(String cid) {
        EDJApp.getInstance().getLocationManager().setPushId(cid);

    }

    @Override
    public void onReceiveClientId(Context context, String clientId) {
        EdjLogger.debug("GetuiIntentService",
                "onReceiveClientId -> clientid = " + clientId);
        saveClientId(clientId);

    }



    @Override
    public void onReceiveDeviceToken(Context context, String token) {
        EdjLogger.error("TUIKit", " >>> 个推厂商token:" + token);
        // Stores the token without its first three characters.
        EDJApp.getInstance().getLocationManager().setToken(token.substring(3));
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        EdjLogger.debug("GetuiIntentService", "onReceiveMessageData");
        // The context must be stored before handlePushPayload runs, because the parser reads this
        // field.
        this.context = context;

        byte[] payload = msg.getPayload();
        if (payload != null) {

            // The bytes are decoded with the platform default charset.
            String data = new String(payload, 0, payload.length);
            handlePushPayload(data);

        }
    }

    /**
     * Online state, command results, notification events and the service pid are received but not
     * handled.
     */
    @Override
    public void onReceiveOnlineState(Context context, boolean online) {

    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {

    }

    @Override
    public void onNotificationMessageArrived(Context context,
                                             GTNotificationMessage gtNotificationMessage) {

    }

    @Override
    public void onNotificationMessageClicked(Context context,
                                             GTNotificationMessage gtNotificationMessage) {

    }

    @Override
    public void onReceiveServicePid(Context context, int i) {

    }
}
