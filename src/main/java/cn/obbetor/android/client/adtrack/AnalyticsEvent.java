/*
 * Names each tracked screen, button or app event and pairs it with a numeric code held as a
 * string, read through getCode. Every constant's code is distinct, but the codes are neither
 * contiguous nor in declaration order: values such as 36, 37 and 45 are skipped, and the 100 to
 * 115 cancel group is declared after 213 to 217. The enum offers no lookup from code back to
 * constant, so a caller holding only a code must search values itself.
 */
package cn.obbetor.android.client.adtrack;

public enum AnalyticsEvent {

    /**
     * A new event must take a code not already used anywhere in this list, since nothing here
     * checks for clashes between constants.
     */
    IncService("1"),                                            // 小时代驾 按钮
    IncService_Rule("2"),                                       // 小时代驾 规则说明按钮
    SubmitSuccess("3"),
    Login("4"),                                                 // 登陆成功
    Logout("5"),                                                // 注销
    SelectSecond("6"),                                          // 下单完成后  预约时间提示窗 选二次待命
    SubmitOneKey("7"),                                          // 发起代驾(一键代驾)

    SureSubmit("8"),                                            // 确认发起代驾
    StartAddress("9"),                                          // 预约/代驾起点
    EndAddress("10"),                                           // 预约终点
    SelectTime("11"),                                           // 选择预约时间页
    SelectDriver("12"),                                         // 选择预约司机
    SelectCoupon("13"),                                         // 选择优惠券
    CallSubmit("14"),                                           // 确认预约/代驾

    FeelDetail("15"),                                           // 下单完成链接 价格说明
    CallDriver("16"),

    PersonalMessage("17"),                                      // 个人中心 消息推送
    MessageListClick("18"),                                     // 消息列表 行
    ActivityCenter("19"),                                       // 个人中心 优惠活动
    GiftClick("20"),                                            // 优惠活动 行
    FemaleVerify("21"),                                         // 优惠活动 女性身份确认

    MenuView("22"),                                             // abtest 侧边栏(对照组)
    FirstPage("23"),                                            // abtest 主页(实验组)
    NotifiCationEnabled("24"),                                  // 未开启通知
    AppEnterBackGround("25"),
    AppEnterForeGround("26"),

    EDJServiceTerm("27"),                                       // 选择日期窗口 《代驾服务合同》
    EDJSecretProtocol("28"),                                    // 选择日期窗口 《代驾隐私协议》

    IncServiceShowNum("29"),                                    // 小时代驾确认发起窗口 发起/取消 选择按钮
    IncServiceDialogShow("30"),                                 // 代驾信息确认
    FreeUpgradeDialogShow("31"),

    DestButton("32"),                                           // 选择目的地 按钮 （自由选择目的地弹窗）（已知目的地按钮）
    MultiDriverButton("33"),                                    // 代多人 按钮（自由选择目的地弹窗）
    CloseDestButton("34"),                                      // 关闭输入目的地和多人窗口按钮 （自由选择目的地弹窗）

    ChangeContact("35"),                                        // 选择联系人页面 改为其他号码按钮

    /**
     * The numbering jumps from 35 to 38 here, and a constant's position carries no meaning, so
     * constants can be moved without changing what is reported.
     */
    OrderCancel("38"),                                          // 取消订单按钮
    DynamicWait("39"),                                          // 派单中动态修改预约时间
    DynamicAgree("40"),                                         // 同意修改时间

    Location("41"),
    TipView("42"),
    DriverHead("43")       ,
    Back("44"),

    // 地址联想输入界面
    Address1("46"),             // 目的地自由选择
    /**
     * Address1 uses 46 while Address uses 48, so a name suffix says nothing about the code.
     */
    Address("48"),
    SetCommonAddress("49"),    // 选择常用地址
    EdtAddressName("50"),      // 地址联想输入界面输入框
    EdtAddressPosition("51"),  // 地址联想输入界面搜索结果
    SaveAddressClick("52"),    // 地址联想输入界面保存按钮 点击
    SaveAddressFinish("53"),   // 地址联想输入界面保存按钮 确定
    SaveAddressBack("54"),     // 地址联想输入界面保存按钮 取消
    SelectDriverBack("60"),    // 选择预约司机 取消

    SelectContact("63"),   // 选择联系人界面
    Contact("64"),
    InputContact("65"),    // 手动输入联系人（对应三个编辑框）
    ContactIemClick("66"),
    ClearPhone("67") ,     // 选择联系人界面输入框清空
    SelectContactFinish("68"),
    SelectContactBack("69"),

    MapView("71"),
    SubmitNoSelectPay("72"),
    SelectPay("73"),
    SelectPayTypeBack("74"),

    Remark("75"),
    RemarkPage("76"),
    RemarkInput("77"),
    RemarkTip("78"),
    RemarkSave("79"),

    RemarkFinish("80"),
    RemarkBack("81"),

    /**
     * Codes from 200 upward group the calling screens and their dialogs, ahead of the order ad
     * events at 213 to 217.
     */
    Calling("200"),
    CallingFinish("201"),
    CallingCancel("202"),
    CallingBack("203"),

    CallingTipDialog("204"),
    CancelDialog("207"),
    CallingNoDriver("210"),

    /**
     * 订单广告
     */
    OrderAd("213"),
    OrderAdText("214"),
    OrderAdImage("215"),
    OrderAdSwitch("216"),
    OrderMapType("217"),

    /**
     * These cancel order and cancel reason codes, 100 to 115, are declared after 217, so ordinal
     * or compareTo order does not match numeric code order.
     */
    CancelOrderPage("100"),
    CancelOrderPageFinish("101"),
    CancelOrderPageBack("102"),
    NotCancel("103"),                   // 再等等
    SureCancel("104"),                  // 确定取消单
    CancelRole("105"),

    CancelReasonPage("110"),
    CancelReasonPageFinish("111"),
    CancelReasonPageBack("112"),
    CancelReasonNotCancel("113"),       // 算了
    CancelReason("114"),                // 选择原因
    CancelSubmit("115"),

    DriverCancel("222"),                // 工单封装页面司机已取消订单
    Complain("227"),                    // 投诉界面

    FeeDetailInOrder("228"),            // 订单中价格说明
    AAccpetOrderBack("252"),                  // 已接单
    ADriverCancelDialog("254"),         // 司机取消订单弹窗
    GoingOrder("255"),                       // 开始联系司机


    OrderPayment("300"),
    OrderTrace("301"),
    TipFee("302"),                      // 打赏
    PaymentCoupon("303"),
    PaymentOnline("304"),
    OrderTracePage("305"),
    OrderTracePageFinish("306"),
    OrderTracePageBack("307"),

    TipFeeDialog("308"),
    TipFeeClick("309"),
    CloseTipFee("310"),
    CancelTipFee("311"),
    TipFeeBack("312"),
    SureTipFee("313"),
    PayComplain("314"),

    OnlinePayDialog("320"),
    OnlinePayType("321"),
    OnlinePayDialogClose("322"),
    OnlinePayDialogBack("323"),
    OnlinePayBtn("324"),

    CouponChoicePV("330"),          // 优惠券选择界面
    CouponChoice("331"),
    CouponChoiceFinish("332"),
    CouponChoiceBack("333"),

    CancelPayment("350"),
    CancelPaymentFinish("351"),
    CancelPaymentBack("352"),
    CancelPaymentCallDriver("353"),
    CancelPaymentPay("354"),

    /**
     * 历史详情
     */
    OrderHistoryDetail("400"),
    OrderHistoryDetailFinish("401"),
    OrderHistoryDetailBack("402"),
    OrderHistoryDetailHelp("403"),
    OrderHistoryDetailTrace("404"),
    OrderHistoryDetailCancelRole("405"),

    OrderHistoryDetailHelpTip("406"),
    OrderHistoryDetailCloseHelpTip("407"),
    BackCloseHelpTip("408"),
    HelpTipComplain("409"),
    HelpTipContact("410"),

    // 费用详情
    HistoryFeeDetail("411"),
    HistoryComment("412"),          // 历史界面评价
    CommentEditText("413"),         // 点击框事件
    SubmitComment("414"),           // 提交评价

    OrderDetailHome("415"),         // 进入订单中界面

    /**
     * 评价目的地
     */
    EstimateSelect("1000"),                      // 选择
    EstimateTimeout("1001"),                     // 超时提示弹窗
    EstimateSelectBtn("1002"),                   // 评价目的地按钮


    /**
     * push
     */
    PushOpenEvent("2000"),;

    /**
     * Assigned only in the constructor and never changed afterwards, so getCode returns the string
     * given in the constant's declaration.
     */
    private String code;

    private AnalyticsEvent(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }


}
