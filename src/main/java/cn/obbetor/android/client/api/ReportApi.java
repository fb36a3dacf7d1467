/*
 * Posts reporting calls through the HttpManager queue: an activity-read mark, batches of data
 * events with device info serialised by the shared Gson instance, and a public-key fetch. Each
 * method builds a form map with a "method" name, wraps it in a POST JsonRequest, queues it and
 * returns it. It returns null instead when required input is missing.
 */
package cn.obbetor.android.client.api;

import android.text.TextUtils;

import cn.obbetor.android.client.adtrack.DataEvent;
import cn.obbetor.android.client.adtrack.DeviceInfo;
import cn.obbetor.android.client.api.net.ApiPaths;
import cn.obbetor.android.client.api.net.HttpManager;
import cn.obbetor.android.client.api.net.JsonRequest;
import cn.obbetor.android.client.api.net.RequestManager;
import cn.obbetor.android.client.config.AppConstants;
import cn.obbetor.android.client.config2.AddressSelectionState;

import com.android.volley.Request;
import com.android.volley.Response;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ReportApi implements ApiPaths {

    /**
     * Every argument must be non-empty. The request is sent with no listeners, so its outcome is
     * not reported. Mapping: actionType goes to activity_channel, acitvityId to seed_id and name
     * to action_type.
     */
    public static JsonRequest readActivity(String orderId, String actionType, String acitvityId, String name) {
        if (TextUtils.isEmpty(orderId) || TextUtils.isEmpty(actionType) || TextUtils.isEmpty(acitvityId) ||
                TextUtils.isEmpty(name)) {
            return null;
        }

        RequestManager manager = HttpManager.getInstance();
        Map<String, String> map = new HashMap<>();
        map.put("method", "c.activity.read");
        map.put("order_id", orderId);
        map.put("activity_channel", actionType);
        map.put("seed_id", acitvityId);

        map.put("action_type", name);

        JsonRequest request = new JsonRequest(Request.Method.POST, map, null, null);
        manager.add(request, null);
        return request;
    }

    public static class ActionType {

        public static final String VALUE_1 = "1";
        public static final String VALUE_2 = "2";
        public static final String VALUE_3 = "3";
        public static final String VALUE_4 = "4";
    }

    /**
     * Returns null without sending for a null or empty event list. The event list and extraInfo
     * are each turned into JSON strings by AppConstants.GSON, and a null extraInfo becomes the
     * text "null".
     */
    public static JsonRequest reportData(List<DataEvent> eventItem, DeviceInfo extraInfo, boolean gzip,
                                         Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {

        if (eventItem == null || eventItem.size() <= 0) {
            return null;
        }

        final RequestManager manager = HttpManager.getInstance();
        Map<String, String> map = new HashMap<String, String>();
        map.put("data_sign", "1");
        map.put("method", "c.data.report");
        map.put("event_item", AppConstants.GSON.toJson(eventItem));

        logEvents(eventItem);

        map.put("extra_info", AppConstants.GSON.toJson(extraInfo));

        Map<String, String> header = new HashMap<String, String>();

        // gzip only adds a Content-Encoding header; otherwise the header map is passed empty.
        if (gzip) {
            header.put("Content-Encoding", "gzip");
        }

        JsonRequest request = new JsonRequest(Request.Method.POST, header, map, listener, errorListener);
        manager.add(request, errorListener);
        return request;

    }

    private static void logEvents(List<DataEvent> eventItem) {
    }

    public static JsonRequest getPublicKey(Response.Listener<JSONObject> listener,
                                           Response.ErrorListener errorListener) {

        final RequestManager httpManager = HttpManager.getInstance();
        Map<String, String> params = new HashMap<String, String>();

        params.put("method", "common.pubkey");
        // sniff is sent only when the shared AddressSelectionState value is non-empty at call
        // time.
        if (!TextUtils.isEmpty(AddressSelectionState.sniff))
            params.put("sniff", AddressSelectionState.sniff);

        final JsonRequest jsonRequest = new JsonRequest(Request.Method.POST, params, listener, errorListener);
        httpManager.add(jsonRequest, errorListener);

        return jsonRequest;
    }

}
