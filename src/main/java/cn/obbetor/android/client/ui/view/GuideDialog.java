/*
 * Shows a full-screen, one-time guide overlay for one of two order screens and tells the rest of
 * the app when it closes. showGuide saves a preference flag, builds the dialog, sets the public
 * static flag for the chosen type and shows the matching images. dismiss is reached from a
 * container touch, a back press or an outside call. It clears both static flags and posts a
 * ShowNextEvent on the global event bus, so the next queued prompt can appear.
 */
package cn.obbetor.android.client.ui.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.config.AppConstants;
import cn.obbetor.android.client.logging.EdjLogger;
import cn.obbetor.android.client.ui.dialog.ShowNextEvent;

@ViewMapping(R.layout.view_guide)
public class GuideDialog extends Dialog {

    /**
     * Type codes passed to showGuide. Any value other than TYPE_ESTIMATE is saved under
     * PREF_CURRENT_SHOWN.
     */
    public static final int TYPE_ESTIMATE = 0;
    public static final int TYPE_CURRENT = 1;

    public static final String PREF_ESTIMATE_SHOWN = "guide_estimate";
    public static final String PREF_CURRENT_SHOWN = "guide_current";

    /**
     * The image fields are static and are read in showGuide only after the constructor has called
     * ViewMapUtil.map.
     */
    @ViewMapping(R.id.iv_guide_current_order)
    @SuppressLint("StaticFieldLeak")
    private static ImageView currentOrderImage;

    @ViewMapping(R.id.iv_guide_estimate_order)
    @SuppressLint("StaticFieldLeak")
    private static ImageView estimateOrderImage;

    @ViewMapping(R.id.iv_guide_arrow)
    @SuppressLint("StaticFieldLeak")
    private static ImageView arrowImage;

    /**
     * Static flags that stay true from showGuide until dismiss.
     */
    public static boolean estimateShown = false;
    public static boolean currentShown = false;

    @ViewMapping(R.id.view_guide_container)
    private RelativeLayout containerLayout;

    private GuideDialog(Context context) {
        super(context, R.style.style_guide_dialog);
        setContentView(ViewMapUtil.map(this));

        Window window = getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        // Touching anywhere on the container closes the guide. Returning false leaves the touch
        // event unconsumed.
        containerLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismiss();
                return false;
            }
        });
    }

    public static void showGuide(int type, Context context) {
        EdjLogger.debug("showGuide", "showGuide: " + type);

        // commit writes synchronously, so the flag is saved before the dialog is even built. A
        // type of 5 would be stored under PREF_CURRENT_SHOWN.
        AppConstants.APP_CONFIG_PREFS.edit().putBoolean(type == TYPE_ESTIMATE ? PREF_ESTIMATE_SHOWN : PREF_CURRENT_SHOWN, true).commit();

        GuideDialog dialog = new GuideDialog(context);
        // There is no default case, so an unknown type shows the dialog with no image made visible
        // and no flag set.
        switch (type) {
            case TYPE_ESTIMATE:
                estimateShown = true;
                estimateOrderImage.setVisibility(View.VISIBLE);
                arrowImage.setVisibility(View.VISIBLE);
                break;
            case TYPE_CURRENT:
                currentShown = true;
                currentOrderImage.setVisibility(View.VISIBLE);
                break;
        }

        dialog.show();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Both flags are reset whichever guide was shown.
        estimateShown = false;
        currentShown = false;
        AppConstants.GLOBAL_EVENT_BUS.post(new ShowNextEvent(true));
    }

    @Override
    public void onBackPressed() {
        // Routed through dismiss so that a back press also resets the flags and posts the event.
        dismiss();
    }
}
