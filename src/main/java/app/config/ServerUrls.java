/*
 * Builds the environment URLs by joining host strings with path strings. The dev and prod URLs
 * come from plain concatenation of constants, so they are compile-time constants. The partner URLs
 * rely on String.format and are set when the interface initializes. ApiUrls copies many of these
 * fields.
 */
package app.config;

/**
 * 这里定义了api接口地址
 */
public interface ServerUrls {

    /**
     * 接口路径及开发环境地址
     */
    String CUSTOMER_API_PATH = "/customerapi/";
    String DRIVER_API_PATH = "/driverapi/";
    String DRIVER_SYS_API_PATH = "/driversysapi/";
    /**
     * The common and proxy paths have no trailing slash, while the other paths do.
     */
    String COMMON_API_PATH = "/commonapi/driver";
    String PROXY_API_PATH = "/proxyapi";
    String FRONT_API_PATH = "/frontapi/";
    String TOP_DOMAIN = "service.example";

    String DEV_HOST = "https://alpha.dev.service-test.example";
    String DEV_CUSTOMER_API_URL = DEV_HOST + CUSTOMER_API_PATH;
    String DEV_DRIVER_SYS_API_URL = DEV_HOST + DRIVER_SYS_API_PATH;
    String DEV_COMMON_API_URL = DEV_HOST + COMMON_API_PATH;
    String DEV_PROXY_API_URL = DEV_HOST + PROXY_API_PATH;
    String DEV_BASE_URL = DEV_HOST;

    /**
     * 生产环境地址
     */
    String PROD_HOST = "https://main.service.example";
    String PROD_CUSTOMER_API_URL = PROD_HOST + CUSTOMER_API_PATH;
    String PROD_DRIVER_SYS_API_URL = PROD_HOST + DRIVER_SYS_API_PATH;
    String PROD_COMMON_API_URL = PROD_HOST + COMMON_API_PATH;
    String PROD_PROXY_API_URL = PROD_HOST + PROXY_API_PATH;
    String PROD_FRONT_API_URL = PROD_HOST + FRONT_API_PATH;
    String PROD_BASE_URL = PROD_HOST;
    /**
     * The test H5 host uses the ".d." segment, and the prod host does not.
     */
    String TEST_H5_URL = "https://main01.h5.d.service.example"; // H5 地址
    String PROD_H5_URL = "https://main.h5.service.example"; // H5 地址
    String EMPTY_TEXT = "";
    String BLANK_TEXT = "";
    String NO_TEXT = "";
    String SERVICE_PHONE = "8888888888";
    String EMPTY_VALUE = "";
    String BLANK_VALUE = "";
    String SERVICE_TYPE_NAME = "代驾";

    /**
     * 子域名下的接口地址
     */
    String partnerDomain = String.format("https://%s.d.service.example", "partner");
    String partnerCustomerApiUrl = partnerDomain + "/customerapi/";
    String partnerDriverSysApiUrl = partnerDomain + "/driversysapi/";
    String partnerDriverApiUrl = partnerDomain +"/driverapi/";
    String partnerCommonApiUrl = partnerDomain +"/commonapi/driver";
    String partnerProxyApiUrl = partnerDomain +"/proxyapi";
    String partnerFrontApiUrl = partnerDomain +"/frontapi/";
    String partnerBaseUrl = partnerDomain;
    /**
     * partnerH5DomainUrl keeps the ".d." segment and is the one ApiUrls exposes; partnerH5Url
     * omits it.
     */
    String partnerH5DomainUrl = String.format("https://%s.h5.d.service.example", "partner");
    String partnerH5Url = String.format("https://%s.h5.service.example", "partner");



}
