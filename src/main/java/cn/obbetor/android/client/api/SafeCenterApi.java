/*
 * Wraps the security-centre calls. Each method starts a param map from BaseApi.buildParams with
 * its "method" name and adds optional fields. It then builds an ApiRequest, calls request with the
 * expected response class and the caller's callback, and returns that ApiRequest. Calls that only
 * need success or failure use Object.class as the response type. Optional string fields are left
 * out when null or empty, so the server gets no key rather than an empty value.
 */
package cn.obbetor.android.client.api;

import android.text.TextUtils;

import cn.obbetor.android.client.gson.GsonProvider;
import cn.obbetor.android.client.api.net.ApiPaths;
import cn.obbetor.android.client.api.net.ApiRequest;
import cn.obbetor.android.client.api.net.BaseApi;
import cn.obbetor.android.client.api.net.ResponseCallback;
import cn.obbetor.android.client.module.safecenter.SafeCenterDialog;
import cn.obbetor.android.client.module.safecenter.model.PoliceInfo;
import cn.obbetor.android.client.module.safecenter.model.SafeCenterInfo;
import cn.obbetor.android.client.module.safecenter.model.SafeEnterData;
import cn.obbetor.android.client.route.home.homeview.AdConfig;
import cn.obbetor.android.client.route.home.homeview.HomeAd;
import cn.obbetor.android.client.util.TypeUtils;

import java.util.List;
import java.util.Map;

public class SafeCenterApi extends BaseApi implements ApiPaths {
    private static GsonProvider modelType = new GsonProvider(TypeUtils.parameterized(List.class, HomeAd.class),
            TypeUtils.parameterized(List.class, String.class), AdConfig.class);

    /**
     * 获取当前订单的警情信息
     * <p>
     * c.security.warn_info 	警情信息
     */
    public static ApiRequest getWarningInfo(int type, String orderId, ResponseCallback<PoliceInfo> callback) {
        Map<String, String> map = BaseApi.buildParams("method", "c.security.warn_info");
        // Without an order id the call carries only the method name, plus status for TYPE_SHARE.
        if (!TextUtils.isEmpty(orderId)) {
            map.put("order_id", orderId);
        }
        // Only the share dialog type adds status DISPATCH; other types send no status.
        if (type == SafeCenterDialog.TYPE_SHARE) {
            map.put("status", "DISPATCH");
        }
        ApiRequest request = new ApiRequest(map);
        // request() is given the PoliceInfo class to parse into along with the callback, and the
        // same ApiRequest is then returned to the caller.
        request.request(PoliceInfo.class, callback);
        return request;
    }

    /**
     * 获得安全中心的相关文字说明
     * <p>
     * c.security.message
     */
    public static ApiRequest getSafeMessage(String orderId, ResponseCallback<SafeEnterData> callback) {
        Map<String, String> map = BaseApi.buildParams("method", "c.security.message");
        if (!TextUtils.isEmpty(orderId)) {
            map.put("order_id", orderId);
        }
        ApiRequest request = new ApiRequest(map);
        request.request(SafeEnterData.class, callback);
        return request;
    }

    /**
     * 获取安全中心信息
     * <p>
     * c.security.info	安全中心条信息
     */
    public static ApiRequest getSafeInfo(String orderId, ResponseCallback<SafeCenterInfo> callback) {
        Map<String, String> map = BaseApi.buildParams("method", "c.security.info");
        if (!TextUtils.isEmpty(orderId)) {
            map.put("order_id", orderId);
        }
        ApiRequest request = new ApiRequest(map);
        request.request(SafeCenterInfo.class, callback);
        return request;
    }

    /**
     * 开启或停止行程录音
     * <p>
     * c.security.trip_recording_update	开启录音或停止录音
     */
    public static ApiRequest updateTripRecording(String status, ResponseCallback<Object> callback) {
        Map<String, String> map = BaseApi.buildParams("method", "c.security.trip_recording_update");
        // Unlike the other fields in this class, status is put without an emptiness check, so a
        // null or empty value is passed through as given.
        map.put("trip_recording_status", status);
        ApiRequest request = new ApiRequest(map);
        request.request(Object.class, callback);
        return request;
    }

    /**
     * 客户报警
     * <p>
     * c.security.warning	客户报警
     */
    public static ApiRequest reportWarning(String warningList, ResponseCallback<Object> callback) {
        Map<String, String> map = BaseApi.buildParams("method", "c.security.warning");
        if (!TextUtils.isEmpty(warningList)) {
            // warningList is a caller-built string placed as is; no serialisation happens here.
            map.put("warning_list", warningList);
        }
        ApiRequest request = new ApiRequest(map);
        request.request(Object.class, callback);
        return request;
    }

    /**
     * 上报客户的位置
     * <p>
     * c.security.customer_position
     */
    public static ApiRequest reportCustomerPosition(String posList, ResponseCallback<Object> callback) {
        Map<String, String> map = BaseApi.buildParams("method", "c.security.customer_position");
        if (!TextUtils.isEmpty(posList)) {
            // posList is likewise placed as given and skipped when empty, so an empty batch still
            // posts with only the method name.
            map.put("pos_list", posList);
        }
        ApiRequest request = new ApiRequest(map);
        request.request(Object.class, callback);
        return request;
    }

    /**
     * 解除警情
     * <p>
     * c.security.release_warning	解除警情
     */
    public static ApiRequest releaseWarning(String orderId, ResponseCallback<Object> callback) {
        Map<String, String> map = BaseApi.buildParams("method", "c.security.release_warning");
        if (!TextUtils.isEmpty(orderId)) {
            map.put("order_id", orderId);
        }
        ApiRequest request = new ApiRequest(map);
        request.request(Object.class, callback);
        return request;
    }

}
