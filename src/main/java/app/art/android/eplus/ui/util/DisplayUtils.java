/*
 * Reads screen dimensions and system bar heights, and changes a window's fullscreen flags and an
 * activity's requested orientation. Most sizes come from the display metrics of the application
 * context's resources. getRealHeight and getRealWidth instead query the activity's default
 * display, so the two kinds of result can differ.
 */
package app.art.android.eplus.ui.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import androidx.annotation.NonNull;

public class DisplayUtils {

    /**
     * 获取 DisplayMetrics
     *
     * @param context 上下文
     * @return 用于屏幕信息
     */
    public static DisplayMetrics getDisplayMetrics(@NonNull Context context) {
        // Going through the application context gives every caller the same app-wide metrics,
        // whatever context it passes in.
        return context.getApplicationContext().getResources().getDisplayMetrics();
    }


    /**
     * 获取屏幕高度 windows + navigationBar(虚拟键盘)、statusBar(状态栏) = 真正高度
     */
    public static int getRealHeight(Activity mActivity) {
        if (mActivity == null) {
            return 0;
        }

        DisplayMetrics dm = new DisplayMetrics();
        // getRealMetrics includes the status and navigation bars, unlike getDisplayMetrics.
        mActivity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);

        return dm.heightPixels;
    }

    /**
     * 获取屏幕高度
     */
    public static int getScreenHeight(@NonNull Context context) {
        DisplayMetrics dm = getDisplayMetrics(context);
        return dm.heightPixels;
    }

    /**
     * 获取屏幕尺寸
     *
     * @param context 上下文
     * @return 屏幕尺寸 长度为 2 数字, [0]: 屏幕宽度 [1]: 屏幕高度
     */
    public static int[] getScreenSize(@NonNull Context context) {
        // Pixels in the current orientation, width first.
        int[] result = new int[2];
        DisplayMetrics dm = getDisplayMetrics(context);
        result[0] = dm.widthPixels;
        result[1] = dm.heightPixels;
        return result;
    }

    /**
     * 获取屏幕宽度
     *
     * @param context 上下文
     * @return 屏幕宽
     */
    public static int getScreenWidth(@NonNull Context context) {
        return getDisplayMetrics(context).widthPixels;
    }

    /**
     * 获取statusBar高度：(return 0:说明没有statusBar)
     */
    public static int getStatusBarHeight(@NonNull Context context) {
        int result = 0;
        // Looks up the platform dimension by name; an id of 0 means it is absent, and then 0 is
        // returned.
        int resourceId = context.getApplicationContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getApplicationContext().getResources().getDimensionPixelSize(resourceId);
        }

        return result;
    }

    /**
     * 设置或取消全屏
     * @param act      activity
     * @param fullscreen       是否全屏
     */
    public static void setFullScreen(@NonNull Activity act, boolean fullscreen) {
        // Fullscreen sets FLAG_FULLSCREEN through the attributes and adds FLAG_LAYOUT_NO_LIMITS.
        // Leaving fullscreen clears both, so each mode undoes the other.
        WindowManager.LayoutParams attrs = act.getWindow().getAttributes();

        if (fullscreen) {
            //设置全屏
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            // setAttributes applies the changed flags to the window.
            act.getWindow().setAttributes(attrs);
            //允许窗口布局超出屏幕
            act.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        } else {
            //取消全屏
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            act.getWindow().setAttributes(attrs);

            //取消窗口布局超出屏幕
            act.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }


    /**
     * 获取屏幕真宽度
     */
    public static int getRealWidth(Activity mActivity) {
        if (mActivity == null) {
            return 0;
        }

        DisplayMetrics dm = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);

        return dm.widthPixels;
    }


    public static int getNavigationBarHeight(@NonNull Context context) {
        Resources resources = context.getApplicationContext().getResources();
        // Reads the platform navigation_bar_height dimension, which is a resource value and does
        // not depend on whether a bar is shown.
        int resourceId = resources.getIdentifier("navigation_bar_height",
                "dimen", "android");
        //获取NavigationBar的高度
        int height = resources.getDimensionPixelSize(resourceId);

        return height;
    }


    /**
     * 设置屏幕方向
     *
     * @param activity          activity
     * @param screenOrientation 仅支持 {@link ActivityInfo#SCREEN_ORIENTATION_LANDSCAPE} 或 {@link ActivityInfo#SCREEN_ORIENTATION_PORTRAIT}
     */
    public static void setOrientation(@NonNull Activity activity, int screenOrientation) {
        // Any other orientation value is ignored and the current request stays.
        if (screenOrientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE && screenOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            return;
        }

        activity.setRequestedOrientation(screenOrientation);
    }


    /**
     * 切换横竖屏: 当前宽小于高时设为横屏, 否则设为竖屏
     *
     * @param activity activity
     */
    public static void setAutoOrientation(@NonNull Activity activity) {
        // 获取当前手机的宽度和高度
        Display display = activity.getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();

        // A display narrower than it is tall requests landscape, and any other shape requests
        // portrait; a square display gets portrait.
        activity.setRequestedOrientation(width < height ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }


}
