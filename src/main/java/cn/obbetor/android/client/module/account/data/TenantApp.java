/*
 * Carries a tenant's app record as bound by Gson from camelCase JSON keys: branding, contact
 * details, tenant identity, short link and several status values. It defines no behaviour, so
 * callers interpret the raw values. createTime and updateTime stay strings, and the int fields
 * status, appType, openSwitch, appStatus, h5Enabled and appEnabled read 0 when their keys are
 * absent.
 */
package cn.obbetor.android.client.module.account.data;

import com.google.gson.annotations.SerializedName;

public class TenantApp {

    @SerializedName("brandName")
    public String brandName;
    @SerializedName("logo")
    public String logo;
    @SerializedName("logoSmall")
    public String logoSmall;
    @SerializedName("servicePhone")
    public String servicePhone;
    @SerializedName("appTypeName")
    public String appTypeName;
    @SerializedName("status")
    public int status;
    @SerializedName("createTime")
    public String createTime;
    @SerializedName("personName")
    public String personName;
    @SerializedName("personPhone")
    public String personPhone;
    @SerializedName("statusDescription")
    public String statusDescription;
    @SerializedName("updateTime")
    public String updateTime;
    @SerializedName("tenantId")
    public String tenantId;
    @SerializedName("tenantName")
    public String tenantName;
    @SerializedName("domainSub")
    public String domainSub;
    @SerializedName("shortUrl")
    public String shortUrl;
    @SerializedName("appType")
    public int appType;
    @SerializedName("appId")
    public String appId;
    @SerializedName("driverNoLetter")
    public String driverNoLetter;
    @SerializedName("openSwitch")
    public int openSwitch;
    @SerializedName("appStatus")
    public int appStatus;
    @SerializedName("appStatusDescription")
    public String appStatusDescription;
    @SerializedName("h5Enabled")
    public int h5Enabled;
    @SerializedName("appEnabled")
    public int appEnabled;
}
