/*
 * A one-button notice that loads a fixed image into its top view and sizes itself to 75% of screen
 * width. Tapping OK forwards to an optional ButtonDialog listener as LEFT and then dismisses. Taps
 * that ScreenUtil.isFastClick flags are dropped entirely.
 */
package cn.obbetor.android.client.ui.widgets;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.util.ImageLoader;
import cn.obbetor.android.client.util.ScreenUtil;

@ViewMapping(R.layout.dialog_virtual_number)
public class VirtualNumberDialog extends Dialog implements View.OnClickListener{
    @ViewMapping(R.id.id_iv_virtual_top)
    private ImageView topImageView;
    @ViewMapping(R.id.id_btn_ok)
    private Button okButton;

    private ButtonDialog.OnDialogButtonClickListener clickListener;

    public VirtualNumberDialog(Context context) {
        super(context, R.style.style_edj_dialog);
        // Must run before the image load and the click wiring, because map assigns topImageView
        // and okButton.
        setContentView(ViewMapUtil.map(this));
        WindowManager.LayoutParams params = getWindow().getAttributes();
        double d = ScreenUtil.getScreenWidth(context);
        params.width = (int) (d * 0.75);
        getWindow().setAttributes(params);

        ImageLoader.load(getContext(), R.drawable.img_virtual_number, topImageView, 6, new ImageLoader.ImageOptions(true, true, false, false));
        okButton.setOnClickListener(this);

        setCanceledOnTouchOutside(false);
    }

    public VirtualNumberDialog setClickListener(ButtonDialog.OnDialogButtonClickListener listener) {
        this.clickListener = listener;
        return this;
    }

    @Override
    public void onClick(View v) {
        // A tap flagged as too fast returns early, so neither the listener nor dismiss runs for
        // it.
        if (ScreenUtil.isFastClick()) {
            return;
        }

        // The listener runs before dismiss, so it still sees the dialog showing. The dialog closes
        // whether or not a listener is set.
        if(clickListener!=null){
            clickListener.onClick(this, ButtonDialog.ButtonType.LEFT);
        }
        dismiss();
    }
}
