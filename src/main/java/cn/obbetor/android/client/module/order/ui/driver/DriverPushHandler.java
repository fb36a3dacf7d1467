/*
 * Handles startup and push chores for the home screen, bound to one Context: it reports
 * notification permission changes, reacts to push extras on an Intent, and reports which
 * configured third-party apps are installed. checkPushIntent reads the intent extras, may show a
 * push dialog, and then, depending on show_page, posts a CloseEvent or CouponEvent on the global
 * event bus, sometimes after a 1.5 s delay on EDJApp.timeoutHandler. Notification state is
 * remembered in CONFIG_PREFS, so the statistics event fires only on the first check or after a
 * change. The remaining public methods forward to app-wide singletons.
 */
package cn.obbetor.android.client.module.order.ui.driver;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import cn.obbetor.android.base.BaseApplication;
import cn.obbetor.android.base.statistics.StatisticsHelper;
import cn.obbetor.android.base.util.NotificationUtils;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.api.ReportApi;
import cn.obbetor.android.client.config.AppConstants;
import cn.obbetor.android.client.config.model.ApiError;
import cn.obbetor.android.client.config.model.ThirdAppSchema;
import cn.obbetor.android.client.config2.AddressSelectionState;
import cn.obbetor.android.client.config2.AppConfigManager;
import cn.obbetor.android.client.config2.CouponManager;
import cn.obbetor.android.client.config2.UpgradeManager;
import cn.obbetor.android.client.d.events.CloseEvent;
import cn.obbetor.android.client.d.events.CouponEvent;
import cn.obbetor.android.client.logging.EdjLogger;
import cn.obbetor.android.client.model.beans.ThirdInstalled;
import cn.obbetor.android.client.util.DialogUtils;
import cn.obbetor.android.client.util.ScreenUtil;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class DriverPushHandler implements AppConstants {
    /**
     * Captured at construction and used by checkNotification and as the host for the push dialog;
     * checkNotificationStatus's parameter of the same name shadows it.
     */
    private Context context;
    private boolean notificationChecked = false;

    public DriverPushHandler(Context context) {
        this.context = context;
    }

    /**
     * Used for show_page 4; the CloseEvent carries a null payload.
     */
    private void postCheckEvent() {
        GLOBAL_EVENT_BUS.post(new CloseEvent(null));
    }

    public void checkNotification() {
        checkNotificationStatus(context);
    }

    public void resetAppState() {
        EDJApp.getInstance().onTimeout();
    }

    /**
     * On devices below KitKat nothing is reported and the prefs stay untouched.
     */
    private void checkNotificationStatus(Context context) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            boolean isShowSaved = CONFIG_PREFS.getBoolean("is_show_save",false);
            boolean isShown = CONFIG_PREFS.getBoolean("is_show",true);
            boolean isEnable = NotificationUtils.isNotificationEnabled(BaseApplication.getGlobalContext());
            // Reports when is_show_save was never written, or when the current state differs from
            // the stored one. Example: stored is_show true, notifications now off: true XOR false
            // is true, so "false" is reported and stored. On the next check, still off: false XOR
            // false is false, so nothing is sent.
            if(!isShowSaved||(isEnable^isShown)){//第一次或者与上次不同 上报
                StatisticsHelper.onEvent(context, "show.notification.android", String.valueOf(isEnable));
                // Sets the saved flag and the last state through two separate edits, each applied
                // asynchronously.
                CONFIG_PREFS.edit().putBoolean("is_show_save",true).apply();
                CONFIG_PREFS.edit().putBoolean("is_show",isEnable).apply();
            }
        }
    }

    public void handleStartup(Context mContext) {
        UpgradeManager.checkUpgrade(mContext);
    }

    public void setEnabledState(boolean enabled) {
        CouponManager.getInstance().setEnabled(enabled);
    }

    public void checkPushIntent(Intent intent, boolean isFromMsgActivity) {
        // show_page defaults to 0, which matches neither branch below, so only the dialog check
        // can run.
        int flag = intent.getIntExtra("show_page", 0);
        EdjLogger.debug("home", "checkPushIntent, show_page = " + flag);

        boolean isShowDialog = intent.getBooleanExtra("is_show_dialog", false);
        if (isShowDialog) {
            String pushTitle = intent.getStringExtra("push_title");
            String pushText = intent.getStringExtra("push_content");
            String pushWebUrl = intent.getStringExtra("push_web_url");
            String pushBtnName = intent.getStringExtra("push_btn_name");
            // A dialog needs a title, content or URL; a button name alone does not show one.
            if (!TextUtils.isEmpty(pushTitle) || !TextUtils.isEmpty(pushText) || !TextUtils.isEmpty(pushWebUrl)) {
                DialogUtils.showPushDialog(context, pushTitle, pushText, pushWebUrl, pushBtnName);
            }
        }

        if (flag == 4) {
            if (isFromMsgActivity) {
                // When called from the message activity, the CloseEvent waits 1500 ms; otherwise
                // it is posted at once.
                EDJApp.timeoutHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        postCheckEvent();
                    }
                }, 1500);
            } else {
                postCheckEvent();
            }
        } else if (flag == 2) {
            // close_menu defaults to true, so an intent without this extra still schedules the
            // CouponEvent.
            Boolean closeMenu = intent.getBooleanExtra("close_menu", true);
            if (closeMenu) {
                EDJApp.timeoutHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Posts CouponEvent(false) 1500 ms after the intent is handled.
                        postCloseMenu(false);
                    }
                }, 1500);
            }
        }
    }

    private void postCloseMenu(boolean force) {
        GLOBAL_EVENT_BUS.post(new CouponEvent(force));
    }

    /**
     * Builds one ThirdInstalled entry per configured Android scheme, "1" if the app is installed
     * and "0" if not, and stores the list as JSON.
     */
    public void checkAppInstalled() {
        EdjLogger.debug("thirdApp", "~~~~~~~~~~~~~checkAppInstalled~~~~~~~~~~~~~");
        ThirdAppSchema thirdAppSchema = AppConfigManager.getInstance().getCached(ThirdAppSchema.class);
        // Runs only when a cached ThirdAppSchema exists and its status equals 1.
        if(null!=thirdAppSchema&&thirdAppSchema.status==1) {
            List<ApiError> androidSchemes = thirdAppSchema.androidSchemes;
            if(null != androidSchemes && androidSchemes.size() > 0) {
                List<ThirdInstalled> thirdAppInstalledList = new ArrayList<>();
                for(ApiError item : thirdAppSchema.androidSchemes) {
                    // An entry whose detail is empty is recorded as "0" without checking the
                    // device.
                    if(!TextUtils.isEmpty(item.detail)&&ScreenUtil.isAppInstalled(EDJApp.getInstance(), item.detail)) {
                        thirdAppInstalledList.add(new ThirdInstalled(String.valueOf(item.code),"1"));
                    } else {
                        thirdAppInstalledList.add(new ThirdInstalled(String.valueOf(item.code),"0"));
                    }
                }
                if(thirdAppInstalledList.size() > 0) {
                    Gson gson = new Gson();
                    // The JSON goes into a static field on AddressSelectionState, replacing any
                    // earlier value.
                    AddressSelectionState.thirdAppInstalledJson = gson.toJson(thirdAppInstalledList);
                    EdjLogger.debug("thirdApp", "checkAppInstalled ----->>>>> installed = " + AddressSelectionState.thirdAppInstalledJson);
                    // After the JSON is stored, ReportApi.getPublicKey is called with two null
                    // arguments.
                    ReportApi.getPublicKey(null, null);
                }

            }
        }
    }

}
