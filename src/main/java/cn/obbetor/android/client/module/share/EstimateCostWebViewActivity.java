/*
 * Shows an estimated-cost web page with the share button hidden and a "计费规则" right button that
 * opens the city price page. launch packs the order source, title, url, estimate and tip into the
 * intent, and parseIntent reads them back into fields. parseIntent also sets a ready listener on
 * the web view. Once the web view reports ready, the listener registers a JS bridge handler that
 * answers the page with the tip wrapped in JSON.
 */
package cn.obbetor.android.client.module.share;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.base.util.WebViewJavascriptBridge;
import cn.obbetor.android.client.config.UrlConfig;
import cn.obbetor.android.client.model.beans.EstimateCost;
import cn.obbetor.android.client.order.submit.LocationCache;
import cn.obbetor.android.client.location.model.LocationInfo;
import cn.obbetor.android.client.ui.view.EDJBaseWebView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * 预估费用的页面
 */
public class EstimateCostWebViewActivity extends EDJBaseWebViewActivity {
    private EstimateCost estimateCost;

    private String orderSource;

    private double tipFee; // 小费

    public static void launch(Context c, String orderSource, String title, String url, EstimateCost estimate, double tipFee) {
        // A null estimate returns before any intent is built, so nothing opens and the caller gets
        // no signal.
        if (estimate == null) {
            return;
        }

        // The intent is built on the application context. Starting an activity from a non-activity
        // context throws unless FLAG_ACTIVITY_NEW_TASK is set, which is the case the catch below
        // covers.
        Intent intent = new Intent(c.getApplicationContext(), EstimateCostWebViewActivity.class);

        intent.putExtra("orderSource", orderSource);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        intent.putExtra("estimateCost", estimate);
        intent.putExtra("tipFee", tipFee);
        intent.putExtra("is_show_share_btn", false); // 分享按钮不显示

        // 启动失败时以新任务方式重试
        try {
            c.startActivity(intent);
        }
        catch (Exception e) {
            // The retry is not guarded, so a second failure propagates to the caller.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            c.startActivity(intent);
        }
    }

    @Override
    protected void parseIntent(Intent intent) {
        super.parseIntent(intent);
        this.orderSource = intent.getStringExtra("orderSource");
        this.estimateCost = (EstimateCost) intent.getSerializableExtra("estimateCost");
        // If the extra is absent the tip is 0, and the page then receives tip_fee 0.
        this.tipFee = intent.getDoubleExtra("tipFee", 0);

        webView.setShareMenuVisible(false).setRightButton("计费规则", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The city is read from the location cache when the button is clicked, not when
                // the page opens. Without a city name only a toast is shown and no page opens.
                LocationInfo locationInfo = LocationCache.getInstance().getCurrentAddress();
                if (locationInfo == null || TextUtils.isEmpty(locationInfo.getCityName())) {
                    ToastUtil.showMessage("还未获取到当前位置");
                }
                else {
                    PriceWebViewActivity.startPriceWebView(EstimateCostWebViewActivity.this, "", UrlConfig.buildPriceUrlBySource(EstimateCostWebViewActivity.this.orderSource), locationInfo.getCityName());
                }
            }
        }).setReadyListener(new EDJBaseWebView.ReadyListener() {
            @Override
            public void onReady() {
                // 注册 JS 回调，向页面提供小费数据
                webView.registerHandler("getEstimateCostJsonString", new WebViewJavascriptBridge.WVJBHandler() {
                    @Override
                    public void handle(String nouse, WebViewJavascriptBridge.WVJBResponseCallback callback) {
                        // The handler ignores the data sent by the page. It replies only when the
                        // page supplied a callback.
                        if (callback != null) {
                            callback.callback(EstimateCostWebViewActivity.this.toTipFeeJson().toString());
                        }
                    }
                });
            }
        });

    }

    /**
     * Builds a one-field object from the tipFee field. For example, tipFee 5.0 gives
     * {"tip_fee":5.0}.
     */
    protected JsonObject toTipFeeJson() {
        JsonParser parser = new JsonParser();
        JsonObject json = new JsonObject();

        json.addProperty("tip_fee", tipFee);
        return json;
    }

}
