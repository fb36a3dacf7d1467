/*
 * Holds one process-wide set of Retrofit clients. A lazily created singleton builds one
 * OkHttpClient and one Retrofit.Builder, then pre-builds a Retrofit for each UrlConfig base URL
 * into a map keyed by that URL. Each get...Api method looks up the Retrofit for its URL, builds
 * and caches one if needed, and returns a service proxy from it. All clients share the same HTTP
 * client, so signing, timeouts, SSL and the connection pool apply to every service. The
 * toRequestBody helpers turn objects into JSON bodies for those services.
 */
package cn.obbetor.android.client.api.callback;

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import cn.obbetor.android.client.net.converter.NullOnEmptyConverterFactory;
import cn.obbetor.android.client.net.gson.GsonConverterFactory;
import cn.obbetor.android.client.net.interceptor.RequestSignInterceptor;
import cn.obbetor.android.client.net.service.BackupApiService;
import cn.obbetor.android.client.net.service.CarBrandService;
import cn.obbetor.android.client.net.service.GenericApiService;
import cn.obbetor.android.client.net.service.OrderApiService;
import cn.obbetor.android.client.net.service.SpareApiService;
import cn.obbetor.android.client.net.service.TenantInfoService;
import cn.obbetor.android.client.config.AppConstants;
import cn.obbetor.android.client.config.UrlConfig;
import cn.obbetor.android.client.util.AppConfig;

import okhttp3.ConnectionPool;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import retrofit2.Retrofit;

public class RetrofitManager {

    /**
     * volatile is needed for the double-checked locking in getInstance, so another thread never
     * sees a partly constructed manager.
     */
    private static volatile RetrofitManager instance;
    /**
     * This builder is shared and mutable. Each baseUrl(...).build() call resets its base URL
     * before building, so the Retrofit instances in the map differ only in base URL.
     */
    private Retrofit.Builder retrofitBuilder;
    private OkHttpClient httpClient;

    private RetrofitManager() {
        initRetrofit();
    }

    /**
     * Field initializers run before the constructor body, so this map exists when initRetrofit
     * fills it, even though it is declared after the constructor. It is keyed by the URL string
     * UrlConfig returns at lookup time, not by service type. If UrlConfig later returns a
     * different URL, a getter builds and caches a new entry for it.
     */
    private ConcurrentHashMap<String, Retrofit> retrofitMap = new ConcurrentHashMap<>();

    public static RetrofitManager getInstance() {
        // The outer check skips locking once the manager exists. The inner check, made under the
        // class lock, stops two threads that both saw null from creating two managers.
        if (instance == null) {
            synchronized (RetrofitManager.class) {
                if (instance == null) {
                    instance = new RetrofitManager();
                }
            }
        }
        return instance;
    }


    private void initRetrofit() {
        AppConfig.ServerConfig defaultServer = AppConfig.defaultSslParams();
        // Every request gets the signing interceptor, 8-second connect, read and write timeouts,
        // and no automatic retry on connection failure. It also uses the SSL factory and trust
        // manager from AppConfig. The pool keeps at most 5 idle connections, each for 1 second.
        httpClient = new OkHttpClient.Builder()
                .addInterceptor(new RequestSignInterceptor())
                .readTimeout(8, TimeUnit.SECONDS)
                .connectTimeout(8, TimeUnit.SECONDS)
                .writeTimeout(8, TimeUnit.SECONDS)
                .retryOnConnectionFailure(false)
                .sslSocketFactory(defaultServer.socketFactory,defaultServer.trustManager)
                .connectionPool(new ConnectionPool(5,1L,TimeUnit.SECONDS))
                .build();
        
        // SAFE_BASE_URL is only the starting value, and the puts below overwrite it. Retrofit
        // tries converters in the order they were added, so NullOnEmptyConverterFactory sees a
        // response before the Gson converter does.
        retrofitBuilder = new Retrofit.Builder()
                .baseUrl(UrlConfig.SAFE_BASE_URL)
                .addConverterFactory(NullOnEmptyConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(httpClient);

        // 预先为各个服务地址创建 Retrofit 实例
        retrofitMap.put(UrlConfig.getRestUrlAlt(), retrofitBuilder.baseUrl(UrlConfig.getRestUrlAlt()).build());
        retrofitMap.put(UrlConfig.getRestUrl(),retrofitBuilder.baseUrl(UrlConfig.getRestUrl()).build());
        retrofitMap.put(UrlConfig.getRestBaseUrl(),retrofitBuilder.baseUrl(UrlConfig.getRestBaseUrl()).build());
        retrofitMap.put(UrlConfig.getOpenApiUrlAlt(),retrofitBuilder.baseUrl(UrlConfig.getOpenApiUrlAlt()).build());
        retrofitMap.put(UrlConfig.getOrderUrl(),retrofitBuilder.baseUrl(UrlConfig.getOrderUrl()).build());
        retrofitMap.put(UrlConfig.getOpenApiUrl(),retrofitBuilder.baseUrl(UrlConfig.getOpenApiUrl()).build());


    }

    /**
     * Serializes the map with the shared Gson instance and labels the body as UTF-8 JSON.
     */
    public RequestBody toRequestBody(Map<String,Object> obj){
        String json = AppConstants.GSON.toJson(obj);
        return RequestBody.create(MediaType.parse("application/json;charset=UTF-8"),json);
    }

    public TenantInfoService getMiscApi() {
        // Builds and caches a Retrofit for this URL when the map has no entry for it.
        // Retrofit.create then returns a new proxy on each call. The other getters follow the same
        // pattern with their own URL and service interface.
        if(!retrofitMap.containsKey(UrlConfig.getOpenApiUrlAlt())){
            retrofitMap.put(UrlConfig.getOpenApiUrlAlt(),retrofitBuilder.baseUrl(UrlConfig.getOpenApiUrlAlt()).build());
        }else if(retrofitMap.get(UrlConfig.getOpenApiUrlAlt()) == null){
            retrofitMap.put(UrlConfig.getOpenApiUrlAlt(),retrofitBuilder.baseUrl(UrlConfig.getOpenApiUrlAlt()).build());
        }
        Retrofit retrofit = retrofitMap.get(UrlConfig.getOpenApiUrlAlt());
        return Objects.requireNonNull(retrofit).create(TenantInfoService.class);
    }

    public SpareApiService getUserApi() {
        if(!retrofitMap.containsKey(UrlConfig.getOrderUrl())){
            retrofitMap.put(UrlConfig.getOrderUrl(),retrofitBuilder.baseUrl(UrlConfig.getOrderUrl()).build());
        }else if(retrofitMap.get(UrlConfig.getOrderUrl()) == null){
            retrofitMap.put(UrlConfig.getOrderUrl(),retrofitBuilder.baseUrl(UrlConfig.getOrderUrl()).build());
        }
        Retrofit retrofit = retrofitMap.get(UrlConfig.getOrderUrl());
        return Objects.requireNonNull(retrofit).create(SpareApiService.class);
    }

    public BackupApiService getPayApi(){
        if(!retrofitMap.containsKey(UrlConfig.getOpenApiUrl())){
            retrofitMap.put(UrlConfig.getOpenApiUrl(),retrofitBuilder.baseUrl(UrlConfig.getOpenApiUrl()).build());
        }else if(retrofitMap.get(UrlConfig.getOpenApiUrl()) == null){
            retrofitMap.put(UrlConfig.getOpenApiUrl(),retrofitBuilder.baseUrl(UrlConfig.getOpenApiUrl()).build());
        }
        Retrofit retrofit = retrofitMap.get(UrlConfig.getOpenApiUrl());
        return Objects.requireNonNull(retrofit).create(BackupApiService.class);

    }

    public OrderApiService getOrderApi(){
        if(!retrofitMap.containsKey(UrlConfig.getRestUrlAlt())){
            retrofitMap.put(UrlConfig.getRestUrlAlt(),retrofitBuilder.baseUrl(UrlConfig.getRestUrlAlt()).build());
        }else if(retrofitMap.get(UrlConfig.getRestUrlAlt()) == null){
            retrofitMap.put(UrlConfig.getRestUrlAlt(),retrofitBuilder.baseUrl(UrlConfig.getRestUrlAlt()).build());
        }
        Retrofit retrofit = retrofitMap.get(UrlConfig.getRestUrlAlt());
        return Objects.requireNonNull(retrofit).create(OrderApiService.class);
    }

    public CarBrandService getCityApi(){
        if(!retrofitMap.containsKey(UrlConfig.getRestBaseUrl())){
            retrofitMap.put(UrlConfig.getRestBaseUrl(),retrofitBuilder.baseUrl(UrlConfig.getRestBaseUrl()).build());
        }else if(retrofitMap.get(UrlConfig.getRestBaseUrl()) == null){
            retrofitMap.put(UrlConfig.getRestBaseUrl(),retrofitBuilder.baseUrl(UrlConfig.getRestBaseUrl()).build());
        }
        Retrofit retrofit = retrofitMap.get(UrlConfig.getRestBaseUrl());
        return Objects.requireNonNull(retrofit).create(CarBrandService.class);
    }

    /**
     * Passes clazz to Gson, so the object is serialized as that declared type rather than its
     * runtime class.
     */
    public RequestBody toRequestBody(Object obj,Class clazz){
        String json = AppConstants.GSON.toJson(obj,clazz);
        return RequestBody.create(MediaType.parse("application/json;charset=UTF-8"),json);
    }

    public GenericApiService getCommonApi(){
        if(!retrofitMap.containsKey(UrlConfig.getRestUrl())){
            retrofitMap.put(UrlConfig.getRestUrl(),retrofitBuilder.baseUrl(UrlConfig.getRestUrl()).build());
        }else if(retrofitMap.get(UrlConfig.getRestUrl()) == null){
            retrofitMap.put(UrlConfig.getRestUrl(),retrofitBuilder.baseUrl(UrlConfig.getRestUrl()).build());
        }
        Retrofit retrofit = retrofitMap.get(UrlConfig.getRestUrl());
        return Objects.requireNonNull(retrofit).create(GenericApiService.class);
    }

}
