/*
 * Shows the city price page in a web view, with a right button that names the city and opens a
 * city picker. startPriceWebView needs a non-empty city and url, and appends "&h5_type=app" to the
 * url. parseIntent logs an event, hides the close and share controls, and listens for page starts.
 * A page start on the price url shows the city button, while any other url hides it. The
 * "getParamsFromOrigin" bridge handler answers with the value-added service items from cached
 * config that match the page's price source and channel. Picking a city from the list reloads the
 * page with a url built for that city.
 */
package cn.obbetor.android.client.module.share;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import cn.obbetor.android.base.util.WebViewJavascriptBridge;
import cn.obbetor.android.client.api.model.ItemList;
import cn.obbetor.android.client.api.model.ServiceInfo;
import cn.obbetor.android.client.api.model.TitleDesc;
import cn.obbetor.android.client.config.AppConstants;
import cn.obbetor.android.client.config.UrlConfig;
import cn.obbetor.android.client.config2.AppConfigManager;
import cn.obbetor.android.client.config.model.IncrServiceConfig;
import cn.obbetor.android.client.logging.EdjLogger;
import cn.obbetor.android.client.module.order.ui.submit.CitySelectorActivity;
import cn.obbetor.android.client.order.booking.OrderType;
import cn.obbetor.android.client.ui.view.EDJBaseWebView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * 价格明细页面
 */
public class PriceWebViewActivity extends EDJBaseWebViewActivity {

    /**
     * Links the startActivityForResult call in updateCity to onActivityResult. There the parameter
     * of the same name hides this field, so it is read as this.requestCode.
     */
    protected final int requestCode = 11;

    private String city;

    private boolean pageNotMatched = false;

    /**
     * True after the user picks a city other than the last located one. While true,
     * buildServiceListJson returns an empty string, so the page gets no service items.
     */
    private boolean cityChanged = false;

    /**
     * Given to the right button whenever it is hidden, so a stray click does nothing.
     */
    private View.OnClickListener noOpClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    public static void startPriceWebView(Context context, String title, String url, String city) {

        // An empty city or url returns before any intent is built, so nothing opens.
        if (TextUtils.isEmpty(city) || TextUtils.isEmpty(url)) {
            return;
        }

        Intent intent = new Intent(context.getApplicationContext(), PriceWebViewActivity.class);

        intent.putExtra("title", title);
        intent.putExtra("url", buildPriceUrl(url));
        intent.putExtra("city", city);

        // 启动失败时以新任务方式重试
        try {
            context.startActivity(intent);
        }
        catch (Exception e) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Drops everything from "/#" on and always appends "&h5_type=app" without adding a "?". For
     * example, "price?a=1/#/x" gives "price?a=1&h5_type=app", and "price" gives
     * "price&h5_type=app". A null url throws.
     */
    public static String buildPriceUrl(String url) {
        StringBuilder s = new StringBuilder();

        int index = url.indexOf("/#");
        if (index >= 0) {
            s.append(url.substring(0, index));
        }
        else {
            s.append(url);
        }
        return s.append("&h5_type=app").toString();
    }

    /**
     * Walks the cached addValueServiceItems and keeps each service whose source and channel both
     * equal the web view's price source and channel. Each kept service becomes a TitleDesc holding
     * its name and price. The result is an ItemList in JSON, or "" when nothing matches or
     * cityChanged is set. Any exception here is caught in buildPriceListJson.
     */
    public String buildServiceListJson() {

        IncrServiceConfig dest = AppConfigManager.getInstance().getCached(IncrServiceConfig.class);
        ArrayList<TitleDesc> priceList = new ArrayList<TitleDesc>();
        if (dest != null) {
            List<ServiceInfo> list = dest.addValueServiceItems;
            if (list != null && list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    ServiceInfo service = list.get(i);
                    String source = webView.getPriceSource();
                    String channel = webView.getPriceChannel();
                    // The fallback to source "0" and the OneKey code applies only when both values
                    // are empty. If just one is empty, both are compared as they stand.
                    if (TextUtils.isEmpty(source) && TextUtils.isEmpty(channel)) {
                        source = "0";
                        channel = OrderType.OneKey.getCode();
                    }
                    if (service.source.equals(source) && service.channel.equals(channel)) {
                        priceList.add(new TitleDesc(service.serviceName, service.price));
                    }
                }
            }
        }
        String itemList = "";
        if (priceList.size() > 0 && !cityChanged) {
            itemList = AppConstants.GSON.toJson(new ItemList(priceList));
        }
        return itemList;
    }

    @Override
    protected void parseIntent(Intent intent) {
        super.parseIntent(intent);
        // Uses the EdjLogger in the f.util package, not the imported one. It records "price.cost"
        // once each time the intent is parsed.
        cn.obbetor.android.client.f.util.EdjLogger.logEvent("price.cost");

        city = intent.getStringExtra("city");

        webView.setCloseVisible(false).setShareMenuVisible(false).setPageListener(new EDJBaseWebView.PageStateListener() {
            @Override
            public void onPageFinished(WebView view, String url) {
                PriceWebViewActivity.this.handlePageFinished(url);
            }

            @Override
            public void onPageStarted(WebView view, String url) {
                EdjLogger.debug("PriceWebViewActivity", "onPageStarted -> " + url);
                // Only urls beginning with the price url keep the city button. Any other url hides
                // it and sets pageNotMatched.
                if (url != null && url.startsWith(UrlConfig.getPriceUrl())) {
                    updateCity(city);
                }
                else {
                    pageNotMatched = true;
                    updateCity("");
                }
            }
        }).setReadyListener(new EDJBaseWebView.ReadyListener() {

            @Override
            public void onReady() {
                webView.registerHandler("getParamsFromOrigin", new WebViewJavascriptBridge.WVJBHandler() {

                    @Override
                    public void handle(String data, WebViewJavascriptBridge.WVJBResponseCallback callback) {
                        if (callback != null) {
                            callback.callback(buildPriceListJson(data).toString());
                        }
                    }
                });
            }
        });
    }

    /**
     * The page's right button shows the price page's city and opens the city list, whose answer
     * onActivityResult reads; off the price page it is hidden and does nothing.
     */
    private void updateCity(String city) {
        webView.setRightButton(city, TextUtils.isEmpty(city) ? noOpClickListener
                : v -> startActivityForResult(new Intent(this, CitySelectorActivity.class), requestCode));
        if (TextUtils.isEmpty(city)) {
            webView.hideRightButton();
        } else {
            webView.show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK returns early, so the base onActivityResult is skipped
        // as well.
        if (resultCode != RESULT_OK) {
            return;
        }

        if (requestCode == this.requestCode) {
            String city = data.getStringExtra("city");
            if (!TextUtils.isEmpty(city)) {
                this.city = city;

                // If there is no last location, the city is compared with null and cityChanged
                // becomes true. For example, with "北京" as the last city, picking "上海" sets it
                // true, and picking "北京" again clears it so the list shows again.
                if (!city.equals(AppConstants.API_SERVICE.getLastLocation() != null
                        ? AppConstants.API_SERVICE.getLastLocation().city : null)) {
                    cityChanged = true;
                }
                else {
                    cityChanged = false;
                }
                // 设置新的城市
                updateCity(city);

                // 按新城市生成价格页 URL
                String url = UrlConfig.buildPriceUrlWithCity(webView.getPriceSource(), city);

                // 刷新H5
                webView.setUrl(url).loadCurrentUrl();
            }

        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    protected JsonObject buildPriceListJson(String action) {

        JsonParser parser = new JsonParser();
        JsonObject json = new JsonObject();

        // Only the action "pricelist" gets code "200". A null action throws here, before the try
        // block.
        json.addProperty("code", action.equals("pricelist") ? "200" : "404");

        json.addProperty("key", "pricelist");
        // Any failure while building or parsing the service list is swallowed. The reply then
        // keeps its code and key but carries no "param".
        try {
            String incServiceStr = buildServiceListJson();
            EdjLogger.forTag("getIncServiceJsonStr").debug(incServiceStr);
            if (!TextUtils.isEmpty(incServiceStr)) {
                json.add("param", parser.parse(incServiceStr).getAsJsonObject());
            }
        }
        catch (Exception ignored) {

        }

        return json;
    }

    @Override
    protected boolean isShareEnabled() {
        return false;
    }
}
