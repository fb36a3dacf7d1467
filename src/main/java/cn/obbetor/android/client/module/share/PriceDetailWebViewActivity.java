/*
 * Shows one of five fee pages in a web view: estimate, live trace, history, total or cancel fee,
 * chosen by an integer fee type. The static starters build an intent whose url gains an
 * h5_fee_type parameter and which carries the fee JSON, title and right-button text. parseIntent
 * reads these back, subscribes to order events on the main module and registers a
 * "getParamsFromOrigin" bridge handler. The page sends an action name and gets back a code, that
 * type's key and the stored JSON as "param". The code is "200" when the action matches the key,
 * otherwise "404". While the page is open, trace updates push a fresh payload through
 * "refreshTrace", and onDestroy unsubscribes.
 */
package cn.obbetor.android.client.module.share;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.base.util.WebViewJavascriptBridge;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.api.model.Order;
import cn.obbetor.android.client.api.model.OrderDetail;
import cn.obbetor.android.client.config.AppConstants;
import cn.obbetor.android.client.config.UrlConfig;
import cn.obbetor.android.client.model.beans.OrderTraceInfo;
import cn.obbetor.android.client.order.booking.OrderManager;
import cn.obbetor.android.client.order.submit.LocationCache;
import cn.obbetor.android.client.location.model.LocationInfo;
import cn.obbetor.android.client.ui.view.EDJBaseWebView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * 各种计费的页面 5种
 */
public class PriceDetailWebViewActivity extends EDJBaseWebViewActivity implements OrderManager.OrderObserver {

    /**
     * Serialized fee data handed to the H5 page as "param"; replaced with fresh trace data on each
     * trace update when priceType is 2.
     */
    private String jsonStr;
    /**
     * The source and channel are set only by startPriceDetailWithChannel. They stay null when the
     * page is started through startPriceDetail.
     */
    private String orderSource;
    private String orderChannel;

    /**
     * Defaults to 0 when the extra is missing. 0 matches no case in buildPriceParams, so the reply
     * then carries no code or key.
     */
    private int priceType; // 计费类型 用于把type传给H5

    @Override
    protected void parseIntent(Intent intent) {
        super.parseIntent(intent);

        // If the main module is absent at this point, the page never receives trace updates.
        // onDestroy repeats the same null check before removing the observer.
        if (EDJApp.getInstance().getMainModule() != null) {
            EDJApp.getInstance().getMainModule().addObserver(this);
        }

        jsonStr = intent.getStringExtra("jsonStr");
        String rightText = intent.getStringExtra("rightText");
        priceType = intent.getIntExtra("priceType", 0);
        orderSource = intent.getStringExtra("orderSource");
        orderChannel = intent.getStringExtra("orderChannel");

        webView.setShareMenuVisible(false).setRightButton(rightText, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the field, and only type 1 acts on it, so on the other four pages the
                // right button does nothing when clicked.
                openPriceDetail(priceType);
            }
        }).setReadyListener(new EDJBaseWebView.ReadyListener() {

            @Override
            public void onReady() {
                webView.registerHandler("getParamsFromOrigin", new WebViewJavascriptBridge.WVJBHandler() {

                    @Override
                    public void handle(String data, WebViewJavascriptBridge.WVJBResponseCallback callback) {
                        if (callback != null) {
                            callback.callback(buildPriceParams(data).toString());
                        }
                    }
                });
            }
        });

    }

    /**
     * For type 1 only, opens the price page for the cached current city. Its url is built from the
     * order channel and source. Any other type returns without effect.
     */
    public void openPriceDetail(int priceType) {
        if (priceType == 1) {
            LocationInfo locationInfo = LocationCache.getInstance().getCurrentAddress();
            if (locationInfo == null || TextUtils.isEmpty(locationInfo.getCityName())) {
                ToastUtil.showMessage("还未获取到当前位置");
            }
            else {
                PriceWebViewActivity.startPriceWebView(PriceDetailWebViewActivity.this, "", UrlConfig.buildPriceUrl(orderChannel, orderSource, null),
                        locationInfo.getCityName());
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EDJApp.getInstance().getMainModule() != null) {
            EDJApp.getInstance().getMainModule().removeObserver(this);
        }
    }

    /**
     * Worked example: with priceType 4, action "fee" gives
     * {"code":"200","key":"fee","param":{...}}, while action "trace" gives code "404" with the
     * same key. A null action throws on equals for types 1 to 5. A non-empty jsonStr must be JSON
     * object text, or Gson's parse or getAsJsonObject throws.
     */
    protected JsonObject buildPriceParams(String action) {

        JsonParser parser = new JsonParser();
        JsonObject json = new JsonObject();

        switch (this.priceType) {

            case 1:// 预估费用
                json.addProperty("code", action.equals("costestimate") ? "200" : "404");
                json.addProperty("key", "costestimate");
                break;

            case 2:// 实时里程及费用
                json.addProperty("code", action.equals("trace") ? "200" : "404");
                json.addProperty("key", "trace");
                break;

            case 3:// 历史里程及费用
                json.addProperty("code", action.equals("history") ? "200" : "404");
                json.addProperty("key", "history");
                break;

            case 4:// 总费用
                json.addProperty("code", action.equals("fee") ? "200" : "404");
                json.addProperty("key", "fee");
                break;

            case 5:// 取消费
                json.addProperty("code", action.equals("cancelFee") ? "200" : "404");
                json.addProperty("key", "cancelFee");
                break;
        }

        if (!TextUtils.isEmpty(jsonStr) && parser.parse(jsonStr) != null) {
            json.add("param", parser.parse(jsonStr).getAsJsonObject());
        }

        return json;
    }

    /**
     * 启动页
     */
    public static void startPriceDetail(Context c, String title, String rightText, String url, String jsonStr, int feeType) {
        // Only this starter rejects an empty jsonStr and opens nothing.
        // startPriceDetailWithChannel passes any value through unchecked.
        if (TextUtils.isEmpty(jsonStr)) {
            return;
        }

        Intent intent = createIntent(c, title, url, jsonStr, feeType);
        intent.putExtra("rightText", rightText);

        startActivitySafely(c, intent);
    }

    public static void startPriceDetailWithChannel(Context c, String title, String rightText, String url, String orderSource,
            String orderChannel, String jsonStr, int feeType) {
        Intent intent = createIntent(c, title, url, jsonStr, feeType);
        intent.putExtra("rightText", rightText);

        intent.putExtra("orderSource", orderSource);
        intent.putExtra("orderChannel", orderChannel);

        startActivitySafely(c, intent);

    }

    /**
     * The intent is built on the application context, which is why callers launch it through
     * startActivitySafely. The url is rewritten by buildFeeTypeUrl, so a null url throws here.
     */
    public static Intent createIntent(Context c, String title, String url, String jsonStr, int feeType) {
        Intent intent = new Intent(c.getApplicationContext(), PriceDetailWebViewActivity.class);

        intent.putExtra("title", title);
        intent.putExtra("url", buildFeeTypeUrl(url, feeType));
        intent.putExtra("jsonStr", jsonStr);
        intent.putExtra("priceType", feeType); // 计费类型
        intent.putExtra("is_show_share_btn", false); // 分享按钮不显示
        return intent;
    }

    // 给计费 URL 追加 h5_fee_type 参数
    public static String buildFeeTypeUrl(String url, int type) {
        StringBuilder stringBuilder = new StringBuilder();

        // Everything from "/#" on is dropped. For example, "page/#/a?x=1" keeps only "page".
        int index = url.indexOf("/#");
        if (index >= 0) {
            stringBuilder.append(url.substring(0, index));
        }
        else {
            stringBuilder.append(url);
        }

        // Tests the trimmed url, so a "?" only inside the dropped hash part does not suppress the
        // added "?".
        if (stringBuilder.indexOf("?") < 0) {
            stringBuilder.append("?");
        }

        // Checks the original url, not the trimmed one. Worked examples with type 2: "page" gives
        // "page?&h5_fee_type=2", "page?" gives "page?h5_fee_type=2", and "page?a=1" gives
        // "page?a=1&h5_fee_type=2". "page/#/x?" gives "page?h5_fee_type=2", because the removed
        // part ends with "?".
        if (!url.endsWith("?")) {
            stringBuilder.append("&");
        }
        return stringBuilder.append("h5_fee_type=").append(type).toString();
    }

    /**
     * 启动页面，失败时以新任务方式重试
     */
    public static void startActivitySafely(Context c, Intent intent) {
        try {
            c.startActivity(intent);
        }
        catch (Exception e) {
            // Starting from the application context without a new task throws, so the retry adds
            // the flag. A second failure propagates to the caller.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            c.startActivity(intent);
        }
    }

    // 轨迹更新时刷新页面的里程和费用
    @Override
    public void onTraceChanged(String orderId, String reqId, OrderTraceInfo traceInfo) {
        if (traceInfo != null) {
            // On a trace page (priceType 2) the trace replaces jsonStr first, so the
            // buildPriceParams call below sends the new trace as "param"; other pages keep their
            // fee data.
            if (priceType == 2) {
                this.jsonStr = AppConstants.GSON.toJson(traceInfo);
            }
            // The reply always uses action "trace", so only a type 2 page gets code "200". Other
            // pages still receive refreshTrace, with code "404", their own key and their unchanged
            // fee data.
            webView.callHandler("refreshTrace", buildPriceParams("trace").toString());
        }
    }

    /**
     * This and the remaining observer callbacks are empty, so the page reacts only to trace
     * changes.
     */
    @Override
    public void onCanceled(String msg) {
    }

    // ignore

    @Override
    public void onFinished(String reqId) {
    }

    @Override
    public void onDispatchChanged(String orderId, String reqId, OrderDetail detail) {
    }

    @Override
    public void onUpdated(String reqIds) {
    }

    @Override
    public void onTimeout(String reqId) {
    }

    @Override
    public void onItemChanged(String orderId, String reqId, Order order) {
    }

    @Override
    public void onStatusChanged(String orderId, String reqId, Order order) {
    }

    @Override
    public void onDriverChanged(String requestId, String orderId, String tips) {
    }

}
