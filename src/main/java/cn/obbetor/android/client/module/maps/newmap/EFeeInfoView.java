/*
 * Shows an optional tip line inside a view that fills itself from its mapped layout. The chained
 * setters only store values. refreshTip is what puts the tip text on screen: it shows the tip view
 * when the text is non-empty and hides it otherwise.
 */
package cn.obbetor.android.client.module.maps.newmap;

import androidx.annotation.Nullable;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obbetor.android.base.log.L;
import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.R;

@ViewMapping(R.layout.view_fee_mark)
public class EFeeInfoView extends LinearLayout {

    @ViewMapping(R.id.tv_tip)
    private TextView tipView;
    @ViewMapping(R.id.ll_tip)
    private View tipLayout;
    private String tipText;
    private String feeLabel;
    private String feeDetail;

    public EFeeInfoView(Context context) {
        super(context);
        initView();
    }

    public EFeeInfoView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Mapping must run before refreshTip, which reads tipView. tipText is still null at this
     * point, so the tip starts hidden.
     */
    private void initView() {
        View v = ViewMapUtil.map(this);
        this.addView(v);
        refreshTip();
    }

    public EFeeInfoView setFeeLabel(String feelabel) {
        this.feeLabel = feelabel;
        return this;
    }

    public EFeeInfoView setFeeDetail(String detail) {
        this.feeDetail = detail;
        return this;
    }

    /**
     * Stores the text only; call refreshTip afterwards to display it.
     */
    public EFeeInfoView setTipText(String text) {
        this.tipText = text;
        return this;
    }

    public void refreshTip() {
        L.d("---------tipfee %s ", tipText);
        if (!TextUtils.isEmpty(tipText)) {
            tipView.setVisibility(VISIBLE);
            tipView.setText(tipText);
        } else {
            tipView.setVisibility(GONE);
        }
    }

    /**
     * Clears the stored values without touching the views, so a tip already on screen stays until
     * refreshTip runs again.
     */
    public EFeeInfoView reset() {
        this.feeLabel = null;
        this.tipText = null;
        this.feeDetail = null;
        return this;
    }
}
