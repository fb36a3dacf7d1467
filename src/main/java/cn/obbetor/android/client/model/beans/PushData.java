/*
 * Holds the fields of one push message in a single Serializable object: order and driver
 * identifiers, status, text, activity and share settings. ShowType and ActivityType list the
 * string codes expected in showType and activityType, so these are matched with string equality,
 * not numbers. The fields carry no @SerializedName, so any name-based mapping uses the names as
 * written, mixing camelCase and snake_case.
 */
package cn.obbetor.android.client.model.beans;

import cn.obbetor.android.client.route.home.homeview.RedPacketText;
import cn.obbetor.android.client.route.home.homeview.ImageLink;
import cn.obbetor.android.client.route.home.homeview.ShareContent;

import java.io.Serializable;

public class PushData implements Serializable
{

    /**
     * 显示方式类型
     */
    public static class ShowType
    {
        /**
         * Compared against showType as strings; "1" and "2" are the only codes defined here.
         */
        public static final String SHARE = "1";
        public static final String OPEN_URL = "2";
    }

    /**
     * 活动类型
     */
    public static class ActivityType
    {
        /**
         * Values expected in activityType; each is a String, so compare them with equals, not ==.
         */
        public static final String WITH_ORDER_ID = "1";
        public static final String WITHOUT_ORDER_ID = "2";
    }

    /**
     * Primitive fields such as timestamp, status and show_page read 0 when the source has no
     * value.
     */
    public long timestamp;
    /**
     * 订单id
     */
    public String bookingId;
    /**
     * 订单id
     */
    public String driveOrderId;
    /**
     * 订单id
     */
    public String shareOrderId;
    /**
     * 司机id
     */
    public String driverId;

    /**
     * 订单状态
     */
    public int status;
    /**
     * 消息内容
     */
    public String content;

    public String   level;
    /**
     * 司机名称
     */
    public String   driverName;
    /**
     * 图片地址
     */
    public String   imgUrl;

    /**
     * 取消类型
     */
    public String   cancelType;

    /**
     * 订单号
     */
    public String orderNum;
    /**
     * 活动的消息id
     */
    public String             messageId;
    public String             actId;
    public String             url;
    public String             showType;
    public String             activityType;
    public String             feedbackId;
    public String             title;
    public int                show_page;
    /**
     * 按钮文案
     */
    public String             btn_name;
    /**
     * 微信分享配置title
     */
    public String             wx_title;
    /**
     * 微信分享配置summary
     */
    public String             wx_summary;
    /**
     * 微信分享配置wx_thumb_url
     */
    public String             wx_thumb_url;
    public String             seed_id;
    /**
     * 渠道
     */
    public String              activity_channel;

    /**
     * 推送提示文案
     */
    public String              push_title;
    /**
     * 服务开始时间戳
     */
    public long               serviceStartTimestamp;

    /**
     * Java serialization of PushData also writes these three objects, so their types must be
     * Serializable or writing fails with NotSerializableException.
     */
    public ImageLink mPopWindow;
    public ShareContent mShareInfo;
    public RedPacketText mBonusInfo;

    public String driverAvatarSmallUrl;


    /**
     * Leaves out level, imgUrl, serviceStartTimestamp, the three nested objects and
     * driverAvatarSmallUrl.
     */
    @Override
    public String toString()
    {
        return "PushData{" +
                "timestamp=" + timestamp +
                ", bookingId='" + bookingId + '\'' +
                ", driveOrderId='" + driveOrderId + '\'' +
                ", shareOrderId='" + shareOrderId + '\'' +
                ", driverId='" + driverId + '\'' +
                ", status=" + status +
                ", content='" + content + '\'' +
                ", driverName='" + driverName + '\'' +
                ", cancelType='" + cancelType + '\'' +
                ", orderNum='" + orderNum + '\'' +
                ", messageId='" + messageId + '\'' +
                ", actId='" + actId + '\'' +
                ", url='" + url + '\'' +
                ", showType='" + showType + '\'' +
                ", activityType='" + activityType + '\'' +
                ", feedbackId='" + feedbackId + '\'' +
                ", title='" + title + '\'' +
                ", show_page=" + show_page +
                ", btn_name='" + btn_name + '\'' +
                ", wx_title='" + wx_title + '\'' +
                ", wx_summary='" + wx_summary + '\'' +
                ", wx_thumb_url='" + wx_thumb_url + '\'' +
                ", seed_id='" + seed_id + '\'' +
                ", activity_channel='" + activity_channel + '\'' +
                ", push_title='" + push_title + '\'' +
                '}';
    }

}
