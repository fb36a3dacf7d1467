/*
 * Device and app attributes sent with uploaded events. The constructor fills them once through
 * populate, which can be called again to refresh them.
 */
package cn.obbetor.android.client.adtrack;

import android.os.Build;
import android.text.TextUtils;

import cn.obbetor.android.client.config2.UpgradeManager;
import cn.obbetor.android.client.config2.AccountManager;
import cn.obbetor.android.client.module.account.data.UserAccount;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 采集事件附加的设备信息
 */
public class DeviceInfo implements Serializable {

    @SerializedName("uid")
    public String userId;

    @SerializedName("deviceId")
    public String deviceId; // 采集设备ID

    @SerializedName("appVer")
    public String appVersion; //来源应用版本

    @SerializedName("os")
    public String osVersion; //操作系统版本

    @SerializedName("model")
    public String deviceModel; // 手机型号

    @SerializedName("appkey")
    public String appKey;

    @SerializedName("debug")
    public int debugFlag;

    public DeviceInfo() {
        populate();
    }

    /**
     * Reads the signed-in account, the util DeviceInfo singleton and the upgrade manager on each
     * call. The OS field is "android " followed by the release string, for example "android 13".
     */
    public void populate() {
        //账号ID
        UserAccount account = AccountManager.getUserInfo();
        // A missing account and an empty user id both become an empty string.
        if (account != null && !TextUtils.isEmpty(account.userId)) {
            userId = account.userId;
        } else {
            userId = "";
        }

        //设备ID
        deviceId = cn.obbetor.android.client.util.DeviceInfo.getInstance().getDeviceId();

        appVersion = UpgradeManager.getCurrentVersionName();

        //操作系统版本
        osVersion = "android " + Build.VERSION.RELEASE;

        //手机型号
        deviceModel = Build.MODEL;

        appKey = String.valueOf(10000001);

        debugFlag = 0;
    }

    @Override
    public String toString() {
        // Creates a new Gson with default settings on each call, unlike the shared
        // AppConstants.GSON used by the ad classes.
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
