/*
 * Builds two signed POST requests for the violation service: one for the city list and one for a
 * car's violation records. Each call stamps the current time in milliseconds and derives a
 * signature from the key, the secret and that time. It sends key, timestamp and signature as form
 * parameters alongside any query fields. The request is queued on the shared HttpManager and also
 * returned, so a caller can keep it. Results and errors arrive through the given Volley listeners.
 */
package cn.obbetor.android.client.module.weizhang;

import android.text.TextUtils;

import app.art.android.eplus.util.common.ByteEncoder;

import cn.obbetor.android.client.api.net.HttpManager;
import cn.obbetor.android.client.api.net.JsonRequest;
import cn.obbetor.android.client.api.net.RequestManager;
import cn.obbetor.android.client.config.UrlConfig;

import com.android.volley.Request;
import com.android.volley.Response;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ViolationApi {

    private static final String apiKey = "YOUR_API_KEY";

    private static final String signSalt = "YOUR_API_SECRET";

    public static JsonRequest requestCityList(Response.Listener<JSONObject> listener, Response.ErrorListener error) {
        // The same time string goes into the signature and into the timestamp parameter, so both
        // must come from this one value.
        String time = String.valueOf(System.currentTimeMillis());
        // 用 key、secret 与时间戳生成签名
        String sign = ByteEncoder.encode(
                String.format("key_%1$s_secret_%2$s_time_%3$s_md5", apiKey, signSalt, time)
        );
        RequestManager http = HttpManager.getInstance();
        Map<String, String> params = new HashMap<>();
        params.put("key", apiKey);
        params.put("timestamp", time);
        params.put("r", sign);
        JsonRequest request = new JsonRequest(Request.Method.POST, UrlConfig.getCityUrl(), params,
                listener, error);
        http.add(request, error);
        return request;
    }

    public static JsonRequest requestViolations(String cityId,
                                                String carNum, String vin, String engineNo,
                                                Response.Listener<JSONObject> listener,
                                                Response.ErrorListener error) {
        String time = String.valueOf(System.currentTimeMillis());
        // 用 key、secret 与时间戳生成签名
        String sign = ByteEncoder.encode(
                String.format("key_%1$s_secret_%2$s_time_%3$s_md5", apiKey, signSalt, time)
        );
        RequestManager http = HttpManager.getInstance();
        Map<String, String> params = new HashMap<>();
        params.put("key", apiKey);
        params.put("timestamp", time);
        params.put("r", sign);
        params.put("cityid", cityId);
        params.put("carnum", carNum);
        // vin and engine are sent only when non-empty, so null or "" leaves the parameter out;
        // cityid and carnum are always put, even when null.
        if (!TextUtils.isEmpty(vin)) params.put("vin", vin);
        if (!TextUtils.isEmpty(engineNo)) params.put("engine", engineNo);
        JsonRequest request = new JsonRequest(
                Request.Method.POST, UrlConfig.getRecordUrl(), params, listener, error);
        http.add(request, error);
        return request;
    }
}
