/*
 * Wraps a Volley queue, and checks connectivity and the request itself before adding each request
 * to it.
 */
package cn.obbetor.android.client.api.net;

import android.content.Context;

import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.config.AppConstants;
import cn.obbetor.android.client.d.events.CountEvent;
import cn.obbetor.android.client.netstate.NetworkUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;

import okhttp3.Dispatcher;

/**
 * description：请求管理
 */

public class RequestManager {

    private RequestQueue queue;

    public RequestManager(Context context) {
        Dispatcher okHttp = new Dispatcher();

        okHttp.setMaxRequests(20);
        queue = RequestQueueFactory.newRequestQueue(context, null, false,
                0);
    }

    public RequestQueue getQueue() {
        return queue;
    }

    /**
     * 判断网络和请求是否有效，有效时加入请求队列
     */
    public <T> Request<T> add(Request<T> request, Response.ErrorListener errorListener) {
        // When offline, a CountEvent with -1024 goes on the global bus and the listener, if any,
        // gets a -1024 ApiError with the check-network text; null is returned and nothing is
        // queued.
        if (!NetworkUtils.isNetworkAvailable()) {
            AppConstants.GLOBAL_EVENT_BUS.post(new CountEvent(-1024));
            if (errorListener != null) {
                errorListener.onErrorResponse(new ApiError(-1024, EDJApp.getInstance()
                        .getString(R.string.check_network)));
            }

            return null;
        }

        // A null request is reported as -1300 with an empty message, but only when a listener
        // exists.
        if (request == null && errorListener != null) {
            errorListener.onErrorResponse(new ApiError(-1300, ""));
            return null;

        }

        return queue.add(request);

    }
}
