package cn.obbetor.android.client.module.account.data;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import cn.obbetor.android.client.config.SwitchLink;
import cn.obbetor.android.client.route.RouteType;

import java.io.Serializable;

public class ActionButton implements Serializable {
    @SerializedName("name")
    public String name;

    @SerializedName("value")
    public String value;

    @SerializedName("enable")
    public String enabled;

    @SerializedName("index")
    public int index;

    @SerializedName("event_type")
    public String eventType;

    @SerializedName("href")
    public String href;

    @SerializedName("tip")
    public String tip;

    @SerializedName("back_key")
    public String backKey;

    @SerializedName("icon")
    public String icon;

    /**
     * Sets every field except backKey, which stays null unless Gson fills it.
     */
    public ActionButton(String enabled, String name, String value, int index, String tip, String icon, String href, String eventType) {
        this.enabled = enabled;
        this.name = name;
        this.value = value;
        this.index = index;
        this.tip = tip;
        this.icon = icon;
        this.href = href;
        this.eventType = eventType;
    }

    private int parseActionId() {
        if (TextUtils.isEmpty(eventType) ||
                        !eventType.startsWith("obbetor://")) {
            return -1;
        }
        int id = -1;
        try{
            // numeric id following the "obbetor://" prefix
            id = Integer.parseInt(eventType.trim().substring(10));
        }catch (Exception ex){
            ex.printStackTrace();
        }
            return id;
    }

    public boolean isNotAutoPay() {
        return !isAutoPay();
    }


    /**
     * Prefers eventType whenever it is non-empty, so href is only a fallback.
     */
    public String getActionUrl() {
        return  !TextUtils.isEmpty(eventType) ? eventType : href;
    }

    public boolean isPayAction(){
        return RouteType.Pay.getCode() == parseActionId();
    }

    /**
     * Compares the whole eventType with the auto-pay link, ignoring case; equalsIgnoreCase returns
     * false for a null argument, so a null eventType is not auto-pay.
     */
    public boolean isAutoPay() {
        return SwitchLink.AutoPay.getUrl().equalsIgnoreCase(eventType);
    }

    /**
     * Only the exact string "1" counts, so null, "0" or "true" all give false.
     */
    public boolean isEnabled() {
        return "1".equals(enabled);
    }

    /**
     * Compares with YesNo.YES ignoring case, so "Y" and "y" both mean checked and null means
     * unchecked.
     */
    public boolean isChecked() {
        return YesNo.YES.equalsIgnoreCase(value);
    }
}
