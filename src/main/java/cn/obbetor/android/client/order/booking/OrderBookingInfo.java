/*
 * Mutable, serializable holder for one booking: order id, backing Booking and detail records,
 * drivers, price and cost estimates, phones and BookingState. Several getters derive values from
 * the Booking or the detail record and fall back to defaults when these are null. The Booking and
 * request-type setters are package-private, so only this package assigns them.
 */
package cn.obbetor.android.client.order.booking;

import cn.obbetor.android.client.api.model.Booking;
import cn.obbetor.android.client.api.model.BookingRequest;
import cn.obbetor.android.client.api.model.PollRecommendOrder;
import cn.obbetor.android.client.logging.EdjLogger;
import cn.obbetor.android.client.map.ActivityBanner;
import cn.obbetor.android.client.model.beans.EstimateCost;

import java.io.Serializable;
import java.util.List;

public class OrderBookingInfo implements Serializable {
  
  private String orderId;

  public List<ActivityBanner> drivers;

  public PollRecommendOrder priceInfo;

  public void setDrivers(List<ActivityBanner> drivers) {
      this.drivers = drivers;
  }

  /**
   * The assigned driver id is stored in the Booking's bookingType field, so it is dropped when no
   * Booking is set yet, and getAssignedDriverId then returns null.
   */
  public void setAssignedDriverId(String assignedDriverId) {
      if (orderInfo != null) {
          orderInfo.bookingType = assignedDriverId;
      }
  }

  public String getAssignedDriverId() {
      if (orderInfo != null) {
          return orderInfo.bookingType;
      }
      return null;
  }

  public List<ActivityBanner> getDrivers() {
      return drivers;
  }

  public EstimateCost getEstimateCost() {
    return estimateCost;
  }
  public  String getContactPhone(){
    return contactPhone;
  }
  
  /**
   * Positive detail seconds win, then the Booking's number, then 0; e.g. seconds 0 and number 45
   * give 45.
   */
  public int getWaitSeconds() {
    if (orderDetail != null&&orderDetail.getSeconds()>0) {
      return orderDetail.getSeconds();
    }
    if (orderInfo != null) {
      return orderInfo.number;
    }
    return 0;
  }

  /**
   * Returns the first order's id text only when the Booking lists at least two orders; with zero
   * or one it returns "".
   */
  public String getPickupAddress() {
    if (orderInfo != null && orderInfo.orders != null && orderInfo.orders.size() > 1) {
      return orderInfo.orders.get(0).orderIdText;
    }
    return "";
  }

  public PollRecommendOrder getPriceInfo() {
    return priceInfo;
  }

  public String getDriverPhone() {
    return driverPhone;
  }

  public BookingRequest getOrderType() {
    return orderType;
  }
  
  public BookingState getState() {
    return state;
  }

  public OrderInfo getOrderDetail() {
    return orderDetail;
  }
  
  /**
   * True when no Booking is attached or its fake flag equals 1.
   */
  public boolean isBookable(){
    return (orderInfo == null) ||(orderInfo != null&& orderInfo.fake == 1);
  }
  
  public void setPriceInfo(PollRecommendOrder priceInfo) {
    this.priceInfo = priceInfo;
  }

  public boolean bookable;
  public void setDriverPhone(String driverPhone) {
    this.driverPhone = driverPhone;
  }

  public String getOrderId() {
    return orderId;
  }

  public Booking getOrderInfo() {
    return orderInfo;
  }

  public void setContactPhone(String contactPhone) {
    this.contactPhone = contactPhone;
  }
  public void setOrderId(String orderId) {
    this.orderId = orderId;
  }
  public void setOrderDetail(OrderInfo orderDetail) {
    this.orderDetail = orderDetail;
  }
  
  void setOrderInfo(Booking orderInfo) {
    this.orderInfo = orderInfo;
  }
  
  void setOrderType(BookingRequest type) {
    this.orderType = type;
  }
  
  /**
   * state must not be null, because name() is logged before the assignment.
   */
  public void setState(BookingState state) {
    EdjLogger.forTag("setState OrderBookingState").debug(state.name());
    this.state = state;
  }
  
  public void setEstimateCost(EstimateCost estimateCost) {
    this.estimateCost = estimateCost;
  }

  private String driverPhone;
  private String contactPhone;
  private OrderInfo orderDetail;
  private Booking orderInfo;
  private BookingRequest orderType;
  private BookingState state;
  private EstimateCost estimateCost;

}
