/*
 * Builds the coupon and order-coupon calls as parameter maps and hands each one, as a POST
 * CouponListRequest, to the shared RequestManager from HttpManager, returning the request so
 * callers can cancel it. Every request builder first checks AccountManager's token and returns
 * null, sending nothing, when it is empty. The short helpers only fix sort and status values and
 * delegate to getCouponList or getCouponListByType. refreshCoupons fetches the coupon list for an
 * order and routes the result through CouponResponseListener, keeping at most one such request in
 * flight through a static field.
 */
package cn.obbetor.android.client.api;

import android.text.TextUtils;

import cn.obbetor.android.client.api.model.FeeResponse;
import cn.obbetor.android.client.api.net.BaseResponse;
import cn.obbetor.android.client.api.net.CouponListRequest;
import cn.obbetor.android.client.api.net.HttpManager;
import cn.obbetor.android.client.api.net.RequestManager;
import cn.obbetor.android.client.config2.AccountManager;
import cn.obbetor.android.client.location.model.LocationInfo;
import cn.obbetor.android.client.map.coupons.CouponResponse2;
import cn.obbetor.android.client.model.net.CouponListResponse;
import cn.obbetor.android.client.order.poll.OrderDetailLoader;
import cn.obbetor.android.client.order.submit.LocationCache;

import com.android.volley.Request;
import com.android.volley.Response;

import java.util.HashMap;
import java.util.Map;

public class CouponApi {
    /**
     * Latest request started by refreshCoupons; a new refresh cancels it first, so only the newest
     * result is delivered. It is null if the token check made getOrderCouponList return null.
     */
    private static CouponListRequest<CouponResponse2> pendingRequest;

    /**
     * pageNo, pageSize, sort, status and type must be non-null, since each is turned into a string
     * with toString(). key is sent as apply_type only when non-empty, while channelLimit becomes
     * b_type and orderTime becomes order_time as given, even when null.
     */
    public static CouponListRequest<CouponListResponse> getCouponList(String key, Integer pageNo, Integer pageSize, Integer sort, Integer status, Integer type, String orderTime, String channelLimit, Response.Listener<CouponListResponse> listener, Response.ErrorListener errorListener) {
        if (TextUtils.isEmpty(AccountManager.getToken())) {
            return null;
        }
        RequestManager requestManager = HttpManager.getInstance();
        Map<String, String> map = new HashMap<String, String>();
        map.put("method", "c.coupon.list");
        map.put("pageNO", pageNo.toString());
        map.put("pageSize", pageSize.toString());
        map.put("sort", sort.toString());
        map.put("type", type.toString());
        if (!TextUtils.isEmpty(key)) {
            map.put("apply_type", key);
        }
        map.put("business_id", "1");
        map.put("b_type", channelLimit);
        map.put("status", status.toString());
        map.put("channel_limited", "0");
        // current_city_id is always present: the cached current address's cityId, or an empty
        // string when there is no address or its cityId is null.
        LocationInfo locationInfo = LocationCache.getInstance().getCurrentAddress();
        if (locationInfo == null) {
            map.put("current_city_id", "");
        } else {
            map.put("current_city_id", locationInfo.cityId != null ? locationInfo.cityId : "");
        }
        map.put("order_time", orderTime);

        // The response class matches the listener's type, CouponListResponse here and
        // CouponResponse2 in getOrderCouponList.
        CouponListRequest<CouponListResponse> request = new CouponListRequest<>(Request.Method.POST, CouponListResponse.class, map, listener, errorListener);
        requestManager.add(request, errorListener);
        return request;
    }

    /**
     * Example: getCouponListForOrder(key, 1, 10, type, t, biz, ...) goes through getCouponList
     * with sort=1, status=6 and b_type=biz.
     */
    public static CouponListRequest<CouponListResponse> getCouponListForOrder(String key, Integer pageNo, Integer pageSize, Integer type, String orderTime, String bizType,
                                                                             Response.Listener<CouponListResponse> listener, Response.ErrorListener errorListener) {
        return getCouponList(key, pageNo, pageSize, 1, 6, type, orderTime, bizType, listener, errorListener);
    }


    /**
     * couponNo is passed as updateOrderCoupon's bookingId, so it is sent as booking_id, and
     * bonus_id is fixed to "0".
     */
    public static CouponListRequest<BaseResponse> bindOrderCoupon(String orderId, String couponNo, Response.Listener<BaseResponse> listener,
                                                              Response.ErrorListener errorListener) {
        return CouponApi.updateOrderCoupon(orderId, couponNo, "0", listener, errorListener);
    }

    /**
     * Differs from getCouponListByType in the response type (CouponResponse2), in sending no
     * apply_type, and in adding pageEnv only when it is non-empty instead of always "0".
     */
    public static CouponListRequest<CouponResponse2> getOrderCouponList(String pageEnv, String orderId, Integer pageNo, Integer pageSize, Integer sort, Integer status, Integer type, String orderTime, String bizType, String price,
                                                                        Response.Listener<CouponResponse2> listener, Response.ErrorListener errorListener) {
        if (TextUtils.isEmpty(AccountManager.getToken())) {
            return null;
        }
        RequestManager requestManager = HttpManager.getInstance();
        Map<String, String> map = new HashMap<String, String>();
        map.put("method", "c.coupon.list");
        map.put("business_id", "1");
        map.put("source", "4000");
        map.put("channel", "01003");

        // lat and lng come from the map address, not the current address, and are left out when
        // there is none.
        LocationInfo mapAddress = LocationCache.getInstance().getMapAddress();
        if (mapAddress != null) {
            map.put("lat", mapAddress.lat + "");
            map.put("lng", mapAddress.lng + "");
        }

        if (!TextUtils.isEmpty(orderId)) {
            map.put("order_id", orderId);
        }

        map.put("pageNO", pageNo.toString());
        map.put("pageSize", pageSize.toString());
        map.put("sort", sort.toString());
        map.put("type", type.toString());
        map.put("b_type", bizType);
        map.put("status", status.toString());
        map.put("channel_limited", "0");
        if (!TextUtils.isEmpty(price)) map.put("price", price);
        // Both current_city_id and city_id take the current address's cityId, falling back to an
        // empty string.
        LocationInfo locationInfo = LocationCache.getInstance().getCurrentAddress();
        if (locationInfo == null) {
            map.put("current_city_id", "");
            map.put("city_id", "");
        } else {
            map.put("current_city_id", locationInfo.cityId != null ? locationInfo.cityId : "");
            map.put("city_id", locationInfo.cityId != null ? locationInfo.cityId : "");
        }
        if(!TextUtils.isEmpty(pageEnv)) map.put("pageEnv", pageEnv);
        map.put("order_time", orderTime);
        CouponListRequest<CouponResponse2> request = new CouponListRequest<CouponResponse2>(Request.Method.POST, CouponResponse2.class, map, listener, errorListener);
        requestManager.add(request, errorListener);
        return request;
    }

    /**
     * Same parameters as getOrderCouponList plus apply_type from key when non-empty; pageEnv is
     * always "0" here.
     */
    public static CouponListRequest<CouponListResponse> getCouponListByType(String key, String orderId, Integer pageNo, Integer pageSize, Integer sort, Integer status, Integer type, String orderTime, String bizType, String price,
                                                                            Response.Listener<CouponListResponse> listener, Response.ErrorListener errorListener) {
        if (TextUtils.isEmpty(AccountManager.getToken())) {
            return null;
        }
        RequestManager requestManager = HttpManager.getInstance();
        Map<String, String> map = new HashMap<String, String>();
        map.put("method", "c.coupon.list");
        map.put("business_id", "1");
        map.put("source", "4000");
        map.put("channel", "01003");

        LocationInfo mapAddress = LocationCache.getInstance().getMapAddress();
        if (mapAddress != null) {
            map.put("lat", mapAddress.lat + "");
            map.put("lng", mapAddress.lng + "");
        }

        if (!TextUtils.isEmpty(orderId)) {
            map.put("order_id", orderId);
        }

        if (!TextUtils.isEmpty(key)) {
            map.put("apply_type", key);
        }

        map.put("pageNO", pageNo.toString());
        map.put("pageSize", pageSize.toString());
        map.put("sort", sort.toString());
        map.put("type", type.toString());
        map.put("b_type", bizType);
        map.put("status", status.toString());
        map.put("channel_limited", "0");
        if (!TextUtils.isEmpty(price)) map.put("price", price);
        LocationInfo locationInfo = LocationCache.getInstance().getCurrentAddress();
        if (locationInfo == null) {
            map.put("current_city_id", "");
            map.put("city_id", "");
        } else {
            map.put("current_city_id", locationInfo.cityId != null ? locationInfo.cityId : "");
            map.put("city_id", locationInfo.cityId != null ? locationInfo.cityId : "");
        }

        map.put("pageEnv", "0");
        map.put("order_time", orderTime);
        CouponListRequest<CouponListResponse> request = new CouponListRequest<CouponListResponse>(Request.Method.POST, CouponListResponse.class, map, listener, errorListener);
        requestManager.add(request, errorListener);
        return request;
    }


    /**
     * An empty key means no apply_type is sent; sort=2 and status=1.
     */
    public static CouponListRequest<CouponListResponse> getCouponListDefault(Integer pageNo, Integer pageSize, Integer type, String orderTime, String bizType,
                                                                             Response.Listener<CouponListResponse> listener, Response.ErrorListener errorListener) {
        return getCouponList("", pageNo, pageSize, 2, 1, type, orderTime, bizType, listener, errorListener);
    }

    /**
     * Passes an empty orderId, so getCouponListByType leaves out order_id; getCouponListByApply
     * below uses the same sort=2 and status=1 but forwards orderId.
     */
    public static CouponListRequest<CouponListResponse> getCouponListWithPrice(String key, Integer pageNo, Integer pageSize, Integer type, String orderTime, String bizType, String price,
                                                                               Response.Listener<CouponListResponse> listener, Response.ErrorListener errorListener) {
        return CouponApi.getCouponListByType(key, "", pageNo, pageSize, 2, 1, type, orderTime, bizType, price, listener, errorListener);
    }

    public static CouponListRequest<CouponListResponse> getCouponListByApply(String key, String orderId, Integer pageNo, Integer pageSize, Integer type, String orderTime, String bizType, String price,
                                                                             Response.Listener<CouponListResponse> listener, Response.ErrorListener errorListener) {
        return CouponApi.getCouponListByType(key, orderId, pageNo, pageSize, 2, 1, type, orderTime, bizType, price, listener, errorListener);
    }

    /**
     * Same as getCouponListForOrder except status=5 instead of 6.
     */
    public static CouponListRequest<CouponListResponse> getCouponListByStatus(String key, Integer pageNo, Integer pageSize, Integer type, String orderTime, String bizType,
                                                                              Response.Listener<CouponListResponse> listener, Response.ErrorListener errorListener) {
        return getCouponList(key, pageNo, pageSize, 1, 5, type, orderTime, bizType, listener, errorListener);
    }

    /**
     * Uses method c.coupon.bind; bonusSn goes under bonus_sn and the orderId argument is sent
     * under the phone key.
     */
    public static CouponListRequest<BaseResponse> bindCoupon(String bonusSn, String orderId, Response.Listener<BaseResponse> listener,
                                                             Response.ErrorListener errorListener) {
        if (TextUtils.isEmpty(AccountManager.getToken())) {
            return null;
        }
        RequestManager requestManager = HttpManager.getInstance();
        Map<String, String> map = new HashMap<String, String>();
        map.put("method", "c.coupon.bind");
        map.put("bonus_sn", bonusSn);
        map.put("phone", orderId);
        CouponListRequest<BaseResponse> request = new CouponListRequest<BaseResponse>(Request.Method.POST, BaseResponse.class, map, listener, errorListener);
        requestManager.add(request, errorListener);
        return request;
    }

    /**
     * Sends c.order.coupon.update with the three ids as given; unlike the list calls, no location
     * or city fields are added.
     */
    public static CouponListRequest<BaseResponse> updateOrderCoupon(String orderId, String bookingId, String bonusId, Response.Listener<BaseResponse> listener,
                                                              Response.ErrorListener errorListener) {
        if (TextUtils.isEmpty(AccountManager.getToken())) {
            return null;
        }
        RequestManager requestManager = HttpManager.getInstance();
        Map<String, String> map = new HashMap<String, String>();
        map.put("method", "c.order.coupon.update");
        map.put("order_id", orderId);
        map.put("booking_id", bookingId);
        map.put("bonus_id", bonusId);
        CouponListRequest<BaseResponse> request = new CouponListRequest<BaseResponse>(Request.Method.POST, BaseResponse.class, map, listener, errorListener);
        requestManager.add(request, errorListener);
        return request;
    }

    /**
     * 刷新优惠券列表
     */
    public static void refreshCoupons(FeeResponse feeResponse, OrderDetailLoader orderDetailLoader) {
        // Cancelling the previous request before starting a new one keeps an older response from
        // reaching CouponResponseListener after a newer refresh.
        if (pendingRequest != null) {
            pendingRequest.cancel();
        }
        // feeResponse.order must be non-null, since its orderId is read here. Fixed values:
        // pageEnv "2", pageNo 0, pageSize 20, and sort, status and type all 1. The empty price is
        // left out of the map, while b_type and order_time go out as empty strings. The error
        // handler only cancels the pending request, so the loader's listener is not told of a
        // failure.
        pendingRequest = CouponApi.getOrderCouponList("2", feeResponse.order.orderId, 0, 20, 1, 1, 1, "", "", "", new CouponResponseListener(feeResponse, orderDetailLoader), error -> {
            if (pendingRequest != null) pendingRequest.cancel();
        });
    }
}
