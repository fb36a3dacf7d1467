/*
 * Shows an icon and an address for a map point. The setters and reset only store values and return
 * this for chaining. updateViews applies the stored values to the mapped image and text views.
 */
package cn.obbetor.android.client.module.maps.syncmap;

import androidx.annotation.Nullable;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.R;

@ViewMapping(R.layout.view_point_mark)
public class PointMarkView extends LinearLayout {
    @ViewMapping(R.id.iv_point)
    private ImageView iconView;

    @ViewMapping(R.id.tv_address)
    private TextView addressView;

    /**
     * Defaults to 0, so a fresh view has no icon. reset sets it to -1, and updateViews treats any
     * value at or below zero as meaning no icon.
     */
    private int iconResId;
    private String address;

    public PointMarkView(Context context) {
        super(context);
        init();
    }

    public PointMarkView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        addView(ViewMapUtil.map(this));
        updateViews();
    }

    public PointMarkView reset() {
        iconResId = -1;
        address = null;
        return this;
    }

    public PointMarkView setIconResId(int iconResId) {
        this.iconResId = iconResId;
        return this;
    }

    public PointMarkView setAddress(String address) {
        this.address = address;
        return this;
    }

    public void updateViews() {
        // A missing icon is made INVISIBLE and keeps its space in the layout, while a missing
        // address is GONE and frees its space. After reset, for example, the icon slot stays blank
        // and the address line collapses.
        if (iconResId > 0) {
            iconView.setVisibility(VISIBLE);
            iconView.setImageResource(iconResId);
        } else {
            iconView.setVisibility(INVISIBLE);
        }

        if (!TextUtils.isEmpty(address)) {
            addressView.setVisibility(VISIBLE);
            addressView.setText(address);
        } else {
            addressView.setVisibility(GONE);
        }
    }
}
