/*
 * Hosts one web page inside a frame that also holds a native title bar (back, close, title and a
 * right-hand button), a progress bar and an empty view for network errors. Construction runs init,
 * which inflates the layout, finds the views, sets up the WebView, attaches a chrome client and
 * builds a JavaScript bridge whose named handlers let the page drive native screens, sharing,
 * payment, login and the title bar. A caller sets a URL with setUrl and then calls loadCurrentUrl;
 * that rewrites the URL with app parameters, loads it and applies the title bar flags. State such
 * as the current URL, the share texts and the per-URL back/close flags is kept in fields that the
 * bridge handlers, the click handlers and the event-bus methods all read and write. The view joins
 * the global event bus when attached, and when detached it leaves the bus and destroys its
 * WebView, which leaves webView and context null.
 */
package cn.obbetor.android.client.ui.view;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.art.android.eplus.callback.functional.Consumer1;
import app.art.android.eplus.callback.functional.Consumer2;
import app.art.android.eplus.util.storage.FileStore;

import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.base.eventbus.Event;
import cn.obbetor.android.base.eventbus.ThreadType;
import cn.obbetor.android.base.statistics.StatisticsHelper;
import cn.obbetor.android.base.util.RequestUtil;
import cn.obbetor.android.base.util.WebViewJavascriptBridge;
import cn.obbetor.android.base.util.WebViewJavascriptBridge.WVJBHandler;
import cn.obbetor.android.base.util.WebViewJavascriptBridge.WVJBResponseCallback;
import cn.obbetor.android.base.util.WebViewJavascriptBridgeListener;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.api.model.ForbidFlags;
import cn.obbetor.android.client.api.model.NotifyParams;
import cn.obbetor.android.client.location.event.SafeInfoUpdateEvent;
import cn.obbetor.android.client.location.model.LocationInfo;
import cn.obbetor.android.client.order.booking.OrderBookingInfo;
import cn.obbetor.android.client.order.event.OrderTagsEvent;
import cn.obbetor.android.client.order.submit.LocationCache;
import cn.obbetor.android.client.config.AppConstants;
import cn.obbetor.android.client.config.CommonKeys;
import cn.obbetor.android.client.share.MiniProgramShareTarget;
import cn.obbetor.android.client.d.events.StringEventTwo;
import cn.obbetor.android.client.config2.AddressCache;
import cn.obbetor.android.client.config2.UpgradeManager;
import cn.obbetor.android.client.config2.ShareManager;
import cn.obbetor.android.client.config2.StartConfigManager;
import cn.obbetor.android.client.config2.AccountManager;
import cn.obbetor.android.client.map.OrderResponse;
import cn.obbetor.android.client.model.beans.TypeEvent;
import cn.obbetor.android.client.module.account.WxInvoiceHelper;
import cn.obbetor.android.client.module.account.data.UserAccount;
import cn.obbetor.android.client.module.account.event.CancelEvent;
import cn.obbetor.android.client.module.account.event.CountEvent;
import cn.obbetor.android.client.module.account.event.ExitEvent;
import cn.obbetor.android.client.module.account.event.LogoutEvent;
import cn.obbetor.android.client.module.order.data.ContactInfo;
import cn.obbetor.android.client.module.order.ui.current.OrderTraceActivity;
import cn.obbetor.android.client.module.order.ui.specialorder.SpecialOrderStringEvent;
import cn.obbetor.android.client.module.payment.PayMode;
import cn.obbetor.android.client.module.payment.ShopPaymentActivity;
import cn.obbetor.android.client.module.payment.event.PaymentDetailEvent;
import cn.obbetor.android.client.module.safecenter.model.UpdateSafeInfo;
import cn.obbetor.android.client.module.share.EDJBaseWebViewActivity;
import cn.obbetor.android.client.netstate.NetworkUtils;
import cn.obbetor.android.client.logging.EdjLogger;
import cn.obbetor.android.client.adtrack.EventUploader;
import cn.obbetor.android.client.ui.photo.ImageUploader;
import cn.obbetor.android.client.util.ContactPicker;
import cn.obbetor.android.client.util.LoginPrompt;
import cn.obbetor.android.client.util.ScreenUtil;
import cn.obbetor.android.client.util.SignUtil;
import app.art.android.eplus.util.common.StringUtil;
import cn.obbetor.android.client.util.UriUtil;

import com.anthonycr.grant.PermissionsCallback;
import com.anthonycr.grant.PermissionsHelper;
import com.upyun.api.utils.Base64Coder;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener only for the back and close buttons; the right button gets its own
 * listener from showRightButton.
 */
public class EDJBaseWebView extends FrameLayout implements View.OnClickListener {
    private static final String TAG = EDJBaseWebView.class.getSimpleName();
    /**
     * Request code for the file chooser; onActivityResult handles it here and forwards every other
     * code to the chrome client.
     */
    public static final int REQUEST_CODE_FILE = 200;
    protected WebView webView;
    private ProgressBar progressBar;
    private View naviBar;
    private Button backButton;
    private Button closeButton;
    private TextView titleView;
    private View separatorLine;
    private EDJEmptyView emptyView;
    private ShareManager shareManager;
    /**
     * Bridge callback from the latest openFileChooser call. uploadFile answers it once and then
     * clears it, and a second chooser request made before a result arrives replaces it.
     */
    private WebViewJavascriptBridge.WVJBResponseCallback pendingCallback;
    /**
     * Name the page passed to openFileChooser, sent back in the upload reply; it is cleared after
     * the chooser result or when no chooser can be started.
     */
    private String uploadName;
    /**
     * Created in initWebView; it reports title and progress and receives the activity results that
     * are not REQUEST_CODE_FILE.
     */
    private FileChromeClient chromeClient;


    /**
     * The four share fields are filled by jsMethod, which the script run after each page load
     * calls, or by the initShareData handler; share() falls back to pageTitle and pageUrl when the
     * title or link is empty.
     */
    protected String shareTitle; // 分享标题
    protected String shareLink; // 分享链接
    protected String shareDesc; // 分享描述
    protected String shareImgUrl; // 分享图片链接

    /**
     * Set by setUrl, rewritten with app parameters by handleUrl and replaced on every page finish
     * with the finished URL; getCurrentUrl returns it and forbidFlagsMap uses it as its key.
     */
    protected String webUrl; // 访问的url
    /**
     * Host of the URL last passed to loadUrl; the getUser handler compares the host of the page on
     * screen against it.
     */
    private String openedHost; // 应用打开的页面的host
    protected String pageTitle;
    protected String pageUrl;
    protected Context context;
    /**
     * Set by the gotoDriverTrace handler from the page's need_fresh value;
     * onWindowVisibilityChanged reloads once when the window is visible again and then clears it.
     */
    protected boolean needRefresh = false;
    /**
     * Request code for ShopPaymentActivity; since it is not REQUEST_CODE_FILE, onActivityResult
     * passes its result to the chrome client.
     */
    protected final int paymentRequestCode = 10;
    /**
     * Query parameters of the URL last handled by handleUrl, each held as an array because a name
     * can repeat; getPriceChannel and getPriceSource read the first value.
     */
    Map<String, String[]> urlParams = new HashMap<>();
    /**
     * Back and close flags that each page sends through WJB_S_Init, keyed by the URL current at
     * that moment; a flag of 1 makes back or close ask the page first.
     */
    public HashMap<String, ForbidFlags> forbidFlagsMap = new HashMap<String, ForbidFlags>();

    /**
     * Set true by showRightButton and false by hideRightButton; updateNavBar reads it only when
     * rightText is empty.
     */
    protected boolean shareMenuVisible;
    /**
     * When non-empty, updateNavBar shows the right button with this text and hideRightButton
     * leaves the button alone.
     */
    protected String rightText;
    protected View.OnClickListener rightClickListener;
    private WebViewListener webViewListener;
    private PageStateListener pageListener;
    protected ReadyListener readyListener;
    protected WebViewJavascriptBridge bridge;

    /**
     * The three visibility flags take effect only when updateNavBar runs; by default everything is
     * shown.
     */
    protected boolean navVisible = true;
    protected boolean backVisible = true;
    protected boolean closeVisible = true;

    /**
     * Permission requested on Android 6.0 and later before the contact picker opens.
     */
    String[] permissions = {
            "android.permission.READ_CONTACTS"};

    /**
     * Called at the end of every setupBridge run. During construction it is still null, so in
     * practice it fires from refreshView, after loadCurrentUrl and after going back a page.
     */
    public interface ReadyListener {
        void onReady();
    }

    /**
     * Receives the page start and page finish events that the bridge listener forwards.
     */
    public interface PageStateListener {

        void onPageStarted(WebView view, String url);

        void onPageFinished(WebView view, String url);
    }

    /**
     * tryGoBack consults isBlocking; closeWebPage calls release once and then drops the listener.
     */
    public interface WebViewListener {
        /** 通知webview释放资源 */
        void release();

        /** 判断是否需要阻挡WebView返回上一个页面，如果需要，则在方法体里阻挡返回并通知 */
        boolean isBlocking();
    }

    /**
     * Each of the three constructors runs the same init after super, so the layout is inflated
     * into this frame whichever one a layout or caller uses.
     */
    public EDJBaseWebView(Context context) {
        super(context);
        forbidFlagsMap.clear();
        init(context);
    }

    public EDJBaseWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        forbidFlagsMap.clear();
        init(context);
    }

    public EDJBaseWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        forbidFlagsMap.clear();
        init(context);
    }

    /** 点击手机自带返回键时，通知H5返回上一页 */
    public void notifyBackPressed() {
        // Sends the page the back-key event under the handler name as written, with no data and no
        // reply; unlike onBackClick it does not move the WebView back itself.
        bridge.callHandler("andriodSysBackWebPage");

    }

    public void forwardActivityResult(int requestCode, int resultCode, Intent data) {
        // chromeClient is set in initWebView during construction, so the check only matters for a
        // subclass that calls this earlier.
        if (chromeClient != null) {
            chromeClient.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void startActivitySafe(Intent intent) {
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK. This method does not catch ActivityNotFoundException, so callers
        // do.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private void init(Context context) {
        this.context = context;
        // The order matters: the views must be found before webView is configured, and the bridge
        // is built around the same webView after the chrome client is attached.
        LayoutInflater.from(context).inflate(R.layout.view_edj_base_webview, this);
        initViews();
        configureSettings();
        initWebView();
        setupBridge();
        // Network state is checked only here; after that, the empty view is hidden only by an
        // explicit hideEmptyView call.
        if (!ScreenUtil.isNetworkAvailable(this.context)) {
            hideLoading();
            showEmptyView();
        } else {
            hideEmptyView();
        }
    }

    private void configureSettings() {
        WebSettings webSettings = webView.getSettings();
        // Adds the app's version to the browser's own user agent string so that pages can tell
        // they are running inside the app.
        webSettings.setUserAgentString(webSettings.getUserAgentString() + " Obbetor/" + UpgradeManager.getCurrentVersionName());
        webSettings.setDefaultFontSize(16);
        webSettings.setDefaultFixedFontSize(16);
        // Lets pages use localStorage and sessionStorage.
        webSettings.setDomStorageEnabled(true);
        // Disable access to arbitrary local files by JavaScript
        webSettings.setAllowFileAccess(false);
        // Content provider URLs are also blocked, so pages can reach neither local files nor
        // content: sources.
        webSettings.setAllowContentAccess(false);
        // Disable fetching location by JavaScript
        webSettings.setGeolocationEnabled(false);
        // JavaScript is needed both for the bridge and for the share script run after each page
        // finishes.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSavePassword(false);
        // Wide viewport together with overview mode makes pages without a viewport tag fit the
        // screen width.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // MixedContentMode added in Lollipop.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets an https page load some http sub-resources, which Lollipop
            // and later block by default.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
    }

    private void initViews() {
        setFocusable(true);
        // Everything in the title bar starts visible; only back and close get click listeners
        // here.
        webView = (WebView) findViewById(R.id.web_view);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        emptyView = (EDJEmptyView) findViewById(R.id.layout_no_data);
        naviBar = findViewById(R.id.navi_bar);
        backButton = (Button) findViewById(R.id.btn_back);
        closeButton = (Button) findViewById(R.id.btn_close);

        // rightButton is a field declared near the end of the class.
        rightButton = (TextView) findViewById(R.id.btn_right);
        titleView = (TextView) findViewById(R.id.tv_title);
        separatorLine = findViewById(R.id.view_separator_line);
        naviBar.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
        closeButton.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    private void initWebView() {
        // Exposes this object to page scripts as jsHandler, so its @JavascriptInterface methods
        // (showShareBtns, jsMethod, startActivityForResult) can be called from JavaScript.
        webView.addJavascriptInterface(this, "jsHandler");
        // The true argument also clears the cache files on disk, not just the in-memory cache.
        webView.clearCache(true);
        // The chrome client keeps whichever activity is on top when this view is built.
        chromeClient = new FileChromeClient(EDJApp.getInstance().getTopActivity());
        chromeClient.setListener(new FileChromeClient.WebPageListener() {

            @Override
            public void onTitle(String title) {
                setTitle(title);
            }

            @Override
            public void onProgress(int progress) {
                // For example, a progress of 40 shows the bar at 40, and 100 hides it until the
                // next page starts reporting progress.
                if (progress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    if (progressBar.getVisibility() == View.GONE) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    progressBar.setProgress(progress);
                }
            }
        });
        webView.setWebChromeClient(chromeClient);
    }

    /**
     * Destroys the {@link EDJBaseWebView}'s {@link WebView}.
     */
    private void destroyWebView() {
        // The teardown order matters: the WebView is detached from its parent, loading is stopped,
        // JavaScript is turned off, history is cleared and the jsHandler interface is removed, all
        // before destroy. After this, webView is null, so the methods that check for null become
        // no-ops.
        if (webView != null) {
            forbidFlagsMap.clear();
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                parent.removeView(webView);
            }

            webView.stopLoading();
            // Implementations should set the WebSettings.javaScriptEnabled flag to false before
            // destroying the WebView.
            webView.getSettings().setJavaScriptEnabled(false);
            webView.clearHistory();
            webView.removeJavascriptInterface("jsHandler");
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
        // context is cleared even when the WebView was already gone.
        context = null;
    }

    private void updateNavBar() {

        // Decision order: when the bar is hidden, nothing else is applied. Otherwise a non-empty
        // rightText wins over the share menu, the share menu wins over hiding, and the back and
        // close flags are applied last.
        if (navVisible) {
            showNavBar();
            if (!TextUtils.isEmpty(rightText)) {
                showRightButton(rightText, rightClickListener);
            } else {
                if (shareMenuVisible) {
                    showShareMenu();
                } else {
                    hideRightButton();
                }
            }
            updateNavButtons(backVisible, closeVisible);
        } else {
            hideNavBar();
        }
    }

    private void hideNavBar() {
        // Only naviBar is checked for null; the separator is assumed to come from the same layout.
        if (naviBar != null) {
            naviBar.setVisibility(View.GONE);
            separatorLine.setVisibility(View.GONE);
        }
    }

    protected void updateNavButtons(boolean pageBackButtonVisible, boolean closeButtonVisible) {
        if (backButton != null) {
            backButton.setVisibility(pageBackButtonVisible ? View.VISIBLE : View.GONE);
        }
        if (closeButton != null) {
            closeButton.setVisibility(closeButtonVisible ? View.VISIBLE : View.GONE);
        }
    }

    private void refreshView() {
        // setupBridge builds the bridge only the first time, so here it mainly fires readyListener
        // before the title bar flags are reapplied.
        setupBridge();
        updateNavBar();
    }

    /** @param url
     * @return 检查url是否要加载进来 */
    private boolean handleUrl(String url) {
        EdjLogger.debug(TAG, "checkUrl: " + url);
        if (!TextUtils.isEmpty(url)) {
            if (url.startsWith("obbetor://")) {
                try {
                    int route = Integer.parseInt(url.substring("obbetor://".length()));
                    AppConstants.DRIVER_SERVICE.openPage(context, route);
                    closeWebPage();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                // The http prefix test also matches https URLs, so those keep their scheme.
                if (url.startsWith("http")) {
                    webUrl = appendParams(url);
                    parseParams(webUrl);
                    EdjLogger.debug(TAG, "mWebUrl: " + webUrl);
                    return true;
                } else if (!url.startsWith("http")) {
                    webUrl = "http://" + appendParams(url);
                    parseParams(webUrl);
                    EdjLogger.debug(TAG, "mWebUrl: " + webUrl);
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean canInstallApk(String url) {
        // True only when the URL ends in .apk and the cached start config exists with its static
        // config enabled; shouldOverrideUrlLoading uses this to send such http links to the
        // system.
        return isApkUrl(url) && StartConfigManager.getInstance().getCachedConfig() != null && StartConfigManager
                .getInstance().getCachedConfig().isStaticConfigEnabled();
    }

    private static boolean isApkUrl(String url) {
        // The suffix check is case-sensitive, and a URL with a query or fragment after .apk does
        // not match.
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        return url.endsWith(".apk");
    }

    public EDJBaseWebView setUrl(String url) {
        // Only stores the trimmed URL; loadCurrentUrl is what rewrites and loads it.
        EdjLogger.debug(TAG, "setUrl url = " + url);
        webUrl = StringUtil.trimSpaces(url);
        EdjLogger.debug(TAG, "setUrl StringUtil.trimSpaces(url) = " + webUrl);
        return this;
    }

    /** 显示页面，此处不加载url */
    public void show() {
        // Applies the title bar flags only; loading is left to loadCurrentUrl.
        updateNavBar();
    }

    protected void showNavBar() {
        if (naviBar != null) {
            naviBar.setVisibility(View.VISIBLE);
            separatorLine.setVisibility(View.VISIBLE);
        }
    }

    public void showShareMenu() {
        if (!TextUtils.isEmpty(rightText)) {
        }
    }

    public void enableDownloadListener() {
        // Does nothing once the WebView has been destroyed.
        if (webView == null) {
            return;
        }
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                        String mimetype, long contentLength) {
                try {
                    // Downloads are handed to the system as a view intent; if no app can take
                    // them, nothing happens and the page gets no signal.
                    startActivitySafe(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url)));
                } catch (ActivityNotFoundException ex) {
                }
            }
        });
    }

    protected void showEmptyView() {
        // Switches the empty view to its network error state before showing it.
        emptyView.showNetworkError();
        emptyView.setVisibility(View.VISIBLE);
    }

    protected void setupBridge() {
        // The bridge and its handlers are built only once. The page calls each handler by its
        // string name, and many of them send a fixed acknowledgement through the callback before
        // acting, so the page can tell the call arrived.
        if (bridge == null) {
            // MarkerHandler is passed to the bridge constructor along with the page listener; its
            // handle only logs the data it gets.
            bridge = new WebViewJavascriptBridge(EDJApp.getInstance(), webView, new MarkerHandler(),
                    new WebViewJavascriptBridgeListener() {

                        @Override
                        public void onPageStarted(WebView view, String url) {
                            // showLoading is empty here, so by default only pageListener reacts to
                            // a page start.
                            showLoading();
                            if (pageListener != null) {
                                pageListener.onPageStarted(view, url);
                            }
                        }

                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {

                            if (url.startsWith("tel:")) {
                                try {
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                    startActivitySafe(intent);
                                } catch (ActivityNotFoundException ex) {
                                }
                                return true;

                            } else if (url.startsWith("weixin://")) {// 微信
                                try {
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                    startActivitySafe(intent);
                                } catch (ActivityNotFoundException ex) {
                                    ToastUtil.showMessage("请安装最新版微信");
                                }
                                return true;

                            } else if (url.contains("://") && (!url.startsWith("http") || canInstallApk(url))) {
                                try {
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivitySafe(intent);
                                } catch (ActivityNotFoundException ex) {
                                }
                                return true;
                            } else {
                                return false;
                            }
                        }

                        @Override
                        public void onPageFinished(WebView view, String url) {
                            // Replacing webUrl here means that getCurrentUrl, and so the
                            // forbidFlagsMap lookups, follow the page actually on screen,
                            // redirects included.
                            webUrl = StringUtil.trimSpaces(url);
                            if (pageListener != null) {
                                pageListener.onPageFinished(view, url);
                            }
                            hideLoading();
                            onPageReady();
                            // pageTitle and pageUrl are kept as the share fallbacks used by
                            // share().
                            pageTitle = view.getTitle();
                            pageUrl = view.getUrl();

                            // The title is not set when it is empty or when the URL contains it,
                            // which filters out titles that merely repeat the address.
                            if (!TextUtils.isEmpty(view.getTitle())
                                    && !view.getUrl().contains(view.getTitle())) {
                                setTitle(view.getTitle());
                            }
                            // The script reads the page's global wxData and passes its four fields
                            // to jsMethod; a page without wxData makes the script throw, and
                            // jsMethod is then not called.
                            String jsMethod = "javascript:jsHandler.jsMethod( wxData.imgUrl, wxData.title, wxData.desc, wxData.link)";
                            // Before KitKat the script runs through a javascript: URL; from KitKat
                            // on it runs through evaluateJavascript, and the returned value is
                            // ignored.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                                view.loadUrl(jsMethod);
                            } else {
                                // Remote debugging of web contents is switched on only when the
                                // app's manifest marks it debuggable, and it is re-applied after
                                // every page finishes.
                                WebView.setWebContentsDebuggingEnabled((view.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
                                view.evaluateJavascript(jsMethod, new ValueCallback<String>() {
                                    @Override
                                    public void onReceiveValue(String value) {

                                    }
                                });
                            }
                        }
                    });
            bridge.registerHandler("showShareMenu", new WVJBHandler() {

                @Override
                public void handle(String data, WVJBResponseCallback responseCallback) {
                    if (responseCallback != null) {
                        responseCallback.callback("showShareMenu answer");
                    }
                    showShareMenu();
                }
            });
            bridge.registerHandler("hideShareMenu", new WVJBHandler() {

                @Override
                public void handle(String data, WVJBResponseCallback responseCallback) {
                    if (responseCallback != null) {
                        responseCallback.callback("hideShareMenu answer");
                    }
                    hideRightButton();
                }
            });

            // 分享操作
            bridge.registerHandler("shareTo", new WVJBHandler() {

                @Override
                public void handle(String data, WVJBResponseCallback responseCallback) {
                    // The page hears back only through share's listener, with "ok", "failed" or
                    // "cancel"; when the WebView has no URL, share does nothing and there is no
                    // reply.
                    share(responseCallback);
                }
            });

            // 设置标题
            bridge.registerHandler("title", new WVJBHandler() {

                @Override
                public void handle(String data, WVJBResponseCallback responseCallback) {
                    // The raw data string becomes the title text, so an empty value clears the
                    // title.
                    if (responseCallback != null) {
                        responseCallback.callback("title answer");
                    }
                    setTitle(data);
                }
            });

            // 跳转页面
            bridge.registerHandler("goto", new WVJBHandler() {

                @Override
                public void handle(String data, WVJBResponseCallback responseCallback) {
                    if (!TextUtils.isEmpty(data)) {
                        EdjLogger.debug(TAG, "goto response:" + data);
                        gotoPage(data);
                    }
                    if (responseCallback != null) {
                        responseCallback.callback("goto answer");
                    }
                }
            });

            bridge.registerHandler("enableWebViewDownload", new WVJBHandler() {

                @Override
                public void handle(String data, WVJBResponseCallback responseCallback) {
                    if (responseCallback != null) {
                        responseCallback.callback("enableWebViewDownload answer");
                    }
                    // Turns on the download listener for this WebView from now until the view is
                    // destroyed.
                    enableDownloadListener();
                }
            });

            // 初始化分享数据
            bridge.registerHandler("initShareData", new WVJBHandler() {

                @Override
                public void handle(String data, WVJBResponseCallback responseCallback) {
                    // Empty data leaves the share fields as they were; data that is not valid JSON
                    // is logged by setShareData and also changes nothing.
                    if (responseCallback != null) {
                        responseCallback.callback("initShareData answer");
                    }
                    if (!TextUtils.isEmpty(data)) {
                        EdjLogger.debug(TAG, "initShareData response:" + data);
                        setShareData(data);
                    }
                }
            });

            // 获取用户信息
            bridge.registerHandler("getUser", new WVJBHandler() {

                @Override
                public void handle(String data, WVJBResponseCallback responseCallback) {
                    // Without a callback the page gets nothing, since the answer can only travel
                    // through it.
                    if (responseCallback != null) {
                        // Only a page of the host the app opened gets the account; a site that the
                        // page went on to gets none, as when logged out.
                        boolean opened = webView.getUrl() != null
                                && TextUtils.equals(Uri.parse(webView.getUrl()).getHost(), openedHost);
                        // Both branches reply with JSON text; the reply is "{}" when the URL is
                        // null, when the host differs, or when the user is logged out, because
                        // getUserJson adds fields only for a logged-in account.
                        responseCallback.callback((opened ? getUserJson() : new JSONObject()).toString());
                    }
                }
            });

            // 获取网络情况
            bridge.registerHandler("getNetType", new WVJBHandler() {

                @Override
                public void handle(String data, WVJBResponseCallback responseCallback) {
                    // The reply has a single key, net_status, holding the network type or
                    // "unknown".
                    if (responseCallback != null) {
                        responseCallback.callback(getNetworkJson().toString());
                    }
                }
            });

            // JS客户端签名操作签名
            bridge.registerHandler("sign", new WVJBHandler() {

                @Override
                public void handle(String data, WVJBResponseCallback responseCallback) {

                    // Data must be a JSON object. If it does not parse, the exception is logged
                    // and the page gets no reply; otherwise the reply holds only sig and appkey.
                    try {
                        JSONObject params = new JSONObject(data);
                        if (responseCallback != null) {
                            responseCallback.callback(signParams(params).toString());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            // 跳转订单跟踪页
            bridge.registerHandler("gotoDriverTrace", new WVJBHandler() {

                @Override
                public void handle(String data, WVJBResponseCallback responseCallback) {
                    // Opens order tracking for order_id without replying. A true need_fresh makes
                    // this page reload when its window becomes visible again after the trace
                    // screen.
                    if (!TextUtils.isEmpty(data)) {
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            String orderId = jsonObject.optString("order_id");
                            needRefresh = jsonObject.optBoolean("need_fresh", false);
                            OrderTraceActivity.start(EDJApp.getInstance(), orderId, true);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            // 初始化商品消费支付信息
            bridge.registerHandler("initPaymentData", new WVJBHandler() {

                @Override
                public void handle(String data, WVJBResponseCallback responseCallback) {
                    // The acknowledgement goes out first; startShopPayment then opens the payment
                    // screen only when the data has both payInfo and an order id.
                    if (responseCallback != null) {
                        responseCallback.callback("initPaymentData answer");
                    }
                    if (!TextUtils.isEmpty(data)) {
                        EdjLogger.debug(TAG, "initPaymentData response:" + data);
                        startShopPayment(data);
                    }
                }
            });
            // 获取位置信息
            bridge.registerHandler("getPosition", new WVJBHandler() {

                @Override
                public void handle(String data, WVJBResponseCallback responseCallback) {
                    // A reply is sent only when a cached address exists. Latitude and longitude
                    // are sent as strings, for example lat 31.2 becomes "31.2", and city_id is
                    // added only when it is non-empty.
                    try {
                        LocationInfo address =
                                LocationCache.getInstance().getCurrentAddress();
                        if (address != null) {
                            JSONObject json = new JSONObject();
                            json.put("latitude", address.lat + "");
                            json.put("longitude", address.lng + "");
                            String cityId = address.cityId;
                            if (!TextUtils.isEmpty(cityId)) {
                                json.put("city_id", cityId);
                            }
                            if (responseCallback != null) {
                                responseCallback.callback(json.toString());
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

            // 联系客户
            bridge.registerHandler("initDialData", new WVJBHandler() {

                @Override
                public void handle(String data, WVJBResponseCallback responseCallback) {
                    // The name showToast is kept for subclasses to override; the default passes
                    // the data to ScreenUtil.handleDialData.
                    if (responseCallback != null) {
                        responseCallback.callback("initDialData answer");
                    }
                    if (!TextUtils.isEmpty(data)) {
                        EdjLogger.debug(TAG, "initDialData response:" + data);
                        showToast(data);
                    }
                }
            });

            bridge.registerHandler("openFileChooser", new WVJBHandler() {
                @Override
                public void handle(String data, WVJBResponseCallback responseCallback) {
                    // Without a callback there would be nowhere to send the file, so the chooser
                    // is not opened at all.
                    if (responseCallback == null) {
                        return;
                    }

                    pendingCallback = responseCallback;
                    // Keeping the callback in a field carries it across the activity result, which
                    // arrives in onActivityResult.
                    openFileChooser(data);
                }
            });

            bridge.registerHandler("showLoading", new WVJBHandler() {
                @Override
                public void handle(String data, WVJBResponseCallback responseCallback) {
                    // The callback is required but never called; showLoading itself is empty
                    // unless a subclass overrides it.
                    if (responseCallback == null) {
                        return;
                    }

                    showLoading();
                }
            });

            bridge.registerHandler("hideLoading", new WVJBHandler() {
                @Override
                public void handle(String data, WVJBResponseCallback responseCallback) {
                    // As with showLoading, the call is skipped without a callback, and the
                    // callback is not answered.
                    if (responseCallback == null) {
                        return;
                    }

                    hideLoading();
                }
            });

            // 隐藏返回按钮的标题
            bridge.registerHandler("hideTitleBackBtn", new WVJBHandler() {

                @Override
                public void handle(String data, WVJBResponseCallback responseCallback) {
                    // Changes the button directly rather than backVisible, so the next
                    // updateNavBar (after going back or a new loadCurrentUrl) restores it from
                    // backVisible.
                    if (responseCallback != null) {
                        responseCallback.callback("hideTitleBackBtn answer");
                    }
                    backButton.setVisibility(View.GONE);
                }
            });

            // 显示返回按钮的标题
            bridge.registerHandler("showTitleBackBtn", new WVJBHandler() {

                @Override
                public void handle(String data, WVJBResponseCallback responseCallback) {
                    // Like hideTitleBackBtn, this sets visibility directly and is overridden by
                    // the next updateNavBar.
                    if (responseCallback != null) {
                        responseCallback.callback("showShareMenu answer");
                    }
                    backButton.setVisibility(View.VISIBLE);
                }
            });

            // 显示标题
            bridge.registerHandler("showTitle", new WVJBHandler() {

                @Override
                public void handle(String data, WVJBResponseCallback responseCallback) {
                    // No flag is kept for the title, so this state lasts until another showTitle
                    // or hideTitle call.
                    if (responseCallback != null) {
                        responseCallback.callback("showShareMenu answer");
                    }
                    titleView.setVisibility(View.VISIBLE);
                }
            });

            // 隐藏标题
            bridge.registerHandler("hideTitle", new WVJBHandler() {

                @Override
                public void handle(String data, WVJBResponseCallback responseCallback) {
                    // The title hides while the rest of the bar, including back and close, stays
                    // as it is.
                    if (responseCallback != null) {
                        responseCallback.callback("showShareMenu answer");
                    }
                    titleView.setVisibility(View.GONE);
                }
            });

            // The raw data string is stored as the account's car info and saved, and a CancelEvent
            // with null data is posted on the global bus. When no user info exists, only the
            // acknowledgement is sent.
            bridge.registerHandler("receiveCarInfo", new WVJBHandler() {

                @Override
                public void handle(String data, WVJBResponseCallback responseCallback) {
                    if (responseCallback != null) {
                        responseCallback.callback("receiveCarInfo answer");
                    }
                    // 保存车辆信息
                    UserAccount account = AccountManager.getUserInfo();

                    if (account != null) {
                        account.carInfo = data;
                        AccountManager.setUserInfo(account);
                        AppConstants.GLOBAL_EVENT_BUS.post(new CancelEvent(null));
                    }

                }
            });

            // Neither this handler nor nativeLogoff replies to the page.
            bridge.registerHandler("nativeLoginAndRefresh", new WVJBHandler() {

                @Override
                public void handle(String s, WVJBResponseCallback wvjbResponseCallback) {
                    loginAndRefresh();
                }
            });
            bridge.registerHandler("nativeLogoff", new WVJBHandler() {

                @Override
                public void handle(String s, WVJBResponseCallback wvjbResponseCallback) {
                    logoff();
                }
            });
            // Opens the JSON "url" in a new web activity. Data that is not valid JSON, or that
            // lacks a url, yields null or "" and opens nothing.
            bridge.registerHandler("openNewWebView", new WVJBHandler() {

                @Override
                public void handle(String data, WVJBResponseCallback responseCallback) {
                    if (!TextUtils.isEmpty(data)) {
                        EdjLogger.debug(TAG, "openNewWebView response:" + data);
                        String url = parseUrlFromJson(data);
                        if (!TextUtils.isEmpty(url)) {
                            EDJBaseWebViewActivity.start(context, url, true, false);
                        }
                    }
                }
            });
            // Shows the bar directly without changing navVisible, so updateNavBar can hide it
            // again.
            bridge.registerHandler("showWebviewTitle", new WVJBHandler() {

                @Override
                public void handle(String s, WVJBResponseCallback wvjbResponseCallback) {
                    showNavBar();
                }
            });

            // Hides the bar and separator without changing navVisible.
            bridge.registerHandler("hideWebviewTitle", new WVJBHandler() {

                @Override
                public void handle(String s, WVJBResponseCallback wvjbResponseCallback) {
                    hideNavBar();
                }
            });

            // Logged under the screen's tag and under image_upload; chooseImage reads the option
            // and the uploader replies through the callback. Empty data gets no reply.
            bridge.registerHandler("openNativeCameraOrAlbum", new WVJBHandler() {

                @Override
                public void handle(String data, WVJBResponseCallback responseCallback) {
                    if (!TextUtils.isEmpty(data)) {
                        EdjLogger.debug(TAG, "openNativeCameraOrAlbum response:" + data);
                        EdjLogger.debug("image_upload", "openNativeCameraOrAlbum response:" + data);
                        chooseImage(data, responseCallback);
                    }
                }
            });

            // Uses getContext(), which the destroy step never clears, so this works even after the
            // context field is null; in any other host it does nothing.
            bridge.registerHandler("closeCurrentWebView", new WVJBHandler() {

                @Override
                public void handle(String data, WVJBResponseCallback responseCallback) {
                    EdjLogger.debug(TAG, "closeCurrentWebView");
                    Context c = getContext();
                    if (c instanceof EDJBaseWebViewActivity) {
                        ((EDJBaseWebViewActivity) c).finish();
                    }
                }
            });
            // Passes the JSON to applyRightButton, which ignores it when text is empty.
            bridge.registerHandler("showRightBtn", new WVJBHandler() {

                @Override
                public void handle(String data, WVJBResponseCallback responseCallback) {
                    EdjLogger.debug(TAG, "showRightBtn");
                    applyRightButton(data);
                }
            });

            // Posts a LogoutEvent on the global bus and does not reply.
            bridge.registerHandler("onApplyInvoiceSuccessful", new WVJBHandler() {

                @Override
                public void handle(String data, WVJBResponseCallback responseCallback) {
                    EdjLogger.debug(TAG, "onApplyInvoiceSuccessful");
                    AppConstants.GLOBAL_EVENT_BUS.post(new LogoutEvent());
                }
            });

            // requestWxAuthorize opens the JSON url, or shows a toast when the data is empty.
            bridge.registerHandler("requestWXAuthorize", new WVJBHandler() {

                @Override
                public void handle(String data, WVJBResponseCallback responseCallback) {
                    EdjLogger.debug(TAG, "requestWXAuthorize" + data);
                    requestWxAuthorize(data);

                }
            });

            // Refreshes the login without a completion callback, and the page gets no reply.
            bridge.registerHandler("reloadUserInfo", new WVJBHandler() {

                @Override
                public void handle(String data, WVJBResponseCallback responseCallback) {
                    EdjLogger.debug(TAG, "reloadUserInfo" + data);
                    AccountManager.refreshLogin((Consumer2) null);

                }
            });

            // Parses type, event and an optional reserved block; when reserved is present, its id
            // is logged with the event.
            bridge.registerHandler("writeStatistics", new WVJBHandler() {
                @Override
                public void handle(String s, WVJBResponseCallback wvjbResponseCallback) {
                    TypeEvent typeEvent = AppConstants.GSON.fromJson(s, TypeEvent.class);
                    TypeEvent.Reserved reserved = typeEvent.reserved;
                    if (reserved != null) {
                        EventUploader.logEvent(typeEvent.type, typeEvent.event, reserved.id);
                    } else {
                        EventUploader.logEvent(typeEvent.type, typeEvent.event);
                    }
                }
            });

            // The reply comes from MiniProgramShareTarget after the image in the data has loaded.
            bridge.registerHandler("WJB_S_WXShareMiniProgramme", new WVJBHandler() {

                @Override
                public void handle(String s, WVJBResponseCallback wvjbResponseCallback) {
                    shareMiniProgram(s, wvjbResponseCallback);
                }
            });

            //刷新车首页列表
            bridge.registerHandler("WJB_S_MainpageRefresh", new WVJBHandler() {
                @Override
                public void handle(String data, WVJBResponseCallback responseCallback) {
                    // Posts the JSON "type" value as a SpecialOrderStringEvent; a missing type
                    // posts an empty string, and data that is not JSON posts nothing.
                    try {
                        JSONObject object = new JSONObject(data);
                        String type = object.optString("type");
                        AppConstants.GLOBAL_EVENT_BUS.post(new SpecialOrderStringEvent(type));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            /**
             * 取消订单成功返回数据
             */
            bridge.registerHandler("cancelOrderSuccess", (data, callback) -> {
                // Stops early when the reply or its data block is missing. Tag details are posted
                // only when the main module still knows the order id, so a cancel for an unknown
                // order changes nothing.
                EdjLogger.error("devlog", " >>> registerHandler cancelOrderSuccess");
                OrderResponse response = AppConstants.GSON.fromJson(data, OrderResponse.class);
                if (null == response || null == response.getData()) {
                    EdjLogger.error("订单流", " >>> H5消单回调数据为空");
                    return;
                }
                OrderBookingInfo orderBookingInfo = EDJApp.getInstance().getMainModule().getOrderById(response.getData().getOrderId());
                if (null != orderBookingInfo) {
                    OrderTagsEvent cancelTagsEvent = new OrderTagsEvent(null);
                    cancelTagsEvent.setTitle(response.getData().getTitle());
                    cancelTagsEvent.setTitle(response.getData().getTitle());
                    cancelTagsEvent.setUrl(response.getData().getUrl());
                    cancelTagsEvent.setContent(response.getData().getContent());
                    AppConstants.GLOBAL_EVENT_BUS.post(cancelTagsEvent);
                }
            });
            bridge.registerHandler("WJB_S_UniversalPay", new WVJBHandler() {
                @Override
                public void handle(String data, WVJBResponseCallback responseCallback) {
                    try {
                        NotifyParams notifyParams = AppConstants.GSON.fromJson(data, NotifyParams.class);
                        if (notifyParams == null) {
                            return;
                        }
                        int need_pay = 0;
                        String select_pay_channel = "";//支付渠道
                        String pay_channel_list = "";//支付渠道列表
                        int query_habit = 0;
                        int recharge_fee = 0;//充值金额
                        if (notifyParams.data.getAsJsonObject("need_pay") != null) {
                            need_pay = notifyParams.data.getAsJsonObject("need_pay").getAsInt();
                        }
                        if (notifyParams.data.getAsJsonObject("select_pay_channel") != null) {
                            select_pay_channel = notifyParams.data.getAsJsonObject("select_pay_channel").getAsString();
                        }
                        if (notifyParams.data.getAsJsonObject("pay_channel_list") != null) {
                            pay_channel_list = notifyParams.data.getAsJsonObject("pay_channel_list").getAsString();
                        }
                        if (notifyParams.data.getAsJsonObject("query_habit") != null) {
                            query_habit = notifyParams.data.getAsJsonObject("query_habit").getAsInt();
                        }
                        if (notifyParams.data.getAsJsonObject("recharge_fee") != null) {
                            recharge_fee = notifyParams.data.getAsJsonObject("recharge_fee").getAsInt();
                        }

                        String NotifyParams = AppConstants.GSON.toJson(notifyParams.data);
                    } catch (Exception e) {

                    }
                }
            });

            bridge.registerHandler("WJB_S_OrderPaySuccess", new WVJBHandler() {
                @Override
                public void handle(String data, WVJBResponseCallback responseCallback) {
                }
            });

            //实名认证成功，H5主动通知app
            bridge.registerHandler("WJB_S_SafeCenterChanged", new WVJBHandler() {

                @Override
                public void handle(String data, WVJBResponseCallback responseCallback) {

                    // The safe-center refresh event is posted before any checks, so even empty
                    // data triggers it.
                    UpdateSafeInfo updateSafeInfo = new UpdateSafeInfo();
                    updateSafeInfo.isAllUpdate = true;
                    AppConstants.GLOBAL_EVENT_BUS.post(new SafeInfoUpdateEvent(updateSafeInfo));

                    if (TextUtils.isEmpty(data)) {
                        return;
                    }
                    EdjLogger.debug("WJB_S_SafeCenterChanged", "data:" + data);
                    try {
                        JSONObject mDataJsonObject = new JSONObject(data);

                        // Only type "1" does more: it marks the cached user as verified and
                        // refreshes the login. A missing user info throws inside the try, and the
                        // catch below swallows it, skipping the rest.
                        if (mDataJsonObject.has("type") && "1".equals(mDataJsonObject.optString("type"))) {
                            // 1 : 实名认证成功
                            AccountManager.getUserInfo().isVerified = 1;
                            AccountManager.refreshLogin((Consumer2) null);

                            // When mFromHome is "1", a statistics event is chosen by the gender
                            // field, and the home activity is started only when gender is not "1".
                            if (mDataJsonObject.has("mFromHome") && "1".equals(mDataJsonObject.optString("mFromHome"))) {
                                if (mDataJsonObject.has("gender") && "1".equals(mDataJsonObject.optString("gender"))) {
                                    //  1： 男性
                                    EdjLogger.debug("WJB_S_SafeCenterChanged", "male verify suc");
                                    StatisticsHelper.onEvent(EDJApp.getInstance().getTopActivity(), "id.verify.fail", "verify_fail");
                                } else {
                                    EdjLogger.debug("WJB_S_SafeCenterChanged", "female verify suc");
                                    StatisticsHelper.onEvent(EDJApp.getInstance().getTopActivity(), "id.verify.success", "verify_success");
                                    EDJApp.startHomeActivity((Context) EDJApp.getInstance().getTopActivity());
                                }
                            }

                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });

            bridge.registerHandler("WJB_S_PersonSelect", new WVJBHandler() {

                @Override
                public void handle(String data, WVJBResponseCallback responseCallback) {
                    EdjLogger.debug("WJB_S_PersonSelect", "WJB_S_PersonSelect");
                    // The reply depends on permission and on the contact picked; see
                    // requestContact.
                    requestContact(responseCallback);
                }
            });

            bridge.registerHandler("WJB_S_Init", new WVJBHandler() {
                @Override
                public void handle(String data, WVJBResponseCallback callback) {
                    // Stores the flags under the URL current at the time of the call, so the page
                    // should send this after it has finished loading.
                    initForbidFlags(data);
                }
            });
        }

        // Runs on every call, including repeat calls that find the bridge already built.
        if (readyListener != null) {
            readyListener.onReady();
        }
    }

    protected void loadUrl(String url) {
        // An empty URL does nothing. openedHost is updated before loading, so getUser starts
        // checking against the new host right away.
        if (!TextUtils.isEmpty(url)) {
            openedHost = Uri.parse(url).getHost();
            webView.loadUrl(url);
            // The WebView takes focus so that the keyboard and key events go to the page.
            webView.requestFocus();
            EdjLogger.debug(TAG, "loadUrl : " + webView.getUrl());
        }
    }

    protected void reloadPage() {
        // Without a loaded URL there is nothing to reload, so the call is skipped.
        if (!TextUtils.isEmpty(webView.getUrl())) {
            webView.reload();
            EdjLogger.debug(TAG, "reloadUrl : " + webView.getUrl());
        }
    }

    public void notifyResume() {
        // Sends the page {"url": <current URL>} through WJB_S_WebOnResume; it is skipped once the
        // WebView is gone or has no URL.
        if (webView != null && !TextUtils.isEmpty(webView.getUrl())) {
            try {
                JSONObject params = new JSONObject();
                params.put("url", webView.getUrl());
                callHandler("WJB_S_WebOnResume", params.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void loadCurrentUrl() {
        // When handleUrl returns false, as with an empty URL or a numeric obbetor route, nothing
        // loads and the title bar is not refreshed.
        if (handleUrl(webUrl)) {
            loadUrl(webUrl);
            refreshView();
        }
    }

    /**
     * Methods called from JavaScript run on a WebView thread, so the work is posted to this view's
     * UI queue. The share uses the arguments, with the page URL when web_url is empty, while the
     * statistics use the stored shareTitle and shareLink; the manager here is not kept in
     * shareManager, so closeWebPage leaves its listener in place.
     */
    @JavascriptInterface
    public void showShareBtns(final String title, final String content, final String img_url,
                              final String web_url) {
        post(new Runnable() {

            @Override
            public void run() {
                if (webView != null && !TextUtils.isEmpty(webView.getUrl())) {
                    ShareManager manager = ShareManager.getInstance();
                    manager.setFromBrowser(true);
                    manager.shareWithListener(title, content, img_url,
                            TextUtils.isEmpty(web_url) ? webView.getUrl() : web_url, "1", "pull",
                            new ShareManager.ShareResultListener() {
                                @Override
                                public void onShareSuccess(String platform) {
                                }

                                @Override
                                public void onShareFailed(String platform) {
                                }

                                @Override
                                public void onShareCancelled() {
                                    cn.obbetor.android.client.f.util.EdjLogger.logEvent("share.close");
                                }
                            });

                    HashMap<String, Object> params = new HashMap<>();
                    params.put("title", shareTitle);
                    params.put("sharelink",
                            TextUtils.isEmpty(shareLink) ? webView.getUrl() : shareLink);
                    cn.obbetor.android.client.f.util.EdjLogger.logEventWithParams("sharebutton.click", params);
                    EdjLogger.debug(TAG, "执行了jsMethod.showShareBtns(), title = " + title
                            + ", content = " + content + ", img_url = " + img_url + ", web_url = " + web_url);
                }
            }
        });
    }

    /**
     * Called by the script run after each page finishes. When all four values are empty, the
     * earlier share fields stay as they were; otherwise all four are replaced, so a page that sets
     * only imgUrl empties the title, description and link.
     */
    @JavascriptInterface
    public void jsMethod(final String imgUrl, final String title, final String desc,
                         final String link) {
        post(new Runnable() {

            @Override
            public void run() {
                if (!(TextUtils.isEmpty(imgUrl) && TextUtils.isEmpty(title)
                        && TextUtils.isEmpty(desc) && TextUtils.isEmpty(link))) {
                    shareImgUrl = imgUrl;
                    shareTitle = title;
                    shareDesc = desc;
                    shareLink = link;
                }
                EdjLogger.debug(TAG, "执行了jsMethod.jsMethod(), imgUrl = " + imgUrl + ", title = "
                        + title + ", desc = " + desc + ", link = " + link);
            }
        });
    }

    protected void parseParams(String url) {
        // Clearing first keeps keys from a previous URL from lingering; a parse failure is only
        // logged.
        urlParams.clear();
        try {
            RequestUtil.parseParameters(urlParams, url, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        EdjLogger.debug(TAG, "parseParameters: " + urlParams);
    }

    public String getPriceChannel() {
        // Returns the first value, or null when the key is absent or its array is empty (the
        // exception is caught).
        if (urlParams != null && urlParams.containsKey("priceChannel")) {
            try {
                return urlParams.get("priceChannel")[0];
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public String getPriceSource() {
        if (urlParams != null && urlParams.containsKey("priceSource")) {
            try {
                return urlParams.get("priceSource")[0];
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public String getCurrentUrl() {
        return webUrl;
    }

    protected void requestWxAuthorize(String data) {
        // The JSON url becomes "" when the key is missing; data that is not JSON is logged and
        // nothing opens.
        try {
            if (!TextUtils.isEmpty(data)) {
                JSONObject jsonObject = new JSONObject(data);
                WxInvoiceHelper.openInvoiceAuth(jsonObject.optString("url"));
            } else {
                ToastUtil.showMessage("微信发票链接为空");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            EdjLogger.debug("requestWXTicketAuthorize", e.getMessage());
        }
    }

    public void initForbidFlags(String data) {
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                ForbidFlags flags = new ForbidFlags();
                //1 表示屏蔽 0 表示默认
                flags.forbidBack = jsonObject.optInt("forbidback");
                // optInt gives 0 for a missing key, so {"forbidback":1} blocks back only; a later
                // call for the same URL replaces the earlier flags.
                flags.forbidClose = jsonObject.optInt("forbidclose");
                forbidFlagsMap.put(getCurrentUrl(), flags);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void setTitle(String title) {
        // Called from the chrome client's title events, from the title handler and after each page
        // finishes; the last of these to run wins.
        titleView.setText(title);
    }

    /** Info for sharing. */
    public void setShareData(String data) {
        // Missing keys become "", which lets share() fall back to the page title and URL.
        try {
            JSONObject jsonObject = new JSONObject(data);
            shareTitle = jsonObject.optString("title", "");
            shareLink = jsonObject.optString("link", "");
            shareDesc = jsonObject.optString("desc", "");
            shareImgUrl = jsonObject.optString("imgUrl", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        EdjLogger.debug(TAG, "onAttachedToWindow");
        super.onAttachedToWindow();

        // Registering makes the @Event methods below receive events; onDetachedFromWindow
        // unregisters.
        AppConstants.GLOBAL_EVENT_BUS.register(this);
    }

    @Override
    public void onClick(View v) {
        // Rapid repeat taps are ignored.
        if (ScreenUtil.isFastClick()) {
            return;
        }
        int id = v.getId();
        if (id == R.id.btn_back) {
            onBackClick();
        } else if (id == R.id.btn_close) {
            // When the current URL has forbidClose set to 1, the page is asked through
            // closeWebPage and decides: a reply of "1" keeps it open, while any other reply, empty
            // included, closes it. Otherwise the page is told without waiting and the close goes
            // ahead at once.
            if (forbidFlagsMap != null && forbidFlagsMap.size() != 0 && !TextUtils.isEmpty(getCurrentUrl()) && forbidFlagsMap.get(getCurrentUrl()) != null && forbidFlagsMap.get(getCurrentUrl()).forbidClose == 1) {
                bridge.callHandler("closeWebPage", null, data -> {
                    if (TextUtils.isEmpty(data) || !data.equals("1")) {
                        closeWebPage();
                    }
                });
            } else {
                bridge.callHandler("closeWebPage");
                closeWebPage();
            }
        }
    }

    public void onBackClick() {
        // Same rule as close, through backWebPage and forbidBack. The decision to go back runs on
        // this view's UI queue rather than inside the bridge callback; this check does not test
        // for an empty URL first.
        if (forbidFlagsMap != null && forbidFlagsMap.size() != 0 && forbidFlagsMap.get(getCurrentUrl()) != null && forbidFlagsMap.get(getCurrentUrl()).forbidBack == 1) {
            bridge.callHandler("backWebPage", null, data -> {
                if (TextUtils.isEmpty(data) || !data.equals("1")) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            handleBack();
                        }
                    });
                }
            });
        } else {
            bridge.callHandler("backWebPage");
            handleBack();
        }
    }

    public void handleBack() {
        // Going back in history refreshes the title bar for the earlier page; with no history
        // left, or when a listener blocks, the page is closed.
        if (tryGoBack()) {
            refreshView();
        } else {
            closeWebPage();
        }
    }

    protected boolean tryGoBack() {
        // A blocking listener makes this return false, which leads handleBack to call
        // closeWebPage; the listener is expected to handle the block itself.
        if (webViewListener != null && webViewListener.isBlocking()) {
            return false;
        } else if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    public void closeWebPage() {
        // Only listeners are released here: no activity is finished and the WebView keeps its
        // page, since destroyWebView runs only on detach.
        if (webViewListener != null) {
            webViewListener.release();
            webViewListener = null;
        }
        if (shareManager != null) {
            shareManager.setListener((ShareManager.ShareResultListener) null);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        EdjLogger.debug(TAG, "onDetachedFromWindow");
        // Unregistering before destroying means no bus event can reach this view after its WebView
        // is gone.
        AppConstants.GLOBAL_EVENT_BUS.unregister(this);
        destroyWebView();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        EdjLogger.debug(TAG, "onWindowVisibilityChanged: " + visibility);
        super.onWindowVisibilityChanged(visibility);
        // The reload happens at most once per needRefresh request, because the flag is cleared
        // right after.
        if (visibility == VISIBLE) {
            if (needRefresh) {
                reloadPage();
                needRefresh = false;
            }
        }
    }

    @Override
    @JavascriptInterface
    public void startActivityForResult(Intent intent, int requestCode) {
        // With an Activity context, the result returns to that activity, which must pass it on to
        // onActivityResult here. Otherwise the intent starts without a result and is retried with
        // FLAG_ACTIVITY_NEW_TASK if the first start throws.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            try {
                context.startActivity(intent);
            } catch (Exception e) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }
    }

    /** @param data JSON，page 为要跳转的地址 */
    public void gotoPage(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            String url = jsonObject.optString("page");
            if (url.trim().startsWith("obbetor://")) {
                int index = url.trim().substring("obbetor://".length()).indexOf("/") + 1;
                if (index > 0) {
                    int type = ScreenUtil.parseInt(
                            url.trim().substring("obbetor://".length()).substring(0, index - 1));
                    String params = url.trim().substring("obbetor://".length()).substring(index);
                    AppConstants.DRIVER_SERVICE.openPage(context, type, params);
                } else {
                    int type =
                            ScreenUtil.parseInt(url.trim().substring("obbetor://".length()));
                    AppConstants.DRIVER_SERVICE.openPage(context, type);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** @see #showRightButton(String, android.view.View.OnClickListener) */
    public EDJBaseWebView setRightButton(String title, View.OnClickListener clickListener) {
        // Only stores the text and listener; they appear on the next updateNavBar, such as a call
        // to show().
        rightText = title;
        this.rightClickListener = clickListener;
        return this;
    }

    protected void showRightButton(String title, View.OnClickListener clickListener) {
        // Showing any right button sets shareMenuVisible, which hideRightButton clears.
        if (rightButton != null) {
            shareMenuVisible = true;
            rightButton.setVisibility(VISIBLE);
            rightButton.setText(title);
            rightButton.setOnClickListener(clickListener);
        }
    }

    protected void applyRightButton(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            String text = jsonObject.optString("text", "");
            final String uri = jsonObject.optString("uri", "");
            if (!TextUtils.isEmpty(text)) {
                setNavVisible(true)
                        .setShareMenuVisible(false)
                        .setRightButton(text, TextUtils.isEmpty(uri) ? null : new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (uri.trim().startsWith("obbetor://")) {
                                    AppConstants.DRIVER_SERVICE.openLink(context, uri);
                                } else {
                                    EDJBaseWebViewActivity.start(context, uri, true, false);
                                }

                            }
                        })
                        .show();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /** 隐藏右侧按钮 */
    public void hideRightButton() {
        // While rightText is set, calls such as the page's hideShareMenu leave the button visible.
        if (!TextUtils.isEmpty(rightText)) {
            return;
        }
        if (rightButton != null) {
            shareMenuVisible = false;
            rightButton.setVisibility(GONE);
        }
    }

    public EDJBaseWebView setCloseVisible(boolean closeVisible) {
        // This setter and the three below return this for chaining, and take effect only on the
        // next updateNavBar.
        this.closeVisible = closeVisible;
        return this;
    }

    public EDJBaseWebView setBackVisible(boolean backVisible) {
        this.backVisible = backVisible;
        return this;
    }

    public EDJBaseWebView setNavVisible(boolean navVisible) {
        this.navVisible = navVisible;
        return this;
    }

    public EDJBaseWebView setShareMenuVisible(boolean shareMenuVisible) {
        this.shareMenuVisible = shareMenuVisible;
        return this;
    }

    public void setWebViewListener(WebViewListener webViewListener) {
        this.webViewListener = webViewListener;
    }

    public EDJBaseWebView setPageListener(PageStateListener pageListener) {
        this.pageListener = pageListener;
        return this;
    }

    public void setReadyListener(ReadyListener listener) {
        this.readyListener = listener;
    }

    public void share(final WVJBResponseCallback responseCallback) {
        // The manager is kept in the field so that closeWebPage can detach its listener. The title
        // and link fall back to the page's own title and URL, while the description and image are
        // passed as they are; with no loaded URL, nothing is shared and no reply is sent.
        if (webView != null && !TextUtils.isEmpty(webView.getUrl())) {
            shareManager = ShareManager.getInstance();
            shareManager.setFromBrowser(true);
            String title = TextUtils.isEmpty(shareTitle) ? pageTitle : shareTitle;
            String link = TextUtils.isEmpty(shareLink) ? pageUrl : shareLink;
            shareManager.shareWithListener(title, shareDesc, shareImgUrl, link,
                    "1", "pull", new ShareManager.ShareResultListener() {
                        @Override
                        public void onShareSuccess(String platform) {
                            if (responseCallback != null) {
                                responseCallback.callback("ok");
                            }
                        }

                        @Override
                        public void onShareFailed(String platform) {
                            if (responseCallback != null) {
                                responseCallback.callback("failed");
                            }
                        }

                        @Override
                        public void onShareCancelled() {
                            cn.obbetor.android.client.f.util.EdjLogger.logEvent("share.close");
                            if (responseCallback != null) {
                                responseCallback.callback("cancel");
                            }
                        }
                    });

            // The statistics record the stored share title, which may be empty, and the link with
            // the same fallback to the page URL.
            HashMap<String, Object> params = new HashMap<>();
            params.put("title", shareTitle);
            params.put("sharelink", TextUtils.isEmpty(shareLink) ? webView.getUrl() : shareLink);
            cn.obbetor.android.client.f.util.EdjLogger.logEventWithParams("sharebutton.click", params);

        }
    }

    public void shareMiniProgram(String mData, final WVJBResponseCallback
            responseCallback) {
        try {
            // The JSON image is loaded as a bitmap first; MiniProgramShareTarget receives both the
            // callback and the whole JSON. Data that is not JSON gets no reply.
            JSONObject obj = new JSONObject(mData);
            String mIconUrl = obj.optString("image");
            com.bumptech.glide.Glide.with(EDJApp.getInstance()).asBitmap().load(mIconUrl)
                    .into(new MiniProgramShareTarget(responseCallback, obj));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void callHandler(String methodName, String jsonData) {
        // Silently skipped when no bridge exists.
        if (bridge != null) {
            bridge.callHandler(methodName, jsonData);
        }
    }

    /** 调用webview的注册事件 */
    public void registerHandler(String methodName, WebViewJavascriptBridge.WVJBHandler waitJsHandler) {
        // Lets the owner or a subclass add handlers beyond the built-in ones; without a bridge the
        // handler is dropped.
        if (bridge != null) {
            bridge.registerHandler(methodName, waitJsHandler);
        }
    }

    private void uploadFile(String name, Uri fileUri) {
        // The reply carries the name and the file's bytes in Base64. When the path cannot be
        // resolved or the file cannot be read, no reply is sent and pendingCallback stays set.
        String filePath = UriUtil.getPath(context, fileUri);
        if (filePath != null) {
            byte[] bytes = FileStore.readFileBytes(filePath);
            if (bytes != null) {
                pendingCallback.callback(
                        "{'name':'" + name + "', 'data':'" + new String(Base64Coder.encode(bytes))
                                + "'}");
                pendingCallback = null;
            }
        }
    }

    public void openFileChooser(String name) {
        uploadName = name;
        // Lets the user pick any openable file of any type through a chooser; the result comes
        // back with REQUEST_CODE_FILE.
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.setType("*/*");
        i.addCategory(Intent.CATEGORY_OPENABLE);

        try {
            startActivityForResult(Intent.createChooser(i, "选择操作"),
                    REQUEST_CODE_FILE);
        } catch (ActivityNotFoundException e) {
            // Clearing the name on failure keeps a stale name out of the next upload;
            // pendingCallback is left as it was.
            uploadName = null;
            e.printStackTrace();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For file picks resultCode is not checked. A cancelled pick brings null data, so nothing
        // is uploaded and the page gets no reply, but uploadName is still cleared.
        if (requestCode == REQUEST_CODE_FILE) {
            // 取消选择时没有返回数据
            if (data != null) {
                uploadFile(uploadName, data.getData());
            }
            uploadName = null;
        } else {
            forwardActivityResult(requestCode, resultCode, data);
        }
    }

    /** 获取当前账号信息的json格式字符串 */
    protected JSONObject getUserJson() {
        // A logged-out user gets "{}". city_id is "" when no cached address or city is known.
        JSONObject json = new JSONObject();
        if (AccountManager.isLoggedIn()) {
            try {
                json.put("name", AccountManager.getUserInfo().name);
                json.put("phone", AccountManager.getUserInfo().phone);
                json.put("token", AccountManager.getToken());
                json.put("platform", "Android");
                LocationInfo address = LocationCache.getInstance().getCurrentAddress();
                json.put("city_id", (address != null) && (address.cityId != null) ? address.cityId : "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return json;
    }

    /** 获取当前网络信息的json格式字符串 */
    protected JSONObject getNetworkJson() {
        // An empty network type is reported as "unknown".
        JSONObject json = new JSONObject();
        try {
            json.put("net_status",
                    TextUtils.isEmpty(NetworkUtils.getNetworkType()) ? "unknown" : NetworkUtils.getNetworkType());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /** 为URL附加上参数 */
    protected String appendParams(String url) {
        // Splits off the fragment, adds the app parameters, then puts the fragment back. "/#" is
        // tried before "#", so for "h/#/r" the base is "h" and the fragment is "/#/r". For
        // "h/p#x", the base "h/p" gets "?" and then "app_ver=...&os=android<release>&...", with
        // "#x" at the end. "h?a=1" gets "&" before the parameters instead.
        StringBuilder result = new StringBuilder();
        String hash = null;
        int index = url.indexOf("/#");
        if (index >= 0) {
            result.append(url.substring(0, index));
            hash = url.substring(index);
        } else {
            index = url.indexOf("#");
            if (index >= 0) {
                result.append(url.substring(0, index));
                hash = url.substring(index);
            } else {
                result.append(url);
            }
        }
        if (!result.toString().contains("?")) {
            result.append("?");
        }
        if (!result.toString().endsWith("?")) {
            result.append("&");
        }

        // The token is added only when it is non-empty, and tenantId is empty when no user detail
        // exists.
        String token = AccountManager.getToken();
        String platform = "android";
        platform += android.os.Build.VERSION.RELEASE;

        result.append("app_ver=");
        result.append("9.9.6");
        result.append("&os=");
        result.append(platform);
        result.append("&app_source=");
        result.append("4000");
        result.append("&app_version=");
        result.append(UpgradeManager.getCurrentVersionName());
        result.append("&tenantId=");
        result.append(AccountManager.getUserDetail() == null ? "" : AccountManager.getUserDetail().tenantId);
        if (!TextUtils.isEmpty(token)) {
            result.append("&token=");
            result.append(token);
        }
        if (!TextUtils.isEmpty(hash)) {
            result.append(hash);
        }
        return result.toString();
    }

    /**
     * Hook called when a page starts and by the page's showLoading handler; empty here.
     */
    protected void showLoading() {
    }

    /**
     * Hook called when a page finishes, at construction without network, and by the hideLoading
     * handler; empty here.
     */
    protected void hideLoading() {
    }

    protected void hideEmptyView() {
        emptyView.setVisibility(GONE);
    }

    /**
     * Hook run after each page finishes, just before the title and share script; empty here.
     */
    protected void onPageReady() {
    }

    /** 处理 initDialData 传来的数据，子类可重写 */
    protected void showToast(String data) {
        // Whatever the page sent to initDialData is passed on unchanged.
        ScreenUtil.handleDialData(data);
    }

    protected void chooseImage(String data, final WVJBResponseCallback responseCallback) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            // option defaults to 0 when absent; data that is not JSON is logged and gets no reply.
            int option = jsonObject.optInt("option", 0);

            ImageUploader uploader = new ImageUploader();
            uploader.chooseAndUpload(option, responseCallback);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    protected void logoff() {
        // The addresses are cleared and the login prompt shown even when no one is logged in.
        if (AccountManager.isLoggedIn()) {
            AccountManager.logout();
        }
        AddressCache.clearAddresses();
        Activity activity = EDJApp.getInstance().getTopActivity();
        if (activity != null) {
            LoginPrompt.show(activity);
        }
        // 500 ms later, on the main looper, every activity except home and login is finished.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

            @Override
            public void run() {
                EDJApp.getInstance().finishAllExceptHomeAndLogin();
            }
        }, 500);
    }

    protected void loginAndRefresh() {
        // Does nothing for a logged-in user. Otherwise it shows the login prompt and finishes a
        // web activity if one is found that is not already finishing or destroyed.
        if (!AccountManager.isLoggedIn()) {
            LoginPrompt.show(EDJApp.getInstance().getTopActivity());
            EDJBaseWebViewActivity activity = (EDJBaseWebViewActivity) EDJApp.getInstance().findActivity(
                    EDJBaseWebViewActivity.class);
            if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                activity.finish();
            }
        }
    }

    @Event(runOn = ThreadType.MAIN)
    public void onExitEvent(ExitEvent event) {
        // Reloads only for a logged-in user, so the page can pick up the new session.
        if (AccountManager.isLoggedIn()) {
            reloadPage();
        }
    }

    @Event(runOn = ThreadType.MAIN)
    public void onWeixinOauthResult(CountEvent event) {
        // Reports success as "0" and any other result as "-1" through WeixinOauthFeedback.
        if (event.getData().intValue() == 0) {
            // 回调h5的方法
            bridge.callHandler("WeixinOauthFeedback", "0");
        } else {
            bridge.callHandler("WeixinOauthFeedback", "-1");
        }
    }

    @Event(runOn = ThreadType.MAIN)
    public void onPaymentDetailEvent(PaymentDetailEvent event) {
        // Forwards the event's text only for PayOrder events with non-empty data; other events are
        // ignored.
        if (event != null && !TextUtils.isEmpty(event.getData()) && event.getStatus() == PayMode.PayOrder) {
            bridge.callHandler("WJB_S_PayNotify_V2_Cash", event.getText());
        }
    }

    @Event(runOn = ThreadType.MAIN)
    protected void onCompleteUrlEvent(StringEventTwo event) {
        // A non-empty URL is loaded, which also moves openedHost; a null event or an empty URL
        // reloads the current page.
        String url = null;
        if (event != null) {
            url = event.getData();
        }
        if (!TextUtils.isEmpty(url)) {
            loadUrl(url);
        } else {
            reloadPage();
        }
    }

    /** 签名，增加appkey和token参数 */
    protected JSONObject signParams(JSONObject params) {
        // appkey and token go in first, and page keys are copied after them, so a page key of the
        // same name replaces them. Hashtable takes no null values, so the token must not be null
        // here. The reply holds only the signature and appkey.
        JSONObject filtedParams = new JSONObject();
        Hashtable<String, String> ht = new Hashtable<String, String>();
        ht.put("appkey", String.valueOf(10000001));
        ht.put("token", AccountManager.getToken());
        Iterator<String> iterator = params.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            ht.put(key, params.optString(key));
        }
        try {
            filtedParams.put("sig", SignUtil.sign(ht));
            filtedParams.put("appkey", String.valueOf(10000001));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return filtedParams;
    }

    /** 根据H5传来的支付信息打开商品支付页 */
    protected void startShopPayment(final String data) {
        // Needs payInfo as a JSON string and, inside it, an order_id. Its customer field, when
        // present, is itself a JSON string holding customerName. source defaults to the CARCARE
        // code. A missing or malformed payInfo throws, which is logged, and nothing opens.
        try {
            JSONObject jsonObject = new JSONObject(data);
            String orderId = jsonObject.optString("complete_url", "");// 支付完成url
            String payInfo = jsonObject.optString("payInfo", "");// 支付请求接口请求包
            JSONObject payInfoO = new JSONObject(payInfo);
            String customerName = payInfoO.optString("customer", "");
            if (!TextUtils.isEmpty(customerName)) {
                JSONObject customerO = new JSONObject(customerName);
                customerName = customerO.optString("customerName", "");
            }
            String id = payInfoO.optString("order_id", "");// 支付请求接口请求包orderId
            int source = jsonObject.optInt("source", CommonKeys.AppType.CARCARE.getCode());
            String sourceStr = "" + source;

            if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(payInfo)) {
                Intent intent = new Intent(EDJApp.getInstance(), ShopPaymentActivity.class);
                intent.putExtra("order_id", id);
                // complete_url is read into a variable called orderId and passed under its own
                // key; the real order id comes from payInfo.
                intent.putExtra("complete_url", orderId);
                intent.putExtra("payInfo", payInfo);
                intent.putExtra("source", sourceStr);
                intent.putExtra("customerName", customerName);
                startActivityForResult(intent, paymentRequestCode);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    protected String parseUrlFromJson(String data) {
        // Returns "" when the url key is missing and null when the data is not JSON; callers test
        // both with isEmpty.
        try {
            JSONObject jsonObject = new JSONObject(data);
            return jsonObject.optString("url", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Bound in initViews like the other title bar views.
     */
    private TextView rightButton;

    private void requestContact(final WVJBResponseCallback responseCallback) {
        // With no activity on top, the page gets no reply.
        final Activity activity = EDJApp.getInstance().getTopActivity();
        if (activity == null) {
            return;
        }

        // Below Android 6.0 the permission comes with the install, so the picker opens at once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            pickContact(activity, responseCallback);
            return;
        }

        // A denied permission leaves the page without any reply.
        PermissionsHelper.requestPermissions(activity, permissions, 0,
                new PermissionsCallback() {
                    @Override
                    public void onDenied(int requestCode, String permission) {

                    }

                    @Override
                    public void onGranted(int requestCode) {
                        pickContact(activity, responseCallback);
                    }
                });
    }

    private void pickContact(Activity activity, final WVJBResponseCallback responseCallback) {
        ContactPicker.pickContact(activity, new Consumer1<ContactInfo>() {
            @Override
            public void accept(ContactInfo contactInfo) {
                // A null result, as when no contact is picked, sends no reply; otherwise the reply
                // is {"name","phone"}.
                if (contactInfo != null) {
                    try {
                        JSONObject json = new JSONObject();
                        json.put("name", contactInfo.name);
                        json.put("phone", contactInfo.phone);
                        responseCallback.callback(json.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Only logs what it receives and never answers the callback.
     */
    class MarkerHandler implements WVJBHandler {
        @Override
        public void handle(String data, WVJBResponseCallback jsCallback) {
            String result = "user click marker: " + data;
            EdjLogger.debug(TAG, "DebugLog, " + result);
        }
    }
}
