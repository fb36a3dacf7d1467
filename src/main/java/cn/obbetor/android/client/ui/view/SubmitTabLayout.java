/*
 * Wraps SubmitHomeTabView in a horizontal scroll view. ViewMapUtil inflates the view from the
 * annotated layout and fills the annotated fields. The wrapper listens on the global event bus: a
 * FemaleVisiableEvent loads the female items from the order config and shows the tabs, an
 * IntegerEventFour scrolls the strip fully in the given direction, and IntegerEventTwo is received
 * but does nothing. Its height is fixed at 50 dp, and unregisterEvents removes both this view and
 * the inner tab view from the bus.
 */
package cn.obbetor.android.client.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.art.android.eplus.ui.util.DensityUtils;

import cn.obbetor.android.base.eventbus.Event;
import cn.obbetor.android.base.eventbus.ThreadType;
import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.config.AppConstants;
import cn.obbetor.android.client.d.events.FemaleVisiableEvent;
import cn.obbetor.android.client.d.events.IntegerEventFour;
import cn.obbetor.android.client.d.events.IntegerEventTwo;
import cn.obbetor.android.client.order.submit.SubmitOrderManager;
import cn.obbetor.android.client.model.beans.FemaleVisiable;
import cn.obbetor.android.client.module.order.data.SubmitOrderConfig.SubmitOrderConfigItem;

@ViewMapping(R.layout.view_submit_home_tab)
public class SubmitTabLayout extends FrameLayout {


    private static final String TAG = "SubmitTabLayout";


    @ViewMapping(R.id.tab_layout)
    private SubmitHomeTabView tabView;

    @ViewMapping(R.id.hls)
    private HorizontalScrollView scrollView;

    private SubmitOrderConfigItem extraItem;

    private SubmitOrderConfigItem femaleOneKeyItem;

    private SubmitOrderConfigItem femaleItem;

    private SubmitOrderConfigItem lastItem;
    private SubmitOrderConfigItem pendingItem;

    public SubmitTabLayout(@NonNull Context context) {
        this(context, null);
    }

    public SubmitTabLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // The mapped view has to be added before registering, because the bus handlers use
        // scrollView and tabView.
        View view = ViewMapUtil.map(this);
        addView(view);
        AppConstants.GLOBAL_EVENT_BUS.register(this);
    }

    @Event(runOn = ThreadType.MAIN)
    public void onFemaleVisibility(FemaleVisiableEvent event) {
        FemaleVisiable data = event.getData();
        // Both items are read again from the order config each time the event arrives; afterwards
        // the strip is shown, subject to the item count in setTabsVisible.
        femaleItem = SubmitOrderManager.getOrderConfig().getFemaleItem();
        femaleOneKeyItem = SubmitOrderManager.getOrderConfig().getFemalOneKeyItem();
        setTabsVisible(true);
    }

    /**
     * Sets all four margins to zero; the view must be laid out in a RelativeLayout, otherwise the
     * cast fails.
     */
    public void clearMargins(TextView v, int tabPosition) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();
        params.setMargins(0,0,0,0);
    }

    public void unregisterEvents() {
        AppConstants.GLOBAL_EVENT_BUS.unregister(this);
        tabView.unregisterEvents();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The height is forced to 50 dp no matter what the parent asks for.
        setMeasuredDimension(widthMeasureSpec, DensityUtils.dpToPx(getContext(),50));
    }

    @Event(runOn = ThreadType.MAIN)
    public void onScrollRequested(IntegerEventFour event) {
        // The value is passed straight to fullScroll as a focus direction, matching the 17 and 66
        // posted by the tab view's onClick.
        int direction = event.getData();
        if(scrollView != null) {
            scrollView.fullScroll(direction);
        }
    }

    @Event(runOn = ThreadType.MAIN)
    public void onListCount(IntegerEventTwo event) {
    }

    public SubmitHomeTabView getTabView() {
        return tabView;
    }

    public void setTabsVisible(boolean isShow) {
        tabView.setShown(isShow);
        //需要显示之前还需要判断是否满足显示条件
        if (isShow && tabView.getItemCount() > 1) {
            setVisibility(VISIBLE);
        } else {
            setVisibility(GONE);
        }
    }

    public void selectItem(SubmitOrderConfigItem item) {
        tabView.selectItem(item);
    }

}
