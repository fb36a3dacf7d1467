/*
 * Builds user-facing driver-service texts by putting the brand "星辰" into fixed Chinese templates
 * with String.format, so each call returns a newly formatted string. Only the unpaid-fee notice
 * takes arguments, and isServiceMessage tests incoming text against the brand forms.
 */
package app.config;

import android.text.TextUtils;

/**
 * 代驾相关的提示文案
 */
public class DriverMessages {

    /**
     * 代驾的品牌名称
     */
    public static String getBrandServiceName() {
        // Formats to "星辰代驾", the brand form that isServiceMessage also looks for.
        return String.format("%s代驾", "星辰");
    }

    /**
     * 手机号变更提示文案
     */
    public static String getPhoneChangeNotice() {
        return String.format("工作手机号为%s平台服务账号及工作联络号码，更换手机号后，需要使用新手机号才能登录", "星辰");
    }

    /**
     * 回馈提示文案
     */
    public static String getFeedbackThanks() {
        return String.format("%s代驾回馈您", "星辰");
    }

    /**
     * 位置权限提示文案
     */
    public static String getLocationPermissionTip() {
        return String.format("%s代驾需要获取您的位置信息，以便司机师傅能准确接您。", "星辰");
    }

    /**
     * 关闭模拟位置的提示文案
     */
    public static String getMockLocationTip() {
        return String.format("%s代驾需要您关闭“允许模拟地点”:设置->开发者选项->允许模拟定位", "星辰");
    }

    /**
     * 打开相机的时候给出的权限提示
     */
    public static String getCameraPermissionTip() {
        return String.format("无法启动摄像头，请在系统设置中查看%s代驾司机端是否有摄像头权限，或者返回重试", "星辰");
    }

    /**
     * 开启消息推送的请求权限提示
     */
    public static String getPushPermissionTip() {
        return String.format("开启消息推送，%s代驾将为您及时推送订单实时信息和更多优惠信息", "星辰");
    }

    /**
     * 检查账户状态的通知文案
     */
    public static String getAccountCheckNotice() {
        return String.format("%s代驾将在48小时内检查您的账户状态。", "星辰");
    }

    /**
     * 法律条款及隐私政策标题
     */
    public static String getLegalTermsTitle() {
        return String.format("%s代驾法律条款及隐私政策", "星辰");
    }

    /**
     * 未勾选法律条款及隐私政策提示文案
     */
    public static String getAgreeTermsTip() {
        return String.format("请同意条款后使用%s代驾服务", "星辰");
    }

    /**
     * 代驾费用未支付的提示文案
     *
     * @param callName 使用代驾的地点
     * @param money    未支付金额
     */
    public static String getUnpaidFeeNotice(String callName, double money) {
        // The arguments fill the placeholders in order: place, brand, amount, brand. %.2f always
        // prints two decimals, so a money value of 8.5 appears as "8.50".
        return String.format("客人您好，您在%s使用%s代驾，目前尚有%.2f元代驾费用未支付，请您尽快在%s代驾微信小程序完成支付。",
                callName, "星辰", money, "星辰");
    }

    /**
     * 判断是否为 服务商消息，如果为空，默认不是
     *
     * @param msg
     */
    public static boolean isServiceMessage(String msg) {
        // TextUtils.isEmpty is true for null or zero-length text, so those inputs return false
        // before contains runs. A message like "来自星辰代驾的通知" returns true through the plain brand
        // form.
        return !TextUtils.isEmpty(msg) &&
                (msg.contains(String.format("【%s代驾】", "星辰")) || msg.contains(String.format
                        ("%s代驾", "星辰")));
    }

}
