/*
 * Static helpers that request activity, banner, ad and red-packet data. Most methods pass a
 * parameter map from BaseApi.buildParams to a new ApiRequest and call requestData with the
 * expected response type, so the parsed result reaches the ResponseCallback. The receipt method
 * instead builds a POST CouponListRequest and queues it on HttpManager's RequestManager with
 * Volley listeners. requestRedPacket shares the static lastRequestTime with isRepeatedRequest, so
 * red-packet calls that come too soon after the last accepted one are dropped. Both landing-award
 * calls fill cityId from LocationCache's current address.
 */
package cn.obbetor.android.client.api;

import android.text.TextUtils;
import android.util.Log;

import cn.obbetor.android.client.gson.GsonProvider;
import cn.obbetor.android.client.api.net.ApiPaths;
import cn.obbetor.android.client.api.net.ApiRequest;
import cn.obbetor.android.client.api.net.BaseApi;
import cn.obbetor.android.client.api.net.BaseResponse;
import cn.obbetor.android.client.api.net.CouponListRequest;
import cn.obbetor.android.client.api.net.HttpManager;
import cn.obbetor.android.client.api.net.RequestManager;
import cn.obbetor.android.client.api.net.ResponseCallback;
import cn.obbetor.android.client.config2.UpgradeManager;
import cn.obbetor.android.client.route.home.homeview.AdConfig;
import cn.obbetor.android.client.route.home.homeview.ActivityInfo2;
import cn.obbetor.android.client.route.home.homeview.HomeAd;
import cn.obbetor.android.client.route.home.homeview.OrderAd;
import cn.obbetor.android.client.route.home.homeview.OrderAdsResponse;
import cn.obbetor.android.client.location.model.LocationInfo;
import cn.obbetor.android.client.order.submit.LocationCache;
import cn.obbetor.android.client.logging.EdjLogger;
import cn.obbetor.android.client.map.AdLoopInfo;
import cn.obbetor.android.client.map.OrderNoticeInfo;
import cn.obbetor.android.client.util.TypeUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.List;
import java.util.Map;

public class ActivityApi extends BaseApi implements ApiPaths {

    /**
     * Time in milliseconds of the last accepted red-packet request. It starts at 0, so the first
     * call's gap is the full current time and is never filtered.
     */
    private static long lastRequestTime;

    public static int VALUE_TWO = 2, VALUE_THREE = 3, VALUE_FOUR = 4, VALUE_FIVE = 5, VALUE_SIX = 6, VALUE_SEVEN = 7;
    private static GsonProvider responseTypes = new GsonProvider(
            TypeUtils.parameterized(List.class, HomeAd.class),
            TypeUtils.parameterized(List.class, String.class),
            AdConfig.class);

    /**
     * currentPage is turned into a string by concatenation, for example 2 becomes "2". The request
     * is sent before it is returned, and the AdLoopInfo result arrives through callback.
     */
    public static ApiRequest requestHomePageRecommend(int currentPage, String subType, String cityId, ResponseCallback<AdLoopInfo> callback) {
        Map<String, String> params = BaseApi.buildParams(
                "method", "c.recommend.home_page_recommend",
                "order_city_id", cityId,
                "current_page", currentPage + "",
                "sub_type", subType);

        ApiRequest request = new ApiRequest(params);
        request.requestData(AdLoopInfo.class, callback);
        return request;
    }

    /**
     * locationInfo must be non-null, because lat, lng and the city name are read from it directly.
     * The response is parsed as a List of OrderAd through a parameterized type.
     */
    public static ApiRequest requestOrderBanner(LocationInfo locationInfo, ResponseCallback<List<OrderAd>> callback) {
        Map<String, String> params = BaseApi.buildParams("method", "c.order.banner", "latitude", locationInfo.lat,
                "longitude", locationInfo.lng, "cityName", locationInfo.getCityName());
        ApiRequest request = new ApiRequest(params);
        request.requestData(TypeUtils.parameterized(List.class, OrderAd.class), callback);
        return request;
    }

    /**
     * The business value is sent under the key sub_bussiness, spelled as it stands.
     */
    public static ApiRequest requestDriverAsk(String bussiness, ResponseCallback<OrderNoticeInfo> callback) {
        Map<String, String> params = BaseApi.buildParams("method", "c.order.get_driver_ask", "sub_bussiness", bussiness);
        ApiRequest request = new ApiRequest(params);
        request.requestData(OrderNoticeInfo.class, callback);
        return request;
    }

    /**
     * Sends the same location fields as requestOrderBanner but parses a single OrderAdsResponse
     * object.
     */
    public static ApiRequest requestProcessAd(LocationInfo locationInfo, ResponseCallback<OrderAdsResponse> callback) {
        Map<String, String> params = BaseApi.buildParams("method", "c.order.processad", "latitude", locationInfo.lat,
                "longitude", locationInfo.lng, "cityName", locationInfo.getCityName());
        ApiRequest request = new ApiRequest(params);
        request.requestData(OrderAdsResponse.class, callback);
        return request;
    }

    public static ApiRequest requestRedPacket(String triggerAction,
                                              ResponseCallback<ActivityInfo2> callback) {
        Log.e("RedPacketManager", ">>>  请求红包接口");
        // The throttle check runs before any parameters are built. When it rejects a call, nothing
        // is sent, the callback gets onError with a null first argument, and the method returns
        // null, so callers must handle a null request.
        if (isRepeatedRequest()) {
            EdjLogger.error("RedPacketManager", "5秒内重复请求红包接口，抛弃掉");
            if (callback != null) {
                callback.onError(null, new VolleyError("3秒内重复请求，被抛弃"));
            }
            return null;
        }
        // The address may be null, and then both coordinates are sent as 0.
        LocationInfo info = LocationCache.getInstance().getCurrentAddress();
        Map<String, String> params = buildParams(
                "method", "v1/api/activity/landing-award",
                "apiMethod", "v1/api/activity/landing-award"
                , "service", "ecap"
                , "triggerChannel", "App"
                , "version", UpgradeManager.getCurrentVersionName()
                , "platform", "android"
                , "triggerAction", triggerAction
                , "longitude", info != null ? info.lng : 0
                , "latitude", info != null ? info.lat : 0
        );
        // cityId falls back to "0" when there is no cached address or its cityId is empty. For
        // example, an address with cityId "" sends "0".
        if (LocationCache.getInstance().getCurrentAddress() != null
                && !TextUtils.isEmpty(LocationCache.getInstance().getCurrentAddress().cityId)) {
            params.put("cityId", LocationCache.getInstance().getCurrentAddress().cityId);
        } else {
            params.put("cityId", "0");
        }

        ApiRequest request = new ApiRequest(params);
        request.requestData(ActivityInfo2.class, callback);
        return request;
    }

    /**
     * 3秒内的重复请求将被过滤掉
     *
     * @return true 为重复请求，要过滤掉
     */
    public static boolean isRepeatedRequest() {
        // Worked case: with lastRequestTime 10000, a call at 12500 gives a gap of 2500 and is
        // filtered, and the stored time stays 10000. A call at 13001 gives 3001, so it passes and
        // the stored time becomes 13001. Filtered calls never extend the window.
        long time = System.currentTimeMillis();
        long between = time - lastRequestTime;
        // A gap of zero or less, as in the same millisecond or a clock set back, is not filtered
        // and resets the stored time.
        boolean filter = (0 < between && between < 3000);
        if (!filter) {
            lastRequestTime = time;
        }
        return filter;
    }

    /**
     * Unlike the other methods, this one takes Volley listeners directly and builds a POST
     * CouponListRequest that parses a BaseResponse. It is not throttled.
     */
    public static CouponListRequest<BaseResponse> requestLandingAwardReceipt(
            String activityId,
            String awardId,
            String receiptType,
            String triggerAction,
            final Response.Listener<BaseResponse> successListener,
            final Response.ErrorListener errorListener
    ) {
        Map<String, String> params = buildParams(
                "method", "v1/api/activity/landing-award/receipt",
                "apiMethod", "v1/api/activity/landing-award/receipt"
                , "service", "ecap"
                , "activityId", activityId
                , "version", UpgradeManager.getCurrentVersionName()
                , "platform", "android"
                , "awardId", awardId
                , "receiptType", receiptType
                , "triggerChannel", "App"
                , "triggerAction", triggerAction
        );
        RequestManager requestManager = HttpManager.getInstance();
        if (LocationCache.getInstance().getCurrentAddress() != null
                && !TextUtils.isEmpty(LocationCache.getInstance().getCurrentAddress().cityId)) {
            params.put("cityId", LocationCache.getInstance().getCurrentAddress().cityId);
        } else {
            params.put("cityId", "0");
        }
        CouponListRequest<BaseResponse> request = new CouponListRequest<>(Request.Method.POST, BaseResponse.class, params, successListener, errorListener);
        // errorListener is given both to the request and to RequestManager.add.
        requestManager.add(request, errorListener);
        return request;
    }
}
