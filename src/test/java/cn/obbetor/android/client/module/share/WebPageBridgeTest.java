/*
 * Drives the app's web pages under Robolectric against the server that StandIn.start runs locally.
 * Pages are opened from the settings screen or a route, and the WebView shadow reports which URL
 * was loaded. The JS bridge is exercised by calling the send method of the object registered as
 * _WebViewJavascriptBridge by reflection. call() then waits for the evaluated reply script that
 * carries its callback id and unwraps that reply's responseData. Tests that read a city or
 * position first set one with homeAtThePosition or its inline copy, so the cache holds a resolved
 * address before any page reads it.
 */
package cn.obbetor.android.client.module.share;

import static cn.obbetor.android.client.Screens.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.SignedIn;
import cn.obbetor.android.client.StandIn;
import cn.obbetor.android.client.config2.AccountManager;
import cn.obbetor.android.client.location.model.LocationInfo;
import cn.obbetor.android.client.model.beans.CityInfo;
import cn.obbetor.android.client.config.AppConstants;
import cn.obbetor.android.client.module.order.ui.driver.HomeActivity;
import cn.obbetor.android.client.module.order.ui.submit.CitySelectorActivity;
import cn.obbetor.android.client.module.setting.SettingActivity;
import cn.obbetor.android.client.order.submit.LocationCache;
import cn.obbetor.android.client.share.MiniProgramShareTarget;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A logged-in user, with a position chosen on the home screen's map, opens the user protocol from the settings; the page, served by the stand-in,
 * asks the bridge for the user and the position the way its script does (through the
 * _WebViewJavascriptBridge interface) and gets both answers back in the page. A page shows the
 * title its opener gives; its 返回 goes back a page or closes it, its 关闭 closes it.
 */
@RunWith(RobolectricTestRunner.class)
public class WebPageBridgeTest {
    /**
     * Signs in the first test, and getUser must return this same phone.
     */
    private static final String PHONE = "13800005555";
    /**
     * LAT and LNG go to setSelectedAddress, and getPosition must echo them back within 1e-6.
     */
    private static final double LAT = 30.572815;
    private static final double LNG = 104.066801;

    @Test
    public void pageFromSettingsGetsUserAndPositionFromTheBridge() throws Exception {
        // Sign-in comes first because the page URL must carry AccountManager.getToken() and
        // getUser must report this phone.
        SignedIn.as(PHONE);
        String base = StandIn.start();
        Robolectric.buildActivity(HomeActivity.class).setup();
        LocationCache.getInstance(); // as LoadingActivity.initApp makes it
        // The map's chosen point, resolved to a city by the server the way HomeMapView asks for it.
        AppConstants.API_SERVICE.setSelectedAddress(LocationInfo.fromCoordinates(LAT, LNG), true, 1, false);
        // The address is resolved asynchronously by the server; idleUntil returns whether the
        // condition held within 10000 ms, so a timeout fails with "position".
        assertTrue("position", StandIn.idleUntil(
                () -> LocationCache.getInstance().getCurrentAddress() != null, 10000));

        WebView web = openProtocolPage(base);
        // Its address names the tenant by the id the tenant's detail gave the home screen.
        String url = shadowOf(web).getLastLoadedUrl();
        // The '&' on both sides make the id match as a whole parameter inside the query, so a
        // longer id that begins with the same digits would not pass.
        assertTrue(url, url.contains("&tenantId=" + AccountManager.getUserDetail().tenantId + "&"));
        // Each call uses its own callback id so that call() can tell its answer apart from an
        // earlier evaluated script.
        JSONObject user = new JSONObject(call(web, "getUser", "cb_1"));
        assertEquals(PHONE, user.getString("phone"));
        assertEquals(AccountManager.getToken(), user.getString("token"));

        JSONObject position = new JSONObject(call(web, "getPosition", "cb_2"));
        assertEquals(LAT, position.getDouble("latitude"), 1e-6);
        assertEquals(LNG, position.getDouble("longitude"), 1e-6);
        // city_id arrives as a string and must equal the cityId the server resolved for the chosen
        // point.
        assertEquals(LocationCache.getInstance().getCurrentAddress().cityId, position.getString("city_id"));

        // a site the page goes on to gets no account
        web.loadUrl("https://elsewhere.example/page.html");
        // Once the last loaded URL is off the server's host, the same bridge object answers
        // getUser with "{}" instead of the user.
        assertEquals("{}", call(web, "getUser", "cb_4"));
    }

    @Test
    public void loggedOutPageGetsNoUser() throws Exception {
        String base = StandIn.start();
        // The logout happens after the server starts and before the page opens, so
        // openProtocolPage's token check compares against whatever getToken gives when logged out.
        AccountManager.logout();
        assertEquals("{}", call(openProtocolPage(base), "getUser", "cb_3"));
    }

    @Test
    public void thePricePageFromSettingsTakesTheCityPickedFromItsTitle() throws Exception {
        // The position is set first so that the price page's city button has a cached city name to
        // show.
        homeAtThePosition();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.layout_price).performClick();
        PriceWebViewActivity page = Robolectric.buildActivity(PriceWebViewActivity.class,
                nextStarted(settings, PriceWebViewActivity.class)).setup().get();
        WebView web = page.findViewById(R.id.web_view);
        // The price page starts loading, as the web view reports it.
        shadowOf(web).getWebViewClient().onPageStarted(web, shadowOf(web).getLastLoadedUrl(), null);

        TextView city = page.findViewById(R.id.btn_right);
        assertTrue(city.isShown());
        assertEquals(LocationCache.getInstance().getCurrentAddress().getCityName(), city.getText().toString());
        city.performClick();
        Intent pick = nextStarted(page, CitySelectorActivity.class);
        CitySelectorActivity selector = Robolectric.buildActivity(CitySelectorActivity.class, pick).setup().get();
        // the list holds the server's cities (app.city.list); a tap on 上海 picks it
        ListView cities = selector.findViewById(R.id.city_listview);
        // The adapter is set only after an asynchronous load; this waits up to 10 s for it to hold
        // exactly 8 rows.
        assertTrue(StandIn.idleUntil(() -> cities.getAdapter() != null && cities.getAdapter().getCount() == 8, 10000));
        // Linear search for 上海's index; if the name is absent, getItem runs past the end and
        // throws.
        int shanghai = 0;
        while (!"上海".equals(((CityInfo) cities.getAdapter().getItem(shanghai)).getName())) {
            shanghai++;
        }
        cities.performItemClick(null, shanghai, shanghai);
        // The selector returns its pick as the "city" extra of its result intent.
        String picked = shadowOf(selector).getResultIntent().getStringExtra("city");
        assertEquals("上海", picked);
        // receiveResult hands the selector's result to the page as the answer to the original pick
        // intent; the page must then reload with city=上海 in its URL.
        shadowOf(page).receiveResult(pick, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().contains("city=" + picked));
    }

    @Test
    public void aPageShowsItsTitleGoesBackAPageAndCloses() {
        homeAtThePosition();
        // the price table's route names its page
        assertTrue(AppConstants.DRIVER_SERVICE.openPage(RuntimeEnvironment.getApplication(), 9));
        PriceWebViewActivity prices = Robolectric.buildActivity(PriceWebViewActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        assertEquals("价格表", ((TextView) prices.findViewById(R.id.tv_title)).getText().toString());
        WebView web = prices.findViewById(R.id.web_view);
        // a link on the page followed: the web engine keeps both pages
        shadowOf(web).pushEntryToHistory(shadowOf(web).getLastLoadedUrl());
        shadowOf(web).pushEntryToHistory(shadowOf(web).getLastLoadedUrl() + "#next");
        // 返回 goes back a page, then closes the first
        StandIn.idleUntil(() -> false, 1200);
        prices.findViewById(R.id.btn_back).performClick();
        // History remained, so 返回 went back and the activity stays open.
        assertFalse(prices.isFinishing());
        StandIn.idleUntil(() -> false, 1200);
        prices.findViewById(R.id.btn_back).performClick();
        // Only one entry was left, so the second 返回 finishes the activity.
        assertTrue(prices.isFinishing());

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.layout_written_off).performClick();
        EDJBaseWebViewActivity page = Robolectric.buildActivity(EDJBaseWebViewActivity.class,
                nextStarted(settings, EDJBaseWebViewActivity.class)).setup().get();
        StandIn.idleUntil(() -> false, 1200);
        // 关闭 finishes the page directly, with no step back.
        page.findViewById(R.id.btn_close).performClick();
        assertTrue(page.isFinishing());
    }

    /** Settings → user protocol: the page the stand-in serves, loaded and finished. */
    private static WebView openProtocolPage(String base) throws Exception {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The rule row must start EDJBaseWebViewActivity, which is checked by its class name.
        settings.findViewById(R.id.layout_rule).performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(EDJBaseWebViewActivity.class.getName(), next.getComponent().getClassName());
        EDJBaseWebViewActivity page = Robolectric.buildActivity(EDJBaseWebViewActivity.class, next).setup().get();

        WebView web = page.findViewById(R.id.web_view);
        ShadowWebView shadow = shadowOf(web);
        String url = shadow.getLastLoadedUrl();
        // The URL must be served by the local server and carry the current token as a query
        // parameter.
        assertTrue(url, url.startsWith(base) && url.contains("token=" + AccountManager.getToken()));
        // The WebView fetches nothing here, so the URL is requested over HTTP to prove the server
        // answers it with 200.
        assertEquals(200, fetch(url));
        // onPageFinished is invoked directly so the page is treated as loaded before the bridge is
        // called.
        shadow.getWebViewClient().onPageFinished(web, url);
        return web;
    }

    /** What the page's callHandler sends; returns the responseData the bridge hands back to it. */
    private static String call(WebView web, String handler, String callbackId) throws Exception {
        Object receiver = shadowOf(web).getJavascriptInterface("_WebViewJavascriptBridge");
        // getMethod finds only public methods; setAccessible lets invoke succeed even if the
        // receiver's class itself is not public.
        Method send = receiver.getClass().getMethod("send", String.class);
        send.setAccessible(true);
        // The message has the shape callHandler sends: handlerName and callbackId, with no data.
        send.invoke(receiver, new JSONObject().put("handlerName", handler).put("callbackId", callbackId).toString());
        String prefix = "WebViewJavascriptBridge._handleMessageFromJava(";
        // Answers arrive asynchronously; only a _handleMessageFromJava script that contains this
        // callbackId counts.
        assertTrue(handler + " answered", StandIn.idleUntil(() -> {
            String js = shadowOf(web).getLastEvaluatedJavascript();
            return js != null && js.startsWith(prefix) && js.contains(callbackId);
        }, 5000));
        String js = shadowOf(web).getLastEvaluatedJavascript();
        // Drops the prefix and the last two characters. For example,
        // X("{\"responseId\":\"cb_1\"}"); leaves the quoted literal "{\"responseId\":\"cb_1\"}".
        String quoted = js.substring(prefix.length(), js.length() - 2);
        // Putting the literal in as the value of "m" lets the JSON parser undo its escaping; the
        // inner text is then parsed again as an object.
        JSONObject message = new JSONObject(new JSONObject("{\"m\":" + quoted + "}").getString("m"));
        assertEquals(callbackId, message.getString("responseId"));
        return message.getString("responseData");
    }

    private static int fetch(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // getInputStream sends the request and throws for error statuses; try-with-resources
        // closes the stream.
        try (InputStream in = c.getInputStream()) {
            return c.getResponseCode();
        }
    }

    /** Home opened with the position set, as the pages read it. */
    private static void homeAtThePosition() {
        StandIn.start();
        Robolectric.buildActivity(HomeActivity.class).setup();
        LocationCache.getInstance();
        // This is the same position setup as the first test, but without a sign-in.
        AppConstants.API_SERVICE.setSelectedAddress(LocationInfo.fromCoordinates(LAT, LNG), true, 1, false);
        assertTrue("position", StandIn.idleUntil(
                () -> LocationCache.getInstance().getCurrentAddress() != null, 10000));
    }

    @Test
    public void aMiniProgramShareWithoutTypeIsReportedAsABadType() throws Exception {
        JSONObject share = new JSONObject().put("webpage", "https://example.com/a").put("id", "gh_0001");
        MiniProgramShareTarget target = new MiniProgramShareTarget(data -> { }, share);
        // The share has a webpage and an id but no type, and checkParams must return 2 for it.
        assertEquals(2, target.checkParams());
    }

    @Test
    public void anAddressGivenWithoutSchemeIsLoadedOverHttp() {
        String base = StandIn.start(); // http://127.0.0.1:PORT/
        String withoutScheme = base.substring("http://".length()) + "page/rules.html";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EDJBaseWebViewActivity.class);
        EDJBaseWebViewActivity.putArgs(intent, withoutScheme, true, true);
        EDJBaseWebViewActivity page = Robolectric.buildActivity(EDJBaseWebViewActivity.class, intent).setup().get();

        String loaded = shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl();
        assertNotNull("page loaded", loaded);
        assertTrue(loaded, loaded.startsWith(base + "page/rules.html?"));
    }
}
