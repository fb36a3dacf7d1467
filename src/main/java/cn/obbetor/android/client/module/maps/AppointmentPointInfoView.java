/*
 * A marker view for an appointment order: a pointer icon with two text lines that, for a start
 * point, show a highlighted time and count inside localized template strings. Callers use
 * setStart, setTime and setCount, then call refresh; the constructor maps the layout and refreshes
 * once as a non-start point.
 */
package cn.obbetor.android.client.module.maps;

import androidx.annotation.Nullable;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.logging.EdjLogger;

/**
 * 预约单地图上的点
 */

@ViewMapping(R.layout.appointment_location_point)
public class AppointmentPointInfoView extends LinearLayout {

    /**
     * 预约时间
     */
    @ViewMapping(R.id.id_tv_top)
    private TextView tv_top;

    /**
     * 预约底部文本
     */
    @ViewMapping(R.id.id_tv_bottom)
    private TextView tv_bottom;

    /**
     * 底部方向指针
     */
    @ViewMapping(R.id.id_iv_point)
    private ImageView       iv_point;

    /**
     * 顶部布局
     */
    @ViewMapping(R.id.id_ll_tip_container)
    private View            layout;

    /**
     * 是否是起点
     */
    private boolean         isStart;

    private String time; // 显示时间

    private String count; // 显示数量


    public AppointmentPointInfoView(Context context) {
        super(context);
        this.setup();
    }

    public AppointmentPointInfoView(Context context, @Nullable AttributeSet attr) {
        super(context, attr);
        this.setup();

    }



    /**
     * 重置view状态
     *
     * @return
     */
    public AppointmentPointInfoView reset() {
        // Only resets the point role; time and count are kept until overwritten.
        isStart = false;
        return this;
    }



    /**
     * 是否是起点
     *
     * @param isStart
     * @return
     */
    public AppointmentPointInfoView setStart(boolean isStart) {
        this.isStart = isStart;
        return this;
    }

    /**
     * 初始化view
     */
    private void setup() {
        // The layout fields must be mapped before refresh touches them.
        addView(ViewMapUtil.map(this));
        refresh();
    }

    /**
     * 刷新
     */
    public void refresh() {
        layout.setVisibility(VISIBLE);
        iv_point.setImageResource(isStart ? R.drawable.map_sign_start : R.drawable.map_sign_down);
        // Non-start points only get the pointer image and a visible container; the text lines keep
        // their previous content.
        if (isStart) {

            // The time is wrapped in a blue font tag, padded with spaces and substituted into the
            // resource template before HTML parsing.
            String startTime = String.format(getResources().getString(R.string.appointment_left_time), "<font color=\"#09a6ed\" > " + time + " </font>");
            Spanned start = Html.fromHtml(startTime);

            String bottom = String.format(getResources().getString(R.string.common_appointment_text), "<font color=\"#09a6ed\" > " + count + " </font>");
            Spanned bottomText = Html.fromHtml(bottom);

            tv_top.setText(start);
            tv_bottom.setText(bottomText);

            // Logs time and count at error level on every start refresh.
            EdjLogger.error("abcdef", " >>> map time:" + time + " count:" + count);

        }

    }

    /**
     * Stored only; takes effect on the next refresh.
     */
    public AppointmentPointInfoView setTime(String time) {
        this.time = time;
        return this;
    }

    public AppointmentPointInfoView setCount(String count) {
        this.count = count;
        return this;
    }
}
