package cn.obbetor.android.client.route;

import androidx.annotation.NonNull;

import cn.obbetor.android.client.util.NameValidator;
import cn.obbetor.android.client.util.ScreenUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public enum RouteType {

    CancelOrder(-2),
    SkipMore(-1),
    GoBack(1),//返回上一级
    HomeMap(2),//首页地图
    HomeDriverList(3),//首页司机列表
    HomeMenu(4),//首页导航
    Pay(5),//充值
    MyAccount(6),//我的帐户
    Balance(7),//我的余额
    HistoryOrder(8),//历史订单
    PriceTable(9),//价目表
    Feedback(10),//意见反馈
    MessageList(11),//消息
    CallDriverForOther(12),//为他人叫代驾
    SearchMap(13),//搜索地址
    More(14),//设置页面
    Coupon(15),//查看优惠券
    ECoins(16),
    CallDriverForSelf(17),//呼叫代驾
    CommuteAppointment(18),//通勤预约
    AppointmentOrder(19),//预约代驾
    ShopPayment(20),//商家买单
    LongDistance(21),//长途代驾
    DriverByUnionPay(22), //司机证件帮办
    HomeCommonOrder(23),//普通下单
    ShortDistance(24),//短途代驾
    CallMore(25),//更多叫驾方式
    Zebra(26),//斑马
    InvoiceHistory(27),//开票记录页面
    MyWallet(28), //我的钱包
    TransactionDetail(29), //账户记录
    ActiviteCard(30), //卡券激活
    CurrentOrder(60),//当前订单详情
    HollyChat(61),
    FemailDriver(80),//女司机
    SQ(99),//社区

    Daijia(101),
    CarLife(102),
    Park(103),


    OrderFlowModifyContact(200),//修改联系人
    OrderFlowModifyDestination(201),//修改目的地
    JourneyShare(202),
    CallPolice(203),
    OrderFlowChatEntry(204),

    EnjoyAction(999);

    /**
     * Codes are distinct, so each id maps to at most one constant.
     */
    private int code;

    RouteType(int code) {
        this.code = code;
    }

    /**
     * Linear scan over all constants; unknown ids fall back to HomeMap instead of null, so
     * fromCode(8) is HistoryOrder and fromCode(50) is HomeMap.
     */
    public static RouteType fromCode(int code) {
        for (RouteType routeType : RouteType.values()) {
            if (routeType.code == code) {
                return routeType;
            }
        }
        return HomeMap;
    }

    public static int parsePageId(String url) {
        url = normalizeUrl(url);
        // 去掉 "obbetor://" 前缀
        url = url.substring(10);
        return ScreenUtil.parseInt(url);
    }


    @NonNull
    @Override
    public String toString() {
        return "obbetor://" + code;
    }

    public int getCode() {
        return code;
    }

    public static String normalizeUrl(String url) {
        // 1. 特殊字符反义
        url = NameValidator.unescape(url);
        // 2. 转义字符反转
        if (url.contains("%3A%2F%2F")) {
            try {
                url = URLDecoder.decode(url, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        // 3. 判定字段
        url = NameValidator.clean(url);
        if (!(url.startsWith("http") || url.startsWith("obbetor://") || url.startsWith("tel"))) {
            url = "http://" + url;
        }
        return url;
    }
}
