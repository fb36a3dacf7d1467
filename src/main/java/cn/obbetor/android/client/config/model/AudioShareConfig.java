/*
 * Declares the audio share config key and a single string constant; it maps no fields.
 */
package cn.obbetor.android.client.config.model;

import cn.obbetor.android.client.config2.AppConfigManager;

@AppConfigManager.ConfigClass(value = "audio_share_config")
public class AudioShareConfig {
    public static final String IS_TOASTED = "is_toasted";
}
