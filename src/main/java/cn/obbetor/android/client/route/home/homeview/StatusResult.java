/*
 * Status and reason strings read from an org.json object.
 */
package cn.obbetor.android.client.route.home.homeview;

import java.io.Serializable;

import org.json.JSONObject;

public class StatusResult implements Serializable {

    public String status;
    public String reason;

    /**
     * object must be non-null. Missing keys become "".
     */
    public StatusResult(JSONObject object){
        status = object.optString("status", "");
        reason = object.optString("reason", "");
    }
}
