/*
 * Dialog kinds with their queue priorities. DialogManager shows smaller numbers first, and DEFAULT
 * (99) sorts last. Each type except DEFAULT is also its entries' duplicate key.
 */
package cn.obbetor.android.client.ui.dialog;

public enum DialogType {

    SHOW_GUIDE_DIALOG(1),

    SAFE_GUIDE(2), // 安全引导

    OPEN_GPS_DIALOG(3), // 提示开GPS的WARNING!

    UPGRADE_DIALOG(4), // 版本有新的号

    ARRIVAL_PAGE(5),

    GROUND_PAGE(6),

    PUSH_AND_PACKET(7),

    AD_PICS_ACTIVITY(8), // 常规广告弹窗

    UNPAYMENT_DIALOG(9), // 未支付弹窗

    CANCEL_UNPAYMENT_DIALOG(10), // 客户取消未支付

    CURRENT_ORDER(11), // 进行中订单弹窗

    SQ_CURRENT_ORDER(12),

    SQ_UNPAYMENT_DIALOG(13),

    CP_CURRENT_ORDER(14),

    AUDIO_AUTH_DIALOG(15), // 开启系统录制权限弹窗

    DEFAULT(99); // 默认

    public int priority;

    DialogType(int priority) {
        this.priority = priority;
    }

}
