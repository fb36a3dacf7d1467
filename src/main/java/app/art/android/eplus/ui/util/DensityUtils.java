package app.art.android.eplus.ui.util;

import android.content.Context;

/**
 * 尺寸与像素转化工具类
 */

public class DensityUtils {

    /**
     * dp转px
     *
     * @param dpValue dp value
     * @return pixel value
     */
    public static int dpToPx(Context context, float dpValue) {
        if (context != null) {
            final float scale = DisplayUtils.getDisplayMetrics(context).density;
            // Adding 0.5 before truncating rounds to the nearest pixel. Example: 10dp at density
            // 2.75 is 27.5 + 0.5, giving 28.
            return (int) (dpValue * scale + 0.5f);
        }
        return 0;
    }

    /**
     * px转dp
     *
     * @param pxValue px value
     * @return dp value
     */
    public static int pxToDp(Context context, float pxValue) {
        if (context != null) {
            float scale = DisplayUtils.getDisplayMetrics(context).density;
            return (int) (pxValue / scale + 0.5f);
        }
        return 0;
    }

    /**
     * px转sp
     *
     * @param pxValue px value
     * @return sp value
     */
    public static int pxToSp(Context context, float pxValue) {
        if (context != null) {
            // scaledDensity includes the user's font scale, so sp results vary with that setting.
            float fontScale = DisplayUtils.getDisplayMetrics(context).scaledDensity;
            return (int) (pxValue / fontScale + 0.5f);
        }
        return 0;
    }

    /**
     * sp转px
     *
     * @param spValue sp value
     * @return px value
     */
    public static int spToPx(Context context, float spValue) {
        if (context != null) {
            float fontScale = DisplayUtils.getDisplayMetrics(context).scaledDensity;
            return (int) (spValue * fontScale + 0.5f);
        }
        return 0;
    }


    /**
     * 按目标宽高比调整源尺寸
     *
     * @param imageWidth  源宽度
     * @param imageHeight 源高度
     * @param viewWidth   目标宽度
     * @param viewHeight  目标高度
     * @return int[] 内容宽, 高的尺寸
     */
    public static int[] computeFitSize(int imageWidth, int imageHeight, int viewWidth, int viewHeight) {
        // The result is the largest size with the view's aspect ratio inside the source. Example:
        // 1000x1000 into 200x100 keeps width 1000 and gives 1000x500.
        float width = imageWidth;
        float height = imageHeight;
        // A viewHeight of 0 makes this Infinity or NaN.
        float viewScale = (float) viewWidth / viewHeight;

        if (viewScale < width / height) {
            // keep height, adjust width
            imageWidth = (int) (height * viewScale);
        } else {
            // keep width, adjust height
            imageHeight = (int) (width / viewScale);
        }
        return new int[]{imageWidth, imageHeight};
    }



}
