/*
 * Rewrites each outgoing GET or POST so it carries a set of common parameters: app key, source,
 * device, version, OS, time, login and location fields. It also adds a signature computed over all
 * parameters. Each parameter is written twice in step: into the rebuilt URL or form body, and into
 * signMap, which SignUtil signs once everything is in. The caller's method parameter picks between
 * two appkey/from pairs and two signing functions. Afterwards the Host and content-type headers
 * are overwritten and the rebuilt request goes down the chain; other HTTP methods get only those
 * header changes.
 */
package cn.obbetor.android.client.net.interceptor;

import android.os.Build;
import android.text.TextUtils;

import app.art.android.eplus.util.common.ByteEncoder;
import app.art.android.eplus.date.TimeFormatter;

import cn.obbetor.android.client.AppConfig;
import cn.obbetor.android.client.api.net.ApiPaths;
import cn.obbetor.android.client.config.UrlConfig;
import cn.obbetor.android.client.config2.UpgradeManager;
import cn.obbetor.android.client.config2.AccountManager;
import cn.obbetor.android.client.logging.EdjLogger;
import cn.obbetor.android.client.location.model.LocationInfo;
import cn.obbetor.android.client.order.submit.LocationCache;
import cn.obbetor.android.client.util.DeviceInfo;
import cn.obbetor.android.client.util.SignUtil;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.util.HashMap;
import java.util.TimeZone;

/**
 * okhttp3 拦截器 用于处理增加公共参数
 */
public class RequestSignInterceptor implements Interceptor, ApiPaths {
    /**
     * These are exact, case-sensitive matches against Request.method(); any other method, such as
     * PUT or DELETE, skips both rewriting branches and leaves method null.
     */
    private static final String METHOD_GET = "GET";
    private static final String METHOD_POST = "POST";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request originRequest = chain.request();
        String method = null;
        // builder starts as a copy of the original request; each branch below swaps in a new URL
        // or a new body on it.
        Request.Builder builder = originRequest.newBuilder();
        HttpUrl url = originRequest.url();
        HttpUrl.Builder httpUrlBuilder = url.newBuilder();
        // Holds the name/value pairs the signature covers; a later put for the same name replaces
        // the earlier value.
        HashMap<String, String> signMap = new HashMap<String, String>();

        // Existing query parameters are signed together with the added ones; queryParameter
        // returns the first value of a repeated name, so later duplicates go unsigned.
        if (METHOD_GET.equals(originRequest.method())) {
            for (String params : url.queryParameterNames()) {
                signMap.put(params, url.queryParameter(params));
            }

            // A request without a method parameter, or with one outside pathBuffer, uses the
            // default appkey/from pair and SignUtil.sign.
            method = signMap.get("method");
            boolean enableMapReportFlag = false;
            if (!TextUtils.isEmpty(method) && ApiPaths.pathBuffer.contains(method)) {
                enableMapReportFlag = true;
            }

            // appkey, from, td_appcpa_channel, ver, timestamp, timezone, app_ver, app_version, os,
            // model, from_type and sdk_type are appended unconditionally. If the caller already
            // set one, the URL holds two copies while signMap keeps only the value added here.
            if (enableMapReportFlag) {
                httpUrlBuilder.addQueryParameter("appkey", String.valueOf(61000165));
                signMap.put("appkey", String.valueOf(61000165));
            } else {
                httpUrlBuilder.addQueryParameter("appkey", String.valueOf(10000001));
                signMap.put("appkey", String.valueOf(10000001));
            }

            if (enableMapReportFlag) {
                httpUrlBuilder.addQueryParameter("from", "01051461");
                signMap.put("from", "01051461");
            } else {
                httpUrlBuilder.addQueryParameter("from", AppConfig.getPartnerId());
                signMap.put("from", AppConfig.getPartnerId());
            }

            // udid, token, login_phone, current_city_id and gps_type are added only when the
            // caller has not supplied them, so the caller's value wins for these.
            if (!signMap.containsKey("udid")) {
                httpUrlBuilder.addQueryParameter("udid", DeviceInfo.getInstance().getUdid());
                signMap.put("udid", DeviceInfo.getInstance().getUdid());
            }

            httpUrlBuilder.addQueryParameter("td_appcpa_channel", AppConfig.appSecret);
            signMap.put("td_appcpa_channel", AppConfig.appSecret);

            httpUrlBuilder.addQueryParameter("ver", "3");
            signMap.put("ver", "3");
            // The timestamp is read once and the same string goes into the URL and signMap;
            // reading it twice could sign a value different from the one sent.
            String timestamp = TimeFormatter.getTimestamp();
            httpUrlBuilder.addQueryParameter("timestamp", timestamp);
            signMap.put("timestamp", timestamp);
            // Raw offset in seconds, without daylight saving: UTC+8 gives 28800000 / 1000 = 28800,
            // and UTC-5 gives -18000.
            httpUrlBuilder.addQueryParameter("timezone", String.valueOf(TimeZone.getDefault().getRawOffset() / 1000));
            signMap.put("timezone", String.valueOf(TimeZone.getDefault().getRawOffset() / 1000));
            httpUrlBuilder.addQueryParameter("app_ver", "9.6.0");
            signMap.put("app_ver", "9.6.0");
            httpUrlBuilder.addQueryParameter("app_version", UpgradeManager.getCurrentVersionName());
            signMap.put("app_version", UpgradeManager.getCurrentVersionName());
            httpUrlBuilder.addQueryParameter("os", "android " + Build.VERSION.RELEASE);
            signMap.put("os", "android " + Build.VERSION.RELEASE);
            httpUrlBuilder.addQueryParameter("model", Build.MODEL);
            signMap.put("model", Build.MODEL);

            httpUrlBuilder.addQueryParameter("from_type", "app");
            signMap.put("from_type", "app");
            // sdk_type
            httpUrlBuilder.addQueryParameter("sdk_type", "baidu");
            signMap.put("sdk_type", "baidu");
            // token
            boolean needToken = !(!TextUtils.isEmpty(url.uri().getPath())
                    && url.uri().getPath().contains("carbrand/alllist"));
            // needToken is false only for paths containing carbrand/alllist; elsewhere the stored
            // token is added when it is non-empty and the caller gave none.
            if (needToken && !signMap.containsKey("token") && !TextUtils.isEmpty(AccountManager.getToken())) {
                httpUrlBuilder.addQueryParameter("token", AccountManager.getToken());
                signMap.put("token", AccountManager.getToken());
            }

            // userid
            if (AccountManager.isLoggedIn()) {
                // Assumes getUserInfo() is non-null whenever isLoggedIn() is true.
                httpUrlBuilder.addQueryParameter("userid", AccountManager.getUserInfo().userId);
                signMap.put("userid", AccountManager.getUserInfo().userId);
            }
            // login_phone
            String phone = null;
            if (AccountManager.getUserInfo() != null) {
                phone = AccountManager.getUserInfo().phone;
            }
            if (!signMap.containsKey("login_phone") && !TextUtils.isEmpty(phone)) {
                // The phone is trimmed and passed through ByteEncoder.encode; that encoded text,
                // not the raw number, is both sent and signed.
                httpUrlBuilder.addQueryParameter("login_phone", ByteEncoder.encode(phone.trim()));
                signMap.put("login_phone", ByteEncoder.encode(phone.trim()));
            }

            // current_city_id
            LocationInfo currentAddress = LocationCache.getInstance().getCurrentAddress();
            if (currentAddress != null) {
                String cityId = currentAddress.cityId;
                // Needs a cached current address with a non-empty city id; otherwise the parameter
                // is left out.
                if (!signMap.containsKey("current_city_id") && !TextUtils.isEmpty(cityId)) {
                    httpUrlBuilder.addQueryParameter("current_city_id", cityId);
                    signMap.put("current_city_id", cityId);
                }
            }

            // gps_type
            if (!signMap.containsKey("gps_type")) {
                httpUrlBuilder.addQueryParameter("gps_type", "baidu");
                signMap.put("gps_type", "baidu");
            }

            LocationInfo locationAddress = LocationCache.getInstance().getLocationAddress();
            // The four loc_ fields are added together whenever a location address is cached,
            // without the caller-override check used above.
            if (locationAddress != null) {
                httpUrlBuilder.addQueryParameter("loc_edj_city_id", locationAddress.getCityId());
                signMap.put("loc_edj_city_id", locationAddress.getCityId());

                httpUrlBuilder.addQueryParameter("loc_edj_city_name", locationAddress.getCity());
                signMap.put("loc_edj_city_name", locationAddress.getCity());

                httpUrlBuilder.addQueryParameter("loc_sdk_city_code", locationAddress.getSdkCityId());
                signMap.put("loc_sdk_city_code", locationAddress.getSdkCityId());

                httpUrlBuilder.addQueryParameter("loc_sdk_city_name", locationAddress.getSdkCity());
                signMap.put("loc_sdk_city_name", locationAddress.getSdkCity());
            }

            LocationInfo mapAddress = LocationCache.getInstance().getMapAddress();
            // Same rule as the loc_ group, fed from the map address cache.
            if (mapAddress != null) {
                httpUrlBuilder.addQueryParameter("map_edj_city_id", mapAddress.getCityId());
                signMap.put("map_edj_city_id", mapAddress.getCityId());

                httpUrlBuilder.addQueryParameter("map_edj_city_name", mapAddress.getCity());
                signMap.put("map_edj_city_name", mapAddress.getCity());

                httpUrlBuilder.addQueryParameter("map_sdk_city_code", mapAddress.getSdkCityId());
                signMap.put("map_sdk_city_code", mapAddress.getSdkCityId());

                httpUrlBuilder.addQueryParameter("map_sdk_city_name", mapAddress.getSdkCity());
                signMap.put("map_sdk_city_name", mapAddress.getSdkCity());
            }

            // sig
            if (enableMapReportFlag) {
                // The signature is computed last, after every parameter has entered signMap. sig
                // itself is not in the map, and a parameter added after this point would go
                // unsigned.
                httpUrlBuilder.addQueryParameter("sig", SignUtil.signOpenApi(signMap));
            } else
                httpUrlBuilder.addQueryParameter("sig", SignUtil.sign(signMap));
            // Only the URL is swapped; the original method, headers and body stay on builder.
            HttpUrl newUrl = httpUrlBuilder.build();
            builder.url(newUrl);
        } else if (METHOD_POST.equals(originRequest.method())) {
            // POST parameters go into a fresh form, which builder.post later puts in place of the
            // original body.
            FormBody.Builder formBuilder = new FormBody.Builder();

            // Only a FormBody's fields are carried over; with any other body type the new request
            // carries just the common parameters.
            if(originRequest.body() instanceof FormBody) {
                FormBody originBody = (FormBody) originRequest.body();

                for (int i = 0; i < originBody.size(); i++){
                    formBuilder.addEncoded(originBody.encodedName(i),originBody.encodedValue(i));
                    // Unlike the GET branch, names and values are taken percent-encoded, so the
                    // signature covers the encoded form of caller fields.
                    signMap.put(originBody.encodedName(i),originBody.encodedValue(i));
                }
            }

            // From here the POST branch repeats the GET rules step for step, using addEncoded
            // instead of addQueryParameter; a change to one branch needs the same change in the
            // other.
            method = signMap.get("method");
            boolean enableMapReportFlag = false;
            if (!TextUtils.isEmpty(method) && ApiPaths.pathBuffer.contains(method)) {
                enableMapReportFlag = true;
            }

            if (enableMapReportFlag) {
                formBuilder.addEncoded("appkey",String.valueOf(61000165));
                signMap.put("appkey", String.valueOf(61000165));
            } else {
                formBuilder.addEncoded("appkey", String.valueOf(10000001));
                signMap.put("appkey", String.valueOf(10000001));
            }

            if (enableMapReportFlag) {
                formBuilder.addEncoded("from","01051461");
                signMap.put("from", "01051461");
            } else {
                formBuilder.addEncoded("from", AppConfig.getPartnerId());
                signMap.put("from", AppConfig.getPartnerId());
            }

            if (!signMap.containsKey("udid")) {
                formBuilder.addEncoded("udid",DeviceInfo.getInstance().getUdid());
                signMap.put("udid", DeviceInfo.getInstance().getUdid());
            }

            formBuilder.addEncoded("td_appcpa_channel",AppConfig.appSecret);
            signMap.put("td_appcpa_channel", AppConfig.appSecret);

            formBuilder.addEncoded("ver","3");
            signMap.put("ver", "3");
            String timestamp = TimeFormatter.getTimestamp();
            formBuilder.addEncoded("timestamp",timestamp);
            signMap.put("timestamp", timestamp);
            formBuilder.addEncoded("timezone", String.valueOf(TimeZone.getDefault().getRawOffset() / 1000));
            signMap.put("timezone", String.valueOf(TimeZone.getDefault().getRawOffset() / 1000));
            formBuilder.addEncoded("app_ver","9.6.0");
            signMap.put("app_ver", "9.6.0");
            formBuilder.addEncoded("app_version", UpgradeManager.getCurrentVersionName());
            signMap.put("app_version", UpgradeManager.getCurrentVersionName());
            formBuilder.addEncoded("os","android " + Build.VERSION.RELEASE);
            signMap.put("os", "android " + Build.VERSION.RELEASE);
            formBuilder.addEncoded("model",Build.MODEL);
            signMap.put("model", Build.MODEL);
            formBuilder.addEncoded("from_type","app");
            signMap.put("from_type", "app");
            // sdk_type
            formBuilder.addEncoded("sdk_type", "baidu");
            signMap.put("sdk_type", "baidu");
            // token
            boolean needToken = !(!TextUtils.isEmpty(url.uri().getPath())
                    && url.uri().getPath().contains("carbrand/alllist"));
            if (needToken && !signMap.containsKey("token") && !TextUtils.isEmpty(AccountManager.getToken())) {
                formBuilder.addEncoded("token", AccountManager.getToken());
                signMap.put("token", AccountManager.getToken());
            }

            // userid
            if (AccountManager.isLoggedIn()) {
                formBuilder.addEncoded("userid",AccountManager.getUserInfo().userId);
                signMap.put("userid", AccountManager.getUserInfo().userId);
            }
            // login_phone
            String phone = null;
            if (AccountManager.getUserInfo() != null) {
                phone = AccountManager.getUserInfo().phone;
            }
            if (!signMap.containsKey("login_phone") && !TextUtils.isEmpty(phone)) {
                formBuilder.addEncoded("login_phone", ByteEncoder.encode(phone.trim()));
                signMap.put("login_phone", ByteEncoder.encode(phone.trim()));
            }

            // current_city_id
            LocationInfo currentAddress = LocationCache.getInstance().getCurrentAddress();
            if (currentAddress != null) {
                String cityId = currentAddress.cityId;
                if (!signMap.containsKey("current_city_id") && !TextUtils.isEmpty(cityId)) {
                    formBuilder.addEncoded("current_city_id", cityId);
                    signMap.put("current_city_id", cityId);
                }
            }

            // gps_type
            if (!signMap.containsKey("gps_type")) {
                formBuilder.addEncoded("gps_type", "baidu");
                signMap.put("gps_type", "baidu");
            }

            LocationInfo locationAddress = LocationCache.getInstance().getLocationAddress();
            if (locationAddress != null) {
                formBuilder.addEncoded("loc_edj_city_id", locationAddress.getCityId());
                signMap.put("loc_edj_city_id", locationAddress.getCityId());

                formBuilder.addEncoded("loc_edj_city_name", locationAddress.getCity());
                signMap.put("loc_edj_city_name", locationAddress.getCity());

                formBuilder.addEncoded("loc_sdk_city_code", locationAddress.getSdkCityId());
                signMap.put("loc_sdk_city_code", locationAddress.getSdkCityId());

                formBuilder.addEncoded("loc_sdk_city_name", locationAddress.getSdkCity());
                signMap.put("loc_sdk_city_name", locationAddress.getSdkCity());
            }

            LocationInfo mapAddress = LocationCache.getInstance().getMapAddress();
            if (mapAddress != null) {
                formBuilder.addEncoded("map_edj_city_id", mapAddress.getCityId());
                signMap.put("map_edj_city_id", mapAddress.getCityId());

                formBuilder.addEncoded("map_edj_city_name", mapAddress.getCity());
                signMap.put("map_edj_city_name", mapAddress.getCity());

                formBuilder.addEncoded("map_sdk_city_code", mapAddress.getSdkCityId());
                signMap.put("map_sdk_city_code", mapAddress.getSdkCityId());

                formBuilder.addEncoded("map_sdk_city_name", mapAddress.getSdkCity());
                signMap.put("map_sdk_city_name", mapAddress.getSdkCity());
            }

            // sig
            if (enableMapReportFlag) {
                formBuilder.addEncoded("sig",SignUtil.signOpenApi(signMap));
            } else
                formBuilder.addEncoded("sig", SignUtil.sign(signMap));

            EdjLogger.error("dev_log","sig1:"+ SignUtil.signOpenApi(signMap));
            EdjLogger.error("dev_log","sig2:"+ SignUtil.sign(signMap));

            // FormBody supplies its own application/x-www-form-urlencoded content type.
            FormBody  formBody= formBuilder.build();
            StringBuilder  stringBuilder = new StringBuilder();
            for(int i =0;i<formBody.size();i++){
                stringBuilder.append(formBody.name(i)+":"+formBody.value(i));
            }

            // post() sets the method to POST and replaces the original body with the rebuilt form.
            builder.post(formBody);

        }

        resolveHost(method);

        // header() replaces any existing Host value, so every request, whatever its method, leaves
        // with this single Host.
        builder.header("Host", String.format("%s.service.example", "api"));
        // Set for every method, including GET requests that have no body.
        builder.header("content-type", "application/x-www-form-urlencoded; charset=UTF-8");

        // Only the rebuilt request continues down the chain.
        return chain.proceed(builder.build());
    }

    /**
     * Maps a method parameter to a base URL by testing pathBuffer, bookingPaths and reportPaths in
     * that order. A method listed in several sets gets the first match, and one listed in none
     * gets the alternate REST URL.
     */
    public static String resolveHost(String method){
        String resolvedHost = null;
        if(ApiPaths.pathBuffer.contains(method)) {
            resolvedHost = UrlConfig.getOpenApiUrl();
        } else if(bookingPaths.contains(method)){
            resolvedHost = UrlConfig.getOrderUrl();
        } else if(reportPaths.contains(method)) {
            resolvedHost = UrlConfig.getApiLogUrl();
        } else {
            resolvedHost = UrlConfig.getRestUrlAlt();
        }
        return resolvedHost;
    }
}
