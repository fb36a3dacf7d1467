/*
 * ApiResponse that carries booking details in an inner Data object; hasData reports whether Gson
 * filled it, and orderSubmitInfo holds an OrderInfo.
 */
package cn.obbetor.android.client.model.net;

import cn.obbetor.android.client.netstate.ApiResponse;
import cn.obbetor.android.client.order.booking.OrderInfo;

import com.google.gson.annotations.SerializedName;

public class OrderBookingResponse extends ApiResponse{

    @SerializedName("data")
    public Data data;

    /**
     * True only when data is non-null; its fields may still be empty.
     */
    public boolean hasData() {
        return !(data == null);
    }

    public OrderInfo orderSubmitInfo;



    public class Data {
        private String booking_type;

        public String booking_id;

        public String order_time;

        public int timeout;

    }
}
