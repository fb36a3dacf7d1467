/*
 * Serializable holder of five strings; without SerializedName annotations, Gson would map each one
 * by its field name.
 */
package cn.obbetor.android.client.module.safecenter.model;

import java.io.Serializable;

public class ReportPoliceSaveData implements Serializable {
    public String order_id;
    public String position;
    public String warning_time;
    public String warning_lat;
    public String warning_lng;

}
