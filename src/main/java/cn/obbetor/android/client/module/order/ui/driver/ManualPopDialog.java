/*
 * Modal image pop-up for an ActivityInfo2 entry. bind stores the entry, loads its image into the
 * content view and sends a read receipt when needed. Tapping the image opens CommonWebViewActivity
 * with the entry's content description and a JSON request built from the entry and the source,
 * then closes the dialog; the close button only closes it. Both paths post ShowNextEvent(true) on
 * the global event bus before dismissing.
 */
package cn.obbetor.android.client.module.order.ui.driver;

import androidx.annotation.NonNull;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.config.AppConstants;
import cn.obbetor.android.client.config2.RedPacketManager;
import cn.obbetor.android.client.route.home.homeview.ActivityInfo2;
import cn.obbetor.android.client.module.share.CommonWebViewActivity;
import cn.obbetor.android.client.ui.dialog.ShowNextEvent;
import cn.obbetor.android.client.util.ScreenUtil;

import com.google.gson.annotations.SerializedName;

@ViewMapping(R.layout.dialog_pop_manul)
public class ManualPopDialog extends Dialog {

    @ViewMapping(R.id.ivClose)
    private View closeView;

    @ViewMapping(R.id.ivContent)
    private ImageView contentImage;

    private String source;

    private ActivityInfo2 info;

    public ManualPopDialog(@NonNull Context context, String source) {
        this(context, R.style.style_edj_dialog, source);
    }

    private ManualPopDialog(@NonNull final Context context, int themeResId, String source) {
        super(context, themeResId);
        // View mapping must happen before initWindow, which sets listeners on closeView and
        // contentImage.
        setContentView(ViewMapUtil.map(this));
        this.source = source;
        initWindow(context);
    }

    private void initWindow(final Context context) {
        Window window = getWindow();
        if (window != null) {
            final WindowManager.LayoutParams params = window.getAttributes();
            params.width = (int) (ScreenUtil.getScreenWidth(context) * 0.8);
            window.setAttributes(params);
        }

        // Outside touches and the back key are ignored, so the close button and the image are the
        // ways to close the dialog.
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyAndDismiss();
            }
        });


        contentImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A tap that ScreenUtil.isFastClick reports as a quick repeat is ignored.
                if(ScreenUtil.isFastClick()) return;
                // info is only set by bind, so bind must run before the image can be tapped.
                String json = buildRequestJson(source);
                CommonWebViewActivity.start(context, "", info.getContentDesc(), json, 3);
                notifyAndDismiss();
            }
        });

    }

    /**
     * Produces JSON with activityId, awardId, action and channel keys; action carries the given
     * source string and channel is always "App".
     */
    private String buildRequestJson(String action) {
        ActivityAwardRequest request = new ActivityAwardRequest();
        request.activityId = info.activityId;
        request.awardId = info.getAwardId();
        request.action = action;
        return AppConstants.GSON.toJson(request);
    }

    private void notifyAndDismiss() {
        AppConstants.GLOBAL_EVENT_BUS.post(new ShowNextEvent(true));
        dismiss();
    }

    public ManualPopDialog bind(ActivityInfo2 info) {
        this.info = info;
        // The image address passed to Glide is the value of getTriggerType.
        loadImage(contentImage, info.getTriggerType());
        if (info.hasReceipt()) {
            // 发送已读回执
            RedPacketManager.getInstance().sendRedPacketFeedback(info.activityId, info.getAwardId(), info.receiptType, source);
        }
        return this;
    }

    /**
     * Glide is tied to the application instance, so the load follows the app's lifecycle rather
     * than the dialog's.
     */
    public void loadImage(ImageView view, String url) {
        com.bumptech.glide.Glide.with(EDJApp.getInstance())
                .asBitmap()
                .load(url)
                .into(view);
    }

    /**
     * Gson request body for the web page; each SerializedName matches its field name, so the JSON
     * keys stay fixed even if a field is renamed.
     */
    class ActivityAwardRequest {

        @SerializedName("activityId")
        public String activityId;

        @SerializedName("awardId")
        public String awardId;

        @SerializedName("action")
        public String action;

        @SerializedName("channel")
        public String channel = "App";
    }
}
