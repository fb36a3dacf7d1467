/*
 * Shows a modal award card for an ActivityInfo2 entry. The constructor inflates the mapped layout
 * and sizes the window; the caller then calls bind to fill the award name, description, top image
 * and bottom panel colour. bind also sends a read receipt through RedPacketManager when the entry
 * asks for one, tagged with the source given at construction. The close button posts
 * ShowNextEvent(true) on the global event bus and then dismisses the dialog.
 */
package cn.obbetor.android.client.module.order.ui.driver;

import androidx.annotation.NonNull;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.art.android.eplus.ui.util.DensityUtils;

import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.config.AppConstants;
import cn.obbetor.android.client.config2.RedPacketManager;
import cn.obbetor.android.client.route.home.homeview.ActivityInfo2;
import cn.obbetor.android.client.ui.dialog.ShowNextEvent;
import cn.obbetor.android.client.util.ScreenUtil;

@ViewMapping(R.layout.dialog_black_golden)
public class BlackGoldenDialog extends Dialog {

    @ViewMapping(R.id.ivClose)
    private View closeView;

    @ViewMapping(R.id.tvName)
    private TextView nameText;

    @ViewMapping(R.id.tvDesc)
    private TextView descText;

    @ViewMapping(R.id.iv_red_packet_top)
    private ImageView topImage;

    @ViewMapping(R.id.cl_bottom_layout)
    private ConstraintLayout bottomLayout;

    private String source;

    public BlackGoldenDialog(@NonNull Context context,String source) {
        this(context, R.style.style_edj_dialog,source);
    }

    private BlackGoldenDialog(@NonNull final Context context, int themeResId,String source) {
        super(context, themeResId);
        // ViewMapUtil.map fills the annotated view fields, so it must run before initWindow, which
        // attaches a listener to closeView.
        setContentView(ViewMapUtil.map(this));
        initWindow(context);
        this.source=source;
    }

    private void initWindow(final Context context) {
        Window window = getWindow();
        if (window != null) {
            final WindowManager.LayoutParams params = window.getAttributes();
            // The dialog is 80% of the screen width; on a 1080 px wide screen that is 864 px.
            params.width = (int) (ScreenUtil.getScreenWidth(context) * 0.8);
            window.setAttributes(params);
        }

        // With both turned off, neither an outside touch nor the back key closes the dialog, so
        // the close button is the user's only way out.
        setCanceledOnTouchOutside(false);
        setCancelable(false);


        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyAndDismiss();
            }
        });




    }

    private void notifyAndDismiss() {
        // ShowNextEvent(true) tells event bus listeners this dialog is finishing; it is posted
        // before dismiss.
        AppConstants.GLOBAL_EVENT_BUS.post(new ShowNextEvent(true));
        dismiss();
    }

    public BlackGoldenDialog bind(ActivityInfo2 info) {
        // Without awardInfo, the name and description keep the layout's own text.
        if (info.awardInfo != null) {
            nameText.setText(info.awardInfo.awardName);
            descText.setText(info.awardInfo.awardDesc);
        }

        loadImage(topImage, info.getTriggerUrl());
        GradientDrawable drawable = new GradientDrawable();
        // Corners start at a 6 dp radius, but the setCornerRadii call below replaces it.
        drawable.setCornerRadius(DensityUtils.dpToPx(getContext(), 6));
        // There is no fallback colour here: an empty or invalid colour text leaves the panel
        // without a fill colour.
        try {
            drawable.setColor(Color.parseColor("#" + info.getBlackGoldText()));
        } catch (IllegalArgumentException ignored) {
            // Colour text could not be parsed; the panel keeps no fill colour.
        }
        // Radii come in x/y pairs starting top-left and going clockwise, so the top corners stay
        // square and the bottom two are rounded by 12 px.
        drawable.setCornerRadii(new float[]{0, 0, 0, 0, 12, 12, 12, 12});
        bottomLayout.setBackground(drawable);
        // A receipt goes out on every bind call whose entry reports hasReceipt.
        if (info.hasReceipt()) {
            RedPacketManager.getInstance().sendRedPacketFeedback(info.activityId, info.getAwardId(), info.receiptType, source);
        }
        return this;
    }

    public void loadImage(ImageView view, String url) {
        // Glide is tied to the application instance, so the load follows the app's lifecycle
        // rather than the dialog's.
        com.bumptech.glide.Glide.with(EDJApp.getInstance())
                .asBitmap()
                .load(url)
                .into(view);
    }

}
