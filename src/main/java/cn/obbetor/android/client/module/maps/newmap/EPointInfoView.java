/*
 * Point marker view that fills itself from its mapped layout and shows an icon, an address and a
 * tip, each only when its stored value is usable. The chained setters only record values, and
 * refreshViews applies them all together.
 */
package cn.obbetor.android.client.module.maps.newmap;

import androidx.annotation.Nullable;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.R;

@ViewMapping(R.layout.view_location_point_mark)
public class EPointInfoView extends LinearLayout {

    @ViewMapping(R.id.tv_tip)
    private TextView tipView;
    @ViewMapping(R.id.ll_tip)
    private View tipLayout;
    @ViewMapping(R.id.iv_point)
    private ImageView pointIcon;
    @ViewMapping(R.id.tv_address)
    private TextView addressView;
    @ViewMapping(R.id.tv_left)
    private TextView leftView;
    private String tipText;
    private String addressText;
    private int iconRes;

    public EPointInfoView(Context context) {
        super(context);
        initView();
    }

    public EPointInfoView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * refreshViews needs the mapped child views, so it runs after mapping. With iconRes still 0
     * and both texts null, the icon starts invisible and the address and tip start hidden.
     */
    private void initView() {
        View v = ViewMapUtil.map(this);
        this.addView(v);
        refreshViews();
    }

    public EPointInfoView setIconRes(int res) {
        this.iconRes = res;
        return this;
    }

    public EPointInfoView setAddressText(String text) {
        this.addressText = text;
        return this;
    }

    public EPointInfoView setTipText(String text) {
        this.tipText = text;
        return this;
    }

    public void refreshViews() {
        // Only a positive resource id counts, so 0 or the -1 from reset leaves the icon INVISIBLE.
        // INVISIBLE keeps the icon's space in the layout, unlike the GONE used for the texts.
        if (iconRes > 0) {
            pointIcon.setVisibility(VISIBLE);
            pointIcon.setImageResource(iconRes);
        } else {
            pointIcon.setVisibility(INVISIBLE);
        }
        if (!TextUtils.isEmpty(addressText)) {

            addressView.setVisibility(VISIBLE);
            addressView.setText(addressText);
        } else {
            addressView.setVisibility(GONE);
        }
        // Toggles the whole tip container, not just its text view.
        if (!TextUtils.isEmpty(tipText)) {
            tipLayout.setVisibility(VISIBLE);
            tipView.setText(tipText);
        } else {
            tipLayout.setVisibility(GONE);
        }

    }

    /**
     * -1 is the no-icon value; the views change only on the next refreshViews.
     */
    public EPointInfoView reset() {
        this.iconRes = -1;
        this.addressText = null;
        this.tipText = null;
        return this;
    }
}
