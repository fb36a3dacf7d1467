/*
 * Estimate payload read by Gson: a list of per-option EstimateCost entries plus driver-ask texts,
 * a landing award and map bubble data.
 */
package cn.obbetor.android.client.model.beans;

import cn.obbetor.android.client.route.home.homeview.ActivityInfo2;
import cn.obbetor.android.client.map.TripEstimate;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 后台给的预估数据
 */
public class EstimateModel implements Serializable{


    /**
     * 订单正常价格预估
     */
    @SerializedName("forecast")
    public List<EstimateCost> foreCast;
    @SerializedName("driver_ask_title")
    public String driverAskTitle;
    @SerializedName("driver_ask_sub_title")
    public String driverAskSubTitle;
    /**
     * Typed as String rather than boolean, so Gson reads the value as text.
     */
    @SerializedName("is_alert_driver_ask_list")
    public String isAlertDriverAskList;
    @SerializedName("landing_award")
    public ActivityInfo2 landingAward;
    @SerializedName("map_bubble")
    public TripEstimate mapBubble;

    /**
     * Starts with an empty list so foreCast is not null when the forecast key is absent from the
     * JSON.
     */
    public EstimateModel() {
        foreCast = new ArrayList<EstimateCost>();
    }

}
