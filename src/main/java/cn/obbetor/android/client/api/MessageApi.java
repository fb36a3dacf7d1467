/*
 * Builds and queues requests that change message state and fetch the message list. The two update
 * methods check the token through AccountManager, send a JSONObject-based request and set a Volley
 * retry policy. markMessageRead and getMessageList build their maps with BaseApi.buildParams,
 * check NetworkUtils.hasToken() and deliver typed responses. Any method returns null, queueing
 * nothing, when its guard fails.
 */
package cn.obbetor.android.client.api;

import android.text.TextUtils;

import cn.obbetor.android.client.config2.AccountManager;
import cn.obbetor.android.client.api.net.BaseApi;
import cn.obbetor.android.client.api.net.CouponListRequest;
import cn.obbetor.android.client.api.net.HttpManager;
import cn.obbetor.android.client.api.net.JsonRequest;
import cn.obbetor.android.client.api.net.RequestManager;
import cn.obbetor.android.client.model.net.MessageListResponse;
import cn.obbetor.android.client.netstate.ApiResponse;
import cn.obbetor.android.client.netstate.NetworkUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.Response;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MessageApi extends BaseApi {
    /**
     * typeZero and typeOne are the only type values the update methods accept; because they are
     * not final, the check compares against whatever they hold at call time.
     */
    public static int typeZero = 0;
    public static int typeOne = 1;

    /**
     * 更新消息的状态
     *
     * @param id
     * @param type
     * @param responseError
     * @return
     */
    public static JsonRequest updateMessageState(String id, int type,
                                                 Response.Listener<JSONObject> listener,
                                                 Response.ErrorListener responseError) {
        if (TextUtils.isEmpty(AccountManager.getToken())) {
            return null;
        }

        if (TextUtils.isEmpty(id)) {
            return null;
        }

        // type must equal typeZero or typeOne; with their initial values, a type of 2 returns null
        // here.
        if (type != typeZero && type != typeOne) {
            return null;
        }

        RequestManager mRequestQueue = HttpManager.getInstance();

        Map<String, String> params = new HashMap<String, String>();

        params.put("method", "c.message.changestate");
        params.put("messageid", id);
        // This call sets state "2" for one message id, while markMessageRead sets state "1"
        // through the same operation.
        params.put("state", "2");
        params.put("type", String.valueOf(type));

        JsonRequest request = new JsonRequest(Method.POST, params, listener,
                responseError);
        // DefaultRetryPolicy(20000, 1, 1) gives a 20 000 ms timeout and one retry. With a backoff
        // multiplier of 1, Volley adds the current timeout to itself, so the retry waits up to 40
        // 000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(1000 * 20, 1, 1));
        mRequestQueue.add(request, responseError);
        return request;
    }

    public static JsonRequest updateMessageStateWithType(String sId, int type,
                                                         int messageType,
                                                         Response.Listener<JSONObject> listener,
                                                         Response.ErrorListener responseError) {
        if (TextUtils.isEmpty(AccountManager.getToken())) {
            return null;
        }

        // Unlike updateMessageState, no message id is checked or put in the parameters; the
        // request is scoped only by type and message_type.
        if (type != typeZero && type != typeOne) {
            return null;
        }

        RequestManager mRequestQueue = HttpManager.getInstance();

        Map<String, String> params = new HashMap<String, String>();

        params.put("method", "c.message.changestate");
        params.put("state", "1");
        params.put("type", String.valueOf(type));
        params.put("message_type", String.valueOf(messageType));

        JsonRequest request = new JsonRequest(Method.POST, params, listener,
                responseError);
        request.setRetryPolicy(new DefaultRetryPolicy(1000 * 20, 1, 1));
        mRequestQueue.add(request, responseError);
        return request;

    }

    /**
     * 标记消息为已读
     *
     * @param messageId
     * @param listener
     * @param errorListener
     * @return
     */
    public static CouponListRequest markMessageRead(String messageId, Response.Listener<ApiResponse> listener,
                                                Response.ErrorListener errorListener) {
        // A null messageId or a false hasToken() returns null; an empty messageId is not rejected
        // here, unlike the TextUtils.isEmpty checks above.
        if (messageId == null || !NetworkUtils.hasToken()) return null;

        Map<String, String> params = buildParams("method", "c.message.changestate", "messageid", messageId,
                "state", String.valueOf(1));
        RequestManager mRequestQueue = HttpManager.getInstance();

        CouponListRequest request = new CouponListRequest<ApiResponse>(Method.POST,  ApiResponse.class, params, listener, errorListener);
        mRequestQueue.add(request, errorListener);
        return request;
    }

    /**
     * 获取消息列表
     *
     * @param listener
     * @param errorListener
     * @return
     */
    public static CouponListRequest getMessageList(Response.Listener<MessageListResponse> listener, Response.ErrorListener errorListener) {
        if (!NetworkUtils.hasToken()) return null;

        RequestManager mRequestQueue = HttpManager.getInstance();

        Class<MessageListResponse> responseClass = MessageListResponse.class;
        // The list call sends only the operation name, and the listener receives the response as a
        // MessageListResponse.
        Map<String, String> params = BaseApi.buildParams("method", "c.message.list");

        CouponListRequest request = new CouponListRequest<MessageListResponse>(Method.POST, responseClass,
                params, listener, errorListener);
        mRequestQueue.add(request, errorListener);
        return request;
    }
}
