/*
 * Integer and string constants for reply and status codes; as interface fields they are implicitly
 * public, static and final, and ApiResponse implements this interface to use them unqualified. The
 * client-side failure codes from -1024 to -1029 form a negative band apart from SUCCESS and the
 * positive codes.
 */
package cn.obbetor.android.client.netstate;

public interface ResponseCode {
    //返回码

    int ENABLED = 1;//用户开通爱代驾
	int DISABLED = 2;//用户关闭爱代驾
    int TIMEOUT = -1000;
    int CANCELLED = -1001;
    int PROXY_ERROR = 508;
    int VERSION_19 = 19;

    int VERSION_1140001 = 1140001;

    int VERSION_1240000 = 1240000;
    int VERSION_1240001 = 1240001;
    int VERSION_1240004 = 1240004;
    int VERSION_1240005 = 1240005;

    int VERSION_1300000 = 1300000;

    int VERSION_1340006 = 1340006;

    int VERSION_1340007 = 1340007;

    int VERSION_1340008 = 1340008;

    /**
     * CODE_2 equals DISABLED and CODE_4 equals LEVEL_FOUR, so a raw value alone does not say which
     * constant was meant; read it in the context of the request.
     */
    int CODE_2 = 2;
    int CODE_3 = 3;
    int CODE_4 = 4;
    int CODE_10 = 10;
    int CODE_11 = 11;
    int CODE_12 = 12;
    int CODE_20 = 20;
    int CODE_21 = 21;
    int CODE_22 = 22;


    int SUCCESS = 0;
	//用户信息

	 int CODE_MINUS_1101 = -1101;// 用户名或密码错误
	 int CODE_MINUS_1102 = -1102;// 手机号没有注册 

	 int CODE_MINUS_1300 = -1300;// 当前用户状态不能修改

    /**
     * 第三方登陆出错
     */
    int CODE_MINUS_1039 = -1039;

	// Token过期
	public static final int CODE_100 = 100;
    /**
     * Same value as CODE_100, so the two cannot both be case labels in one switch.
     */
    public static final int CODE_100_ALT = 100;

    // 授权过期
    public static final int CODE_101 = 101;

    // 系统异常
    public static final int CODE_3000 = 3000;

    // 设备密钥缺失
    public static final int CODE_3100 = 3100;

    // 设备密钥错误
    public static final int CODE_3103 = 3103;

    // 设备密钥过期
    public static final int CODE_3104 = 3104;

    // 设备不存在
    public static final int CODE_3105 = 3105;

    // 司机请求乘客详细信息
    public static final int CODE_3114 = 3114;
    // 司机请求乘客详细已收费
    public static final int CODE_3116 = 3116;

    // 司机设置司机忙，有等待完成订单
    public static final int CODE_3018 = 3018;

    // 司机设置司机忙，无等待完成订单
    public static final int CODE_3019 = 3019;

    // 司机设置司机闲，无等待完成订单
    public static final int CODE_3020 = 3020;

    public static final int CODE_3021 = 3021;

    public static final int CODE_100965 = 100965;

    //不支持，不存在
    public static final int LEVEL_SIX = 6;

    public static final int LEVEL_SEVEN = 7;

    //任务id不存在
    public static final int LEVEL_FIVE = 5;

    //司机已存在
    public static final int LEVEL_FOUR = 4;

    //用户已存在
    public static final int LEVEL_FOUR_ALT = 4;


    //时间过期或Token过期
    int BAD_TOKEN_CODE = -1029;
    /**
     * These are String forms of statuses, so compare them with equals, not ==.
     */
    String STATUS_99_TEXT = "99";//逻辑错误

    //服务器错误
    int SERVER_ERROR = -1028;
    String STATUS_NOT_FOUND_TEXT = "404";

    //非法的返回状态
    int INVALID_STATUS = -1027;
    String STATUS_OK_TEXT = "200";//正常返回

    //无网络
    int BAD_NETWORK = -1024;

    //参数不合法
    int BAD_PARAMS = -1026;

    //未知异常
    int UNKNOWN_ERROR = -1025;
}
