package cn.obbetor.android.client.module.payment;

import org.json.JSONObject;

/**
 * The reply PayManager.queryPayResult hands to the payment screen (message 2061); data holds the
 * payOrderNo and payCodeUrl the screen reads.
 */
public class PrePayResult {

    public String code;

    public JSONObject data;

    public PrePayResult(String code, JSONObject data) {
        this.code = code;
        this.data = data;
    }
}
