/*
 * Builds order-cost, price-fence and order-history requests for one backend, where each request
 * picks its server operation through its "method" parameter. There are two ways to send. Typed
 * calls go through an ApiRequest that uses the shared Gson from gsonProvider and hand a parsed
 * bean to a ResponseCallback. Raw calls put a JsonRequest on HttpManager's RequestManager and
 * report to Volley listeners. Most methods return early, with no listener or callback called, when
 * the login token or a required id is empty. The methods read shared state from AccountManager,
 * LocationCache, SubmitOrderCouponView and AddressSelectionState, and estimateCostBeforeBooking
 * also writes into AddressSelectionState.
 */
package cn.obbetor.android.client.api;

import android.text.TextUtils;

import cn.obbetor.android.client.gson.GsonProvider;
import cn.obbetor.android.client.api.net.ApiRequest;
import cn.obbetor.android.client.api.net.BaseApi;
import cn.obbetor.android.client.api.net.HttpManager;
import cn.obbetor.android.client.api.net.JsonRequest;
import cn.obbetor.android.client.api.net.RequestManager;
import cn.obbetor.android.client.api.net.ResponseCallback;
import cn.obbetor.android.client.config.AppConstants;
import cn.obbetor.android.client.config2.AddressSelectionState;
import cn.obbetor.android.client.config2.AccountManager;
import cn.obbetor.android.client.logging.EdjLogger;
import cn.obbetor.android.client.location.model.LocationInfo;
import cn.obbetor.android.client.order.submit.LocationCache;
import cn.obbetor.android.client.map.coupons.Coupon;
import cn.obbetor.android.client.model.beans.EstimateCost;
import cn.obbetor.android.client.model.beans.OrderDetailBean;
import cn.obbetor.android.client.model.beans.OrderFeeDetail;
import cn.obbetor.android.client.model.beans.fenceModel.FenceInfo;
import cn.obbetor.android.client.model.net.CouponResponse;
import cn.obbetor.android.client.module.order.ui.submit.SubmitOrderCouponView;
import cn.obbetor.android.client.util.TypeUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class OrderCostApi extends BaseApi {
    private static StringBuffer buffer = new StringBuffer();
    /**
     * One Gson, built from the fee-item list, estimate list and coupon response types, is shared
     * by every ApiRequest in this class.
     */
    private static GsonProvider gsonProvider = new GsonProvider(TypeUtils.parameterized(List.class, OrderDetailBean.FeeItem.class),
            TypeUtils.parameterized(List.class, EstimateCost.class),
            CouponResponse.class);

    /**
     * Sends the same c.order.fee query as requestOrderFee, plus is_update_coupon=1 and the given
     * bonus_id. bonusId itself is not checked. With an empty token or orderId it returns without
     * calling the callback, so a caller waiting on it gets no reply.
     */
    public static void fetchOrderFeeWithBonus(String orderId, String bonusId, ResponseCallback<OrderFeeDetail> callback) {
        final String token = AccountManager.getToken();
        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(orderId)) {
            return;
        }

        // Arguments go to buildParams as alternating keys and values. Numeric flags such as 1 are
        // passed as ints even though the map holds strings.
        final Map<String, String> params = buildParams(
                "method",
                "c.order.fee",
                "order_id",
                orderId,
                "is_need_coupon",
                1,
                "is_need_tipInfo",
                1,
                "is_update_coupon",
                1,
                "bonus_id",
                bonusId


        );
        new ApiRequest(gsonProvider.getGson(), params).requestData(OrderFeeDetail.class, callback);
    }

    /**
     * Sends c.v2.costestimate for an existing order and sequence with update "2". Within this
     * class, queryCostEstimate sends update "0", updateCostEstimate sends "1" and
     * estimateCostBeforeBooking sends no update key. The request is not returned, so the caller
     * cannot cancel it.
     */
    public static void fetchCostEstimate(String orderId, String seq, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        final String token = AccountManager.getToken();
        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(orderId) || TextUtils.isEmpty(seq)) {
            return;
        }

        final RequestManager requestManager = HttpManager.getInstance();
        final Map<String, String> params = new HashMap<String, String>();
        params.put("method", "c.v2.costestimate");
        params.put("order_id", orderId);
        params.put("seq", seq);
        params.put("update", "2");

        requestManager.add(new JsonRequest(Request.Method.POST, params, listener, errorListener), errorListener);
    }

    /**
     * This is the base fee query with coupon and tip info. The request is returned so the caller
     * keeps a handle on it, but it is null when the token or orderId is empty, so callers must
     * null-check it.
     */
    public static ApiRequest requestOrderFee(String orderId, ResponseCallback<OrderFeeDetail> callback) {
        final String token = AccountManager.getToken();
        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(orderId)) {
            return null;
        }

        final Map<String, String> params = buildParams(
                "method",
                "c.order.fee",
                "order_id",
                orderId,
                "is_need_coupon",
                1,
                "is_need_tipInfo",
                1);
        ApiRequest request = new ApiRequest(gsonProvider.getGson(), params);
        request.requestData(OrderFeeDetail.class, callback);
        return request;
    }

    public static void fetchOrderFeeWithTip(String orderId, double tipFee, ResponseCallback<OrderFeeDetail> callback) {
        final String token = AccountManager.getToken();
        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(orderId)) {
            return;
        }

        // The is_update_tipFee=1 flag goes with the new tipFee value. The tip is given as a
        // double, for example 5.0.
        final Map<String, String> params = buildParams(
                "method",
                "c.order.fee",
                "order_id",
                orderId,
                "is_need_coupon",
                1,
                "is_need_tipInfo",
                1,
                "is_update_tipFee",
                1,
                "tipFee",
                tipFee

        );
        new ApiRequest(gsonProvider.getGson(), params).requestData(OrderFeeDetail.class, callback);
    }

    /**
     * Unlike the order calls, no login token is needed and only cityId is required. It returns
     * null when cityId is empty.
     */
    public static ApiRequest fetchPriceFence(String cityId, ResponseCallback<FenceInfo> callback) {
        if (TextUtils.isEmpty(cityId)) {
            return null;
        }
        final Map<String, String> params = buildParams(
                "method",
                "c.city.price_fence",
                "city_id",
                cityId,
                "gps_type",
                "baidu");
        // These are added after buildParams with put, so the fence query always carries business 1
        // and source 4000.
        params.put("business_id", "1");
        params.put("source", "4000");

        // Coordinates come from the cached map address only when one exists. Without one, the
        // request goes out with the city id alone.
        LocationInfo mapAddress = LocationCache.getInstance().getMapAddress();
        if (mapAddress != null) {
            params.put("latitude", String.valueOf(mapAddress.lat));
            params.put("longitude", String.valueOf(mapAddress.lng));
        }

        ApiRequest request = new ApiRequest(gsonProvider.getGson(), params);
        request.requestData(FenceInfo.class, callback);
        return request;
    }

    /**
     * 获取完成订单详情
     */
    public static void fetchCompletedOrderFee(String orderId, ResponseCallback<OrderFeeDetail> callback) {
        // This checks the same token and orderId as the other c.order.fee calls.
        final String token = AccountManager.getToken();
        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(orderId)) {
            return;
        }

        // Differs from requestOrderFee only by the completed_order=1 flag.
        final Map<String, String> params = buildParams(
                "method",
                "c.order.fee",
                "order_id",
                orderId,
                "is_need_coupon",
                1,
                "is_need_tipInfo",
                1,
                "completed_order",
                1);
        new ApiRequest(gsonProvider.getGson(), params).requestData(OrderFeeDetail.class, callback);
    }


    /**
     * Gets an estimate before an order exists, so no token is checked and only locationFrom is
     * required, while the destination is optional. It returns the queued request for cancelling,
     * or null when locationFrom is null.
     */
    public static JsonRequest estimateCostBeforeBooking(LocationInfo locationFrom, LocationInfo locationTo, String channel,
                                                     String bookingTime, double estimatedPrice,
                                                     boolean estimatedPriceIncluded, String contactPhone,
                                                     int payType, int driverNum, Response.Listener<JSONObject> listener,
                                                     Response.ErrorListener errorListener) {
        if (locationFrom == null) {
            return null;
        }
        final RequestManager requestManager = HttpManager.getInstance();
        final Map<String, String> params = new HashMap<String, String>();
        params.put("method", "c.v2.costestimate");
        params.put("business_id", "1");
        // Coordinates are sent with String.valueOf, for example 31.2 becomes "31.2". The gps_type
        // sent below marks them as "baidu".
        params.put("start_lat", String.valueOf(locationFrom.lat));
        params.put("start_lng", String.valueOf(locationFrom.lng));
        if (!TextUtils.isEmpty(locationFrom.poiFrom)) {
            params.put("start_poifrom", locationFrom.poiFrom);
        }
        // End coordinates and end_poifrom are sent only when a destination is given.
        if (locationTo != null) {
            params.put("end_lat", String.valueOf(locationTo.lat));
            params.put("end_lng", String.valueOf(locationTo.lng));
            if (!TextUtils.isEmpty(locationTo.poiFrom)) {
                params.put("end_poifrom", locationTo.poiFrom);
            }
        }
        params.put("gps_type", "baidu");
        params.put("source", "4000");
        // The boolean flag becomes cash_only here, while normal_price_included is fixed at "0".
        // updateCostEstimate maps a similar flag to normal_price_included instead.
        params.put("cash_only", estimatedPriceIncluded ? "1" : "0");
        // The double is turned into text as Java prints it, for example 30.0 becomes "30.0", and
        // it is always sent, even at 0.0.
        params.put("long_distance_adjust_fee", String.valueOf(estimatedPrice));
        params.put("normal_price_included", "0");
        if (!TextUtils.isEmpty(bookingTime)) {
            params.put("booking_time", bookingTime);
        }
        // The default city id replaces only a null cityId. An empty cityId is sent as it is.
        String defaultCityId = AppConstants.API_SERVICE.getCityId();
        String cityId = locationFrom.cityId;
        params.put("city_id", cityId == null ? defaultCityId : cityId);
        // Null names become "" so these keys are always present. The city_to and address_to keys
        // are added only when a destination exists.
        params.put("city_from", locationFrom.getCityName() == null ? "" : locationFrom.getCityName());
        params.put("address_from", locationFrom.getName() == null ? "" : locationFrom.getName());
        if(locationTo != null){
            params.put("city_to", locationTo.getCityName() == null ? "" : locationTo.getCityName());
            params.put("address_to", locationTo.getName() == null ? "" : locationTo.getName());
        }
        // The coupon fields are sent only when contactPhone is non-empty. If it is empty,
        // no_select_coupon is left out. Worked cases: own phone with a selected coupon that has a
        // couponNo gives 0 plus coupon_type and coupon_id. Own phone with no usable selection but
        // a non-empty available list gives 1. Own phone with no available coupons gives 0. Any
        // other phone gives 1.
        if (!TextUtils.isEmpty(contactPhone)) {
            params.put("contact_phone", contactPhone);
            // the selected coupon is only sent when the contact phone is the user's own
            if (AccountManager.getUserInfo() != null && contactPhone.equals(AccountManager.getUserInfo().phone)) {
                Coupon selectedCoupon = SubmitOrderCouponView.selectedCoupon;
                if (selectedCoupon != null && !TextUtils.isEmpty(selectedCoupon.couponNo)) {
                    params.put("no_select_coupon", "0");
                    // coupon_type is made into text by string concatenation, for example type 2
                    // becomes "2".
                    params.put("coupon_type", "" + SubmitOrderCouponView.selectedCoupon.couponType);
                    params.put("coupon_id", SubmitOrderCouponView.selectedCoupon.couponNo);
                } else {
                    // This list is read only to choose between 1 and 0. None of its coupons is
                    // sent.
                    List<Coupon> coupons = AddressSelectionState.availableCoupons;
                    if (coupons != null && coupons.size() > 0) {
                        params.put("no_select_coupon", "1");
                    } else {
                        params.put("no_select_coupon", "0");
                    }
                }
            } else {
                params.put("no_select_coupon", "1");
            }
        }
        params.put("channel", channel);
        // A payType of 0 is sent as "1". Any other value is passed through, for example 3 becomes
        // "3".
        params.put("pay_type", String.valueOf(payType == 0 ? 1 : payType));
        params.put("driver_num", String.valueOf(driverNum));
        // This logs every parameter, including contact_phone, at debug level.
        EdjLogger.debug("estimateCostBeforeBooking", "params:" + params);

        // The map is saved after it is fully built and before it is queued, so the stored JSON
        // matches exactly what is sent. It overwrites the previous value and is saved even if the
        // request later fails.
        saveEstimateParams(params);

        final JsonRequest jsonRequest = new JsonRequest(Request.Method.POST, params, listener, errorListener);
        requestManager.add(jsonRequest, errorListener);

        return jsonRequest;
    }

    /**
     * This serializes with AppConstants.GSON, not the gsonProvider Gson, and keeps the result as a
     * JSON string in a static field.
     */
    private static void saveEstimateParams(Map<String,String> params){
        AddressSelectionState.estimateParams = AppConstants.GSON.toJson(params);
    }
    /**
     * update_cost_estimate
     */
    public static void updateCostEstimate(String orderId, LocationInfo locationFrom, LocationInfo locationTo, String channel, String seq,
                                          String estimatePrice,
                                          boolean estimatedPriceIncluded, Response.Listener<JSONObject> listener,
                                          Response.ErrorListener errorListener) {
        // Unlike the before-booking estimate, this needs a token and orderId and also a
        // destination. If any is missing it returns without calling either listener.
        final String token = AccountManager.getToken();
        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(orderId) || locationFrom == null || locationTo == null) {
            return;
        }

        final RequestManager requestManager = HttpManager.getInstance();
        final Map<String, String> params = new HashMap<String, String>();
        params.put("method", "c.v2.costestimate");
        params.put("start_lat", String.valueOf(locationFrom.lat));
        params.put("start_lng", String.valueOf(locationFrom.lng));
        params.put("end_lat", String.valueOf(locationTo.lat));
        params.put("end_lng", String.valueOf(locationTo.lng));
        params.put("gps_type", "baidu");
        params.put("order_id", orderId);
        // update "1" marks this as a change to an existing order's estimate.
        params.put("update", "1");
        // Here source carries the caller's seq, while the booking and fence calls send a fixed
        // "4000".
        params.put("source", seq);
        // The adjust fee is sent only when non-empty. The before-booking estimate always sends it.
        if (!TextUtils.isEmpty(estimatePrice)) {
            params.put("long_distance_adjust_fee", estimatePrice);
        }
        params.put("normal_price_included", estimatedPriceIncluded?"1":"0");
        // A null or empty channel is sent as "". The city id further down likewise falls back to
        // "", not to the app's default city.
        params.put("channel",TextUtils.isEmpty(channel)?"":channel);
        String cityId = locationFrom.cityId;
        params.put("city_id", cityId == null ? "" : cityId);
        params.put("city_from", locationFrom.getCityName() == null ? "" : locationFrom.getCityName());
        params.put("city_to", locationTo.getCityName() == null ? "" : locationTo.getCityName());
        params.put("address_from", locationFrom.getName() == null ? "" : locationFrom.getName());
        params.put("address_to", locationTo.getName() == null ? "" : locationTo.getName());
        requestManager.add(new JsonRequest(Request.Method.POST, params, listener, errorListener), errorListener);
    }

    /**
     * 调用v2接口请求费率信息
     */
    public static JsonRequest queryCostEstimate(String orderId,String channel,String seq, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // A read-only estimate query (update "0") for an existing order. An empty channel or seq
        // is sent as "" so both keys are always present.
        if (TextUtils.isEmpty(AccountManager.getToken()) || TextUtils.isEmpty(orderId)) {
            return null;
        }

        final RequestManager requestManager = HttpManager.getInstance();
        final Map<String, String> params = new HashMap<String, String>();
        params.put("method", "c.v2.costestimate");
        params.put("order_id", orderId);
        params.put("update", "0");
        params.put("channel", TextUtils.isEmpty(channel)?"":channel);
        params.put("source", TextUtils.isEmpty(seq)?"":seq);

        JsonRequest request = new JsonRequest(Request.Method.POST, params, listener, errorListener);

        requestManager.add(request, errorListener);

        return request;
    }
    /**
     * get_history_detail
     */
    public static JsonRequest fetchOrderHistoryDetail(String orderId, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // This needs both a token and an orderId, and returns null without sending if either is
        // missing.
        if (TextUtils.isEmpty(AccountManager.getToken()) || TextUtils.isEmpty(orderId)) {
            return null;
        }

        final RequestManager requestManager = HttpManager.getInstance();
        final Map<String, String> params = new HashMap<String, String>();
        params.put("method", "c.order.history_v2.detail");
        params.put("order_id", orderId);
        final JsonRequest jsonRequest = new JsonRequest(Request.Method.POST, params, listener, errorListener);
        requestManager.add(jsonRequest, errorListener);

        return jsonRequest;
    }
    /**
     * order_history_delete
     */
    public static JsonRequest deleteOrderHistory(String orderId, String id, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // Only the token is checked. orderId and id are put into the map as given.
        if (TextUtils.isEmpty(AccountManager.getToken())) {
            return null;
        }

        final RequestManager requestManager = HttpManager.getInstance();
        final Map<String, String> params = new HashMap<String, String>();
        params.put("method", "c.order.history.delete");
        params.put("orderId", orderId);
        params.put("history_id", id);
        final JsonRequest jsonRequest = new JsonRequest(Request.Method.POST, params, listener, errorListener);
        // With Volley's DefaultRetryPolicy this means a 20000 ms first timeout and one retry.
        // Because the backoff multiplier is 1.0, the retry's timeout grows by 20000 × 1.0 to 40000
        // ms, so the wait can reach about 60 seconds before errorListener fires.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 1, 1.0f));
        requestManager.add(jsonRequest, errorListener);

        return jsonRequest;
    }
    public static JsonRequest fetchOrderHistoryList(int pageNo, int pageSize, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // pageNo 0 is accepted, but a negative page or a page size of 0 or less returns null
        // without sending.
        if (TextUtils.isEmpty(AccountManager.getToken()) || pageNo < 0 || pageSize <= 0) {
            return null;
        }

        final RequestManager requestManager = HttpManager.getInstance();
        final Map<String, String> params = new HashMap<String, String>();
        params.put("method", "c.order.history.list");
        // Page values are sent under camel-case keys, for example pageNo=2 and pageSize=20 become
        // "2" and "20".
        params.put("pageNo", String.valueOf(pageNo));
        params.put("pageSize", String.valueOf(pageSize));
        final JsonRequest jsonRequest = new JsonRequest(Request.Method.POST, params, listener, errorListener);
        requestManager.add(jsonRequest, errorListener);

        return jsonRequest;
    }
    /**
     * 获取进行中的订单列表，需要登录
     */
    public static JsonRequest fetchProgressOrderList(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // This needs only the token. The request carries no parameters besides its method.
        if (TextUtils.isEmpty(AccountManager.getToken())) {
            return null;
        }

        final RequestManager requestManager = HttpManager.getInstance();
        final Map<String, String> params = new HashMap<String, String>();
        params.put("method", "c.progress_order.list");
        final JsonRequest jsonRequest = new JsonRequest(Request.Method.POST, params, listener, errorListener);
        requestManager.add(jsonRequest, errorListener);

        return jsonRequest;
    }

    /**
     * v2 价格围栏信息
     */
    public static JsonRequest fetchPriceFenceAll(String cityId, String channel, int type, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // This is the raw JSON version of fetchPriceFence with an extra type value. No token is
        // needed, and only an empty cityId returns null.
        if (TextUtils.isEmpty(cityId)) {
            return null;
        }
        final RequestManager requestManager = HttpManager.getInstance();
        final Map<String, String> params = new HashMap<String, String>();
        params.put("method", "c.city.price_fence_all");
        params.put("city_id", cityId);
        // The int type is made into text by concatenation, for example 1 becomes "1".
        params.put("type",type+"");
        params.put("gps_type", "baidu");
        params.put("business_id", "1");
        params.put("source", "4000");

        // As in fetchPriceFence, latitude and longitude are sent only when a cached map address
        // exists.
        LocationInfo mapAddress = LocationCache.getInstance().getMapAddress();
        if (mapAddress != null) {
            params.put("latitude", String.valueOf(mapAddress.lat));
            params.put("longitude", String.valueOf(mapAddress.lng));
        }

        final JsonRequest jsonRequest = new JsonRequest(Request.Method.POST, params, listener, errorListener);
        requestManager.add(jsonRequest, errorListener);

        return jsonRequest;
    }

}
