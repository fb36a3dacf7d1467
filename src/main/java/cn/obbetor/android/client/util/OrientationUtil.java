package cn.obbetor.android.client.util;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.os.Build;

import java.lang.reflect.Field;

/**
 * Android 8.0 throws when a translucent activity has a fixed orientation; such activities drop it.
 */
public class OrientationUtil {

    /** True on Android 8.0 for an activity whose window is translucent. */
    public static boolean needsOrientationFix(Activity activity) {
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            return false;
        }
        TypedArray ta = activity.obtainStyledAttributes(new int[]{android.R.attr.windowIsTranslucent});
        try {
            return ta.getBoolean(0, false);
        } finally {
            ta.recycle();
        }
    }

    /** Sets the activity's orientation to unspecified before it is created. */
    public static void applyOrientationFix(Activity activity) {
        try {
            Field field = Activity.class.getDeclaredField("mActivityInfo");
            field.setAccessible(true);
            ActivityInfo info = (ActivityInfo) field.get(activity);
            info.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
