package cn.obbetor.android.client.api.net;

import com.android.volley.VolleyError;

/**
 * description：网络请求响应
 */

public interface ResponseCallback<T> {

    /**
     * 请求成功
     */
    void onSuccess(ApiRequest request, T res);

    /**
     * 请求失败
     */
    void onError(ApiRequest request, VolleyError error);
}
