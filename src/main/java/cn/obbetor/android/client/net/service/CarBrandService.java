/*
 * Fetches the car brand list as raw text; RequestSignInterceptor adds no token for this path.
 */
package cn.obbetor.android.client.net.service;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface CarBrandService {
    @GET("carbrand/alllist")
    Observable<String> listCarBrands(@Query("source") String source, @Query("currentCityId") String cityId);
}
