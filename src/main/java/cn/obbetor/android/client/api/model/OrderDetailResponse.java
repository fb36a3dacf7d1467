/*
 * Holds the order detail payload: order, driver, service, comment, dialog, share, VIP and SOS data
 * read through Gson keys, plus three plain fields filled through setters. Most getters check
 * orderInfo, driverInfo, serviceInfo or orderComment for null and fall back to "", 0, false, null
 * or a new object. Each getter returns the field named in its body, so check that field before
 * relying on the method name. setOrderInfo, setDriverInfo and the two add methods change state
 * that every later getter reads.
 */
package cn.obbetor.android.client.api.model;

import android.text.TextUtils;

import cn.obbetor.android.client.api.net.BaseResponse;
import cn.obbetor.android.client.map.ActivityBanner;
import cn.obbetor.android.client.map.CancelOrderInfo;
import cn.obbetor.android.client.map.CommentInfo;
import cn.obbetor.android.client.map.DriverInfo2;
import cn.obbetor.android.client.map.HomeBlock;
import cn.obbetor.android.client.map.IconLink;
import cn.obbetor.android.client.map.OrderCommentBundle;
import cn.obbetor.android.client.map.OrderCommentStatus;
import cn.obbetor.android.client.map.OrderFee2;
import cn.obbetor.android.client.map.OrderInfo;
import cn.obbetor.android.client.map.ServiceExtraItem;
import cn.obbetor.android.client.map.ShowableItem;
import cn.obbetor.android.client.model.beans.Coordinate;
import cn.obbetor.android.client.model.beans.Notice;
import cn.obbetor.android.client.order.booking.OrderType;
import cn.obbetor.android.client.route.home.homeview.ShareActivityInfo;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class OrderDetailResponse extends BaseResponse {
    @SerializedName("equity_info")
    public List<ActivityBanner> equityInfo;
    @SerializedName("nav_info")
    public List<ServiceExtraItem> navInfo;
    @SerializedName("order_info")
    public OrderInfo orderInfo;
    @SerializedName("service_info")
    public ShowableItem serviceInfo;
    @SerializedName("driver_info")
    public DriverInfo2 driverInfo;
    @SerializedName("order_comment")
    public OrderCommentBundle orderComment;
    @SerializedName("dialog_info")
    public Notice dialogInfo;
    @SerializedName("order_share")
    public List<ShareActivityInfo> orderShare;
    @SerializedName("buy_vip")
    public HomeBlock buyVip;
    /**
     * isSosActive checks for exactly 1, so a value of 2 reads as inactive.
     */
    @SerializedName("sos")
    public int sos;

    /**
     * callbackUrl, channelCode and sessionKey carry no SerializedName and are set through the
     * setters further down.
     */
    public String callbackUrl;
    public String channelCode;
    public String sessionKey;


    /**
     * serviceInfo is read once into a local typed as IconLink, which compiles because ShowableItem
     * is assignable to IconLink; the method returns its url, or "" when serviceInfo is absent.
     */
    public String getServiceTitle() {
        IconLink serviceInfo1 = serviceInfo;
        return serviceInfo1 != null ? serviceInfo1.url : "";
    }

    /**
     * Returns null rather than a default type when orderInfo is absent; otherwise the result is
     * whatever OrderType.fromCode gives for bookingType.
     */
    public OrderType getPriceType() {
        return orderInfo != null ? OrderType.fromCode(orderInfo.bookingType) : null;
    }

    /**
     * Same pattern as getServiceTitle, but returns the icon field.
     */
    public String getServiceDesc() {
        IconLink serviceInfo1 = serviceInfo;
        return serviceInfo1 != null ? serviceInfo1.icon : "";
    }

    /**
     * Same pattern again, returning the title field.
     */
    public String getServiceTip() {
        IconLink serviceInfo1 = serviceInfo;
        return serviceInfo1 != null ? serviceInfo1.title : "";
    }

    public HomeBlock getBuyVip() {
        return buyVip;
    }

    /**
     * Returns cityId; "" comes back only when orderInfo is null, and a null cityId passes through.
     */
    public String getOrderNotice() {
        return orderInfo == null ? "" : orderInfo.cityId;
    }

    public List<ShareActivityInfo> getOrderShare() {
        return orderShare;
    }

    public String getOrderSummary() {
        return orderInfo != null ? orderInfo.contactNumber : "";
    }

    /**
     * Returns null when either orderInfo or its waitInfo is missing.
     */
    public OrderInfo.WaitInfo getOrderBonus() {
        return (orderInfo == null || orderInfo.waitInfo == null) ? null : orderInfo.waitInfo;
    }

    public int getOrderLevel() {
        return orderInfo != null ? orderInfo.contactType : 0;
    }

    /**
     * A missing orderInfo gives false, so absent data does not count as unpaid.
     */
    public boolean isOrderUnpaid() {
        return orderInfo != null && orderInfo.orderPayStatus == 0;
    }

    public boolean isOrderDirect() {
        return orderInfo != null && orderInfo.orderIsAdvanceArrive;
    }

    public int getDriverLevel() {
        return driverInfo != null ? driverInfo.recommend : 0;
    }

    public boolean isOrderSharable() {
        return orderInfo != null && orderInfo.fromH5;
    }

    /**
     * Returns endPos, the same field that getOrderLocation reads, but gives a fresh Coordinate
     * instead of null when orderInfo is absent; endPos itself may still be null.
     */
    public Coordinate getStartLocation() {
        return orderInfo != null ? orderInfo.endPos : new Coordinate();
    }

    public boolean hasOrderExtra() {
        return orderInfo != null && orderInfo.isPrepay();
    }

    public Notice getDialogInfo() {
        return dialogInfo;
    }

    /**
     * Like the other driver String getters, this maps a missing driverInfo, a null field and ""
     * all to "", so the result is never null.
     */
    public String getDriverId() {
        return driverInfo != null && !TextUtils.isEmpty(driverInfo.driverId) ? driverInfo.driverId : "";
    }

    public boolean isServiceEnabled() {
        return serviceInfo != null && serviceInfo.show;
    }

    public DriverInfo2 getDriverInfo() {
        return driverInfo;
    }

    /**
     * Only a positive virtualPhone counts; 0 and negative values give false.
     */
    public boolean hasDriverRating() {
        return driverInfo != null && driverInfo.virtualPhone > 0;
    }

    /**
     * Does nothing when orderInfo is null, so a call made before setOrderInfo is lost.
     */
    public void setOrderSummary(String summary) {
        if (orderInfo != null) orderInfo.contactNumber = summary;
    }

    public String getDriverName() {
        return driverInfo != null && !TextUtils.isEmpty(driverInfo.name) ? driverInfo.name : "";
    }

    public String getDriverGender() {
        return driverInfo != null && !TextUtils.isEmpty(driverInfo.driverPhone) ? driverInfo.driverPhone : "";
    }

    public String getDriverCompany() {
        return driverInfo != null && !TextUtils.isEmpty(driverInfo.driverAge) ? driverInfo.driverAge : "";
    }

    public String getDriverSecondaryPhone() {
        return driverInfo != null && !TextUtils.isEmpty(driverInfo.goldIcon) ? driverInfo.goldIcon : "";
    }

    public String getDriverCity() {
        return driverInfo != null && !TextUtils.isEmpty(driverInfo.driverCode) ? driverInfo.driverCode : "";
    }

    public String getDriverIdCard() {
        return driverInfo != null && !TextUtils.isEmpty(driverInfo.level) ? driverInfo.level : "";
    }

    /**
     * Delegates to orderInfo.isFeeDoubt() and gives false when orderInfo is absent.
     */
    public boolean isOrderCancellable() {
        return orderInfo != null && orderInfo.isFeeDoubt();
    }

    public void setCallbackUrl(String callbackUrl) {
        this.callbackUrl = callbackUrl;
    }

    public String getCallbackUrl() {
        return callbackUrl;
    }

    public String getChannelCode() {
        return channelCode;
    }

    public void setChannelCode(String channelCode) {
        this.channelCode = channelCode;
    }

    public String getSessionKey() {
        return this.sessionKey;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public boolean isDriverVerified() {
        return driverInfo != null && driverInfo.isJinpai;
    }

    /**
     * Returns 0L when orderInfo is absent.
     */
    public long getOrderTimestamp() {
        return this.orderInfo != null ? this.orderInfo.bookingTime : 0L;
    }

    /**
     * Returns the list itself, or null; it never substitutes an empty list.
     */
    public List<ServiceExtraItem> getNavInfo() {
        return navInfo == null ? null : navInfo;
    }

    public OrderInfo getOrderInfo() {
        return this.orderInfo;
    }

    public ShowableItem getServiceInfo() {
        return this.serviceInfo;
    }

    /**
     * Returns matchId, not orderId.
     */
    public String getOrderId() {
        return this.orderInfo != null ? this.orderInfo.matchId : "";
    }

    public CancelOrderInfo getOrderRoute() {
        return this.orderInfo != null ? this.orderInfo.cancelOrderInfo : null;
    }

    public List<ActivityBanner> getEquityInfo() {
        return this.equityInfo == null ? null : this.equityInfo;
    }

    public String getDriverWorkId() {
        return driverInfo != null && !TextUtils.isEmpty(driverInfo.bookingId) ? driverInfo.bookingId : "";
    }

    public OrderCommentStatus getOrderComment() {
        return this.orderComment != null ? this.orderComment.normalComment : null;
    }

    public CommentInfo getOrderCommentInfo() {
        return this.orderComment != null ? this.orderComment.askComment : null;
    }

    /**
     * Defaults to true when orderComment is absent, the opposite of the boolean getters that read
     * orderInfo.
     */
    public boolean isCommentAllowed() {
        return this.orderComment != null ? this.orderComment.enableComment : true;
    }

    /**
     * Replaces the object that every orderInfo-based getter reads.
     */
    public void setOrderInfo(OrderInfo orderInfo) {
        this.orderInfo = orderInfo;
    }

    /**
     * Appends without removing duplicates, so two calls with the same two-item list leave four
     * entries. A null argument makes ArrayList.addAll throw a NullPointerException.
     */
    public void addNavInfo(List<ServiceExtraItem> navInfo) {
        if (this.navInfo == null) this.navInfo = new ArrayList<>();
        this.navInfo.addAll(navInfo);
    }

    public void setDriverInfo(DriverInfo2 driverInfo) {
        this.driverInfo = driverInfo;
    }

    /**
     * Same lazy creation and append behaviour as addNavInfo, applied to equityInfo.
     */
    public void addEquityInfo(List<ActivityBanner> equityInfo) {
        if (this.equityInfo == null) this.equityInfo = new ArrayList<>();
        this.equityInfo.addAll(equityInfo);
    }

    public boolean isSosActive() {
        return sos == 1;
    }

    public String getOrderNote() {
        return orderInfo != null ? orderInfo.source : "";
    }

    /**
     * Returns null when orderInfo is absent, unlike getStartLocation, which reads the same endPos.
     */
    public Coordinate getOrderLocation() {
        return this.orderInfo != null ? this.orderInfo.endPos : null;
    }

    /**
     * Reads startPos, the counterpart of the endPos read by getOrderLocation.
     */
    public Coordinate getDestinationLocation() {
        return this.orderInfo != null ? this.orderInfo.startPos : null;
    }

    public String getStartTimeStr() {
        return this.orderInfo != null ? this.orderInfo.startTimeStr : "";
    }

    /**
     * OrderStatus is used without an import, so it lives in this same package; Unknown is the
     * fallback when orderInfo is missing.
     */
    public OrderStatus getOrderStatus() {
        return orderInfo != null ? this.orderInfo.getOrderState() : OrderStatus.Unknown;
    }

    public String getOrderTag() {
        return this.orderInfo != null && !TextUtils.isEmpty(this.orderInfo.orderStatusTitle) ? this.orderInfo.orderStatusTitle : "";
    }

    public String getOrderRemark() {
        return this.orderInfo != null && !TextUtils.isEmpty(this.orderInfo.orderStatusDesc) ? this.orderInfo.orderStatusDesc : "";
    }

    public String getOrderCityName() {
        return this.orderInfo != null && !TextUtils.isEmpty(this.orderInfo.orderId) ? this.orderInfo.orderId : "";
    }

    public String getOrderAddress() {
        return this.orderInfo != null && !TextUtils.isEmpty(this.orderInfo.orderNo) ? this.orderInfo.orderNo : "";
    }

    public OrderFee2 getOrderExtra() {
        return this.orderInfo != null ? this.orderInfo.orderFee : null;
    }

    /**
     * A role equal to "组长" gives 0, any other non-empty role gives 1, and a missing or empty role
     * also gives 0, so 0 alone does not tell those cases apart.
     */
    public int getLeaderFlag() {
        return this.orderInfo != null && !TextUtils.isEmpty(this.orderInfo.role) ? (this.orderInfo.role.equals("组长") ? 0 : 1) : 0;
    }

    /**
     * When orderInfo is present the field's own list is returned; when it is absent a new empty
     * list is returned, and anything added to that list is not kept.
     */
    public List<String> getOrderTags() {
        return this.orderInfo != null ? this.orderInfo.orderPayTypes : new ArrayList<>();
    }


    /**
     * Returns pictureLarge, using the same null and empty-to-"" rule as the other driver getters.
     */
    public String getDriverPhone() {
        return driverInfo != null && !TextUtils.isEmpty(driverInfo.pictureLarge) ? driverInfo.pictureLarge : "";
    }


    public String getDriverCarModel() {
        return driverInfo != null && !TextUtils.isEmpty(driverInfo.pictureMiddle) ? driverInfo.pictureMiddle : "";
    }


    public String getDriverCarNumber() {
        return driverInfo != null && !TextUtils.isEmpty(driverInfo.pictureSmall) ? driverInfo.pictureSmall : "";
    }


    /**
     * Returns serviceTimes under the same null and empty-to-"" rule.
     */
    public String getDriverNickname() {

        return driverInfo != null && !TextUtils.isEmpty(driverInfo.serviceTimes) ? driverInfo.serviceTimes : "";
    }
}
