/*
 * Order-related GET calls returning raw text. All but one hit the base URL and name the server
 * operation in the method parameter, which RequestSignInterceptor uses for signing. The car brand
 * call instead uses its own path, where that interceptor adds no token.
 */
package cn.obbetor.android.client.net.service;

import io.reactivex.Observable;

import java.util.HashMap;

import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * 订单相关
 */
public interface OrderApiService {
    @GET(".")
    Observable<String> callMethod(@Query("method") String method);

    @GET(".")
    Observable<String> callWithType(@Query("method") String method, @Query("type") int type);
    @GET("carbrand/alllist")
    Observable<String> listCarBrands(@Query("source") String source ,@Query("currentCityId")String cityId);
    /**
     * The int flags are sent as their decimal text, such as 1 or 0.
     */
    @GET(".")
    Observable<String> queryOrderCoupon(@Query("method") String method,@Query("order_id")String orderId, @Query("is_need_coupon") int isNeedCoupon, @Query("is_need_tipInfo") int isNeedTipInfo);

    @GET(".")
    Observable<String> applyNewCoupon(@Query("method")String method,@Query("order_id")String orderId, @Query("new_coupon_id") String couponId, @Query("new_coupon_type")int couponType);

    /**
     * Every map entry becomes a query parameter; Retrofit rejects null keys or values in a
     * QueryMap.
     */
    @GET(".")
    Observable<String> callWithParams(@Query("method") String method, @QueryMap HashMap<String,String> params);

    @GET(".")
    Observable<String> callWithSource(@Query("method") String method, @Query("source") String source);

    @GET(".")
    Observable<String> queryOrder(@Query("method")String  method,@Query("order_id")String orderId);

    @GET(".")
    Observable<String> queryAdType(@Query("method")String  method,@Query("ad_type_str")String adTypeStr);
}
