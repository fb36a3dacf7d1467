/*
 * Bottom sheet for sharing the journey by chat app or SMS. setShareData turns a ServiceExtraItem's
 * extra into JSON and keeps its "wechat" and "sms" objects. Each share button hands its object to
 * ShareManager and closes the dialog. A button whose object is missing does nothing, and the
 * cancel button only closes.
 */
package cn.obbetor.android.client.module.order.ui.driver;

import androidx.annotation.NonNull;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.config.AppConstants;
import cn.obbetor.android.client.config2.ShareManager;
import cn.obbetor.android.client.map.ServiceExtraItem;
import cn.obbetor.android.client.util.ScreenUtil;

import org.json.JSONException;
import org.json.JSONObject;

@ViewMapping(R.layout.dialog_share_journey_content)
public class ShareJourneyDialog extends Dialog {

    @ViewMapping(R.id.id_ll_share_vx)
    private LinearLayout wechatShare;

    @ViewMapping(R.id.id_ll_share_sms)
    private LinearLayout smsShare;

    @ViewMapping(R.id.id_tv_cancel)
    private TextView cancelView;

    private JSONObject wechatData;

    private JSONObject smsData;

    public ShareJourneyDialog(@NonNull Context context) {
        super(context);
        // requestWindowFeature has to come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ViewMapUtil.map(this));
        // The window covers the whole screen with a translucent colour and places the content at
        // the bottom.
        getWindow().setBackgroundDrawable(new ColorDrawable(getContext().getResources().getColor(R.color.color_6619191a)));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        getWindow().setGravity(Gravity.BOTTOM);
        bindClicks();
    }

    private void bindClicks() {
        // The back key closes the dialog; a touch outside the content does not.
        setCanceledOnTouchOutside(false);
        setCancelable(true);
        wechatShare.setOnClickListener(v -> {
            // Taps before setShareData, or when the data had no "wechat" object, are ignored, as
            // are quick repeat taps.
            if (wechatData == null || ScreenUtil.isFastClick()) return;
            ShareManager.getInstance().loadShareImage(wechatData);
            dismiss();
        });
        smsShare.setOnClickListener(v -> {
            if (smsData == null || ScreenUtil.isFastClick()) return;
            ShareManager.getInstance().openSmsApp(smsData);
            dismiss();
        });
        cancelView.setOnClickListener(v -> {
            dismiss();
        });
    }

    public Dialog setShareData(ServiceExtraItem data) {
        // A null item or extra leaves any earlier share data in place.
        if (data != null && data.extra != null) {
            try {
                // Gson writes extra as a JSON string that org.json parses again, so its nested
                // objects can be read by key.
                JSONObject json = new JSONObject(AppConstants.GSON.toJson(data.extra));
                // optJSONObject gives null when the key is missing or is not an object, which
                // leaves that button inactive.
                wechatData = json.optJSONObject("wechat");
                smsData = json.optJSONObject("sms");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return this;
    }
}
