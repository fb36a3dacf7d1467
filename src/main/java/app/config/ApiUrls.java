/*
 * Holds the backend URLs and related settings as interface constants, which are implicitly public,
 * static and final. The dev and prod groups are written out as literals, and the unprefixed group
 * is built here with String.format. The PARTNER_* group and the H5, text and phone settings are
 * copied from ServerUrls, so ServerUrls decides their values.
 */
package app.config;

/**
 * 这里定义了所有API接口地址
 */
public interface ApiUrls {

    /**
     * 开发环境的后台接口
     */
    String DEV_CUSTOMER_API_URL = "https://alpha.dev.service-test.example/customerapi/";
    String DEV_DRIVER_SYS_API_URL = "https://alpha.dev.service-test.example/driversysapi/";
    /**
     * The common and proxy URLs end without a slash, unlike the customer and driversys ones, so
     * callers must add the separator before a sub-path.
     */
    String DEV_COMMON_API_URL = "https://alpha.dev.service-test.example/commonapi/driver";
    String DEV_PROXY_API_URL = "https://alpha.dev.service-test.example/proxyapi";
    String DEV_BASE_URL = "https://alpha.dev.service-test.example";

    /**
     * 生产环境的后台接口
     */
    String PROD_CUSTOMER_API_URL = "https://main.service.example/customerapi/";
    String PROD_DRIVER_SYS_API_URL = "https://main.service.example/driversysapi/";
    String PROD_COMMON_API_URL = "https://main.service.example/commonapi/driver";
    String PROD_PROXY_API_URL = "https://main.service.example/proxyapi";
    /**
     * The front URL has no dev counterpart in this interface.
     */
    String PROD_FRONT_API_URL = "https://main.service.example/frontapi/";
    String PROD_BASE_URL = "https://main.service.example";

    /**
     * 多域名支持，自动赋值地址
     */
    String CUSTOMER_API_URL = String.format("https://%s.%s%s", "partner", "service.example", "/customerapi/");
    String DRIVER_API_URL = String.format("https://%s.%s%s", "partner", "service.example", "/driverapi/");
    String DRIVER_SYS_API_URL = String.format("https://%s.%s%s", "partner", "service.example", "/driversysapi/");
    String FRONT_API_URL = String.format("https://%s.%s%s", "partner", "service.example", "/frontapi/");
    String H5_URL = String.format("https://%s.h5.%s", "partner", "service.example");
    /**
     * Holds the four-character text "null", not a null reference, so null checks on it never
     * match.
     */
    String DRIVER_TYPE = AppConstants.DRIVER_TYPE;

    /**
     * 子域名下的接口地址
     */
    String PARTNER_CUSTOMER_API_URL = ServerUrls.partnerCustomerApiUrl;
    String PARTNER_DRIVER_SYS_API_URL = ServerUrls.partnerDriverSysApiUrl;
    String PARTNER_DRIVER_API_URL = ServerUrls.partnerDriverApiUrl;
    String PARTNER_COMMON_API_URL = ServerUrls.partnerCommonApiUrl;
    String PARTNER_PROXY_API_URL = ServerUrls.partnerProxyApiUrl;
    String PARTNER_FRONT_API_URL = ServerUrls.partnerFrontApiUrl;
    String PARTNER_BASE_URL = ServerUrls.partnerBaseUrl;
    String PARTNER_H5_URL = ServerUrls.partnerH5DomainUrl;

    /**
     * H5 地址及其它配置
     */
    String TEST_H5_URL = ServerUrls.TEST_H5_URL;
    /**
     * These alias ServerUrls constant strings, so the compiler inlines their values into the
     * classes that use them.
     */
    String PROD_H5_URL = ServerUrls.PROD_H5_URL;
    String NO_TEXT = ServerUrls.NO_TEXT;
    String EMPTY_TEXT = ServerUrls.EMPTY_TEXT;
    String BLANK_TEXT = ServerUrls.BLANK_TEXT;
    String SERVICE_PHONE = ServerUrls.SERVICE_PHONE;
    String EMPTY_VALUE = ServerUrls.EMPTY_VALUE;
    String BLANK_VALUE = ServerUrls.BLANK_VALUE;

}
