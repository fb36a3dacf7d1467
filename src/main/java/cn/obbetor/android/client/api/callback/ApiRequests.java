/*
 * Issues the app's network calls. Each static method takes the shared RetrofitManager and picks
 * one service interface. It calls a single endpoint with a method name such as "c.my.wallet" plus
 * its arguments, routes the result through applySchedulers and hands it to the caller's
 * BaseObserver. Nothing is returned, so results and errors reach only that observer. Requests run
 * on an IO thread and their callbacks arrive on the Android main thread, which BaseObserver relies
 * on when it shows a toast.
 */
package cn.obbetor.android.client.api.callback;

import cn.obbetor.android.client.api.net.BaseApi;
import cn.obbetor.android.client.location.model.LocationInfo;
import cn.obbetor.android.client.order.submit.LocationCache;

import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

public class ApiRequests extends BaseApi {

    /**
     * 全部城市列表
     */
    public static void getOpenCityList(BaseObserver<String> baseObserver){
        // Sends only the method name. The response body reaches BaseObserver as a raw string for
        // it to parse.
        RetrofitManager.getInstance().
                getOrderApi()
                .callMethod("c.my.open_city_list")
                .compose(applySchedulers())
                .subscribe(baseObserver);
    }

    public static void getOrderHistoryDetail(String orderId,BaseObserver<String> baseObserver){
        RetrofitManager.getInstance().
                getOrderApi()
                .queryOrder("c.order.history_v2.detail",orderId)
                .compose(applySchedulers())
                .subscribe(baseObserver);
    }

    /**
     * 订单费用详情
     */
    public static void getFee(String orderId,BaseObserver<String> baseObserver){
        RetrofitManager.getInstance().
                getOrderApi()
                .queryOrderCoupon("c.v2.fee",orderId,1,1)
                .compose(applySchedulers())
                .subscribe(baseObserver);
    }

    /**
     * Every request here shares this transformer. subscribeOn(io) keeps the HTTP call off the main
     * thread, and observeOn(mainThread) moves onNext and onError to the UI thread. It is generic
     * so it composes onto any Observable type.
     */
    public static <T> ObservableTransformer<T, T> applySchedulers() {
        return observable -> observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static void getWallet(BaseObserver<String> baseObserver){
        RetrofitManager.getInstance().
                getOrderApi()
                .callWithSource("c.my.wallet","4000")
                .compose(applySchedulers())
                .subscribe(baseObserver);
    }

    /**
     * This call goes through getCityApi, so it targets the Retrofit built for
     * UrlConfig.getRestBaseUrl() rather than the order service used by most methods here.
     */
    public static void getWalletDetail(String tag,BaseObserver<String> baseObserver) {
        RetrofitManager.getInstance().
                getCityApi()
                .listCarBrands("4000",tag)
                .compose(applySchedulers())
                .subscribe(baseObserver);
    }

    public static void getCityBasedSetting(BaseObserver<String> baseObserver){
        HashMap<String,String> params = new HashMap<>();
        // currentCityId is added only when LocationCache holds a current address. With no cached
        // location the request carries just the source field.
        LocationInfo locationInfo = LocationCache.getInstance().getCurrentAddress();
        if(locationInfo != null){
            params.put("currentCityId",locationInfo.cityId);
        }
        params.put("source","4000");
        RetrofitManager.getInstance().
               getMiscApi()
                .getTenantInfo(params)
                .compose(applySchedulers())
                .subscribe(baseObserver);
    }

    /**
     * 用户信息
     */
    public static void getUserDetails(HashMap<String, String> tag, BaseObserver<String> baseObserver){
        RetrofitManager.getInstance().
                getOrderApi()
                .callWithParams("c.my.user_details",tag)
                .compose(applySchedulers())
                .subscribe(baseObserver);
    }

    /**
     * Uses the same method name as getUserDetails, but passes the id through callWithType instead
     * of a caller-built map.
     */
    public static void getUserDetailsById(int userId, BaseObserver<String> baseObserver) {
        RetrofitManager.getInstance().
                getOrderApi()
                .callWithType("c.my.user_details",userId)
                .compose(applySchedulers())
                .subscribe(baseObserver);
    }

    public static void changeCoupon(String couponId, String couponSn, int source, BaseObserver<String> baseObserver) {
        RetrofitManager.getInstance().
                getOrderApi()
                .applyNewCoupon("charge.change_coupon",couponId,couponSn,source)
                .compose(applySchedulers())
                .subscribe(baseObserver);
    }

    public static void getAdInfo(String adType, BaseObserver<String> baseObserver) {
       Map<String,String> params = new HashMap<>();
       params.put("method","c.adinfo");
       params.put("ad_type_str",adType);
       params.put("source","4000");

        // The method name and adType go to queryAdType as direct arguments.
        RetrofitManager.getInstance().
                getOrderApi()
                .queryAdType("c.adinfo",adType)
                .compose(applySchedulers())
                .subscribe(baseObserver);

    }

}
