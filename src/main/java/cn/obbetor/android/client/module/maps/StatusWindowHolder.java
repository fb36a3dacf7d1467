/*
 * Plain holder whose public fields receive views from the overlay_status_window layout. Each field
 * is matched to a view id through a ViewMapping annotation, and the class has no behavior of its
 * own.
 */
package cn.obbetor.android.client.module.maps;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.R;

/**
 * The class-level mapping names the layout that the field mappings' view ids refer to.
 */
@ViewMapping(R.layout.overlay_status_window)
public class StatusWindowHolder {
    @ViewMapping(R.id.tv_time)
    public TextView timeText;
    @ViewMapping(R.id.image_cir)
    public ImageView circleImage;
    @ViewMapping(R.id.title)
    public TextView titleText;
    @ViewMapping(R.id.content)
    public TextView contentText;
    @ViewMapping(R.id.rl_content_arrow)
    public RelativeLayout contentArrowLayout;
    @ViewMapping(R.id.tips)
    public ViewGroup tipsContainer;
    @ViewMapping(R.id.iv_right_arrow)
    public View rightArrow;
    @ViewMapping(R.id.iv_line)
    public View lineView;
}
