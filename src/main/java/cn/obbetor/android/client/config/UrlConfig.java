package cn.obbetor.android.client.config;

import android.text.TextUtils;

import app.config.ApiUrls;
import app.config.ServerUrls;
import cn.obbetor.android.client.location.model.LocationInfo;
import cn.obbetor.android.client.order.submit.LocationCache;

/**
 * Builds the server and web-page addresses the client uses from fixed constants, ApiUrls and
 * ServerUrls values, and choices stored in AppConstants.DEBUG_PREFS. There are three resolution
 * paths. The REST getters wrap HOST_OVERRIDE as an http rest base when it is set. chosenServer
 * returns a stored value whole in place of a fixed one. followChosenServer keeps a fixed URL's
 * path but moves it to the scheme and host of the stored PHP host entry. Page getters append fixed
 * paths to getBaseUrl, and the price builders add the city, source and channel parameters in that
 * order.
 */
public class UrlConfig {
    public static final String SAFE_BASE_URL = ApiUrls.PARTNER_CUSTOMER_API_URL;

    private static final String PARTNER_H5_URL = "https://h5.partner.example";
    private static final String SAFETY_CENTER_DEV_URL = "https://h5.d.drivesvc.example/safety-center/index.html#/ec-index";
    private static final String SAFETY_CENTER_PROD_URL = "https://h5.drivesvc.example/safety-center/index.html#/ec-index";
    private static final String RN_AUTH_DEV_URL = "https://h5.d.drivesvc.example/safety-center/index.html#/rn-auth?mFromHome=2";   //开发
    private static final String RN_AUTH_PROD_URL = "https://h5.drivesvc.example/safety-center/index.html#/rn-auth?mFromHome=2"; // 正式

    private static final String WEIZHANG_QUERY_URL = "http://open.weizhang.58.com/query";

    public static final String DEFAULT_API_URL = ApiUrls.PARTNER_DRIVER_SYS_API_URL;
    public static final String DEFAULT_REST_URL = ApiUrls.PARTNER_DRIVER_API_URL;

    public static final String DEFAULT_CUSTOMER_URL = ApiUrls.PARTNER_FRONT_API_URL;

    public static final String DEFAULT_ALT_URL = ApiUrls.CUSTOMER_API_URL;
    public static final String DEFAULT_ALT_REST_URL = ApiUrls.FRONT_API_URL;
    public static final String DEFAULT_ALT_API_URL = ApiUrls.DRIVER_SYS_API_URL;
    public static final String DEFAULT_ALT_ORDER_URL = ApiUrls.DRIVER_API_URL;

    public static final String CUSTOMER_API_URL = "https://api.partner.example/customerapi/";

    public static final String FRONT_API_URL = "https://api.partner.example/frontapi/";

    public static final String IP_REST_URL = "https://203.0.113.10/rest/";

    public static final String CUSTOMER_API_BACKUP_URL = "https://api.partner.example/customerapi/";

    public static final String D2_REST_URL = "https://api.d2.drivesvc.example/rest/";

    public static final String IP_BASE_URL_FIRST = "http://203.0.113.11/";

    public static final String IP_BASE_URL_SECOND = "http://203.0.113.12/";

    public static final String ORDER_STAGE_URL = "http://orderstage.drivesvc.example/";

    public static final String ORDER_URL = "http://order.drivesvc.example/";

    public static final String ORDER_D2_URL = "http://order.d2.drivesvc.example/";


    private static final String BASE_H5_URL = ServerUrls.partnerH5DomainUrl;
    private static final String SAFETY_CENTER_URL = ServerUrls.partnerH5Url;

    private static final String OPEN_D_API_URL = "http://open.d.api.drivesvc.example/";

    private static final String OPEN_API_URL = "http://open.api.drivesvc.example/";

    private static final String D_API_REST_URL = "http://api.d.drivesvc.example/rest/";

    private static final String API_LOG_URL = "http://apilog.drivesvc.example/";

    public static final String DNS_QUERY_URL = "http://119.29.29.29/d?ttl=1&dn=";


    private static final String PARK_D_URL = "https://park.d.drivesvc.example";
    public static final String PARK_URL = "https://park.drivesvc.example";


    /**
     * Set at run time and read only by getRestBaseUrl, getRestUrl and getRestUrlAlt. When it is
     * non-empty it wins over any stored choice, while the page and gateway getters ignore it.
     */
    public static String HOST_OVERRIDE = null;


    public static final String OPEN_D_API_GATEWAY_URL = "http://open.d.api.drivesvc.example/api/gateway";


    public static final String OPEN_API_GATEWAY_URL = "http://open.api.drivesvc.example/api/gateway";


    /**
     * As with the other page getters, the path is fixed and only the scheme and host can change,
     * through getBaseUrl.
     */
    public static String getUserProtocolUrl() {

        return getBaseUrl() + "/user-app-pack/user-protocol/index.html";
    }

    public static String getProtocolUrlChannel1() {

        return getBaseUrl() + "/user-app-pack/user-protocol/protocol.html?type=1&channel=1";
    }

    public static String getProtocolUrlChannel2() {

        return getBaseUrl() + "/user-app-pack/user-protocol/protocol.html?type=1&channel=2";
    }

    public static String getDriverRecruitUrl() {
        return getBaseUrl() + "/driver-recruit/";
    }


    public static String getRestBaseUrl() {
        return TextUtils.isEmpty(HOST_OVERRIDE) ? chosenServer(CommonKeys.SP_KEY_PHP_HOST_URL, DEFAULT_ALT_API_URL)
                : "http://" + HOST_OVERRIDE + "/rest/";
    }

    public static String getMemberUrl() {
        return getBaseUrl() + "/user-app-pack/member/index.html";
    }

    /**
     * Built on getWeizhangUrl, so these paths also move with a chosen PHP host.
     */
    public static String getCityUrl() {
        return getWeizhangUrl() + "/city";
    }

    public static String getRecordUrl() {
        return getWeizhangUrl() + "/record";
    }

    /**
     * 注销账号
     */
    public static String getDeleteAccountUrl() {
        return getBaseUrl() + "/user-app-pack/deleteAccount/index.html";
    }

    /**
     * Example: source s, an empty cityId and a current city X give the price page with
     * ?city=X&priceSource=s, and channel c then adds &priceChannel=c. The third argument ends up
     * as the city parameter.
     */
    public static String buildPriceUrl(String priceChannel, String priceSource, String cityId) {
        String url = buildPriceUrlWithCity(priceSource, cityId);
        if (!TextUtils.isEmpty(priceChannel)) {
            // Picks the separator by whether a query already exists, so the channel is joined
            // correctly even when neither city nor source was added.
            url = url.contains("?") ? url + "&" : url + "?";
            url += "priceChannel=" + priceChannel;
        }
        return url;
    }

    public static String buildPriceUrlWithCity(String priceSource, String city) {
        String url = getPriceUrl();
        // An empty city falls back to the city name of LocationCache's current address. With no
        // address, or no name, the city parameter is left out.
        if (TextUtils.isEmpty(city)) {
            LocationInfo locationInfo = LocationCache.getInstance().getCurrentAddress();
            if (locationInfo != null) {
                city = locationInfo.getCityName();
            }
        }
        if (!TextUtils.isEmpty(city)) {
            // The price page path carries no query, so the city parameter opens it with a question
            // mark.
            url += ("?city=" + city);
        }
        if (!TextUtils.isEmpty(priceSource)) {
            url = url.contains("?") ? url + "&" : url + "?";
            url += ("priceSource=" + priceSource);
        }

        return url;
    }

    /**
     * 取消订单责任单
     */
    public static String getResponsibilityCancelOrderUrl() {
        return getBaseUrl() + "/responsibility-cancel-order/index.html";
    }

    /**
     * 身份证认证
     */
    public static String getCertificationUrl() {
        return getBaseUrl() + "/user-app-pack/certification/index.html";
    }

    /**
     * 企业认证
     */
    public static String getCompanyCertificateUrl() {
        return getBaseUrl() + "/user-app-client/deleteAccount/companyCertificate.html";
    }

    public static String getComplainListUrl() {
        return getBaseUrl() + "/user-app-pack/complain/list.html";
    }


    public static String getCouponIntroUrl() {
        return getBaseUrl() + "/user-app-pack/coupon/intro.html";
    }

    public static String getUserCouponUrl() {
        return getBaseUrl() + "/user-app-pack/user-coupon/index.html";
    }

    /**
     * Same shape as getRestBaseUrl, with DEFAULT_ALT_ORDER_URL as the default. All three REST
     * getters read the same stored key, so one stored value replaces all three bases at once.
     */
    public static String getRestUrl() {
        return TextUtils.isEmpty(HOST_OVERRIDE) ? chosenServer(CommonKeys.SP_KEY_PHP_HOST_URL, DEFAULT_ALT_ORDER_URL)
                : "http://" + HOST_OVERRIDE + "/rest/";
    }

    public static String getMallInfoUrl() {
        return getBaseUrl() + "/user-app-pack/mall/info.html";
    }


    public static String getEstimatedPriceDetailUrl() {
        return getBaseUrl() + "/app/estimated-price-detail.html";
    }


    public static String getOrderFeeDetailUrl() {
        return getBaseUrl() + "/app/order-fee-detail.html";
    }

    public static String getSpecialOrderInvitationUrl() {
        return getBaseUrl() + "/user-app-client/special-order/invitation.html";
    }


    public static String getChauffeuseCancelRuleUrl() {
        return getBaseUrl() + "/user-app-pack/chauffeuse/cancel-rule.html";
    }


    /**
     * Every page getter goes through here, so a stored PHP host moves all web pages to that host
     * while keeping the path of BASE_H5_URL.
     */
    private static String getBaseUrl() {
        return followChosenServer(BASE_H5_URL);
    }

    public static String getInsuranceUpgradeInfoUrl() {
        return getBaseUrl() + "/user-app-pack/insurance/upgrade/info.html";
    }

    public static String getCouponCancelRulesUrl() {
        LocationCache.getInstance().getCurrentAddress();
        return getBaseUrl() + "/user-app-pack/coupon/cancel-rules.html";
    }

    public static String getParkOrderDetailUrl() {
        return getBaseUrl() + "/park-app-pack/park-app-h5/order/src/orderDetail.html";
    }

    public static String getParkFeeDetailUrl() {
        return getBaseUrl() + "/park-app-pack/park-app-h5/order/src/feeDetail.html";
    }


    public static String getOpenApiUrlAlt() {
        return followChosenServer(DEFAULT_ALT_REST_URL);
    }


    public static String getRestUrlAlt() {
        return TextUtils.isEmpty(HOST_OVERRIDE) ? chosenServer(CommonKeys.SP_KEY_PHP_HOST_URL, DEFAULT_ALT_URL)
                : "http://" + HOST_OVERRIDE + "/rest/";
    }

    public static String getPriceUrl() {
        return getBaseUrl() + "/price/index.html";
    }


    public static String getDriverbookProtocolUrl() {
        return getBaseUrl() + "/driverbook/protocol.html";
    }

    /**
     * Passing null for the city makes buildPriceUrlWithCity use the city of the current location.
     */
    public static String buildPriceUrlBySource(String priceSource) {
        return buildPriceUrlWithCity(priceSource, null);
    }


    public static String getOrderFeeDetailUrlWithData(String feeData) {
        return getBaseUrl() + "/app/order-fee-detail.html?feeData=" + feeData;
    }

    /**
     * 投诉单页地址，按订单号或预约号传参
     */
    public static String getComplainSingleUrl(String orderID, String bookingId) {
        // An order id wins over a booking id. With both empty, the result ends in a bare question
        // mark with no parameter.
        String param = "";
        if (!TextUtils.isEmpty(orderID)) {
            param = "orderId=" + orderID;
        } else if (!TextUtils.isEmpty(bookingId)) {
            param = "bookingId=" + bookingId;
        }
        return getBaseUrl() + "/user-app-pack/complain/single.html?" + param;
    }


    public static String getOpenApiGatewayUrl() {
        // The getters from here down that call followChosenServer keep their fixed path, query and
        // fragment, and swap only the scheme and host.
        return followChosenServer(OPEN_API_GATEWAY_URL);
    }


    public static String getSafetyAuthUrl() {
        return followChosenServer(RN_AUTH_PROD_URL);
    }

    public static String getWeizhangUrl() {
        return followChosenServer(WEIZHANG_QUERY_URL);
    }

    /**
     * 是否线上环境
     *
     */
    public static boolean isOnline() {
        // Returns true unconditionally; no stored choice or override is consulted.
        return true;

    }

    public static String getSafetyCenterUrl() {
        return followChosenServer(SAFETY_CENTER_PROD_URL);
    }

    /**
     * 接口日志地址
     */
    public static String getApiLogUrl() {
        return followChosenServer(API_LOG_URL);
    }

    /**
     * 订单地址
     */
    public static String getOrderUrl() {
        // Uses the Java host key, not the PHP one, and returns the stored value whole instead of
        // moving ORDER_URL onto its host.
        return chosenServer(CommonKeys.SP_KEY_JAVA_HOST_URL, ORDER_URL);
    }

    /**
     * OpenApi地址
     */
    public static String getOpenApiUrl() {
        return followChosenServer(OPEN_API_URL);
    }

    /**
     * park 地址
     */
    public static String getParkUrl() {
        return followChosenServer(PARK_URL);
    }


    /**
     * The server a developer chose in SettingsServerActivity (DEBUG_PREFS key), or fixedUrl when
     * none is stored.
     */
    private static String chosenServer(String key, String fixedUrl) {
        // The empty default means an absent key and an empty stored string both fall back to
        // fixedUrl.
        String url = AppConstants.DEBUG_PREFS.getString(key, "");
        return TextUtils.isEmpty(url) ? fixedUrl : url;
    }

    /**
     * fixedUrl with its scheme and host replaced by those of the chosen PHP server, so every other
     * host follows a chosen server; fixedUrl itself when none is chosen.
     */
    private static String followChosenServer(String fixedUrl) {
        // Passing null as the fallback lets the next line tell whether any PHP host is stored.
        String url = chosenServer(CommonKeys.SP_KEY_PHP_HOST_URL, null);
        // The pattern matches the fixed URL's scheme and host, including any port. The replacement
        // is the stored value's text up to and including its double slash, followed by its
        // extracted host. Example: a stored http value on host H with port 8, applied to a fixed
        // https URL on host F with path /p, gives http, H:8 and /p.
        return url == null ? fixedUrl
                : fixedUrl.replaceFirst("^https?://[^/]+", url.substring(0, url.indexOf("//") + 2) + extractHost(url));
    }

    /**
     * 提取 HOST 地址
     */
    public static String extractHost(String url) {
        // Null yields an empty string rather than failing.
        if (url == null) {
            return "";
        }

        String result = url.trim();

        int index = -1;
        // The scheme test ignores case, and the cut positions follow the scheme length: 7 for http
        // and 8 for https.
        if (result.toLowerCase().startsWith("http://")) {
            // The search starts one character past the start of the host, so a host is at least
            // one character long. An http value with host a and path /b gives a, and a value with
            // no later slash keeps everything after the scheme.
            index = result.indexOf("/", 8);
            if (index > 7) {
                result = result.substring(7, index);
            } else {
                result = result.substring(7);
            }
        } else if (result.toLowerCase().startsWith("https://")) {
            index = result.indexOf("/", 9);
            if (index > 8) {
                result = result.substring(8, index);
            } else {
                result = result.substring(8);
            }
        } else {
            // Without a scheme, the text up to the first slash after position 0 is the host, so
            // h/p gives h. A slash at position 1, or no slash at all, leaves the whole trimmed
            // string.
            index = result.indexOf("/", 1);
            if (index > 1) {
                result = result.substring(0, index);
            }
        }

        return result;
    }
}
