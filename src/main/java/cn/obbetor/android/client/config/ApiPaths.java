/*
 * Short path and method names kept as interface constants. Java makes such constants public,
 * static and final, so every caller reads the same text.
 */
package cn.obbetor.android.client.config;

public interface ApiPaths {
    // 预估费用
    String COST_ESTIMATE_PATH = "costestimate";
    //轨迹
    String TRACE_PATH = "trace";
    //代驾历史
    String HISTORY_PATH = "history";
    //代驾费用详情
    String FEE_PATH = "fee";
    //取消费用
    String CANCEL_FEE_PATH = "cancelFee";
    //停车缴费详情
    String PARK_PAY_DETAIL_PATH = "parkPaydetail";
    //挪车历史
    String PARK_HISTORY_PATH = "parkHistory";
    //挪车费用
    String PARK_HISTORY_FEE_PATH = "parkHistoryFee";
    //千人俱乐部
    String THOUSAND_CLUB_PATH = "thousandClub";

    //推荐有礼
    String RECOMMEND_PATH = "recommend";
    String RED_PACKET_PATH = "ecrm_redpacket";
    String MULTI_ORDER_PATH="c.order.multi";

}
