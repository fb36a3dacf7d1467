package cn.obbetor.android.client;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "daijia.android.client.bmdj";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR_SECRET = "bmdj_jm98";
    public static final int VERSION_CODE = 10000;
    public static final String VERSION_NAME = "1.0.0";
    public static final boolean ENABLE_LOG = false;
    public static final boolean FEATURE_ENABLED = true;
    public static final boolean FEATURE_SHOWN = true;
    public static final String GIT_COMMIT = "a49e98b";
    public static final String FLAVOR = "bmdj";
    public static final String CHANNEL_LABEL = "示例";
    public static final String EXTRA_NULL = "null";
}
