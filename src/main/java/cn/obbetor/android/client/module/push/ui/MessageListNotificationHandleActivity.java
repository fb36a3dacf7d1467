/*
 * Handles a tap on a message-list push notification. After the PushBaseActivity setup, onCreate
 * closes for logged-out users, marks the pushed message as read, then picks a screen from the
 * intent's status code. Coupon, feedback and invoice pushes open their list screens through
 * launchIntent. Activity and take-care pushes open the pushed URL in a web view, or a plain
 * message screen when no URL is given, and then record a push-open analytics event. Every path
 * ends in finish() within onCreate.
 */
package cn.obbetor.android.client.module.push.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import app.art.android.eplus.callback.functional.Consumer2;

import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.adtrack.AnalyticsEvent;
import cn.obbetor.android.client.adtrack.ReportParams;
import cn.obbetor.android.client.adtrack.EventUploader;
import cn.obbetor.android.client.adtrack.ViewAction;
import cn.obbetor.android.client.config2.AccountManager;
import cn.obbetor.android.client.config2.UpgradeManager;
import cn.obbetor.android.client.logging.EdjLogger;
import cn.obbetor.android.client.order.message.model.MessageItem;
import cn.obbetor.android.client.module.account.CouponsListActivity;
import cn.obbetor.android.client.module.feedback.ui.FeedbackListActivity;
import cn.obbetor.android.client.module.invoice.InvoiceHistoryActivity;
import cn.obbetor.android.client.module.share.EDJBaseWebViewActivity;
import cn.obbetor.android.client.push.PushMessageType;
import cn.obbetor.android.client.util.AppState;

public class MessageListNotificationHandleActivity extends PushBaseActivity {


    private EdjLogger log = EdjLogger.forTag("MessageListNotificationHandleActivity");

    private String title;

    /**
     * With a non-empty url, opens it in EDJBaseWebViewActivity; without one, forwards the
     * serialized message_info to PushMessageWithoutUrlActivity. Either way a push-open event is
     * reported afterwards.
     */
    private void handleActivityMessage(Intent intent) {

        final String url = intent.getStringExtra("url");
        this.title = intent.getStringExtra("title");

        log.debug("handleActivityMessage, url = " + url + ", title=" + this.title);

        if (!TextUtils.isEmpty(url)) {
            if (TextUtils.isEmpty(title)) {
                title = "活动";
            }
            // On a cold start the web view is posted 500 ms later, the same delay launchIntent
            // uses, so the HomeActivity started by PushBaseActivity comes up first.
            if (newApp) {
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        EDJBaseWebViewActivity.start(MessageListNotificationHandleActivity.this, url, true, true);
                    }
                }, 500);
            } else {
                EDJBaseWebViewActivity.start(MessageListNotificationHandleActivity.this, url, true, true);
            }
        } else {
            // Started right away through startActivity; the target reads message_info back and
            // shows its title and content.
            Intent newIntent = new Intent(MessageListNotificationHandleActivity.this, PushMessageWithoutUrlActivity.class);
            newIntent.putExtra("message_info", (MessageItem) intent.getSerializableExtra("message_info"));
            startActivity(newIntent);
        }

        // The report combines actId from the push, the device token from the location manager, the
        // current version name, action "2", the current time in milliseconds as a string and the
        // fixed app key 10000001.
        String actId = intent.getStringExtra("actId");
        String deviceToken = EDJApp.getInstance().getLocationManager().getToken();
        String appVer = UpgradeManager.getCurrentVersionName();

        ReportParams params = ReportParams.Builder.createBuilder()
                .setActId(actId)
                .setDeviceToken(deviceToken)
                .setAction("2")
                .setTimestamp(String.valueOf(System.currentTimeMillis()))
                .setAppKey(String.valueOf(10000001)).setAppVer(appVer).build();

        EventUploader.logEvent(AnalyticsEvent.PushOpenEvent.getCode(), ViewAction.Visit.getValue(), params);
    }

    /**
     * Marks the pushed messageId read through the home module. It does nothing when the extra is
     * missing, the user is logged out or the home module is null, and any exception is only
     * printed so routing carries on.
     */
    private void handleMessageId(Intent intent) {
        try {
            String messageId = intent.getStringExtra("messageId");
            if (messageId == null)
                return;

            if (AccountManager.isLoggedIn() && EDJApp.getInstance().getHomeModule() != null) {
                (EDJApp.getInstance().getHomeModule()).markMessageRead(messageId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True only while the app is in the foreground and its top activity is a FeedbackListActivity;
     * openFeedback then reuses that screen instead of starting another.
     */
    private static boolean isFeedbackListShowing() {
        return AppState.getInstance().isForeground()
                && (EDJApp.getInstance().getTopActivity() instanceof FeedbackListActivity);
    }

    private void openCoupons() {
        Intent intent = new Intent(this, CouponsListActivity.class);
        // With CLEAR_TOP, a coupon list already in the task is brought forward and the activities
        // above it are closed, rather than a second copy being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        launchIntent(intent);
    }

    /**
     * If the feedback list is already on top it is told to reload and auto-jump; otherwise it
     * starts in a new task with autoJump set to true.
     */
    private void openFeedback() {
        if (isFeedbackListShowing()) {
            ((FeedbackListActivity) EDJApp.getInstance().getTopActivity()).reloadAutoJump();
        } else {
            final Intent intent = new Intent(this, FeedbackListActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("autoJump", true);
            launchIntent(intent);
        }

    }

    private void openInvoice() {
        Intent intent = new Intent(this, InvoiceHistoryActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        launchIntent(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        log.debug("onCreate");
        // On a cold start (newApp) with a session, the login is refreshed with no callback before
        // the logged-in check below.
        if (newApp && AccountManager.isLoggedIn()) {
            AccountManager.refreshLogin((Consumer2) null);
        }
        // Logged-out users get nothing: the activity closes before any extras are read.
        if (!AccountManager.isLoggedIn()) {
            finish();
            return;
        }
        final Intent intent = getIntent();
        // A missing status extra defaults to -1 before PushMessageType.fromCode; types not listed
        // in the switch only have their message marked read.
        PushMessageType pushType = PushMessageType.fromCode(
                intent.getIntExtra("status", -1));

        // Runs before the switch so the message is marked read whichever screen opens.
        handleMessageId(intent);
        switch (pushType) {
            case CouponMessage:
                openCoupons();
                break;
            case ActivityMessage:
            case TakeCareMessage:
                handleActivityMessage(intent);
                break;
            case Feedback:
                openFeedback();
                break;
            case Invoice:
                openInvoice();
                break;
        }
        finish();
    }

}
