/*
 * Carries one booking as Gson maps it to and from snake_case JSON keys: pickup and customer
 * coordinates, start and end addresses, city, channel, booking time, status, cancel and timeout
 * texts, and a nested estimate parameter. Being Serializable, it can also travel through Java
 * serialization.
 */
package cn.obbetor.android.client.api.model;

import cn.obbetor.android.client.model.net.EstimateParam;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BookingRequest implements Serializable {

    @SerializedName("start_lng") public double startLng;
    @SerializedName("source") public String source;
    @SerializedName("phone") public String phone;

    @SerializedName("start_lat") public double startLat;
    @SerializedName("booking_id") public String bookingId;

    @SerializedName("customer_lng") public double customerLng;
    @SerializedName("customer_lat") public double customerLat;
    @SerializedName("match_id") public String matchId;
    @SerializedName("start_address") public String startAddress;


    @SerializedName("end_address") public String endAddress;


    @SerializedName("city_id") public String cityId;
    @SerializedName("channel") public String channel;
    @SerializedName("booking_time") public long bookingTime;
    @SerializedName("order_status") public int orderStatus;
    /**
     * This field is not transient, so EstimateParam must itself be Serializable for Java
     * serialization of a BookingRequest to succeed.
     */
    @SerializedName("estimate_param") public EstimateParam estimateParam;
    @SerializedName("cancel_message") public String cancelMessage;
    @SerializedName("timeout_message") public String timeoutMessage;
}
