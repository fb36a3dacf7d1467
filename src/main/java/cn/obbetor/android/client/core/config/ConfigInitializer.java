package cn.obbetor.android.client.core.config;

import android.content.Context;

import cn.obbetor.android.client.config2.AppConfigManager;

/**
 * Sets up the app configuration when the home screen is created: the AppConfigManager is made and
 * registered on the global event bus, so from here on it refreshes the configuration on the events
 * it listens to (city change, login, logout, coming back to the foreground).
 */
public class ConfigInitializer {

    public static void init(Context context) {
        AppConfigManager.getInstance();
    }
}
