package compat.view.helper;

import android.view.View;

/**
 * 设置 View 透明度
 */
public class ViewAlphaHelper {

    public static void setAlpha(View view, float alpha) {
        view.setAlpha(alpha);
    }
}
