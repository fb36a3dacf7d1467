package cn.obbetor.android.client.api.net;

import cn.obbetor.android.client.EDJApp;

/**
 * Holds the one RequestManager, and so the one Volley queue, of the app.
 */
public class HttpManager {

    /**
     * When true, OkHttpStack sends requests without the system proxy.
     */
    public static boolean enabled = false;

    private static RequestManager instance;

    public static synchronized RequestManager getInstance() {
        if (instance == null) {
            instance = new RequestManager(EDJApp.getInstance());
        }
        return instance;
    }
}
