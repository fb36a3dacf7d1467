/*
 * Builds and queues location requests: uploading a position, searching points of interest by
 * keyword and fetching the city list. Each method fills a HashMap whose "method" entry names the
 * remote operation and wraps it in a POST request with the caller's listeners. It then adds the
 * request to the RequestManager from HttpManager.getInstance() and returns it. None of these
 * methods checks for a token or returns null.
 */
package cn.obbetor.android.client.api;

import cn.obbetor.android.client.config.AppConstants;
import cn.obbetor.android.client.api.net.ApiPaths;
import cn.obbetor.android.client.api.net.CouponListRequest;
import cn.obbetor.android.client.api.net.HttpManager;
import cn.obbetor.android.client.api.net.JsonRequest;
import cn.obbetor.android.client.api.net.RequestManager;
import cn.obbetor.android.client.location.model.LocationInfo;
import cn.obbetor.android.client.location.model.PoiListResponse;

import com.android.volley.Request.Method;
import com.android.volley.Response;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 定位相关请求
 *
 */
public class LocationApi implements ApiPaths {

    /**
     * 上传定位
     *
     * @param location
     * @param listener
     * @param errorListener
     */
    public static JsonRequest uploadLocation(LocationInfo location,
                                             Response.Listener<JSONObject> listener,
                                             Response.ErrorListener errorListener) {
        RequestManager mRequestQueue = HttpManager.getInstance();

        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "c.gps.location");
        // lat and lng are read straight from the location argument's fields, so location must not
        // be null.
        params.put("lat", String.valueOf(location.lat));
        params.put("lng", String.valueOf(location.lng));
        // gps_type is "baidu" here but "gaode" in searchPoi, so the two calls label their
        // coordinates differently.
        params.put("gps_type", "baidu");
        // radius, loc_type and speed come from the last location held by AppConstants.API_SERVICE,
        // not from the location argument. They are added only when that value is non-null;
        // otherwise the upload carries just lat, lng and gps_type.
        LocationInfo lastLocation = AppConstants.API_SERVICE.getLastLocation();
        if (lastLocation != null) {
            params.put("radius", String.valueOf(lastLocation.radius));
            params.put("loc_type", String.valueOf(lastLocation.locType));
            params.put("speed", String.valueOf(lastLocation.speed));
        }
        JsonRequest request = new JsonRequest(Method.POST, params, listener,
                errorListener);
        mRequestQueue.add(request, errorListener);
        return request;
    }

    /**
     * POI 模糊查询返回高德sugPoi列表
     *
     * @param keywords
     * @param city
     * @param cityLimit  查询类型
     * @param listener   成功回调
     * @param errorListener  出错回调
     */
    public static CouponListRequest searchPoi(String keywords, String city,
                                          String cityLimit,  Response.Listener<PoiListResponse> listener,
                                          Response.ErrorListener errorListener) {
        RequestManager mRequestQueue = HttpManager.getInstance();

        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "c.gps.sugpoi_gaode");
        params.put("city", city);
        params.put("keywords", keywords);
        // cityLimit is sent under "type". PoiListResponse.class is passed to the request, and the
        // listener receives a PoiListResponse rather than a JSONObject.
        params.put("type", cityLimit);
        params.put("gps_type", "gaode");
        CouponListRequest request = new CouponListRequest<PoiListResponse>(Method.POST, PoiListResponse.class,
                params, listener,
                errorListener);
        mRequestQueue.add(request, errorListener);
        return request;
    }

    /**
     * 获取城市列表
     *
     * @param listener
     * @param errorListener
     */
    public static JsonRequest getCityList(Response.Listener<JSONObject> listener,
                                          Response.ErrorListener errorListener) {
        RequestManager mRequestQueue = HttpManager.getInstance();

        Map<String, String> params = new HashMap<String, String>();
        // The city list takes no parameters beyond the operation name.
        params.put("method", "app.city.list");
        JsonRequest request = new JsonRequest(Method.POST, params, listener, errorListener);
        mRequestQueue.add(request, errorListener);
        return request;
    }
}
