/*
 * Sends a plain GET StringRequest, with no parameters, to the given URL through HttpManager's
 * RequestManager; the listener receives the response body as a String.
 */
package cn.obbetor.android.client.api;

import cn.obbetor.android.client.api.net.HttpManager;
import cn.obbetor.android.client.api.net.RequestManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

public class VolleyHelper {

    /**
     * <b>function:</b>发送不带参数的请求
     *
     * @param url 请求地址
     * @param listener 发送成功的回调
     * @param errorListener 发送报错的回调
     */
    public static void sendJsonRequest(String url, Response.Listener listener, Response.ErrorListener errorListener) {
        RequestManager requestManager = HttpManager.getInstance();
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, listener, errorListener);
        // Nothing is returned, so the caller cannot cancel this request.
        requestManager.add(stringRequest, errorListener);
    }

}
