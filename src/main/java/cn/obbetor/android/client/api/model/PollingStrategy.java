/*
 * Poll settings read through Gson: a driver record of type Order, a next-step code, a poll count
 * and a timeout value.
 */
package cn.obbetor.android.client.api.model;

import com.google.gson.annotations.SerializedName;

public class PollingStrategy {

    @SerializedName("driver")
    public Order dispatchDriver;

    @SerializedName("next")
    public int nextStep;

    @SerializedName("polling_count")
    public int pollingCount; // 轮询次数

    @SerializedName("timeout")
    public int timeoutSeconds; //超时

}
