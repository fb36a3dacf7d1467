/*
 * Integer codes separating immediate bookings from appointment bookings.
 */
package cn.obbetor.android.client.order.booking;

public class BookingTypes {
  public static final int TYPE_IMMEDIATE = 0;
  public static final int TYPE_APPOINTMENT = 1;
}
