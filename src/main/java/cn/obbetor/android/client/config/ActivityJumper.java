/*
 * Declares one method per screen that can be opened, each tied to its target activity class by its
 * ActivityInfo annotation. AppConstants turns this interface into JUMPER through Guava's
 * Reflection.newProxy with a JumperInvokeHandler, so every call lands in that handler rather than
 * in an implementation. Every method returns an ActivityIntentHandler, and callers then pass the
 * current activity to its startActivity. That handler checks RequiresLogin on the Method given to
 * its constructor. Because the interface extends CommonKeys, its constants can be reached through
 * it.
 */
package cn.obbetor.android.client.config;

import cn.obbetor.android.base.annotation.jumper.ActivityInfo;
import cn.obbetor.android.base.annotation.jumper.Extra;
import cn.obbetor.android.client.module.account.LoginActivity;
import cn.obbetor.android.client.module.account.LoginPhoneConfirmActivity;
import cn.obbetor.android.client.module.account.MyWalletActivity;
import cn.obbetor.android.client.module.ad.ui.DaytimeTipActivity;
import cn.obbetor.android.client.module.debug.SdkInfoActivity;
import cn.obbetor.android.client.module.order.ui.current.OrdersActivity;
import cn.obbetor.android.client.module.order.ui.driver.HomeActivity;
import cn.obbetor.android.client.module.payment.MultiPaymentActivity;
import cn.obbetor.android.client.module.setting.develop.ApiStatisticsActivity;
import cn.obbetor.android.client.module.setting.develop.DeveloperActivity;
import cn.obbetor.android.client.module.setting.develop.SettingsServerActivity;
import cn.obbetor.android.client.module.maps.newmap.TrackShowDemo;
import cn.obbetor.android.client.module.weizhang.WeizhangActivity;

public interface ActivityJumper extends CommonKeys {

    @ActivityInfo(clz = MultiPaymentActivity.class)
    ActivityIntentHandler openMultiPayment();

    @ActivityInfo(clz = LoginPhoneConfirmActivity.class)
    ActivityIntentHandler openLoginPhoneConfirm(@Extra("phone") String phone);

    @ActivityInfo(clz = SdkInfoActivity.class)
    ActivityIntentHandler openSdkInfo();

    @ActivityInfo(clz = TrackShowDemo.class)
    ActivityIntentHandler openSyncDemo();

    @ActivityInfo(clz = HomeActivity.class)
    ActivityIntentHandler openHome();

        @ActivityInfo(clz = SettingsServerActivity.class)
        ActivityIntentHandler openSettingsServer();

    @ActivityInfo(clz = DaytimeTipActivity.class)
    ActivityIntentHandler openDaytimeTip();

    @ActivityInfo(clz = DeveloperActivity.class)
    ActivityIntentHandler openDeveloper();

    @ActivityInfo(clz = OrdersActivity.class)
    ActivityIntentHandler openOrders();

    @ActivityInfo(clz = MyWalletActivity.class)
    ActivityIntentHandler openMyWallet();

    @ActivityInfo(clz = ApiStatisticsActivity.class)
    ActivityIntentHandler openApiStatistics();

    @ActivityInfo(clz = LoginActivity.class)
    ActivityIntentHandler openLogin();

    @ActivityInfo(clz = WeizhangActivity.class)
    ActivityIntentHandler openWeizhang();
}
