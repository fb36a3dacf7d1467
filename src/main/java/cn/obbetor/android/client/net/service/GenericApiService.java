/*
 * GET calls on the Retrofit base URL itself, naming the server operation in the method query
 * parameter, which RequestSignInterceptor reads to pick its signing variant; responses arrive as
 * raw strings.
 */
package cn.obbetor.android.client.net.service;

import io.reactivex.Observable;

import java.util.HashMap;

import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface GenericApiService {
    @GET(".")
    Observable<String> callWithType(@Query("method") String method, @Query("type")int type);

    @GET(".")
    Observable<String> callWithParams(@Query("method") String method, @QueryMap HashMap<String,String> params);

    @GET(".")
    Observable<String> callWithSource(@Query("method") String method, @Query("source") String source);
}
