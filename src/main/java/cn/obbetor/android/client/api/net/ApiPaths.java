/*
 * Holds string constants that name server endpoints, plus lists that group some of them. Most
 * entries are dotted names such as c.order.fee. JsonRequest reads the request's "method" parameter
 * back and checks it against driverPaths, so those names travel as that parameter's value. A few
 * entries are slash paths instead. As interface fields, every constant and list is static and
 * final. The two ArrayList fields are therefore single process-wide mutable lists, while the
 * Arrays.asList ones are fixed in size.
 */
package cn.obbetor.android.client.api.net;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * description：API接口地址
 */

public interface ApiPaths {

    String preLogin = "c.prelogin";

    String verifyVoice = "c.verify.voice";

    String flashLogin = "c.flash_login";

    String sendLogin = "c.sendlogin";

    String login = "c.login";

    //支付宝支付
    String aliAlipay = "common.pay.ali.alipay";
    //获取充值方式
    String payTypeList = "common.pay.pay_type_list";
    //查询充值订单
    String unifiedQuery = "common.pay.unified_query";
    //充值vip卡
    String rechargeVipCard = "c.recharge.vipcard";
    /**
     * Unlike its neighbours, this name has no c. or common. prefix.
     */
    String chargeChangeCoupon = "charge.change_coupon";


    /**
     * A slash path rather than a dotted method name, and the only entry here that starts with a
     * slash.
     */
    String carBrandAllList = "/carbrand/alllist";

    String orderGetDriverAsk = "c.order.get_driver_ask";
    String orderMulti = "c.order.multi";
    String logout = "c.logout";
    String orderFee = "c.order.fee";
    String orderTrajectory = "c.order.trajectory";
    String myInfoView = "c.my.infoview";
    String myInfoSave = "c.my.infosave";
    String myWallet = "c.my.wallet";
    String myUserDetails = "c.my.user_details";
    String myAccountMenuList = "c.my.account.menu_list";
    String myFeeList = "c.my.feelist";
    String pushRegister = "c.push.register";
    String orderComplain = "c.order.complain";
    String orderHistoryList = "c.order.history.list";
    String orderHistoryDelete = "c.order.history.delete";
    String orderHistoryDetail = "c.order.history_v2.detail";

    String orderComment = "c.order.comment";
    String cityList = "c.city.list";
    String v2Fee = "c.v2.fee";

    String nearby = "c.nearby";

    String orderProcessAd = "c.order.processad";
    String dataReport = "c.data.report";
    String progressOrderList = "c.progress_order.list";
    String messageChangeState = "c.message.changestate";
    String saveHabit = "c.config.save_habit";
    String getStatus = "c.progress_order.get_status";

    String loginStatus = "c.loginstatus";
    String progressOrderChangeInfo = "c.progress_order.change_info";
    String securityReleaseWarning = "c.security.release_warning";
    String securityWarning = "c.security.warning";
    String securityInfo = "c.security.info";

    String progressOrderDispatch = "c.progress_order.dispatch";
    String myDrivers = "c.my.drivers";
    String driverPosition = "c.driver.position";
    String orderTrace = "c.order.trace";
    String messageList = "c.message.list";
    String securityMessage = "c.security.message";
    String securityTripRecordingUpdate = "c.security.trip_recording_update";
    String progressOrderDetail = "c.progress_order.detail";
    String v2CostEstimate = "c.v2.costestimate";
    String orderPolling = "c.order.polling";
    String securityCustomerPosition = "c.security.customer_position";
    String modifyOrderInfo = "c.progress_order.modify_order_info";
    String securityWarnInfo = "c.security.warn_info";

    String progressOrderUpdateOrderPay = "c.progress_order.update_order_pay";


    String dialogReceipt = "c.progress_order.dialog_receipt";

    String cityPriceFence = "c.city.price_fence";

    String cityPriceFenceAll = "c.city.price_fence_all";

    String gpsSugPoiGaode = "c.gps.sugpoi_gaode";
    String gpsLocation = "c.gps.location";
    String gpsNearbyPois = "c.gps.nearbypois";

    String versionV2Get = "c.version.v2.get";

    String myOpenCityList = "c.my.open_city_list";
    String configInit = "c.config.init";

    String nodeList = "c.node.list";

    String nodeFeedbackMarkRead = "c.node.feedback.markread";

    String rechargeActivity = "c.recharge.activity";
    String adInfo = "c.adinfo";

    String orderBanner = "c.order.banner";

    //    ======IM==========
    String imGenSig = "c.im.gensig";

    String imTalkStatus = "c.im.talk_status";

    String imActionMessage = "c.im.action_message";

    String imAddCommonWords = "c.im.add_common_words";

    String imDelCommonWords = "c.im.del_common_words";

    //    =========反馈========
    String feedback = "c.feedback";

    String feedbackReply = "c.feedback.reply";

    String feedbackDetail = "c.feedback.detail";

    String feedbackMarkRead = "c.feedback.markread";

    String feedbackList = "c.feedback.list";
    //=========首页推荐
    String homePageRecommend = "c.recommend.home_page_recommend";

    //=============着陆页============
    String landingAward = "v1/api/activity/landing-award";
    /***领取优惠券**/
    String landingAwardReceipt = "v1/api/activity/landing-award/receipt";

    String serviceProxy = "service.proxy";

    /**
     * Slash paths kept only in this list; Arrays.asList gives a fixed-size view, so add or remove
     * on it throws UnsupportedOperationException.
     */
    List<String> bookingPaths = Arrays.asList(
            "booking/customer/booking",//远程建单接口
            "booking/customer/complain",//远程投诉接口
            "booking/customer/cancel",//远程取消订单
            "booking/customer/prePayNotify",//远程支付成功改变状态
            "booking/customer/getDeduct",// 获取远程支付金额
            "booking/customer/isWaiting",// 远程下单等待司机接单
            "booking/customer/preCouponBind"// 远程优惠券
    );

    /**
     * Built from the two constants above when the interface is initialised, so it holds their
     * values and follows any change to them in source.
     */
    List<String> landingAwardPaths = Arrays.asList(
            landingAward,//领取优惠券页面
            landingAwardReceipt//领取优惠券接口
    );

    /**
     * A shared, growable list that starts empty; nothing in this interface fills it, so its
     * contents depend on whatever adds to it at run time.
     */
    List<String> pathBuffer = new ArrayList<String>();

    /**
     * When the method is one of these four, JsonRequest.parseNetworkResponse writes only the
     * method name, not the response body, to the log file.
     */
    List<String> driverPaths = Arrays.asList(
            myDrivers,
            driverPosition,
            orderTrace,
            orderPolling
    );

    /**
     * Like pathBuffer, a single mutable list shared by the whole process and empty at start.
     */
    List<String> extraPaths = new ArrayList<String>();

    /**
     * A one-element, fixed-size list holding dataReport.
     */
    List<String> reportPaths = Arrays.asList(
            dataReport
    );
}
