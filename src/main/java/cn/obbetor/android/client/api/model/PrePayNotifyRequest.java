/*
 * Builds a POST whose parameters name the booking/customer/prePayNotify method together with a
 * booking id and a bonusSn value. It hands the request to the manager from
 * HttpManager.getInstance() and returns it to the caller.
 */
package cn.obbetor.android.client.api.model;

import com.android.volley.Request;
import com.android.volley.Response;

import cn.obbetor.android.client.api.net.BaseApi;
import cn.obbetor.android.client.api.net.BaseResponse;
import cn.obbetor.android.client.api.net.CouponListRequest;
import cn.obbetor.android.client.api.net.HttpManager;
import cn.obbetor.android.client.api.net.RequestManager;

import java.util.HashMap;
import java.util.Map;

public class PrePayNotifyRequest extends BaseApi {

    /**
     * The same errListener is passed both to the request and to manager.add.
     */
    public static CouponListRequest<BaseResponse> requestPrePayNotify(String bookingId, String bonusSn,
                                                                      Response.Listener<BaseResponse> listener,
                                                                      Response.ErrorListener errListener) {
        RequestManager manager = HttpManager.getInstance();

        // A HashMap accepts null values, so a null bookingId or bonusSn goes into the map as is.
        Map<String, String> params = new HashMap<>();
        params.put("method", "booking/customer/prePayNotify");
        params.put("bookingId", bookingId);
        params.put("bonusSn", bonusSn);

        CouponListRequest<BaseResponse> request = new CouponListRequest<>(Request.Method.POST, BaseResponse.class, params,
                listener, errListener);
        // The request is added before it is returned, so the caller receives one that has already
        // been handed to the manager.
        manager.add(request, errListener);
        return request;
    }
}
