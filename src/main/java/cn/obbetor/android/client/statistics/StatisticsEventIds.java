/*
 * String constants naming statistics events and ids; as interface fields they are implicitly
 * public static final. TalkingDataStrategy compares event ids with LOGIN_ID, CUSTOM_EVENT_ID and
 * PAY_ID to pick special handling, and forwards events with any other id as normal events.
 */
package cn.obbetor.android.client.statistics;

public interface StatisticsEventIds {
    /**
     * Each name constant in this group is followed by an id constant in dotted form.
     */
    String FEMALE_VERIFY = "female_verify";
    String FEMALE_VERIFY_CLICK_ID = "id.female.verify.click";
    String VERIFY_SUCCESS = "verify_success";
    String VERIFY_SUCCESS_ID = "id.verify.success";
    String VERIFY_FAIL = "verify_fail";
    String VERIFY_FAIL_ID = "id.verify.fail";
    String FEMALE_SURE = "female_sure";
    String FEMALE_SURE_ID = "id.female.sure";
    
    String SELECT_ADDRESS_ID = "id.current_order.select_address";
    String SELECT_ADDRESS_LABEL = "label.current_order.select_address";
    String SHOW_NOTIFICATION = "show.notification.android";
    String LOCATION = "location.android";
    String CALL_DRIVER_SELF = "calldriverself";
    String CALL_DRIVER_OTHER = "calldriverforother";
    String MAKE_ORDER = "makeOrder";
    String ORDER_TYPE = "type";
    String NO_TYPE = "noType";
    String MENU_HEAD = "menuhead";
    String MY_ACCOUNT_BALANCE = "myaccount_balance";

    String FEEDBACK = "feedback";
    // 历史订单
    String HISTORY_ORDER = "historyorder";

    // 价格
    String PRICE = "price";
    //设置
    String SETTING = "setting";
    String ACTIVITY = "activity";
    String MENU_ITEM_CLICK = "menuitemclick";
    String SMS_SHARE = "C-sms";
    String FRIENDS_SHARE = "C-friends";

    /**
     * Four multiplayer order event names that differ only in the person number, 1 to 4.
     */
    String MULTIPLAYER_PERSON1 = "B-person1-multiplayerorder";
    String MULTIPLAYER_PERSON2 = "B-person2-multiplayerorder";
    String MULTIPLAYER_PERSON3 = "B-person3-multiplayerorder";
    String MULTIPLAYER_PERSON4 = "B-person4-multiplayerorder";
    /**
     * TalkingDataStrategy.onEvent checks these three ids, so changing their values changes which
     * events skip the generic report.
     */
    String LOGIN_ID = "id.login";
    String PAY_ID = "id.pay";
    String CUSTOM_EVENT_ID = "id.custom.event";
    String CRASH = "CRASH";

    String FEMALE_TAB = "female_tab";
    String FEMALE_TAB_CLICK_ID = "id.female.tab.click";
}
