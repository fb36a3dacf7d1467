/*
 * Shared string keys, integer codes and small integer values used across the client, plus two
 * enums for app and payment types. The strings act as lookup names in maps and preference files.
 * Interfaces such as ActivityJumper extend this one to reach the constants without qualification.
 */
package cn.obbetor.android.client.config;

public interface CommonKeys {

    String SCHEME_OBBETOR = "obbetor://";

    String STATUS = "status";
    int CODE_2000 = 2000;

    String VALUE_4000 = "4000";
    String IS_COMPLAIN = "is_complain";
    int CODE_2002 = 2002;
    int VALUE_0 = 0;
    int VALUE_1 = 1;
    String NO_STAR = "no_star";
    int CODE_2010 = 2010;
    String CUSTOM_MAP_CONFIG_FILE = "custom_map_config.sty";

    String TYPE = "type";
    int CODE_2011 = 2011;
    int VALUE_19 = 19;
    String PHONE = "phone";
    int CODE_2020 = 2020;
    int VALUE_MINUS_1 = -1;
    String LOGIN_PHONE = "login_phone";
    int CODE_2021 = 2021;
    /**
     * Several VALUE_ names hold the same number as another: VALUE_1, VALUE_1_H and VALUE_1_W are
     * all 1, VALUE_2 and VALUE_2_V are 2, and VALUE_0 and VALUE_0_R are 0. Changing one does not
     * change its twins.
     */
    int VALUE_1_H = 1; // 1
    String LAT = "lat";
    int CODE_2022 = 2022;
    int VALUE_2 = 2; //  2
    String LNG = "lng";
    int CODE_2030 = 2030;
    int VALUE_3 = 3; // 3
    String LATITUDE = "latitude";
    int CODE_2031 = 2031;
    int VALUE_5 = 5; // 5
    String LONGITUDE = "longitude";
    int CODE_2032 = 2032;
    int VALUE_6 = 6; // 6
    String CUSTOMER_LAT = "customer_lat";
    int CODE_2034 = 2034;
    int VALUE_7 = 7; // 7
    String CURRENT_CITY_ID = "current_city_id";
    int CODE_2040 = 2040;
    int VALUE_8 = 8; // 8
    String CITY_ID = "city_id";
    int CODE_2050 = 2050;
    /**
     * These VALUE_ entries are strings, not ints, unlike most VALUE_ constants here.
     */
    String VALUE_68 = "68";
    String COMPLETE_URL = "complete_url";
    int CODE_2060 = 2060;
    String VALUE_30 = "30";
    String CALLBACK_URL = "callbackUrl";
    int CODE_2061 = 2061;
    String VALUE_80 = "80";
    String SOURCE = "source";
    int CODE_3001 = 3001;
    String HISTORY_INFO_KEY = "HISTORY_INFO";
    String PAY_INFO = "payInfo";
    int VALUE_0_R = 0; // 0
    String HISTORY_INFO_FEMAL_UNPAY_KEY = "HISTORY_INFO_FEMAL_UNPAY";
    String FEEDBACK_ID = "feedback_id";
    int CODE_4360 = 4360;
    String PAY_STATE_KEY = "PAY_STATE";
    String CUSTOMER = "customer";

    /**
     * The SP_KEY host entries are keys, not addresses. UrlConfig looks up SP_KEY_PHP_HOST_URL and
     * SP_KEY_JAVA_HOST_URL in AppConstants.DEBUG_PREFS and falls back to fixed URLs when they are
     * empty.
     */
    String SP_KEY_PHP_HOST_URL = "sp_key_php_host_url";
    String UN_PAY = "UN_PAY";
    String CUSTOMER_NAME = "customerName";
    String SP_KEY_SYS_PHP_HOST_URL = "sp_key_sys_php_host_url";
    int VALUE_2_V = 2; // 2
    String CUSTOMER_COMPLAIN_ID = "customerComplainId";
    String SP_KEY_DRIVER_PHP_HOST_URL = "sp_key_driver_php_host_url";
    int VALUE_1_W = 1; // 1
    String SDK = "sdk";
    String SP_KEY_JAVA_HOST_URL = "sp_key_java_host_url";
    String KEY_DEBUG_LOCATION = "key_debug_location";
    String INVOKE = "invoke";
    String SP_KEY_CUSTOM_PHP_HOST_URL = "sp_key_custom_php_host_url";
    String KEY_LAST_LOCATION = "key_last_location";
    String SCENE = "scene";
    String SP_KEY_CUSTOM_JAVA_HOST_URL = "sp_key_custom_java_host_url";
    String CHECK_CONFIG = "check_config";
    String FROM_CODE = "from_code";
    String SP_KEY_OLD_VERSION = "sp_key_old_version";
    String CHECK_SUBMIT_PARAM = "check_submit_param";
    String OPTION = "option";
    String TIM_USER_INFO = "tim_userInfo";
    String CHECK_STRICT_MODE = "check_strict_mode";
    String CHANNEL = "channel";
    String TIM_ACCOUNT = "tim_account";
    String KEY_LASTEST_CITY_ID = "key_lastest_city_id";
    String RECHARGE_FEE = "recharge_fee";
    String TIM_PASSWORD = "tim_password";
    String KEY_LASTEST_HOST2IP_TIME = "key_lastest_host2ip_time";
    String NEED_PAY = "need_pay";
    String TIM_AUTO_LOGIN = "tim_auto_login";
    String ERROR = "error";
    String AGENT_PAY_FEE = "agent_pay_fee";
    String TIM_LOGOUT = "tim_logout";
    String ERROR_CODE = "error_code";
    String PERSONAL_BALANCE_FLAG = "personalBalanceFlag";

    String TIM_ICON_URL = "tim_icon_url";
    String CODE = "code";
    String PAY_DETAIL_KEY = "PAY_DETAIL";
    String TIM_CHAT_INFO = "tim_chatInfo";
    String MESSAGE = "message";
    String ORDER_FEE_KEY = "ORDER_FEE";
    String TIM_ID = "tim_id";
    String DATA = "data";
    String REAL_PAY_KEY = "REAL_PAY";
    String TIM_TYPE = "tim_type";
    String COMPANY = "company";
    String COMPLETE_PAY_KEY = "COMPLETE_PAY";
    String TIM_NAME = "tim_name";
    String HAS_NEW_VERSION_ACTION = "cn.obbetor.intent.action.HAS_NEW_VERSION";

    String TUIKIT = "TUIKit";
    /**
     * LoggingApiCallback reads this entry from each request's argument map and calls toString on
     * it to form the log tag.
     */
    String METHOD = "method";
    int CODE_100 = 100;
    String DELETE = "DELETE";
    String ORDER_ID = "order_id";
    int CODE_101 = 101;
    String CANCEL = "CANCEL";
    String DRIVER_ID = "driver_id";
    int CODE_103 = 103;
    int CODE_6206 = 6206;
    String ID = "id";
    int CODE_107 = 107;
    int CODE_70013 = 70013;
    String DRIVER_NAME = "driver_name";
    int CODE_108 = 108;
    String START_TIME = "start_time";
    int CODE_109 = 109;
    String PICTURE_SMALL = "picture_small";
    int CODE_112 = 112;
    String DRIVER_REMARKS = "driver.remarks";
    int CODE_113 = 113;
    String DETAIL = "detail";
    int CODE_114 = 114;
    String LEVEL = "level";
    int CODE_120 = 120;
    String CONTENT = "content";
    int CODE_121 = 121;
    String REASON = "reason";
    int CODE_210 = 210;
    String COMMENT_LABEL = "comment_label";
    int CODE_1500 = 1500;
    String DRIVER_CLIENT_PACKAGE = "cn.obbetor.android.driverclient";
    String REASON_CODES = "reason_codes";
    int CODE_1502 = 1502;

    /**
     * Each type carries a numeric code that fromCode maps back to the type. The codes are 0, 5 and
     * 16, so they are neither consecutive nor equal to the ordinals.
     */
    enum AppType {
        EDRIVER(0),
        CARCARE(5),
        MEITU(16);

        private int code;

        AppType(int code) {
            this.code = code;
        }

        /**
         * Scans the values in declaration order and returns the first match. For example,
         * fromCode(5) gives CARCARE, while an unknown code such as 3 falls back to EDRIVER, just
         * as code 0 does, so callers cannot tell an unknown code apart.
         */
        public static AppType fromCode(int code) {
            for (AppType t : AppType.values()) {
                if (t.code == code) {
                    return t;
                }
            }
            return AppType.EDRIVER;
        }

        public int getCode() {
            return code;
        }
    }

    /**
     * Carries no codes. Only the names and ordinals tell the four constants apart, so reordering
     * them changes the ordinals.
     */
    enum PayType {
        PAY, RECHARGE, CARCARE, SQPAY
    }
}
