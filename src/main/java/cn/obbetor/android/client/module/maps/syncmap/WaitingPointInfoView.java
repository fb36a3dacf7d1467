/*
 * Shows the waiting state at a point: a headline, a second tip, either a free-waiting or a
 * paid-waiting line, and a progress bar that follows the free line. The text setters only store
 * values and return this for chaining, and updateViews applies them. setLoadingProgress instead
 * writes to the bar at once. Both headline setters write the same field, so whichever runs last
 * wins.
 */
package cn.obbetor.android.client.module.maps.syncmap;

import androidx.annotation.Nullable;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.ui.widgets.RoundProcesserBar;

@ViewMapping(R.layout.view_waiting_point_infoview)
public class WaitingPointInfoView extends LinearLayout {
    @ViewMapping(R.id.tv_tip_1)
    private TextView tip1View;

    @ViewMapping(R.id.tv_tip_2)
    private TextView tip2View;

    @ViewMapping(R.id.tv_free_seconds)
    private TextView freeSecondsView;

    @ViewMapping(R.id.tv_paid_seconds)
    private TextView paidSecondsView;

    @ViewMapping(R.id.bubble_loading)
    private RoundProcesserBar loadingBar;

    private CharSequence tip1Text;
    private CharSequence tip2Text;
    private CharSequence freeSecondsText;
    private CharSequence paidSecondsText;

    public WaitingPointInfoView(Context context) {
        super(context);
        init();
    }

    public WaitingPointInfoView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // The mapping call comes first because updateViews reads the annotated fields. With all
        // texts null, every line and the bar start hidden.
        addView(ViewMapUtil.map(this));
        updateViews();
    }

    /**
     * Clears both waiting texts along with the tips, so the next updateViews hides the bar too.
     */
    public WaitingPointInfoView reset() {
        tip1Text = null;
        tip2Text = null;
        freeSecondsText = null;
        paidSecondsText = null;
        return this;
    }

    public WaitingPointInfoView setWaitedMinutesText(CharSequence waitedMinutes) {
        // Wraps the argument in a fixed prefix and suffix, so the headline is never empty and
        // shows after updateViews even when the argument is empty. A later setTitleText replaces
        // it.
        this.tip1Text = "司机已等待" + waitedMinutes + "分钟";
        return this;
    }

    public WaitingPointInfoView setTitleText(CharSequence title) {
        this.tip1Text = title;
        return this;
    }

    public WaitingPointInfoView setTip2Text(CharSequence tip2) {
        this.tip2Text = tip2;
        return this;
    }

    // Free and paid waiting texts are mutually exclusive
    public WaitingPointInfoView setFreeSecondsText(CharSequence freeSeconds) {
        // Clearing the paid text here means updateViews shows at most one of the two waiting
        // lines.
        this.freeSecondsText = freeSeconds;
        this.paidSecondsText = null;
        return this;
    }

    public WaitingPointInfoView setPaidSecondsText(CharSequence paidSeconds) {
        this.paidSecondsText = paidSeconds;
        this.freeSecondsText = null;
        return this;
    }

    public void updateViews() {
        if (!TextUtils.isEmpty(tip1Text)) {
            tip1View.setVisibility(VISIBLE);
            tip1View.setText(tip1Text);
        } else {
            tip1View.setVisibility(GONE);
        }

        if (!TextUtils.isEmpty(tip2Text)) {
            tip2View.setVisibility(VISIBLE);
            tip2View.setText(tip2Text);
        } else {
            tip2View.setVisibility(GONE);
        }

        // The bar is shown and hidden together with the free-waiting line, so it disappears once
        // setPaidSecondsText clears the free text.
        if (!TextUtils.isEmpty(freeSecondsText)) {
            loadingBar.setVisibility(VISIBLE);
            freeSecondsView.setVisibility(VISIBLE);
            freeSecondsView.setText(freeSecondsText);
        } else {
            loadingBar.setVisibility(GONE);
            freeSecondsView.setVisibility(GONE);
        }

        if (!TextUtils.isEmpty(paidSecondsText)) {
            paidSecondsView.setVisibility(VISIBLE);
            paidSecondsView.setText(paidSecondsText);
        } else {
            paidSecondsView.setVisibility(GONE);
        }
    }

    /**
     * Writes straight to the bar without waiting for updateViews and without changing its
     * visibility. The maximum is set before the progress.
     */
    public void setLoadingProgress(long max, long progress) {
        loadingBar.setMax(max);
        loadingBar.setProgress(progress);
    }
}
