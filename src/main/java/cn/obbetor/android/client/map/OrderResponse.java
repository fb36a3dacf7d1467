/*
 * Gson-mapped order-creation reply whose data object carries a booking id, a single order id and a
 * list of order ids. Unlike the snake_case keys elsewhere, bookingId and orderId are camelCase in
 * the JSON. title, url and content have no annotation, so Gson maps them by field name, or callers
 * set them.
 */
package cn.obbetor.android.client.map;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OrderResponse {

    @SerializedName("data")
    public OrderIdData data;
    
    public static class OrderIdData {

        public String getBookingId() {
            return bookingId;
        }
        
        public String getOrderId() {
            return orderId;
        }
        
        public List<String> getOrderIds() {
            return orderIds;
        }

        public void setBookingId(String bookingId) {
            this.bookingId = bookingId;
        }

        public void setOrderId(String orderId) {
            this.orderId = orderId;
        }

        public void setOrderIds(List<String> orderIds) {
            this.orderIds = orderIds;
        }

        /**
         * Can hold several ids alongside the single orderId; the class does nothing to keep the
         * two consistent.
         */
        @SerializedName("order_ids")
        public List<String> orderIds;

        @SerializedName("bookingId")
        public String bookingId;

        @SerializedName("orderId")
        public String orderId;

        /**
         * Filled when a page reports a cancelled order: what the order's tags event shows.
         */
        public String title;

        /**
         * Like title, url has no annotation and is read by its field name.
         */
        public String url;

        public String content;

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }

        public String getContent() {
            return content;
        }

    }

    public OrderIdData getData() {
        return data;
    }

    public void setData(OrderIdData data) {
        this.data = data;
    }

}
