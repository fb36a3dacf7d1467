package app.art.android.eplus;

/**
 * 固定变量，记录发布版本
 */
public final class BuildConfig {
    /**
     * 是否调试版本
     */
    public static final boolean DEBUG = false;

    /**
     * 项目包名
     */
    public static final String APPLICATION_ID = "app.art.android.eplus";

    /**
     * 已弃用的项目包名
     */
    @SuppressWarnings("WeakerAccess")
    @Deprecated
    public static final String APPLICATION_ID_LEGACY = "app.art.android.eplus";

    /**
     * 构建类型
     */
    public static final String BUILD_TYPE = "release";
    /**
     * 风格
     */
    public static final String FLAVOR = "";

    /**
     * 版本号
     */
    public static final int VERSION_CODE = -1;
    /**
     * 版本名称
     */
    public static final String VERSION_NAME = "";


}
