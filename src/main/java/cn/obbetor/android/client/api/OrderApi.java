/*
 * Builds and sends the client's order requests: order progress, driver position, trajectories,
 * cancel fees, cancellation, appointment and multi-driver submission, match polling, payment
 * updates and home-page ads. Most methods pass a "method" name and alternating key/value arguments
 * to buildParams, wrap the map in an ApiRequest and hand the typed result to the caller's
 * ResponseCallback. A few build a POST CouponListRequest instead and queue it at once on the
 * shared HttpManager. The submit methods also read shared static state (CouponManager,
 * LocationCache, the selected coupon and bonus in the submit views, the dynamic fee), build an
 * OrderInfo before sending, and on success fill it from the response, consume coupons locally and
 * report through Consumer4 or Consumer6 callbacks.
 */
package cn.obbetor.android.client.api;

import android.text.TextUtils;

import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.api.model.Booking;
import cn.obbetor.android.client.api.model.CancelFeeResult;
import cn.obbetor.android.client.api.model.DriveStatus;
import cn.obbetor.android.client.api.model.DriverBookingList;
import cn.obbetor.android.client.api.model.PollingStrategy;
import cn.obbetor.android.client.api.model.Order;
import cn.obbetor.android.client.api.model.OrderDetailResponse;
import cn.obbetor.android.client.api.model.OrderPolling;
import cn.obbetor.android.client.api.model.OrderState;
import cn.obbetor.android.client.api.model.OrderStatus;
import cn.obbetor.android.client.api.model.OrderStatusResponse;
import cn.obbetor.android.client.api.model.PollingResponse;
import cn.obbetor.android.client.api.net.ApiError;
import cn.obbetor.android.client.api.net.ApiPaths;
import cn.obbetor.android.client.api.net.ApiRequest;
import cn.obbetor.android.client.api.net.BaseApi;
import cn.obbetor.android.client.api.net.BaseResponse;
import cn.obbetor.android.client.api.net.CouponListRequest;
import cn.obbetor.android.client.api.net.HttpManager;
import cn.obbetor.android.client.api.net.RequestManager;
import cn.obbetor.android.client.api.net.ResponseCallback;
import cn.obbetor.android.client.gson.GsonProvider;
import cn.obbetor.android.client.config.AppConstants;
import cn.obbetor.android.client.config.StringHolder;
import cn.obbetor.android.client.config2.AddressSelectionState;
import cn.obbetor.android.client.config2.CouponManager;
import cn.obbetor.android.client.config2.AccountManager;
import cn.obbetor.android.client.map.AdLoopInfo;
import cn.obbetor.android.client.model.beans.Coordinate;
import cn.obbetor.android.client.model.beans.EDJFemaleCancelFeeResponse;
import cn.obbetor.android.client.model.beans.EstimateCost;
import cn.obbetor.android.client.model.beans.OrderDetailBean;
import cn.obbetor.android.client.model.beans.OrderFee;
import cn.obbetor.android.client.model.beans.OrderStatesInfo;
import cn.obbetor.android.client.model.beans.OrderTraceResponse;
import cn.obbetor.android.client.model.net.CouponResponse;
import cn.obbetor.android.client.model.net.EstimateParam;
import cn.obbetor.android.client.module.account.data.UserAccount;
import cn.obbetor.android.client.module.order.data.BaseSubmitOrderReqModel;
import cn.obbetor.android.client.module.order.data.SubmitAppointmentReqModel;
import cn.obbetor.android.client.module.order.data.SubmitByDriverReqModel;
import cn.obbetor.android.client.module.order.data.SubmitMultiReqModel;
import cn.obbetor.android.client.module.order.data.SubmitOneKeyReqModel;
import cn.obbetor.android.client.module.order.ui.specialorder.SpecialEstimateView;
import cn.obbetor.android.client.module.order.ui.submit.SubmitNeedEndAddressView;
import cn.obbetor.android.client.module.order.ui.submit.SubmitOrderCouponView;
import cn.obbetor.android.client.module.order.ui.submit.SubmitPresenter;
import cn.obbetor.android.client.netstate.ApiResponse;
import cn.obbetor.android.client.order.booking.OrderInfo;
import cn.obbetor.android.client.order.booking.OrderType;
import cn.obbetor.android.client.order.submit.LocationCache;
import cn.obbetor.android.client.location.model.LocationInfo;
import cn.obbetor.android.client.logging.EdjLogger;
import cn.obbetor.android.client.adtrack.AnalyticsEvent;
import cn.obbetor.android.client.adtrack.EventUploader;
import cn.obbetor.android.client.adtrack.ViewAction;
import cn.obbetor.android.client.types.UpdateType;
import cn.obbetor.android.client.util.DeviceInfo;
import cn.obbetor.android.client.util.ScreenUtil;
import cn.obbetor.android.client.util.TypeUtils;

import app.art.android.eplus.callback.functional.Consumer4;
import app.art.android.eplus.callback.functional.Consumer6;
import app.art.android.eplus.date.TimeFormatter;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Every member is static, so callers never create an instance. The only values kept between calls
 * are lastMessage and the two public action strings near the end.
 */
public class OrderApi extends BaseApi implements ApiPaths {


	/**
	 * Seconds used as the order timeout when a successful multi-order response has no "timeout"
	 * inside "data". optInt falls back to this 90.
	 */
	private static final int DEFAULT_TIMEOUT = 90;

    /**
     * model 缓存
     */
    private static GsonProvider modelTypes = new GsonProvider(
            TypeUtils.parameterized(List.class, Booking.class),
    		TypeUtils.parameterized(List.class, Booking.CalculatorItem.class),
    		TypeUtils.parameterized(List.class, Order.class),
    		TypeUtils.parameterized(List.class, OrderState.class),
            TypeUtils.parameterized(List.class, String.class),
            TypeUtils.parameterized(List.class, OrderTraceResponse.class),
            TypeUtils.parameterized(List.class, OrderDetailBean.FeeItem.class),
            LocationInfo.class,
            Order.ActivityInfo2.class,
            CouponResponse.class,
            OrderFee.class,
            Coordinate.class,
            OrderStatesInfo.class);


    /**
     * Sends c.progress_order.change_info for one order and parses the reply as
     * OrderStatusResponse. It uses the Gson from modelTypes so the list and nested types
     * registered there can be read. The request is returned so the caller keeps a handle on it.
     */
    public static ApiRequest requestChangeInfo(String order_id,ResponseCallback<OrderStatusResponse> callback) {
        String method = "c.progress_order.change_info";

        // buildParams takes alternating key and value arguments. Other calls in this class pass
        // ints and doubles as values as well as strings.
        Map<String, String> params = buildParams("method", method, "order_id", order_id);
        ApiRequest request = new ApiRequest(modelTypes.getGson(),params);

        request.requestData(OrderStatusResponse.class, callback);

        return request;

    }

    /**
     * Acknowledges a server dialog by its dialog_id, with the same build, request and return steps
     * as requestChangeInfo.
     */
    public static ApiRequest requestDialogReceipt(String dialog_id,
                                                  ResponseCallback<ApiResponse> callback) {
        String method = "c.progress_order.dialog_receipt";

        Map<String, String> params = buildParams("method", method, "dialog_id", dialog_id);
        ApiRequest request = new ApiRequest(modelTypes.getGson(),params);

        request.requestData(ApiResponse.class, callback);

        return request;

    }

    /**
     * 获取司机位置
     */
    public static ApiRequest requestDriverPosition(String bookingId, String driverId, String orderId,
                                                   ResponseCallback<PollingStrategy> callback) {
        // gps_type "baidu" asks for coordinates in the Baidu system, the same value sent by the
        // submit, polling and destination requests below. The booking, order and driver ids are
        // all sent, even when empty.
        String method = "c.driver.position";

        Map<String, String> params = buildParams("method", method, "booking_id", bookingId, "order_id", orderId,
                "driver_id", driverId, "gps_type", "baidu");
        ApiRequest request = new ApiRequest(modelTypes.getGson(), params);

        request.requestData(PollingStrategy.class, callback);

        return request;
    }


	/**
	 * 获取订单详情
	 */
	public static ApiRequest requestOrderDetail(String orderId,ResponseCallback<OrderDetailResponse> callback) {
		// buildParams only covers method and order_id. The device udid is added after it with a
		// plain put.
		String method = "c.progress_order.detail";
		Map<String, String> params = buildParams("method", method, "order_id", orderId);

        params.put("udid", DeviceInfo.getInstance().getUdid());
		ApiRequest request = new ApiRequest(modelTypes.getGson(), params);

        request.requestData(OrderDetailResponse.class, callback);

		return request;
	}

    /**
     * 获取订单行程
     */
    public static ApiRequest requestOrderTrajectory(String orderId, long start,
                                             ResponseCallback<OrderTraceResponse> callback) {
        // Fetches the trajectory of an order, parsed as OrderTraceResponse, optionally from an
        // offset.
        String method = "c.order.trajectory";

        Map<String, String> params = buildParams("method", method, "order_id", orderId);

        // A start of 0 leaves the "start" key out rather than sending "0". Any other value, for
        // example 1500, is sent as the string "1500".
        if (start != 0) {
            params.put("start", String.valueOf(start));
        }

        ApiRequest request = new ApiRequest(modelTypes.getGson(), params);

        request.requestData(OrderTraceResponse.class, callback);

        return request;
    }

	 /**
	  * Same shape and same start rule as requestOrderTrajectory, but it calls c.order.trace and
	  * shares the same OrderTraceResponse parsing.
	  */
	 public static ApiRequest requestOrderTrace(String orderId, long start,
			 
	            ResponseCallback<OrderTraceResponse> callback) {
	        String method = "c.order.trace";
	        Map<String, String> params = buildParams("method", method, "order_id", orderId);
	        if (start != 0) {
	            params.put("start", String.valueOf(start));
	        }
	        ApiRequest request = new ApiRequest(modelTypes.getGson(), params);
	        request.requestData(OrderTraceResponse.class, callback);
	        return request;
	 }


    /**
     * 获取取消费用
     */
    public static ApiRequest requestCancelFee(String orderId,
                                              ResponseCallback<DriveStatus> callback) {
        // Asks what cancelling this order would cost. The reply is parsed as DriveStatus, not
        // CancelFeeResult.
        String method = "c.order.cancel_fee";

        Map<String, String> params = buildParams("method", method, "order_id", orderId);

        ApiRequest request = new ApiRequest(modelTypes.getGson(), params);

        request.requestData(DriveStatus.class, callback);

        return request;
    }

    /**
     * 取消订单
     */
    public static ApiRequest cancelOrder(String bookType, int type,String bookingId,String matchId , String orderId, String reason_code, String reason_detail,
                                         ResponseCallback<CancelFeeResult> callback) {
        // Cancels an order and always sends type, order_id and both reason fields.
        String method = "c.order.cancel";

        Map<String, String> params = buildParams("method", method, "type", type, "order_id",
                orderId, "reason_code", reason_code, "reason_detail", reason_detail);
        // booking_type is added only when non-empty.
        if(!TextUtils.isEmpty(bookType)){
            params.put("booking_type", bookType);
        }
        // booking_id wins over match_id. When both are given only booking_id is sent, and when
        // neither is given neither key appears.
        if(!TextUtils.isEmpty(bookingId)){
            params.put("booking_id", bookingId);
        }else if (!TextUtils.isEmpty(matchId)){
            params.put("match_id", matchId);
        }

        ApiRequest request = new ApiRequest(modelTypes.getGson(), params);

        request.requestData(CancelFeeResult.class, callback);

        return request;
    }

    /**
     * Cancels a booking with the same c.order.cancel method but without order id, type or reason.
     * The ApiRequest is built without the modelTypes Gson.
     */
    public static ApiRequest cancelBooking(String bookingType, String bookingId, String matchId,
                                         ResponseCallback<JSONObject> callback) {
        String method = "c.order.cancel";

        Map<String, String> params = buildParams("method", method, "booking_type", bookingType);
        // Same precedence as in cancelOrder: booking_id first, match_id only as a fallback.
        if(!TextUtils.isEmpty(bookingId)){
            params.put("booking_id", bookingId);
        }else if (!TextUtils.isEmpty(matchId)){
            params.put("match_id", matchId);
        }

        ApiRequest request = new ApiRequest(params);

        // The empty field name hands the callback a JSONObject. The submit handlers below use the
        // same call and read "data" and "message" from the object they receive.
        request.requestField(JSONObject.class, "", callback);

        return request;
    }

    /*************** 取消预约 ***********/
    public static CouponListRequest<BaseResponse> cancelAppointment(String bookingId, String type, String cancelCode, String cancelDesc,
            Response.Listener<BaseResponse> listener, Response.ErrorListener errorListener) {
        // Cancels an appointment via the booking/customer/cancel path as a Volley POST. The
        // request is queued immediately, with errorListener given both to the request and to add,
        // and is returned to the caller.
        RequestManager requestManager = HttpManager.getInstance();
        Map<String, String> params = buildParams("method", "booking/customer/cancel", "bookingId", bookingId,
                "type", type, "cancelCode", cancelCode, "cancelDesc", cancelDesc);
        CouponListRequest<BaseResponse> request = new CouponListRequest<BaseResponse>(Request.Method.POST,
                BaseResponse.class, params, listener, errorListener);
        requestManager.add(request, errorListener);
        return request;
    }

    /*************** 预约女士单取消费用 ***********/
    public static CouponListRequest<EDJFemaleCancelFeeResponse> requestFemaleCancelFee(String bookingId,
            Response.Listener<EDJFemaleCancelFeeResponse> listener, Response.ErrorListener errorListener) {

        RequestManager requestManager = HttpManager.getInstance();
        // Fetches the deduction for cancelling a female-driver appointment, queued the same way as
        // cancelAppointment.
        Map<String, String> params = buildParams("method", "booking/customer/getDeduct", "bookingId", bookingId);
        CouponListRequest<EDJFemaleCancelFeeResponse> request = new CouponListRequest<EDJFemaleCancelFeeResponse>(Request.Method.POST,
                EDJFemaleCancelFeeResponse.class, params, listener, errorListener);
        requestManager.add(request, errorListener);
        return request;
    }

    /*************** 预绑定代驾券 *********************/
    public static CouponListRequest<BaseResponse> preCouponBind(String bookingId, String bonusSn, String couponMoney,
            Response.Listener<BaseResponse> listener, Response.ErrorListener errorListener) {
        RequestManager requestManager = HttpManager.getInstance();
        // The map is filled with plain puts instead of buildParams, so bonusSn and couponMoney go
        // out exactly as the caller formatted them.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "booking/customer/preCouponBind");
        params.put("bookingId", bookingId);
        params.put("couponMoney", couponMoney);
        params.put("bonusSn", bonusSn);
        CouponListRequest<BaseResponse> request = new CouponListRequest<BaseResponse>(Request.Method.POST,
                BaseResponse.class, params, listener, errorListener);
        requestManager.add(request, errorListener);
        return request;
    }

    /**
     * Builds the local OrderInfo for an appointment from the request model. Both submitAppointment
     * and checkWaiting use it before their network calls so the success handler can finish filling
     * it.
     */
    private static OrderInfo buildAppointmentInfo(SubmitAppointmentReqModel param) {
        OrderInfo orderInfo = new OrderInfo();
        orderInfo.setPhone(param.phone);
        // Start coordinates are copied only when the start address and its LatLng exist. Otherwise
        // OrderInfo keeps its own defaults.
        if (param.startAddress != null && param.startAddress.getLatLng() != null) {
            orderInfo.setStartLat(param.startAddress.getLatLng().latitude);
            orderInfo.setStartLng(param.startAddress.getLatLng().longitude);
        }
        orderInfo.setStartAddress(param.startAddress);
        orderInfo.setEndAddress(param.endAddress);

        if (param.coupon == null) {
            orderInfo.setHasCoupon(false);
        } else {
            orderInfo.setHasCoupon(true);
        }
        // The shown fee adds the estimate fee, the estimate's deduct money and the extra fee. For
        // example 50 + 10 + 5 gives 65. Without an estimate no fee is set.
        if (param.estimatePrice != null) {
            orderInfo.setFee(param.estimatePrice.fee + param.estimatePrice.getDeductMoney() + param.fee);
        }

        orderInfo.setRemark("");
        orderInfo.setOrderType(OrderType.Appointment);
        orderInfo.setBookingTime(param.bookingTime);
        orderInfo.setSource(param.source);
        // This is a provisional creation time. The success handlers replace it with the server's
        // orderTime.
        orderInfo.setCreateTime(new Date());
        return orderInfo;
    }

    /**
     * 预约
     */

    public static void submitAppointment(final SubmitAppointmentReqModel param, final Consumer4<Integer, String, OrderInfo, String> callback) {

        // Both are assigned below. orderInfo is later captured by the success callback and
        // completed there.
        Map<String, String> params;
        OrderInfo orderInfo;

        // An appointment request always asks for one driver.
        String number = "1";

        // The current address may be null. Then createdLat, createdLng and createdAddress are sent
        // as empty strings.
        final LocationInfo locationInfo = LocationCache.getInstance().getCurrentAddress();

        EstimateCost estimateCost = param.estimatePrice;
        // A missing estimate counts as 0, so money then equals param.fee alone.
        double estimateFee = 0;
        if (estimateCost != null) {
            estimateFee = estimateCost.fee;
        }

        // money is the estimate fee plus 0.0 plus the extra fee, combined with ScreenUtil.add. For
        // example 58.5 and 10 give 68.5.
        double money = ScreenUtil.add(ScreenUtil.add(estimateFee, 0.0), param.fee);
        // param.startAddress and param.endAddress must be non-null here, because their fields are
        // read directly. Bonus sn and id come from the static SubmitNeedEndAddressView.bonusInfo
        // and become empty strings when it is null.
        params = buildParams("method", "booking/customer/booking", //
                "number", number, "gpsType", "baidu", "contactPhone", param.phone, //
                "createdLat", locationInfo == null ? "" : locationInfo.lat, "createdLng",
                locationInfo == null ? "" : locationInfo.lng, "createdAddress",
                locationInfo == null ? "" : locationInfo.getName(), "startLat", param.startAddress.lat, "startLng",
                param.startAddress.lng, "endLat", param.endAddress.lat, "endLng", param.endAddress.lng,
                "business", param.business, "sub_business", param.subBusiness, "origin",
                "30100","fashion", param.fashion, "isUseBonus", "1","donot_use_bonus", "0", "bonu_sn", "",
                "is_use_bonus", "1", "bonusSn",
                SubmitNeedEndAddressView.bonusInfo != null ? SubmitNeedEndAddressView.bonusInfo.bonus_sn : "",
                "bonusId",
                SubmitNeedEndAddressView.bonusInfo != null ? SubmitNeedEndAddressView.bonusInfo.bonus_id : "",
                "fee", param.fee, "money", money, "type", OrderType.Appointment.getCode(), "source",
                param.source, "bookingTime", param.bookingTime, "actionConfirm",
                param.customerLevelBlack);
        // Remark, seq and both poiFrom values are added only when non-empty, so the server never
        // gets empty keys for them.
        if (!TextUtils.isEmpty(param.remark)) {
            params.put("remark", param.remark);
        }

        if (!TextUtils.isEmpty(param.seq)) {
            params.put("seq", param.seq);
        }
        if (param.startAddress != null && !TextUtils.isEmpty(param.startAddress.poiFrom)) {
            params.put("start_poifrom", param.startAddress.poiFrom);
        }
        if (param.endAddress != null && !TextUtils.isEmpty(param.endAddress.poiFrom)) {
            params.put("end_poifrom", param.endAddress.poiFrom);
        }
    
        // For source "60" each address is prefixed with its city. For example city "Hangzhou" and
        // name "West Lake" give "Hangzhou-West Lake". Other sources send the bare name.
        if ("60".equals(param.source)) {
            params.put("startAddress", param.startAddress.getCityName() + "-" + param.startAddress.getName());
            params.put("endAddress", param.endAddress.getCityName() + "-" + param.endAddress.getName());
        } else {
            params.put("startAddress", param.startAddress.getName());
            params.put("endAddress", param.endAddress.getName());
        }
        // City ids are optional and added only when the address carries one.
        if (!TextUtils.isEmpty(param.startAddress.cityId)) {
            params.put("startCityId", param.startAddress.cityId);
        }
        if (!TextUtils.isEmpty(param.endAddress.cityId)) {
            params.put("endCityId", param.endAddress.cityId);
        }

        // The coupon amount is sent as integer cents, truncated by the int cast. For example
        // "12.5" becomes "1250". A zero amount or no coupon sends an empty string. couponMoney
        // must parse as a number or Double.valueOf throws.
        if (param.coupon != null) {
            if (Double.valueOf(param.coupon.couponMoney) != 0) {
                params.put("couponMoney",
                        String.valueOf((int) (Double.valueOf(param.coupon.couponMoney) * 100)));
            } else {
                params.put("couponMoney", "");
            }
        } else {
            params.put("couponMoney", "");
        }

        // Only sent when an estimate exists. The server then has both the estimate and the rounded
        // prepay value.
        if (param.estimatePrice != null) {
            // prePayMoney is the estimate fee rounded to whole cents, e.g. 58.99 gives 5899.
            params.put("prePayMoney", String.valueOf((int) Math.round(param.estimatePrice.fee * 100)));
        }
        // Built after the params so the closure below captures a ready OrderInfo and only sets the
        // response-dependent fields.
        orderInfo = buildAppointmentInfo(param);
        ApiRequest request = new ApiRequest(params);
        request.requestData(JSONObject.class, new ResponseCallback<JSONObject>() {

            @Override
            public void onSuccess(ApiRequest request, JSONObject data) {

                // With no callback the whole success path is skipped, including the coupon
                // consumption and the analytics event.
                if (callback == null) {
                    return;
                }

                // optString and optLong give "" and 0 for missing keys. Unlike the multi-order
                // handler, orderTime is passed to Date unscaled, so Date reads it as milliseconds.
                String bookingId = data.optString("bookingId");
                long orderTime = data.optLong("orderTime");
                orderInfo.setCreateTime(new Date(orderTime));
                orderInfo.setEstimateCost(param.estimatePrice);
                // param.source must be non-null here. For source "170", unless this is a
                // resubmission, the two booking display flags are cleared from app preferences.
                if (param.source.equals("170") && !param.isAppointmentResubmit) {
                    AppConstants.APP_PREFS.edit().remove("is_show_booking").apply();
                    AppConstants.APP_PREFS.edit().remove("is_show_accept").apply();
                }
                // The coupon is marked consumed in the local CouponManager only after the server
                // accepted the booking.
                if (param.coupon != null) {
                    CouponManager.getInstance().consumeCoupon(param.coupon.couponId);
                }
                // Code 0 with an empty message signals success to the caller.
                callback.accept(0, bookingId, orderInfo, "");

                EventUploader.logOrderEvent(AnalyticsEvent.SubmitSuccess.getCode(), ViewAction.Click.getValue(), bookingId, orderTime);
            }

            @Override
            public void onError(ApiRequest request, VolleyError error) {
                // Any network or API failure is turned into a code and message by
                // reportAppointmentError.
                reportAppointmentError(error, callback);
            }
        });
    }


    /**
     * 报告异常
     */
    private static void reportAppointmentError(VolleyError error, Consumer4<Integer, String, OrderInfo, String> callback) {
        // A null callback means nothing is reported.
        if (callback == null) {
            return;
        }
        // An ApiError passes on the server's code and message. Any other VolleyError, such as a
        // timeout, reports -1024 with the check_network string. The booking id is "" and the
        // OrderInfo is null on every failure.
        if (error instanceof ApiError) {
            ApiError apiError = (ApiError) error;
            callback.accept(apiError.code, "", null, apiError.getLocalizedMessage());
        }
        else {
            callback.accept(-1024, "", null , EDJApp.getInstance().getString(R.string.check_network));
        }
    }

    /**
     * 报告异常
     */
    private static void reportMultiOrderError(ApiRequest request, VolleyError error, Consumer6<Integer, String, String, OrderInfo, String, JSONObject> callback) {
        // Same mapping as reportAppointmentError, with an extra empty match id.
        if (callback == null) {
            return;
        }
        if (error instanceof ApiError) {
            ApiError apiError = (ApiError) error;
            // For an ApiError the raw response data from the request is also passed, so the caller
            // can read extra fields. The -1024 path passes null there.
            callback.accept(apiError.code, "", "", null, apiError.getLocalizedMessage(),request.getResponseData());
        }
        else {
            callback.accept(-1024, "", "", null , EDJApp.getInstance().getString(R.string.check_network),null);
        }
    }

	
	/**
	 * 一键下单
	 */
	public static void submitOneKeyOrder(final SubmitOneKeyReqModel param,
			EstimateCost estimateCost,
               HashMap<String, String> routePlanParams,
			final Consumer6<Integer, String, String, OrderInfo, String, JSONObject> callback) {
		// One-key orders go through exactly the multi-order flow. SubmitOneKeyReqModel is accepted
		// where SubmitMultiReqModel is expected.
		submitMultiOrder(param,
				estimateCost,
                routePlanParams, callback);
	}


    /**
     * Returns true for special-price orders, for source "170", when any used coupon is recorded,
     * or when no coupon is available. For a normal order with no used and three available coupons
     * it returns false. submitMultiOrder stores the result in param.isUseCoupon, which decides
     * whether bonus_sn and bonus_id are attached.
     */
    private static boolean shouldSkipCoupon(SubmitMultiReqModel param) {
        return OrderType.SpecialPrice.getCode().equals(param.bookingType.getCode())
                || "170".equals(param.source)
                || ((!CouponManager.getInstance().getUsedCoupons().isEmpty())
                || (CouponManager.getInstance().getAvailableCoupons().size() == 0)) ;
    }

    /**
     * Same as the last two conditions of shouldSkipCoupon: true when any used coupon exists or
     * none is available.
     */
    private static boolean isCouponAvailable() {
        return (!CouponManager.getInstance().getUsedCoupons().isEmpty()) || (CouponManager.getInstance().getAvailableCoupons().size() == 0);
    }

    /**
     * 是否使用代驾券："1" 使用，"0" 不使用
     */
    private static String resolveUseCouponFlag(BaseSubmitOrderReqModel param) {
        // Special-price orders and source "170" always get "0". Otherwise the flag is "1" only
        // when coupons are available and the effective used count is zero.
        boolean isSpecialPrice = OrderType.SpecialPrice.getCode().equals(param.bookingType.getCode());
        String useCoupon = "0";
        if (!isSpecialPrice && !"170".equals(param.source)) {
            ArrayList<CouponResponse> availableCoupons = CouponManager.getInstance().getAvailableCoupons();
            ArrayList<CouponResponse> usedCoupons = CouponManager.getInstance().getUsedCoupons();
            // Used coupons are counted as zero while selectedCouponText still shows the
            // placeholder. For example, with one used coupon, the placeholder shown and two
            // available coupons, usedCount is 0 and the flag becomes "1".
            int usedCount = usedCoupons.size() > 0 && SubmitOrderCouponView.selectedCouponText.equals("请选择代驾券") ? 0
                    : usedCoupons.size();
            if (availableCoupons.size() > 0 && usedCount == 0) {
                useCoupon = "1";
            }
        }
        return useCoupon;
    }

    /**
	 * 多人下单
	 */
	public static void submitMultiOrder(final SubmitMultiReqModel param,
			EstimateCost estimateCost,
                                        HashMap<String, String> routePlanParams,
			final Consumer6<Integer, String, String, OrderInfo, String, JSONObject> callback) {
        // isUseCoupon is recomputed from shared CouponManager state here, replacing whatever the
        // caller had set.
        param.isUseCoupon = shouldSkipCoupon(param);
        // coupons is nulled unless the model reports it has some. This keeps the consumption loop
        // in the success handler from running.
        param.coupons = param.hasCoupons() ? param.coupons : null;

        // source is fixed at "4000", while param.source is still checked for "170" to zero
        // dynamic_fee, dynamic_rate and fee_max. Those three are also 0 when there is no dynamic
        // fee. The cash_only value set here is always replaced by one of the two branches further
        // down.
        Map<String, String> params = BaseApi.buildParams("method", "c.order.multi", "number",
                param.number, "sure_submit", "0", "contact_type", param.contactMode, "customer_phones", param.customerPhones, "contact_phone", param.phone, "contact_name", param.phoneName,
                "business", param.business, "sub_business", param.subBusiness, "estimate_ids", param.estimateIds, "origin", "30100",
                "fashion", "0",
                "address", param.startAddress == null ? "" : param.startAddress.getName(), "dynamic_fee",
                (AddressSelectionState.dynamicFee == null || ("170".equals(param.source))) ? 0 : AddressSelectionState.dynamicFee.getFeeValue(),
                "dynamic_rate", (AddressSelectionState.dynamicFee == null || ("170".equals(param.source))) ? 0 : AddressSelectionState.dynamicFee.rate, "fee_max",
                (AddressSelectionState.dynamicFee == null || ("170".equals(param.source))) ? 0 : AddressSelectionState.dynamicFee.rateMaxFee, "gps_type", "baidu",
                "source", "4000", "booking_time", "0", "cash_only",
                param.payType,
                "customer_level_black", param.customerLevelBlack);
        // Estimate id, fee and distance are sent only when there is both an estimate and a
        // destination. equity_id is added only when non-empty.
        if (estimateCost != null && param.endAddress != null) {
            params.put("estimate_id", estimateCost.seq);
            params.put("estimate_fee", String.valueOf(estimateCost.fee));
            params.put("estimate_distance", estimateCost.distance);
            if (!TextUtils.isEmpty(estimateCost.equity_id)) {
                params.put("equity_id", estimateCost.equity_id);
            }
        }
        params.put("business_id", "1");
        if (param.startAddress != null && !TextUtils.isEmpty(param.startAddress.poiFrom)) {
            params.put("start_poifrom", param.startAddress.poiFrom);
        }
        if (param.endAddress != null && !TextUtils.isEmpty(param.endAddress.poiFrom)) {
            params.put("end_poifrom", param.endAddress.poiFrom);
        }

        // donot_use_bonus and is_use_bonus are always opposite: "1"/"0" while a special estimate
        // is pending, "0"/"1" otherwise.
        params.put("donot_use_bonus", SpecialEstimateView.sPending ? "1" : "0");
        params.put("is_use_bonus", SpecialEstimateView.sPending ? "0" : "1");
        // May add an "enlog" entry. See appendEnlog.
        appendEnlog(params);
        // seq is sent only for a single-driver order with a destination.
        if (param.number == 1) {
            if (!TextUtils.isEmpty(param.seq) && param.endAddress != null) {
                params.put("seq", param.seq);
            }
        }
        // customer_lat and customer_lng come from the cached device location and are omitted when
        // none is cached.
        LocationInfo customerLocation = LocationCache.getInstance().getLocationAddress();
        if (customerLocation != null) {
            params.put("customer_lat", String.valueOf(customerLocation.lat));
            params.put("customer_lng", String.valueOf(customerLocation.lng));
        }

        // The pickup lat and lng prefer a preset start address. Otherwise the map address is used,
        // and if neither exists the keys are left out.
        if (SubmitPresenter.presetStartAddress != null) {
            params.put("lat", String.valueOf(SubmitPresenter.presetStartAddress.lat));
            params.put("lng", String.valueOf(SubmitPresenter.presetStartAddress.lng));
        } else {
            LocationInfo mapAddress = LocationCache.getInstance().getMapAddress();
            if (mapAddress != null) {
                params.put("lat", String.valueOf(mapAddress.lat));
                params.put("lng", String.valueOf(mapAddress.lng));
            }
        }

        // Destination coordinates and name are sent only when an end address exists. A null name
        // goes out as "".
        if (param.endAddress != null) {
            params.put("destination_lat", String.valueOf(param.endAddress.lat));
            params.put("destination_lng", String.valueOf(param.endAddress.lng));

            String destAdd = param.endAddress.getName();
            params.put("destination_address", destAdd == null ? "" : destAdd);
        }
        // Bonus sn and id from the shared bonusInfo are attached only when isUseCoupon is true,
        // and each only when non-empty.
        if (param.isUseCoupon) {
            if (SubmitNeedEndAddressView.bonusInfo != null) {
                if (!TextUtils.isEmpty(SubmitNeedEndAddressView.bonusInfo.bonus_sn)) {
                    params.put("bonus_sn", SubmitNeedEndAddressView.bonusInfo.bonus_sn);
                }
                if (!TextUtils.isEmpty(SubmitNeedEndAddressView.bonusInfo.bonus_id)) {
                    params.put("bonus_id", SubmitNeedEndAddressView.bonusInfo.bonus_id);
                }
            }
        }

        // A logged-out state, with null user info, takes the else branch. param.phone must be
        // non-null because equals is called on it.
        UserAccount mUserInfo = AccountManager.getUserInfo();
        if (mUserInfo != null && param.phone.equals(mUserInfo.phone)) {//只有当联系人电话为默认用户时才绑定代驾券
            params.put("channel", OrderType.OneKey.getCode());
            // With the account's own phone there are three cases. A selected coupon with a number
            // sends its type and id with "0". If no coupon is selected but coupons were available,
            // "1" is sent. If there were none, "0" is sent.
            if(SubmitOrderCouponView.selectedCoupon!=null&&!TextUtils.isEmpty(SubmitOrderCouponView.selectedCoupon.couponNo)){//选择了代驾券
                params.put("no_select_coupon", "0");// 0：选择 1：不选择
                params.put("coupon_type", String.valueOf(SubmitOrderCouponView.selectedCoupon.couponType));
                params.put("coupon_id", SubmitOrderCouponView.selectedCoupon.couponNo);
            }else if (AddressSelectionState.availableCoupons != null && AddressSelectionState.availableCoupons.size() > 0)  {
                params.put("no_select_coupon", "1");
            }else{
                params.put("no_select_coupon", "0");
            }

            // An order for the account holder is not forced to cash.
            params.put("cash_only", "0");

        } else {

            // An order for another contact phone never uses a coupon, is cash-only and goes on the
            // Multi channel.
            params.put("no_select_coupon", "1");
            params.put("cash_only", "1");
            params.put("channel", OrderType.Multi.getCode());
        }


        // This runs after both branches, so a long-distance nearby result always wins. For
        // example, OneKey is replaced by Remote.
        if (AppConstants.ORDER_SERVICE.getNearbyInfo() != null && AppConstants.ORDER_SERVICE.getNearbyInfo().isLongDistance()) {
            params.put("channel", OrderType.Remote.getCode());
        }

        if (!TextUtils.isEmpty(AddressSelectionState.estimateParamJson)) {
            EstimateParam estimateParam = AppConstants.GSON.fromJson(AddressSelectionState.estimateParamJson, EstimateParam.class);
            estimateParam.donot_use_bonus = params.get("donot_use_bonus");
        }
        // Built before the request so the success handler can fill in the server's ids, time and
        // timeout.
        final OrderInfo orderInfo = buildMultiOrderInfo(param, estimateCost);
        // The special-price discount is recorded as used for this account before the server
        // answers.
        if (OrderType.SpecialPrice.getCode().equals(param.bookingType.getCode())) {
            persistSpecialDiscount(true);
        }

        ApiRequest request;
        // Without route-plan parameters the map goes out as built. Otherwise mergeParams copies
        // each route entry over it, so a route key replaces a key of the same name.
        if (routePlanParams == null || routePlanParams.isEmpty()) {
            request = new ApiRequest(params);
        } else {
            request = new ApiRequest(mergeParams(routePlanParams, params));

            // A non-empty route "type" also changes the local order type through
            // OrderType.fromCode.
            if (!TextUtils.isEmpty(routePlanParams.get("type"))) {
                orderInfo.setOrderType(OrderType.fromCode(routePlanParams.get("type")));
            }
        }


        request.requestField(JSONObject.class, "", new ResponseCallback<JSONObject>() {
			@Override
			public void onSuccess(ApiRequest request, JSONObject data) {
				if (callback == null) {
					return;
				}
                // Both ids stay null if the response has no "data" object. If "data" exists but
                // lacks a key, optString gives "".
                String bookingId = null , matchId = null;
                JSONObject result = data.optJSONObject("data");
                if(result != null){
                     bookingId= result.optString("booking_id");
                     matchId = result.optString("match_id");
                     // order_time is read as seconds and scaled to milliseconds. For example 1200
                     // becomes 1200000.
                     long orderTime = result.optLong("order_time") * 1000;
                    orderInfo.setCreateTime(new Date(orderTime));
                    // The server's timeout is used when present, otherwise 90.
                    int timeout = result.optInt("timeout", DEFAULT_TIMEOUT) ;

                    orderInfo.setTimeout(timeout) ;
                }
				// The top-level message is kept in the shared lastMessage and shown as a long
				// toast only when non-empty.
				lastMessage = data.optString("message") ;
                if(!TextUtils.isEmpty(lastMessage)){
                    ToastUtil.showLongMessage(lastMessage);
                }

                //使用后就失效了。
                if (param.coupons != null) {
                    // Each coupon sent with the order is marked consumed locally, once the server
                    // has accepted the order.
                    for (CouponResponse couponResponse : param.coupons) {
                        CouponManager.getInstance().consumeCoupon(couponResponse.couponId);
                    }
                }

                // Success is code 0 with an empty message, plus the raw response data for the
                // caller.
                callback.accept(0, bookingId, matchId, orderInfo, "" , request.getResponseData());

			}

			@Override
			public void onError(ApiRequest request, VolleyError error) {
                reportMultiOrderError(request, error , callback);
			}
		});
	}

    /**
     * Holds the top-level message of the latest successful multi-order submission, from either
     * submit method. Each success overwrites it, even with "".
     */
    private static String lastMessage;

    /**
     * 多人下单，使用指定的代驾券
     */
    public static void submitMultiOrderWithBonus(final SubmitMultiReqModel param, String bonusSn,
            EstimateCost estimateCost,
            final Consumer6<Integer, String, String, OrderInfo, String, JSONObject> callback) {
        // Same request as submitMultiOrder, with these differences. fashion, type and source come
        // from param, and the dynamic fee fields are always 0. channel and no_select_coupon are
        // never sent, and cash_only stays param.payType. isUseCoupon is used as the caller left it
        // and is not recomputed.
        Map<String, String> params = BaseApi.buildParams("method", "c.order.multi", "number",
                param.number, "sure_submit", "0", "business", param.business, "sub_business", param.subBusiness,
                "origin", "30100", "fashion", param.fashion, "contact_type", param.contactMode,
                "customer_phones", param.customerPhones, "contact_phone", param.phone, "contact_name", param.phoneName,
                "address", param.startAddress == null ? "" : param.startAddress.getName(),
                "dynamic_fee", 0, "dynamic_rate", 0, "fee_max", 0, "gps_type", "baidu",
                "type", param.bookingType.getCode(), "source", param.source, "booking_time", "0",
                "cash_only", param.payType,
                "customer_level_black", param.customerLevelBlack);
        // Unlike submitMultiOrder, estimate fields are sent whenever an estimate exists, even with
        // no destination.
        if (estimateCost != null) {
            params.put("estimate_id", estimateCost.seq);
            params.put("estimate_fee", String.valueOf(estimateCost.fee));
            params.put("estimate_distance", estimateCost.distance);
            if (!TextUtils.isEmpty(estimateCost.equity_id)) {
                params.put("equity_id", estimateCost.equity_id);
            }
        }
        // Same opposite pair of bonus flags as in submitMultiOrder.
        params.put("donot_use_bonus", SpecialEstimateView.sPending ? "1" : "0");
        params.put("is_use_bonus", !SpecialEstimateView.sPending ? "1" : "0");
        params.put("business_id", "1");
        if (param.startAddress != null && !TextUtils.isEmpty(param.startAddress.poiFrom)) {
            params.put("start_poifrom", param.startAddress.poiFrom);
        }
        if (param.endAddress != null && !TextUtils.isEmpty(param.endAddress.poiFrom)) {
            params.put("end_poifrom", param.endAddress.poiFrom);
        }
        // seq follows the same single-driver rule, but here no destination is required.
        if (param.number == 1 && !TextUtils.isEmpty(param.seq)) {
            params.put("seq", param.seq);
        }
        LocationInfo customerLocation = LocationCache.getInstance().getLocationAddress();
        if (customerLocation != null) {
            params.put("customer_lat", String.valueOf(customerLocation.lat));
            params.put("customer_lng", String.valueOf(customerLocation.lng));
        }
        // Only the map address supplies lat and lng here. A preset start address is not consulted.
        LocationInfo mapAddress = LocationCache.getInstance().getMapAddress();
        if (mapAddress != null) {
            params.put("lat", String.valueOf(mapAddress.lat));
            params.put("lng", String.valueOf(mapAddress.lng));
        }
        if (param.endAddress != null) {
            params.put("destination_lat", String.valueOf(param.endAddress.lat));
            params.put("destination_lng", String.valueOf(param.endAddress.lng));

            String destAdd = param.endAddress.getName();
            params.put("destination_address", destAdd == null ? "" : destAdd);
        }
        // The caller's bonusSn is sent as bonus_sn instead of the shared bonusInfo, and bonus_id
        // is never sent.
        if (param.isUseCoupon) {
            params.put("bonus_sn", bonusSn);
        }
        if (!TextUtils.isEmpty(AddressSelectionState.estimateParamJson)) {
            EstimateParam estimateParam = AppConstants.GSON.fromJson(AddressSelectionState.estimateParamJson, EstimateParam.class);
        }
        // As in submitMultiOrder, the special-price discount is recorded before the request is
        // sent.
        if (OrderType.SpecialPrice.getCode().equals(param.bookingType.getCode())) {
            persistSpecialDiscount(true);
        }
        final OrderInfo orderInfo = buildMultiOrderInfo(param, estimateCost);
        // The request is fired without being returned, so the caller gets no handle to it.
        new ApiRequest(params).requestField(JSONObject.class, "", new ResponseCallback<JSONObject>() {
            @Override
            public void onSuccess(ApiRequest request, JSONObject data) {
                if (callback == null) {
                    return;
                }
                // The response handling matches submitMultiOrder: ids from "data", order_time
                // scaled from seconds, the 90-second timeout fallback, the shared lastMessage
                // toast and local coupon consumption.
                String bookingId = null , matchId = null;
                JSONObject result = data.optJSONObject("data");
                if(result != null){
                    bookingId = result.optString("booking_id");
                    matchId = result.optString("match_id");
                    long orderTime = result.optLong("order_time") * 1000;
                    orderInfo.setCreateTime(new Date(orderTime));
                    int timeout = result.optInt("timeout", DEFAULT_TIMEOUT) ;

                    orderInfo.setTimeout(timeout) ;
                }
                lastMessage = data.optString("message") ;
                if(!TextUtils.isEmpty(lastMessage)){
                    ToastUtil.showLongMessage(lastMessage);
                }

                if (param.coupons != null) {
                    for (CouponResponse couponResponse : param.coupons) {
                        CouponManager.getInstance().consumeCoupon(couponResponse.couponId);
                    }
                }

                callback.accept(0, bookingId, matchId, orderInfo, "" , request.getResponseData());
            }

            @Override
            public void onError(ApiRequest request, VolleyError error) {
                reportMultiOrderError(request, error , callback);
            }
        });
    }


    /**
     * 提交预约单是否排队等待
     */
    public static void checkWaiting(String bookingId, boolean isWaiting,final SubmitAppointmentReqModel param, final Consumer4<Integer, String, OrderInfo, String> callback) {
        // Tells the server whether the customer keeps waiting for an appointment booking, sending
        // isWaiting as "true" or "false". The OrderInfo is rebuilt from the same appointment
        // model.
        Map<String, String> params = buildParams("method", "booking/customer/isWaiting", "bookingId",
                bookingId, "isWaiting", String.valueOf(isWaiting));
        final OrderInfo orderInfo = buildAppointmentInfo(param);
        ApiRequest request = new ApiRequest(params);
        request.requestData(JSONObject.class, new ResponseCallback<JSONObject>() {

            @Override
            public void onSuccess(ApiRequest request, JSONObject data) {
                if (callback == null) {
                    return;
                }
                // The booking id reported to the caller is the one the server returns, not the
                // argument.
                String bookingId = data.optString("bookingId");
                long orderTime = data.optLong("orderTime");
                // As in submitAppointment, orderTime is used unscaled. Here the estimate cost is
                // not copied into OrderInfo and no analytics event is logged.
                orderInfo.setCreateTime(new Date(orderTime));
                if (param.source.equals("170") && !param.isAppointmentResubmit) {
                    AppConstants.APP_PREFS.edit().remove("is_show_booking").apply();
                    AppConstants.APP_PREFS.edit().remove("is_show_accept").apply();
                }
                if (param.coupon != null) {
                    CouponManager.getInstance().consumeCoupon(param.coupon.couponId);
                }

                callback.accept(0, bookingId, orderInfo, "");

            }

            @Override
            public void onError(ApiRequest request, VolleyError error) {
                reportAppointmentError(error, callback);
            }
        });
    }

    /**
     * 获取轮询状态  c.order.polling
     */
    public static ApiRequest pollOrderStatus(String booking_id, String booking_type, int polling_count, ResponseCallback<PollingResponse> callback) {
        // Polls a booking's status. polling_start is the current formatted time and polling_count
        // is whatever the caller passes, so the caller tracks the count. booking_id is always sent
        // and source is fixed at "4000".
        String method = "c.order.polling";

        Map<String, String> params = buildParams("method", method, "booking_type", booking_type,
                "gps_type", "baidu", "booking_id", booking_id, "polling_start", TimeFormatter.currentDateTime(),
                "polling_count", polling_count, "source", "4000");

        ApiRequest request = new ApiRequest(params);

        request.requestData(PollingResponse.class, callback);

        return request;

    }

    /**
     * 获取轮询状态  c.order.polling
     */
    public static ApiRequest pollOrderMatch(String booking_id, String match_id,String booking_type, int polling_count, ResponseCallback<OrderPolling> callback) {
        // Like pollOrderStatus but parsed as OrderPolling, with no source key.
        String method = "c.order.polling";

        Map<String, String> params = buildParams("method", method, "booking_type", booking_type,
                "gps_type", "baidu",  "polling_start", TimeFormatter.currentDateTime(),
                "polling_count", polling_count);

        // booking_id and match_id are each added only when non-empty, so both, one or neither may
        // be sent.
        if(!TextUtils.isEmpty(booking_id)) {
            params.put("booking_id", booking_id);
        }
        if(!TextUtils.isEmpty(match_id)){
            params.put("match_id", match_id);
        }

        ApiRequest request = new ApiRequest(params);

        request.requestData(OrderPolling.class, callback);

        return request;

    }

    /**
     * 立即调度  c.progress_order.dispatch
     */
    public static ApiRequest dispatchOrder(String order_id, String money, ResponseCallback<BaseResponse> callback) {
        // Asks the server to dispatch the order now, passing money exactly as the caller formatted
        // it.
        String method = "c.progress_order.dispatch";

        Map<String, String> params = buildParams("method", method, "order_id",
                order_id, "money", money);

        ApiRequest request = new ApiRequest(params);

        request.requestData(BaseResponse.class, callback);

        return request;
    }

    /**
     * 获取当前的司机列表
     */
    public static ApiRequest requestMyDrivers(ResponseCallback<DriverBookingList> callback) {
        // When not logged in no request is made and null is returned, so callers must handle a
        // null result.
        if (!AccountManager.isLoggedIn())
            return null;

        Map<String, String> params = buildParams("method", "c.my.drivers");
        ApiRequest request = new ApiRequest(modelTypes.getGson(), params);

        // The inner callback marks every returned booking as accepted. The caller's callback is
        // passed alongside it as a further argument. getDriversAndBookings must not return null
        // here.
        request.requestData(DriverBookingList.class, new ResponseCallback<DriverBookingList>() {

            @Override
            public void onSuccess(ApiRequest request, DriverBookingList data) {
                if (data.getDriversAndBookings().size() > 0) {
                    for (Booking booking : data.getDriversAndBookings()) {
                        booking.markAccepted();
                    }
                }
            }

            @Override
            public void onError(ApiRequest request, VolleyError error) {
            }
        }, callback);

        return request;
    }


    /*修改目的地*/
    public static CouponListRequest<BaseResponse> modifyDestination(String orderId, LocationInfo endAddress,Response.Listener<BaseResponse> listener,Response.ErrorListener errorListener){
        // Changes an in-progress order's destination by sending its name and coordinates.
        // endAddress must be non-null. The POST is queued immediately and returned.
        RequestManager requestManager = HttpManager.getInstance();
        Map<String, String> params = buildParams("method", "c.progress_order.modify_order_info", "order_id",orderId, "gps_type",  "baidu",
                "destination_address", endAddress.getName(), "destination_lat", endAddress.lat, "destination_lng", endAddress.lng);
        CouponListRequest<BaseResponse> baseRequest = new CouponListRequest<BaseResponse>(Request.Method.POST, BaseResponse.class, params, listener, errorListener);
        requestManager.add(baseRequest, errorListener);
        return  baseRequest ;
    }

	/*修改联系电话*/
	public static CouponListRequest<BaseResponse> modifyContactPhone(String orderId,String contactPhone,Response.Listener<BaseResponse> listener,Response.ErrorListener errorListener){
		RequestManager requestManager = HttpManager.getInstance();
		// Uses the same modify_order_info method as modifyDestination but sends only the new
		// contact_phone.
		Map<String, String> params = buildParams("method", "c.progress_order.modify_order_info","order_id",orderId, "contact_phone", contactPhone );
		CouponListRequest<BaseResponse> baseRequest = new CouponListRequest<BaseResponse>(Request.Method.POST, BaseResponse.class, params, listener, errorListener);
		requestManager.add(baseRequest, errorListener);
		return  baseRequest ;
	}

    /**
     * 更新订单小费,代驾券,e币信息
     */

    public static CouponListRequest<BaseResponse> updateOrderPay(String orderId, UpdateType type,String value,String bonus_id ,Response.Listener<BaseResponse> listener,Response.ErrorListener errorListener){

        // Updates one payment item of an order. The UpdateType picks the parameter key that
        // carries value, for example UpdateTip with "5" sends tip=5.
        RequestManager requestManager = HttpManager.getInstance();

        String pay = "";
        Map<String, String> params ;
        switch (type) {
            case UpdateTip:
                pay ="tip";
                break;
            case UpdateCoupon:
                pay ="bonus_sn" ;
                break;
            case UpdateEcoin:
                pay ="e_coin";
                break;
            case  UpdateNoCoupon:
                pay ="not_use_bonus";
                break ;

            case UpdateFeeDoubt:
                pay ="fee_doubt" ;
                break ;
            // Any type not listed sends its value under the key "unknow".
            default:
                pay ="unknow" ;
                break;
        }

        // Only a coupon update also sends bonus_id next to bonus_sn.
        if (type == UpdateType.UpdateCoupon) {
            params = buildParams("method", "c.progress_order.update_order_pay","order_id",orderId, pay, value, "bonus_id" , bonus_id );
        }else {
            params = buildParams("method", "c.progress_order.update_order_pay","order_id",orderId, pay, value );
        }
        CouponListRequest<BaseResponse> baseResponseCouponListRequest = new CouponListRequest<BaseResponse>(Request.Method.POST, BaseResponse.class, params, listener, errorListener);
        requestManager.add(baseResponseCouponListRequest, errorListener);
        return baseResponseCouponListRequest ;
    }


    /**
     * 获取主页面推荐广告数据
     */
    public static void requestHomePageRecommend(OrderStatus orderStatus, String orderId) {
        // Without an order id nothing is requested.
        if (TextUtils.isEmpty(orderId)) {
            return;
        }
        int type;
        // Accepted, Waiting, Driving and Destination each map to an ad slot type from ActivityApi.
        // Any other status returns without a request.
        if (orderStatus == OrderStatus.Accepted) {
            type = ActivityApi.VALUE_THREE;
        } else if (orderStatus == OrderStatus.Waiting) {
            type = ActivityApi.VALUE_FOUR;
        } else if (orderStatus == OrderStatus.Driving) {
            type = ActivityApi.VALUE_FIVE;
        } else if (orderStatus == OrderStatus.Destination) {
            type = ActivityApi.VALUE_SIX;
        } else {
            return;
        }
        // Ads are cached per order and status. For order "1001" and a status code "3" the key is
        // "1001_3".
        final String key = orderId + "_" + orderStatus.getCode();
        EdjLogger.error("订单流",  " >>> 请求c.recommend.home_page_recommend广告数据");
        ActivityApi.requestHomePageRecommend(type, "", orderId, new ResponseCallback<AdLoopInfo>() {
            @Override
            public void onSuccess(ApiRequest request, AdLoopInfo info) {
                // Ads are stored only for a non-empty list. An empty reply or an error removes the
                // key, so older ads for that order and status are not kept.
                if (info != null && info.ads != null && info.ads.size() > 0) {
                    AddressSelectionState.saveBlocks(key, info.ads);
                }else {
                    AddressSelectionState.removeBlocks(key);
                }
            }

            @Override
            public void onError(ApiRequest request, VolleyError error) {
                AddressSelectionState.removeBlocks(key);
            }
        });
    }

    public static class Codes{
        public final static String CODE_ONE = "1";
        public final static String CODE_TWO = "2";
    }

    public static String confirmAction = "confirm" ;
    public static String doAction = "do" ;

    /**
     * Writes the special-price discount flag per account. The key is "sp_discount_order" plus the
     * phone, or the bare prefix when no user or phone is known. apply() writes asynchronously.
     */
    private static void persistSpecialDiscount(boolean used) {
        UserAccount userInfo = AccountManager.getUserInfo();
        final String svKey;
        if (userInfo == null || TextUtils.isEmpty(userInfo.phone)) {
            svKey = "sp_discount_order";
        } else {
            svKey = "sp_discount_order" + userInfo.phone;
        }
        AppConstants.APP_CONFIG_PREFS.edit().putBoolean(svKey, used).apply();
    }

    /**
     * Uses the same key rule and the same preference file as persistSpecialDiscount.
     */
    private static void storeSpecialDiscount(boolean used) {
        UserAccount userInfo = AccountManager.getUserInfo();
        final String svKey;
        if (userInfo == null || TextUtils.isEmpty(userInfo.phone)) {
            svKey = "sp_discount_order";
        } else {
            svKey = "sp_discount_order" + userInfo.phone;
        }
        AppConstants.APP_CONFIG_PREFS.edit().putBoolean(svKey, used).apply();
    }

    /**
     * Builds a local OrderInfo for an order placed with a specific driver. param.startAddress must
     * be non-null.
     */
    private static OrderInfo buildDriverOrderInfo(SubmitByDriverReqModel param) {
        String driverId = "";
        String driverName = "";
        // With no driver object, the id and name stay "".
        if (param.driver != null) {
            driverId = param.driver.getDriverId();
            driverName = param.driver.getName();
        }
        final OrderInfo orderInfo = new OrderInfo();
        orderInfo.setStartName("");

        orderInfo.setAutoCoupon(false);
        // Coupon numbers and names are copied only when coupon info exists, and hasCoupon mirrors
        // that.
        if (param.couponInfo != null) {
            orderInfo.setCouponNos(param.couponInfo.couponSN);
            orderInfo.setCouponNames(param.couponInfo.couponName);
        }

        orderInfo.setHasCoupon(param.couponInfo != null ? true : false);
        // A non-empty driver id makes the order Single. An empty one makes it Change.
        if (!TextUtils.isEmpty(driverId)) {
            orderInfo.setOrderType(OrderType.Single);
        } else {
            orderInfo.setOrderType(OrderType.Change);
        }

        orderInfo.setSource(param.source);
        orderInfo.setDriverId(driverId);
        orderInfo.setDriverName(driverName);
        orderInfo.setStartLat(param.startAddress.lat);
        orderInfo.setStartLng(param.startAddress.lng);
        orderInfo.setPhone("");
        orderInfo.setNumber(1);
        orderInfo.setCreateTime(new Date());
        // Customer coordinates are optional and left at the OrderInfo defaults when absent.
        if (param.customerAddress != null) {
            orderInfo.setCustomerLat(param.customerAddress.lat);
            orderInfo.setCustomerLng(param.customerAddress.lng);
        }
        return orderInfo;
    }

    /**
     * Turns a millisecond timestamp string into "yyyy-MM-dd HH:mm:ss" in the device's default time
     * zone. An empty or null string gives "". A non-numeric string makes Long.parseLong throw.
     */
    private static String formatTimestamp(String time) {

        if (TextUtils.isEmpty(time)) {
            return "";
        }

        String result = "";
        Date openTime = new Date();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        result = format.format(new Date(Long.parseLong(time)));
        return result;
    }

    /**
     * Adds the coupon manager's enlog list as JSON under "enlog", only when coupons are available
     * and the list is non-empty. Otherwise params is left untouched.
     */
    private static void appendEnlog(Map<String, String> params) {
        if (CouponManager.getInstance().getAvailableCoupons().size() > 0) {
            List<StringHolder> enlogList = CouponManager.getInstance().getEnlogList();
            if (enlogList != null && enlogList.size() > 0) {
                params.put("enlog", AppConstants.GSON.toJson(enlogList));
            }
        }
    }


    /*构建多人下单的订单信息*/
    private static OrderInfo buildMultiOrderInfo(SubmitMultiReqModel param, EstimateCost estimateCost) {

        // Both strings are joined from the coupons left on param, which submitMultiOrder may have
        // nulled.
        String couponNos = CouponManager.joinCouponNos(param.coupons,",");
        String couponNames = CouponManager.joinCouponIds(param.coupons, ",");
        final OrderInfo orderInfo = new OrderInfo();
        orderInfo.setAutoCoupon(false);
        orderInfo.setCouponNos(couponNos);
        orderInfo.setCouponNames(couponNames);
        orderInfo.setOrderType(param.bookingType);
        orderInfo.setEstimateCost(estimateCost); //预估价
        // The multi flag is true only when the booking type is exactly OrderType.Multi, not for
        // one-key or special-price orders.
        orderInfo.setMulti(param.bookingType == OrderType.Multi);
        orderInfo.setSource(param.source);
        orderInfo.setCashPay(param.isCashPay);
        orderInfo.setDriverId("");  //指定司机ID
        orderInfo.setDriverName("");  //指定司机姓名
        orderInfo.setUseIncService(param.isUseIncService);
        if (param.startAddress != null) {
            orderInfo.setStartLocation(param.startAddress);
            orderInfo.setStartName(param.startAddress.getName());
            // Start coordinates are set only when the address resolves to a LatLng, while the
            // location and name are kept either way.
            if (param.startAddress.getLatLng() != null) {   //起始地址有坐标时才设置
                orderInfo.setStartLat(param.startAddress.lat);
                orderInfo.setStartLng(param.startAddress.lng);
            }
        }
        if (param.endAddress != null) {
            orderInfo.setEndLocation(param.endAddress);
        }
        orderInfo.setPhone(param.phone);
        orderInfo.setNumber(param.number);
        orderInfo.setCreateTime(new Date());
        // Customer coordinates come from the cached current address and are left unset when there
        // is none.
        LocationInfo customerAddress = LocationCache.getInstance().getCurrentAddress();
        if (customerAddress != null) {
            orderInfo.setCustomerLat(customerAddress.lat);
            orderInfo.setCustomerLng(customerAddress.lng);
        }
        orderInfo.contactMode = param.contactMode;
        return orderInfo;
    }

    /**
     * Copies every entry of lowParams into params in place and returns that same map. On a shared
     * key the lowParams value replaces the existing one. For example channel "x" in params and "y"
     * in lowParams gives "y".
     */
    private static Map<String, String> mergeParams(HashMap<String, String> lowParams,
            Map<String, String> params) {
        for (String key : lowParams.keySet()) {
            params.put(key, lowParams.get(key));
        }
        return params;
    }

}
