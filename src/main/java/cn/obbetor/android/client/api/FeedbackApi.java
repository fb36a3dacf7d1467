/*
 * Builds and queues POST requests for the feedback, complaint, order-comment and question calls,
 * with one static method per remote operation, named by the "method" parameter. Each method checks
 * its guards, fills a fresh HashMap of string parameters and wraps it in a JsonRequest with the
 * caller's listeners. It then adds the request, together with the error listener, to the shared
 * RequestManager from HttpManager.getInstance() and returns it. Most methods first return null
 * when AccountManager.getToken() or a required argument is null or empty; in that case nothing is
 * queued and neither listener fires, so callers must handle a null result.
 */
package cn.obbetor.android.client.api;

import android.os.Build;
import android.text.TextUtils;

import cn.obbetor.android.client.config2.AccountManager;
import cn.obbetor.android.client.config2.UpgradeManager;
import cn.obbetor.android.client.api.net.ApiPaths;
import cn.obbetor.android.client.api.net.HttpManager;
import cn.obbetor.android.client.api.net.JsonRequest;
import cn.obbetor.android.client.api.net.RequestManager;

import com.android.volley.Request.Method;
import com.android.volley.Response;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FeedbackApi implements ApiPaths {

    /**
     * 获取问题反馈列表
     *
     * @param listener
     * @param errorListener
     */
    public static JsonRequest getFeedbackList(Response.Listener<JSONObject> listener,
                                              Response.ErrorListener errorListener) {
        // TextUtils.isEmpty is true for both null and "", so a missing or blank token stops the
        // call here and nothing reaches the queue.
        if (TextUtils.isEmpty(AccountManager.getToken())) {
            return null;
        }

        RequestManager mRequestQueue = HttpManager.getInstance();

        // The list call sends only the operation name; no id or other argument goes with it.
        Map<String, String> params = new HashMap<String, String>();

        params.put("method", "c.feedback.list");

        JsonRequest request = new JsonRequest(Method.POST, params, listener,
                errorListener);
        mRequestQueue.add(request, errorListener);
        // The request is returned only after it has been queued, so a non-null result always means
        // it was handed to the RequestManager.
        return request;
    }

    /**
     * 获取问题反馈回复和用户反馈消息详情列表
     *
     * @param id
     * @param listener
     * @param errorListener
     * @return
     */
    public static JsonRequest getFeedbackDetail(String id, Response.Listener<JSONObject> listener,
                                                Response.ErrorListener errorListener) {
        // Both the token and the feedback id must be non-empty; for example, an id of "" returns
        // null just as a missing token does.
        if (TextUtils.isEmpty(AccountManager.getToken()) || TextUtils.isEmpty(id)) {
            return null;
        }

        RequestManager mRequestQueue = HttpManager.getInstance();

        Map<String, String> params = new HashMap<String, String>();

        params.put("method", "c.feedback.detail");
        params.put("id", id);

        JsonRequest request = new JsonRequest(Method.POST, params, listener,
                errorListener);

        mRequestQueue.add(request, errorListener);
        return request;
    }

    /**
     * 提交问题反馈
     *
     * @param content
     * @param listener
     * @param errorListener
     * @return
     */
    public static JsonRequest submitFeedback(String content,
                                             Response.Listener<JSONObject> listener,
                                             Response.ErrorListener errorListener) {
        // Empty content counts as missing, so a blank submission is not sent; whitespace-only text
        // such as "   " has length 3, passes TextUtils.isEmpty and is sent.
        if (TextUtils.isEmpty(AccountManager.getToken()) || TextUtils.isEmpty(content)) {
            return null;
        }

        RequestManager mRequestQueue = HttpManager.getInstance();

        Map<String, String> params = new HashMap<String, String>();

        params.put("method", "c.feedback");
        params.put("content", content);
        // Build.MODEL comes from the Android framework and the version name from UpgradeManager,
        // so each submission carries the device model and app version without the caller passing
        // them.
        params.put("device", Build.MODEL);
        params.put("version", UpgradeManager.getCurrentVersionName());

        JsonRequest request = new JsonRequest(Method.POST, params, listener,
                errorListener);

        mRequestQueue.add(request, errorListener);
        return request;
    }

    /**
     * 获取投诉的节点列表
     *
     * @param customerComplainId
     * @param listener
     * @param errorListener
     * @return
     */
    public static JsonRequest getNodeList(String customerComplainId,
                                          Response.Listener<JSONObject> listener,
                                          Response.ErrorListener errorListener) {
        // customerComplainId is required, and the node list is requested for that one complaint
        // only when a token is present.
        if (TextUtils.isEmpty(AccountManager.getToken()) || TextUtils.isEmpty(customerComplainId)) {
            return null;
        }

        RequestManager mRequestQueue = HttpManager.getInstance();

        Map<String, String> params = new HashMap<String, String>();

        params.put("method", "c.node.list");
        params.put("customerComplainId", customerComplainId);

        JsonRequest request = new JsonRequest(Method.POST, params, listener,
                errorListener);

        mRequestQueue.add(request, errorListener);
        return request;
    }

    /**
     * 将用户未读的反馈标为已读
     * c.node.feedback.markread
     *
     * @param listener
     * @param errorListener
     * @return
     */
    public static JsonRequest markNodeFeedbackRead(Response.Listener<JSONObject> listener,
                                                   Response.ErrorListener errorListener) {
        // Only a token is needed; the request names no single feedback entry, just the operation.
        if (TextUtils.isEmpty(AccountManager.getToken())) {
            return null;
        }

        RequestManager mRequestQueue = HttpManager.getInstance();

        Map<String, String> params = new HashMap<String, String>();

        params.put("method", "c.node.feedback.markread");

        JsonRequest request = new JsonRequest(Method.POST, params, listener,
                errorListener);

        mRequestQueue.add(request, errorListener);
        return request;
    }

    /**
     * 回复反馈
     *
     * @param id
     * @param content
     * @param listener
     * @param errorListener
     * @return
     */
    public static JsonRequest replyFeedback(String id, String content,
                                            Response.Listener<JSONObject> listener,
                                            Response.ErrorListener errorListener) {
        // Token, content and id must all be non-empty; for example, replyFeedback("12", "", ...)
        // returns null and sends nothing.
        if (TextUtils.isEmpty(AccountManager.getToken()) || TextUtils.isEmpty(content) ||
                TextUtils.isEmpty(id)) {
            return null;
        }

        RequestManager mRequestQueue = HttpManager.getInstance();

        Map<String, String> params = new HashMap<String, String>();

        params.put("method", "c.feedback.reply");
        params.put("id", id);
        params.put("content", content);

        JsonRequest request = new JsonRequest(Method.POST, params, listener,
                errorListener);

        mRequestQueue.add(request, errorListener);
        return request;
    }

    /**
     * 评论订单
     *
     * @param orderNumber
     * @param driverId
     * @param level
     * @param missAdvice  是否投诉
     * @param tagContent  标签ID
     * @param sceneData   原因及评价标签
     * @param listener
     * @param errorListener
     * @return
     */
    public static JsonRequest submitOrderComment(String orderNumber, String driverId, int level,
                                                 int missAdvice, String tagContent, String sceneData,
                                                 Response.Listener<JSONObject> listener,
                                                 Response.ErrorListener errorListener,
                                                 String content) {
        // Only the token, orderNumber and driverId are checked; content, tagContent and sceneData
        // go into the map as given, null included.
        if (TextUtils.isEmpty(AccountManager.getToken()) ||
                TextUtils.isEmpty(orderNumber) ||
                TextUtils.isEmpty(driverId)) {
            return null;
        }

        RequestManager mRequestQueue = HttpManager.getInstance();
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "c.order.comment");
        params.put("order_id", orderNumber);
        params.put("driver_id", driverId);
        // no_star and status are fixed at "0" and "1" on every comment, whatever the caller
        // passes.
        params.put("no_star", "0");
        // level and missAdvice become strings by concatenation with "", so level 4 is sent as "4"
        // and missAdvice 1 as is_complain "1".
        params.put("level", level + "");
        params.put("content", content);
        params.put("reason_codes", tagContent);
        params.put("reason", sceneData);
        params.put("status", String.valueOf(1));
        params.put("is_complain", missAdvice + "");
        params.put("comment_label", sceneData);

        JsonRequest request = new JsonRequest(Method.POST, params,
                listener, errorListener);
        mRequestQueue.add(request, errorListener);
        return request;
    }

    /**
     * 将用户未读的意见反馈标记为已读
     * c.feedback.markread
     */
    public static JsonRequest markFeedbackRead(String id, String type,
                                               Response.Listener<JSONObject> listener,
                                               Response.ErrorListener errorListener) {
        // Both id and type are required here, unlike markNodeFeedbackRead, which takes no
        // arguments beyond the listeners.
        if (TextUtils.isEmpty(AccountManager.getToken()) || TextUtils.isEmpty(type)
                || TextUtils.isEmpty(id)) {
            return null;
        }
        RequestManager mRequestQueue = HttpManager.getInstance();
        Map<String, String> param = new HashMap<String, String>();
        param.put("method", "c.feedback.markread");
        param.put("id", id);
        param.put("type", type);
        JsonRequest request = new JsonRequest(Method.POST, param, listener, errorListener);
        mRequestQueue.add(request, errorListener);
        return request;
    }

    /**
     * No token or argument check is made, so this method never returns null; questionId and
     * answerId are sent as decimal strings, for example 3 becomes "3".
     */
    public static JsonRequest submitQuestion(String orderNumber,
                                             String driverId,
                                             int questionId,
                                             int answerId,
                                             Response.Listener<JSONObject> listener,
                                             Response.ErrorListener errorListener) {
        RequestManager mRequestQueue = HttpManager.getInstance();
        Map<String, String> params = new HashMap<String, String>();
        // The operation goes through "service.proxy" and is named in proxy_method, instead of
        // directly in "method" as in the other calls here.
        params.put("method", "service.proxy");
        params.put("proxy_method", "question.submit");
        params.put("orderId", orderNumber);
        params.put("driverId", driverId);
        params.put("questionId", questionId + "");
        params.put("answerId", answerId + "");
        JsonRequest request = new JsonRequest(Method.POST, params, listener, errorListener);
        mRequestQueue.add(request, errorListener);
        return request;
    }


    /**
     * 提交预约单投诉
     *
     * @param booking_id
     * @param content
     * @param listener
     * @param errorListener
     * @return
     */
    public static JsonRequest submitBookingComplaint(
            String booking_id,
            String content,
            Response.Listener<JSONObject> listener,
            Response.ErrorListener errorListener) {

        // booking_id and content must both be non-empty, like the token.
        if (TextUtils.isEmpty(AccountManager.getToken()) ||
                TextUtils.isEmpty(booking_id) ||
                TextUtils.isEmpty(content)) {
            return null;
        }


        RequestManager mRequestQueue = HttpManager.getInstance();

        Map<String, String> params = new HashMap<String, String>();

        params.put("method", "booking/customer/complain");
        params.put("bookingId", booking_id);
        params.put("content", content);
        // type is fixed at "0" for booking complaints, whereas submitOrderComplaint takes type
        // from its caller.
        params.put("type", "0");

        JsonRequest request = new JsonRequest(Method.POST, params, listener,
                errorListener);

        mRequestQueue.add(request, errorListener);
        return request;
    }


    /**
     * 提交投诉
     *
     * @param order_id
     * @param content
     * @param listener
     * @param errorListener
     * @return
     */
    public static JsonRequest submitOrderComplaint(
            String order_id,
            String content, String type,
            Response.Listener<JSONObject> listener,
            Response.ErrorListener errorListener) {

        // type is not checked, so a null or empty type is still sent; only the token, order_id and
        // content can stop the call.
        if (TextUtils.isEmpty(AccountManager.getToken()) ||
                TextUtils.isEmpty(order_id) ||
                TextUtils.isEmpty(content)) {
            return null;
        }


        RequestManager mRequestQueue = HttpManager.getInstance();

        Map<String, String> params = new HashMap<String, String>();

        params.put("method", "c.order.complain");
        params.put("order_id", order_id);
        params.put("content", content);
        params.put("type", type);

        JsonRequest request = new JsonRequest(Method.POST, params, listener,
                errorListener);

        mRequestQueue.add(request, errorListener);
        return request;
    }
}
