/*
 * A frame that only displays its mapped layout. The constructor maps the layout and adds it as the
 * sole child, with no state or behavior beyond that.
 */
package cn.obbetor.android.client.module.order.ui.submit;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.R;

@ViewMapping(R.layout.view_cancel_role)
public class CancelRoleView extends FrameLayout {
    /**
     * Delegates with null attributes.
     */
    public CancelRoleView(@NonNull Context context) {
        this(context, null);
    }

    public CancelRoleView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        View view = ViewMapUtil.map(this);
        addView(view);
    }
}
