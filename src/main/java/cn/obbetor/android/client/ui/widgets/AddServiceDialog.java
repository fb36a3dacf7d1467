/*
 * Shows a caller-supplied view inside a styled dialog: the layout is built through the ViewMapping
 * annotations and set as content, the window width is set to three quarters of the screen width,
 * and the given view is added to the mapped container.
 */
package cn.obbetor.android.client.ui.widgets;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.util.ScreenUtil;

@ViewMapping(R.layout.dialog_edj_add_service)
public class AddServiceDialog extends Dialog {
    @ViewMapping(R.id.view_above)
    protected FrameLayout contentContainer;

    public AddServiceDialog(Context context, View view) {
        super(context, R.style.style_edj_dialog);

        View root = ViewMapUtil.map(this);
        setContentView(root);

        WindowManager.LayoutParams p = getWindow().getAttributes();
        double width = ScreenUtil.getScreenWidth(context);
        // For example, a 1080-pixel-wide screen gives a dialog 810 pixels wide; the int cast drops
        // any fraction.
        p.width = (int) (width * 0.75d);
        getWindow().setAttributes(p);

        contentContainer.addView(view);
    }
}
