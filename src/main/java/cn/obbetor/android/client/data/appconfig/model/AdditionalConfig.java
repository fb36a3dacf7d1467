package cn.obbetor.android.client.data.appconfig.model;

/**
 * Listed among the config classes of AppConfigManager. It carries no ConfigClass key, so a config
 * refresh skips it.
 */
public class AdditionalConfig {
}
