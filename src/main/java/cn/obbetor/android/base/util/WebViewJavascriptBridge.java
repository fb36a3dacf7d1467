/*
 * Keeps the Java end of a message bridge to a WebView page: outgoing calls become JSON messages
 * evaluated in the page, and page messages arrive as JSON strings through a JavaScript interface.
 * Every outgoing message goes through queueMessage, which keeps it in a startup list until
 * onPageFinished has injected the bridge script, then flushes the list in order. Response
 * callbacks are stored under generated ids and removed when the matching responseId comes back.
 * The page-ready flag and the startup list are only touched on the main thread.
 */
package cn.obbetor.android.base.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Two-way message channel between the app and the page in a WebView.
 * <p>
 * Each finished page gets a script that defines {@code window.WebViewJavascriptBridge} with
 * {@code registerHandler(name, handler)}, {@code callHandler(name, data, responseCallback)} and
 * {@code send(data, responseCallback)}, and then fires the document event
 * {@code WebViewJavascriptBridgeReady}. A page call reaches the handler registered here under that
 * name (the default handler when the name is missing or unknown) through a @JavascriptInterface
 * method; the handler's answer goes back to the page's responseCallback. callHandler here calls a
 * handler the page registered; its answer reaches the given WVJBResponseCallback. Messages are
 * JSON objects {handlerName, data, callbackId} and {responseId, responseData}. Handlers and
 * response callbacks run on the main thread.
 */
public class WebViewJavascriptBridge {
    /**
     * The page sees JavascriptReceiver under this name, and the injected script calls its send
     * method through it, so the two must match.
     */
    private static final String INTERFACE_NAME = "_WebViewJavascriptBridge";

    /**
     * The script returns early if window.WebViewJavascriptBridge already exists. Page-side
     * callback ids count up from 1 with a timestamp, such as cb_1_ followed by the time. toText
     * turns non-string data into JSON text and null or undefined into null. A message carrying a
     * callbackId but naming no known handler is still answered with null data, so the caller's
     * callback fires.
     */
    private static final String BRIDGE_SCRIPT = "(function(){"
            + "if(window.WebViewJavascriptBridge){return;}"
            + "var handlers={},callbacks={},uid=1;"
            + "function toText(d){return (d===undefined||d===null)?null:(typeof d==='string'?d:JSON.stringify(d));}"
            + "function send(m){" + INTERFACE_NAME + ".send(JSON.stringify(m));}"
            + "function callHandler(name,data,cb){var m={data:toText(data)};if(name){m.handlerName=name;}"
            + "if(cb){var id='cb_'+(uid++)+'_'+new Date().getTime();callbacks[id]=cb;m.callbackId=id;}send(m);}"
            + "function handleMessageFromJava(json){var m=JSON.parse(json);"
            + "if(m.responseId){var cb=callbacks[m.responseId];if(cb){delete callbacks[m.responseId];cb(m.responseData);}return;}"
            + "var respond=function(){};if(m.callbackId){var cid=m.callbackId;"
            + "respond=function(d){send({responseId:cid,responseData:toText(d)});};}"
            + "var h=handlers[m.handlerName];if(h){h(m.data,respond);}else{respond();}}"
            + "window.WebViewJavascriptBridge={registerHandler:function(name,h){handlers[name]=h;},"
            + "callHandler:callHandler,send:function(data,cb){callHandler(null,data,cb);},"
            + "_handleMessageFromJava:handleMessageFromJava};"
            + "var e=document.createEvent('Events');e.initEvent('WebViewJavascriptBridgeReady');"
            + "e.bridge=window.WebViewJavascriptBridge;document.dispatchEvent(e);"
            + "})();";

    /**
     * Answers a call; the data goes back to whoever made the call.
     */
    public interface WVJBResponseCallback {
        /**
         * data is null when the other side sent no data.
         */
        void callback(String data);
    }

    /**
     * Handles a call from the page; jsCallback answers it.
     */
    public interface WVJBHandler {
        void handle(String data, WVJBResponseCallback jsCallback);
    }

    private final WebView mWebView;
    private final WVJBHandler mDefaultHandler;
    private final WebViewJavascriptBridgeListener mListener;
    /**
     * Maps a handler name to its handler; registering the same name again replaces the earlier
     * handler.
     */
    private final Map<String, WVJBHandler> mHandlers = new HashMap<>();
    /**
     * Pending answers to calls made from Java, keyed by the callbackId that was sent; access is
     * synchronized on this map because callHandler may run on any thread.
     */
    private final Map<String, WVJBResponseCallback> mResponseCallbacks = new HashMap<>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Serialized messages waiting for the bridge script, in the order they were sent.
     */
    private final List<String> mStartupMessages = new ArrayList<>();
    /**
     * False from onPageStarted until onPageFinished has injected the script; each navigation
     * resets it, so messages sent while loading wait for the new page.
     */
    private boolean mPageReady;
    /**
     * Counter for Java-side callback ids, only incremented while holding the mResponseCallbacks
     * lock.
     */
    private long mUniqueId;

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public WebViewJavascriptBridge(Context context, WebView webView, WVJBHandler handler,
                                   WebViewJavascriptBridgeListener listener) {
        mWebView = webView;
        mDefaultHandler = handler;
        mListener = listener;
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.addJavascriptInterface(new JavascriptReceiver(), INTERFACE_NAME);
        // Replaces any WebViewClient set earlier; page events reach the app only through the
        // listener.
        mWebView.setWebViewClient(new BridgeWebViewClient());
    }

    public void registerHandler(String handlerName, WVJBHandler handler) {
        mHandlers.put(handlerName, handler);
    }

    public void callHandler(String handlerName) {
        callHandler(handlerName, null, null);
    }

    public void callHandler(String handlerName, String data) {
        callHandler(handlerName, data, null);
    }

    /**
     * Builds {handlerName, data, callbackId}; null data is left out, so the page handler receives
     * undefined.
     */
    public void callHandler(String handlerName, String data, WVJBResponseCallback responseCallback) {
        JSONObject message = new JSONObject();
        try {
            message.put("handlerName", handlerName);
            if (data != null) {
                message.put("data", data);
            }
            if (responseCallback != null) {
                synchronized (mResponseCallbacks) {
                    // With a callback, the first call gets an id like java_cb_1_ followed by the
                    // time in milliseconds; the counter keeps ids distinct even within one
                    // millisecond.
                    String callbackId = "java_cb_" + (++mUniqueId) + "_" + System.currentTimeMillis();
                    mResponseCallbacks.put(callbackId, responseCallback);
                    message.put("callbackId", callbackId);
                }
            }
        } catch (JSONException e) {
            // put only throws for a null key or a non-finite number, and neither can occur with
            // these literal keys and string values.
            throw new RuntimeException(e);
        }
        // Queued only after the callback is stored, so an answer can never arrive before its id is
        // known.
        queueMessage(message.toString());
    }

    /**
     * Messages sent before the page has the bridge script wait until it has.
     */
    private void queueMessage(final String message) {
        // Hops to the main thread so the ready flag and the startup list are read and written on a
        // single thread.
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (mPageReady) {
                    dispatchMessage(message);
                } else {
                    mStartupMessages.add(message);
                }
            }
        });
    }

    private void dispatchMessage(String message) {
        // The message is quoted as a JavaScript string literal and parsed again by the page's
        // handleMessageFromJava. Before the bridge script is in the page that function does not
        // exist, so this runs only from queueMessage once the page is ready, or from
        // onPageFinished after injection.
        mWebView.evaluateJavascript("WebViewJavascriptBridge._handleMessageFromJava("
                + JSONObject.quote(message) + ");", null);
    }

    private void runOnMain(Runnable runnable) {
        // On the main thread it runs inline, which keeps the order of messages sent from there;
        // other threads post to the main looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mMainHandler.post(runnable);
        }
    }

    /**
     * Handles one message from the page, on the main thread.
     */
    private void handleMessageFromJs(String json) {
        JSONObject message;
        try {
            message = new JSONObject(json);
        } catch (JSONException e) {
            // Malformed JSON from the page is logged and dropped.
            e.printStackTrace();
            return;
        }
        // A responseId marks the answer to a Java call. Its callback is removed before it runs, so
        // a second answer with the same id is ignored.
        String responseId = message.optString("responseId", null);
        if (responseId != null) {
            WVJBResponseCallback callback;
            synchronized (mResponseCallbacks) {
                callback = mResponseCallbacks.remove(responseId);
            }
            if (callback != null) {
                callback.callback(textOf(message, "responseData"));
            }
            return;
        }
        final String callbackId = message.optString("callbackId", null);
        // The answer object is built even when the page sent no callbackId; calling it then does
        // nothing, so handlers may always answer.
        WVJBResponseCallback responseCallback = new WVJBResponseCallback() {
            @Override
            public void callback(String data) {
                if (callbackId == null) {
                    return;
                }
                JSONObject response = new JSONObject();
                try {
                    response.put("responseId", callbackId);
                    // Null data leaves out responseData, and the page's callback then gets
                    // undefined.
                    if (data != null) {
                        response.put("responseData", data);
                    }
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
                queueMessage(response.toString());
            }
        };
        String handlerName = message.optString("handlerName", null);
        // A missing or unregistered name falls back to the default handler; with neither, the
        // message is dropped and the page's callback is never answered.
        WVJBHandler handler = handlerName == null ? null : mHandlers.get(handlerName);
        if (handler == null) {
            handler = mDefaultHandler;
        }
        if (handler != null) {
            handler.handle(textOf(message, "data"), responseCallback);
        }
    }

    private static String textOf(JSONObject message, String key) {
        // isNull is true both for a missing key and for JSON null, so both give Java null; any
        // other value becomes text, e.g. the number 5 becomes "5".
        if (message.isNull(key)) {
            return null;
        }
        return String.valueOf(message.opt(key));
    }

    private class JavascriptReceiver {
        @JavascriptInterface
        public void send(final String message) {
            // JavaScript interface methods are called on a WebView background thread, so the
            // message is posted to the main thread before any handler sees it.
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    handleMessageFromJs(message);
                }
            });
        }
    }

    private class BridgeWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Cleared so that calls made during the new load wait in the startup list instead of
            // reaching a page without the script.
            mPageReady = false;
            if (mListener != null) {
                mListener.onPageStarted(view, url);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Injected after every finished load; if it runs twice in the same page, the script's
            // own guard makes the second run do nothing.
            view.evaluateJavascript(BRIDGE_SCRIPT, null);
            // The ready flag is set before the flush, and the list is copied and then cleared, so
            // each queued message goes out once, in the order it was sent.
            mPageReady = true;
            List<String> pending = new ArrayList<>(mStartupMessages);
            mStartupMessages.clear();
            for (String message : pending) {
                dispatchMessage(message);
            }
            if (mListener != null) {
                mListener.onPageFinished(view, url);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Without a listener, every URL loads in the WebView itself.
            return mListener != null && mListener.shouldOverrideUrlLoading(view, url);
        }
    }
}
