/*
 * Reads route planning settings as ints: an on/off switch, a maximum planning time and a default
 * plan type, each 0 when missing.
 */
package cn.obbetor.android.client.config.model;

import cn.obbetor.android.client.config2.AppConfigManager;

import com.google.gson.annotations.SerializedName;

@AppConfigManager.ConfigClass("app_route_plan")
public class RoutePlanConfig {

    /**
     * 路径规划开关
     */
    @SerializedName("is_app_plan_open")
    public int isAppPlanOpen;

    /**
     * 最大规划时间
     */
    @SerializedName("max_plan_time")
    public int maxPlanTime;

    /**
     * 默认路线规划类型
     */
    @SerializedName("default_plan_type")
    public int defaultPlanType;


}
