/*
 * Shows a Notice as a dialog with an optional top image, a title, scrollable content and up to two
 * buttons. The constructor binds the annotated views, copies the notice into them through
 * populateViews and sizes the window to 75% of the screen width. Button presses go to an
 * OnNoticeButtonClickListener together with the matching Btn, and nothing in this class dismisses
 * the dialog. showAndMarkRead shows it and then reports the notice's dialog id through the order
 * API.
 */
package cn.obbetor.android.client.ui.widgets;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import app.art.android.eplus.ui.util.DensityUtils;

import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.api.OrderApi;
import cn.obbetor.android.client.api.net.ApiRequest;
import cn.obbetor.android.client.api.net.ResponseCallback;
import cn.obbetor.android.client.netstate.ApiResponse;
import cn.obbetor.android.client.model.beans.Btn;
import cn.obbetor.android.client.model.beans.Extra;
import cn.obbetor.android.client.model.beans.Notice;
import cn.obbetor.android.client.util.ImageLoader;
import cn.obbetor.android.client.util.ScreenUtil;

import com.android.volley.VolleyError;

@ViewMapping(R.layout.dialog_edj_dynamic)
public class NoticeDialog extends Dialog implements View.OnClickListener {

    @ViewMapping(R.id.id_iv_top)
    protected ImageView topImage;

    @ViewMapping(R.id.id_tv_title)
    protected TextView titleView;

    @ViewMapping(R.id.id_tv_content)
    protected TextView contentView;

    @ViewMapping(R.id.id_btn_left)
    protected TextView leftButton;

    @ViewMapping(R.id.id_btn_right)
    protected TextView rightButton;

    protected Notice notice;

    protected OnNoticeButtonClickListener clickListener;

    public NoticeDialog(Context context, Notice notice) {
        super(context, R.style.style_edj_dialog);
        // Must come before setContentView, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ViewMapUtil.map(this));
        this.notice = notice;
        // Requires a non-null notice, since populateViews reads its fields directly.
        populateViews();

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = (int) (ScreenUtil.getScreenWidth(context) * 0.75);
        getWindow().setAttributes(lp);
    }

    public interface OnNoticeButtonClickListener{
        void onButtonClick(Dialog dialog, Btn which);
    }

    public void populateViews(){
        // A button is shown only when the notice carries its Btn, and its label comes from that
        // Btn's value.
        if (notice.btnLeft != null){
            leftButton.setVisibility(View.VISIBLE);
            leftButton.setText(notice.btnLeft.value);
        }else {
            leftButton.setVisibility(View.GONE);
        }

        if (notice.btnRight != null){
            rightButton.setVisibility(View.VISIBLE);
            rightButton.setText(notice.btnRight.value);
        }else {
            rightButton.setVisibility(View.GONE);
        }

        setTitleText(notice.title);
        setContentText(notice.content);
        loadTopImage(notice.imgUrl);

        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
    }

    public void setOnButtonClickListener(OnNoticeButtonClickListener listener){
        clickListener = listener;
    }

    public void setTitleText(CharSequence title) {
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        }
    }

    public void setContentText(CharSequence message) {
        if (!TextUtils.isEmpty(message)) {
            contentView.setText(message);
            contentView.setVisibility(View.VISIBLE);
            // Lets long content scroll within the height cap that loadTopImage sets.
            contentView.setMovementMethod(ScrollingMovementMethod.getInstance());
        }
    }

    public void loadTopImage(String url){
        if (!TextUtils.isEmpty(url)){
            // With an image, the content is capped at 51 dp so image and text share the dialog;
            // without one, the image is hidden and the content may grow to 187 dp.
            contentView.setMaxHeight(DensityUtils.dpToPx(getContext(), 51.0F));
            ImageLoader.load(getContext(), url, R.drawable.dynamic_top_default,
                    R.drawable.dynamic_top_default, topImage, 6,
                    new ImageLoader.ImageOptions(true, true,false,false));
        }else {
            topImage.setVisibility(View.GONE);
            contentView.setMaxHeight(DensityUtils.dpToPx(getContext(), 187.0F));
        }
    }

    @Override
    public void onClick(View v) {
        Btn btn = null;
        Extra extra = notice.extra;

        switch (v.getId()) {
            case R.id.id_btn_left:
                btn = notice.btnLeft;
                break;
            case R.id.id_btn_right:
                btn = notice.btnRight;
                break;
        }

        // A press is forwarded only when a listener is set, the pressed button has a Btn and the
        // notice has extra data; otherwise it does nothing.
        if(clickListener != null && btn != null && extra != null){
            // Repeated taps in quick succession, as judged by ScreenUtil.isFastClick, are dropped.
            if (ScreenUtil.isFastClick()) return;
            clickListener.onButtonClick(this, btn);
        }
    }

    public void showAndMarkRead(){
        show();
        // The receipt is sent after show and only for a non-empty dialogId; both callbacks are
        // empty, so a failed request leaves the dialog as it is and is not retried.
        if (notice != null && !TextUtils.isEmpty(notice.dialogId)){
            // 显示时标记对话框已读
            OrderApi.requestDialogReceipt(notice.dialogId, new ResponseCallback<ApiResponse>() {
                @Override
                public void onSuccess(ApiRequest request, ApiResponse response) {

                }

                @Override
                public void onError(ApiRequest request, VolleyError error) {

                }
            });
        }
    }
}
