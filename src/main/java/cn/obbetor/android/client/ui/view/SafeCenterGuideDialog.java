package cn.obbetor.android.client.ui.view;

import android.app.Activity;

import cn.obbetor.android.client.config.AppConstants;
import cn.obbetor.android.client.ui.widgets.CustomDialog;

/**
 * One-time guide to the safety centre on the home page, shown as a single-button CustomDialog.
 * The "safe_center_guide" flag HomeActivity checks is set when it is shown, so it appears once.
 */
public class SafeCenterGuideDialog {

    public static final String PREF_SHOWN = "safe_center_guide";

    public static void show(Activity activity) {
        AppConstants.APP_CONFIG_PREFS.edit().putBoolean(PREF_SHOWN, true).apply();
        CustomDialog dialog = new CustomDialog(activity, 1);
        dialog.setTitleText("\u5b89\u5168\u4e2d\u5fc3");
        dialog.setMessageText("\u884c\u7a0b\u4e2d\u53ef\u5728\u5b89\u5168\u4e2d\u5fc3\u5206\u4eab\u884c\u7a0b\u3001\u4e00\u952e\u62a5\u8b66");
        dialog.setSingleButtonText("\u77e5\u9053\u4e86");
        dialog.show();
    }
}
