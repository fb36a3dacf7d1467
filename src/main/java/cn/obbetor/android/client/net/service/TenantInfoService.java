/*
 * GET on the tenant info path; every entry of the caller's map becomes a query parameter, and the
 * body returns as text.
 */
package cn.obbetor.android.client.net.service;

import io.reactivex.Observable;

import java.util.HashMap;

import retrofit2.http.GET;
import retrofit2.http.QueryMap;

/**
 * 租户信息接口
 */
public interface TenantInfoService {
    @GET("tenant/djapp/info")
    Observable<String> getTenantInfo(@QueryMap HashMap<String,String> params);
}
