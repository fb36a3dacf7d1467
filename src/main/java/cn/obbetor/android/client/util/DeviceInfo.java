package cn.obbetor.android.client.util;

import android.text.TextUtils;

import app.art.android.eplus.udid.DeviceIdUtil;
import app.art.android.eplus.udid.UuidUdidManager;
import cn.obbetor.android.client.EDJApp;

/**
 * Ids of this device: the udid the app keeps in its files, the device id, and the user id the crash
 * reports carry.
 */
public class DeviceInfo {

    private static final DeviceInfo instance = new DeviceInfo();

    private boolean udidReady;

    private DeviceInfo() {
    }

    public static DeviceInfo getInstance() {
        return instance;
    }

    /** The udid kept under the app's files folder, made the first time it is asked for. */
    public synchronized String getUdid() {
        if (!udidReady) {
            UuidUdidManager.getInstance().init(EDJApp.getInstance().getFilesDir().getAbsolutePath(), false);
            udidReady = true;
        }
        return UuidUdidManager.getInstance().getUdid();
    }

    /** The Android id, or the udid when the device has no usable one. */
    public String getDeviceId() {
        String androidId = DeviceIdUtil.getAndroidId(EDJApp.getInstance());
        return TextUtils.isEmpty(androidId) ? getUdid() : androidId;
    }

    /** User id for the crash reports: the account id and phone joined. */
    public String buildUserId(String id, String phone) {
        return (id == null ? "" : id) + "_" + (phone == null ? "" : phone);
    }
}
