package cn.obbetor.android.client.route;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import cn.obbetor.android.base.BaseApplication;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.config2.AccountManager;
import cn.obbetor.android.client.config2.AddressSelectionState;
import cn.obbetor.android.client.config2.AppConfigManager;
import cn.obbetor.android.client.config.model.BaseConfig;
import cn.obbetor.android.client.config.model.BookingDispatchParameters;
import cn.obbetor.android.client.config.AppConstants;
import cn.obbetor.android.client.config.UrlConfig;
import cn.obbetor.android.client.location.model.LocationInfo;
import cn.obbetor.android.client.order.submit.LocationCache;
import cn.obbetor.android.client.module.account.AccountActivity;
import cn.obbetor.android.client.module.account.CardActivateActivity;
import cn.obbetor.android.client.module.account.CouponsListActivity;
import cn.obbetor.android.client.module.weizhang.WeizhangActivity;
import cn.obbetor.android.client.module.account.LoginActivity;
import cn.obbetor.android.client.module.account.MyWalletActivity;
import cn.obbetor.android.client.module.account.RechargeActivity;
import cn.obbetor.android.client.module.account.TransactionDetailActivity;
import cn.obbetor.android.client.module.ecoins.ECoinsActivity;
import cn.obbetor.android.client.module.feedback.ui.FeedbackListActivity;
import cn.obbetor.android.client.module.invoice.InvoiceHistoryActivity;
import cn.obbetor.android.client.module.order.ui.current.OrdersActivity;
import cn.obbetor.android.client.module.order.ui.driver.HomeActivity;
import cn.obbetor.android.client.module.order.ui.editaddress.SelectAddressActivity;
import cn.obbetor.android.client.module.order.ui.history.OrderHistoryActivity;
import cn.obbetor.android.client.module.order.ui.submit.AppointmentErrorCityActivity;
import cn.obbetor.android.client.module.order.ui.submit.AppointmentErrorLevelActivity;
import cn.obbetor.android.client.module.setting.SettingActivity;
import cn.obbetor.android.client.module.share.EDJBaseWebViewActivity;
import cn.obbetor.android.client.module.share.HollyChatActivity;
import cn.obbetor.android.client.module.share.PriceWebViewActivity;
import cn.obbetor.android.client.module.share.RightsWebViewActivity;
import cn.obbetor.android.client.f.util.EdjLogger;
import cn.obbetor.android.client.ui.view.EDJBaseWebView;
import cn.obbetor.android.client.util.LoginPrompt;
import cn.obbetor.android.client.util.NameValidator;
import cn.obbetor.android.client.util.ScreenUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class DefaultRouter implements Router {


    /**
     * Builds but never starts the intent for a page. level only matters when the user is logged
     * out: 0 sends gated pages to the home screen, any other value to login. Logged-out users on
     * Android M and above get null for gated pages, and some cases return an intent with no
     * component, which openPage declines to start.
     */
    @Override
    public Intent createIntent(Context context, int pageId, int level) {
        Intent intent = new Intent();
        // fromCode falls back to HomeMap for unknown ids, so an id such as 50 opens the home map
        // and destRouteType is never null.
        RouteType destRouteType = RouteType.fromCode(pageId);
        switch (destRouteType) {
            case HomeMap: //首页地图
            case HomeDriverList: //首页司机
                setHomeIntent(context, intent);
                intent.putExtra("show_page", pageId);
                break;
            case HomeMenu: //首页菜单打开
                setHomeIntent(context, intent);
                intent.putExtra("show_page", pageId);
                // Must follow setHomeIntent, which stores close_menu as true; this put overwrites
                // it so the menu stays open.
                intent.putExtra("close_menu", false);
                break;
            case HomeCommonOrder: //代驾-下单
            case CallDriverForSelf: //为自己叫代驾
            case CallDriverForOther: //为他人叫代驾
            case LongDistance: //长途代驾
            case ShortDistance: //短途代驾
                setHomeIntent(context, intent);
                // The page id itself is passed as the order type, so LongDistance arrives as
                // submit_order_type 21 and ShortDistance as 24.
                intent.putExtra("submit_order_type", pageId);
                break;
            case SearchMap://搜索地址
                intent.setClass(context, SelectAddressActivity.class);
                break;
            case More:
                intent.setClass(context, SettingActivity.class);
                break;
            case CurrentOrder: //当前订单详情
                // Login gate repeated by the cases below: when logged in only the target class is
                // set. When logged out, ensureLogin has already pointed the intent at login (or
                // home for level 0); below Android M that intent is returned and opened, on M and
                // above null is returned so nothing opens.
                if (ensureLogin(context, intent, level)) {
                    intent.setClass(context, OrdersActivity.class);
                } else {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    } else {
                        return null;
                    }
                }
                break;
            case HollyChat: //聊天
                if (ensureLogin(context, intent, level)) {
                    intent.setClass(context, HollyChatActivity.class);
                } else {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    } else {
                        return null;
                    }
                }
                break;
            case Feedback: //意见反馈
                if (ensureLogin(context, intent, level)) {
                    intent.setClass(context, FeedbackListActivity.class);
                } else {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    } else {
                        return null;
                    }
                }
                break;
            case Coupon: //优惠券
                if (ensureLogin(context, intent, level)) {
                    intent.setClass(context, CouponsListActivity.class);
                } else {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {

                    } else {
                        return null;
                    }
                }
                break;
            case HistoryOrder: //历史订单
                if (ensureLogin(context, intent, level)) {
                    intent.setClass(context, OrderHistoryActivity.class);
                } else {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {

                    } else {
                        return null;
                    }
                }
                break;
            case MyAccount: //我的帐户
                if (ensureLogin(context, intent, level)) {
                    intent.setClass(context, AccountActivity.class);
                } else {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {

                    } else {
                        return null;
                    }
                }
                break;
            case Balance: //我的余额(跳到充值页)
            case Pay: //我的余额(跳到充值页)
                if (ensureLogin(context, intent, level)) {
                    intent.setClass(context, RechargeActivity.class);
                } else {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {

                    } else {
                        return null;
                    }
                }
                break;
            case PriceTable://价目表
                // Reads the cached current location; without a city name the home activity is
                // targeted directly, so none of setHomeIntent's extras or its CLEAR_TOP flag
                // apply.
                LocationInfo currentAddress = LocationCache.getInstance().getCurrentAddress();

                if (currentAddress == null || TextUtils.isEmpty(currentAddress.getCityName())) {
                    intent.setClass(context, HomeActivity.class);
                } else {
                    intent.setClass(context, PriceWebViewActivity.class);
                    intent.putExtra("title", context.getString(R.string.price_title));
                    // An empty source is passed to the URL builder; the city travels separately in
                    // the city extra.
                    intent.putExtra("url", UrlConfig.buildPriceUrlBySource(""));
                    intent.putExtra("city",  currentAddress.getCityName());
                }
                break;
            case MyWallet: //我的钱包
                if (ensureLogin(context, intent, level)) {
                    intent.setClass(context, MyWalletActivity.class);
                } else {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {

                    } else {
                        return null;
                    }
                }
                break;
            case TransactionDetail: //账户记录
                if (ensureLogin(context, intent, level)) {
                    intent.setClass(context, TransactionDetailActivity.class);
                } else {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {

                    } else {
                        return null;
                    }
                }
                break;
            case ECoins: //e币明细
                if (ensureLogin(context, intent, level)) {
                    intent.setClass(context, ECoinsActivity.class);
                } else {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {

                    } else {
                        return null;
                    }
                }
                break;
            case ActiviteCard://卡券激活
                if (ensureLogin(context, intent, level)) {
                    intent.setClass(context, CardActivateActivity.class);
                } else {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {

                    } else {
                        return null;
                    }
                }
                break;
            // No class is set, so the intent has no component and openPage returns false without
            // starting anything.
            case DriverByUnionPay: //司机证件帮办
                break;
            case InvoiceHistory: //开票
                if (ensureLogin(context, intent, level)) {
                    intent.setClass(context, InvoiceHistoryActivity.class);
                } else {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {

                    } else {
                        return null;
                    }
                }
                break;
            case CarLife: //车生活：违章查询
                intent.setClass(context, WeizhangActivity.class);
                break;
            case AppointmentOrder://预约代驾
            case CommuteAppointment://通勤预约
                // startAppointment launches its own screens from a config callback; the returned
                // intent keeps no component, so for a logged-in user openPage starts nothing more
                // and returns false.
                if (ensureLogin(context, intent, level)) {
                    startAppointment(context, pageId);
                } else {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {

                    } else {
                        return null;
                    }
                }
                break;
            default:
                // Reached only for RouteType values without a case here, such as GoBack or
                // MessageList; the intent is re-targeted at the top activity's class, with home as
                // the fallback when no activity is tracked.
                Activity topActivity = null;
                topActivity = EDJApp.getInstance().getTopActivity();
                if (topActivity != null) {
                    intent.setClass(context, topActivity.getClass());
                    //跳回到topActivity
                } else {
                    setHomeIntent(context, intent);
                    //打开主页
                }
                break;
        }
        return intent;
    }

    /**
     * For AppointmentOrder, fetches the appointment config and in its callback starts one of three
     * screens: the city error page when the config code is 0, the level error page when the user's
     * rank is outside customerLevel and vip is 0 or less, otherwise home with submit_order_type
     * set. An analytics event records which of the three outcomes occurred.
     */
    public void startAppointment(final Context context, final int pageId) {
        Class appointmentConfigClass = null;
        // Only AppointmentOrder selects a config class; any other pageId returns at the null check
        // below before any fetch.
        if (pageId == RouteType.AppointmentOrder.getCode()) {
            appointmentConfigClass = BookingDispatchParameters.class;
        }
        if (appointmentConfigClass == null) {
            return;
        }
        AppConfigManager.getInstance().<BaseConfig>getAsync(appointmentConfigClass, (baseConfig, result) -> {
            // A null config means nothing is opened and nothing is logged.
            if (baseConfig == null) {
                return;
            }
            if (pageId == RouteType.AppointmentOrder.getCode()) {
                //预约时间内或者用户等级符合才可以进行预约
                if (baseConfig.code == 0) {
                    Intent intent = new Intent(context, AppointmentErrorCityActivity.class);
                    // A non-activity context may refuse startActivity; the catch retries the same
                    // intent from the application context with FLAG_ACTIVITY_NEW_TASK, and an
                    // exception from that retry is not caught.
                    try {
                        context.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Context globalContext = BaseApplication.getGlobalContext();
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        globalContext.startActivity(intent);
                    }
                    EdjLogger.logEvent("appointment.city");
                    return;
                }
                int limit = baseConfig.customerLevel;
                // Blocked only when both tests fail, so a user outside the rank limit but with vip
                // 1 still proceeds to the order screen.
                if (!AccountManager.isRankWithin(limit) && AccountManager.getUserInfo().vip <= 0) {
                    Intent intent = new Intent(context, AppointmentErrorLevelActivity.class);
                    intent.putExtra("level_limit", limit);
                    try {
                        context.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Context globalContext = BaseApplication.getGlobalContext();
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        globalContext.startActivity(intent);
                    }
                    EdjLogger.logEvent("appointment.user");
                    return;
                }
                //2.跳转
                Intent intent = new Intent();
                setHomeIntent(context, intent);
                intent.putExtra("submit_order_type", pageId);
                try {
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    Context globalContext = BaseApplication.getGlobalContext();
                    // setFlags replaces all flags, so the CLEAR_TOP from setHomeIntent is dropped
                    // on this retry and only NEW_TASK remains.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    globalContext.startActivity(intent);
                }
                EdjLogger.logEvent("appointment.ok");

            } else if (pageId == RouteType.CommuteAppointment.getCode()) {
                //预约时间内或者用户等级符合才可以进行预约
                int limit = baseConfig.customerLevel;
                if (!AccountManager.isRankWithin(limit) && AccountManager.getUserInfo().vip <= 0) {
                    Intent intent = new Intent(context, AppointmentErrorLevelActivity.class);
                    intent.putExtra("level_limit", limit);
                    try {
                        context.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Context globalContext = BaseApplication.getGlobalContext();
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        globalContext.startActivity(intent);
                    }
                    EdjLogger.logEvent("appointment.user");
                    return;
                }
                //2.跳转
                EdjLogger.logEvent("appointment.ok");
            }
        });
    }

    /**
     * The intent is built with level 1, so logged-out users below Android M reach login rather
     * than home.
     */
    @Override
    public boolean openPage(Context context, int pageId) {
        Intent intent = createPageIntent(context, pageId);
        boolean result = false;
        // Starts only when the intent names a component with a class; a null intent or one without
        // a component returns false.
        if (intent != null && intent.getComponent() != null &&
                !TextUtils.isEmpty(intent.getComponent().getClassName())) {
            try {
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                // The intent is rebuilt against the application context, so login state is checked
                // again, and NEW_TASK replaces whatever flags it carried, CLEAR_TOP included.
                context = BaseApplication.getGlobalContext();
                intent = createPageIntent(context, pageId);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
            // Reaching here means either the first start or the retry returned normally; a failing
            // retry throws past this line.
            result = true;
        }
        return result;
    }

    /**
     * Variant for pages that carry a url. Only EnjoyAction and CurrentOrder start anything; the
     * default branch only sets a class on an intent that is never started.
     */
    @Override
    public boolean openPage(Context context, int pageId, String url) {
        Intent intent = new Intent();
        RouteType destRouteType = RouteType.fromCode(pageId);
        switch (destRouteType) {
            case EnjoyAction:
                // When logged out no page opens; the login prompt is shown on the first tracked
                // activity, or nothing happens if there is none.
                if (AccountManager.isLoggedIn()) {
                    RightsWebViewActivity.start(context, url, true, true);
                } else {
                    Activity firstActivity = EDJApp.getInstance().getFirstActivity();
                    if (firstActivity != null) {
                        LoginPrompt.show(firstActivity);
                    }
                }
                break;
            case CurrentOrder: //当前订单详情
                if (ensureLogin(context, intent, 1)) {
                    intent.setClass(context, OrdersActivity.class);
                }
                try {
                    // The order screen is launched with the url whatever the login result above;
                    // if launching throws, the fallback starts the plain CurrentOrder intent from
                    // the application context, skipping the start when that intent is null.
                    OrdersActivity.launch(context, url, null, "");
                } catch (Exception e) {
                    e.printStackTrace();
                    context = BaseApplication.getGlobalContext();
                    intent = createPageIntent(context, pageId);
                    if (intent != null) {
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                }
                break;
            default:
                Activity topActivity = null;
                topActivity = EDJApp.getInstance().getTopActivity();
                if (topActivity != null) {
                    intent.setClass(context, topActivity.getClass());
                } else {
                    setHomeIntent(context, intent);
                }
                break;
        }
        // Returns true for every page id and outcome.
        return true;
    }


    @Override
    public void openLink(Context context, String url) {
        url = NameValidator.unescape(url);
        // An empty link returns before pendingLink is cleared at the end.
        if (TextUtils.isEmpty(url)) {
            return;
        } else if (url.startsWith("obbetor://")) {
            int pageId;
            String normalizeUrl = normalizeUrl(url);
            int indexOfParam = normalizeUrl.trim().indexOf("?");

            if (indexOfParam > 0) {
                pageId = ScreenUtil.parseInt(normalizeUrl.trim().substring(10, indexOfParam));
                if (pageId == 999) {
                    // 跳过 "?" 及其后 4 个字符
                    AppConstants.DRIVER_SERVICE.openPage(context, pageId,
                            normalizeUrl.trim().substring(indexOfParam + 5));
                }

            } else {
                // Set before the page opens, so it is already true when that page's code runs;
                // links with a query never set it.
                AddressSelectionState.openedFromLink = true;
                pageId = ScreenUtil.parseInt(normalizeUrl.trim().substring(10));
                AppConstants.DRIVER_SERVICE.openPage(context, pageId);
            }
        } else if (url.startsWith("http") || url.startsWith("https")) {
            // Any link starting with http, https included, opens in the rights web view.
            RightsWebViewActivity.start(context, url, true, true);
        }
        // Cleared for every non-empty link, including ones that matched no branch.
        AddressSelectionState.pendingLink = "";
    }

    /**
     * Uses the application context, so the first start inside openPage may throw for lack of
     * FLAG_ACTIVITY_NEW_TASK and the retry path performs the launch.
     */
    @Override
    public boolean jumpToPage(int pageId) {
        return openPage(BaseApplication.getGlobalContext(), pageId);
    }

    /**
     * Same parsing as openLink, but http links open in the base web view and pendingLink is left
     * untouched.
     */
    @Override
    public void openWebLink(Context context, String url) {
        url = NameValidator.unescape(url);
        if (TextUtils.isEmpty(url)) {
            return;
        } else if (url.startsWith("obbetor://")) {
            int pageId;
            String normalizeUrl = normalizeUrl(url);
            int indexOfParam = normalizeUrl.trim().indexOf("?");
            if (indexOfParam > 0) {
                pageId = ScreenUtil.parseInt(normalizeUrl.trim().substring(10, indexOfParam));
                if (pageId == 999) {
                    // 跳过 "?" 及其后 4 个字符
                    AppConstants.DRIVER_SERVICE.openPage(context, pageId,
                            normalizeUrl.trim().substring(indexOfParam + 5));
                }

            } else {
                AddressSelectionState.openedFromLink = true;
                pageId = ScreenUtil.parseInt(normalizeUrl.trim().substring(10));
                AppConstants.DRIVER_SERVICE.openPage(context, pageId);
            }
        } else if (url.startsWith("http") || url.startsWith("https")) {
            EDJBaseWebViewActivity.start(context, url, true, true);
        }
    }

    /**
     * All three link helpers funnel into openUrlWithFallback; handleLink and tryOpenLink pass true
     * for isNeedLogin, handleUrl passes the caller's flag, and only tryOpenLink uses the caller's
     * context.
     */
    @Override
    public boolean handleLink(String url) {
        return openUrlWithFallback(BaseApplication.getGlobalContext(), url, true);
    }

    @Override
    public boolean handleUrl(String url, boolean isNeedLogin) {
        return openUrlWithFallback(BaseApplication.getGlobalContext(), url, isNeedLogin);
    }

    @Override
    public boolean tryOpenLink(Context context, String url) {
        return openUrlWithFallback(context, url, true);
    }

    /**
     * Level 1 means logged-out users get the login screen rather than home for gated pages.
     */
    @Override
    public Intent createPageIntent(Context context, int pageId) {
        return createIntent(context, pageId, 1);
    }

    private boolean openUrlWithFallback(Context context, String url,
                                        boolean isNeedLogin) {
        url = NameValidator.unescape(url);
        if (context == null || TextUtils.isEmpty(url)) {
            return false;
        }
        url = normalizeUrl(url);
        boolean handled = false;
        if (url.startsWith("obbetor://")) {
            try {
                int id = Integer.parseInt(url.trim().substring(10));
                if (openPage(context, id)) {
                    handled = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                handled = true;
            }
        } else if (url.startsWith("http")) {
            // Also covers https, since both start with http.
            EDJBaseWebViewActivity.start(context, url, true, true);
            handled = true;
        } else {
            if (url.contains("://") && (
                    !url.startsWith("http") || EDJBaseWebView
                            .canInstallApk(url))) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    // NEW_TASK is added because the context here may be the application context.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    //交给系统去处理
                } catch (ActivityNotFoundException e) {
                }
            }
        }
        return handled;
    }

    public String normalizeUrl(String url) {
        String normalizeUrl;
        normalizeUrl = url = NameValidator.unescape(url);

        if (url.contains("%3A%2F%2F")) {
            try {
                // Decodes the whole string, so every %XX sequence is decoded and '+' becomes a
                // space; on failure the unescaped text is kept.
                normalizeUrl = URLDecoder.decode(url, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        normalizeUrl = NameValidator.clean(normalizeUrl);
        return normalizeUrl;
    }

    /**
     * setFlags replaces any earlier flags with CLEAR_TOP alone.
     */
    private void setLoginIntent(Context context, Intent intent) {
        intent.setClass(context, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    /**
     * Returns true and leaves the intent untouched when logged in. Otherwise it retargets the
     * intent (home for level 0, login for any other level) and returns false; callers still decide
     * whether that intent is returned.
     */
    private boolean ensureLogin(Context context, Intent intent, int level) {
        if (!AccountManager.isLoggedIn()) {
            if (level == 0) {
                setHomeIntent(context, intent);
            } else {
                setLoginIntent(context, intent);
            }
            return false;
        }
        return true;
    }

    /**
     * Sets close_menu true and replaces flags with CLEAR_TOP; callers that want different extras
     * put them after this call, as HomeMenu does with close_menu.
     */
    private void setHomeIntent(Context context, Intent intent) {
        intent.setClass(context, HomeActivity.class);
        intent.putExtra("close_menu", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    /**
     * True unless the current user info reports the user as blocked.
     */
    private boolean canNavigate() {
        return !AccountManager.getUserInfo().isBlocked();
    }


}
