/*
 * Top navigation bar of the order-submission screen, built from the layout named in its
 * ViewMapping annotation and tied to a DaiJiaOrderView. Taps go one way: the back button calls
 * into the order view, while the right text and the title layer post events on the global bus. Bus
 * events come the other way. A LocationToggleEvent swaps the navigation container for the title
 * layer with slide animations, and it is tracked in showingTitle so that a repeated event with the
 * same value does nothing. A LocationLockEvent carrying false hides both views at once.
 */
package cn.obbetor.android.client.module.order.ui.submit;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.obbetor.android.base.eventbus.Event;
import cn.obbetor.android.base.eventbus.ThreadType;
import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.adtrack.AnalyticsEvent;
import cn.obbetor.android.client.adtrack.EventUploader;
import cn.obbetor.android.client.adtrack.ViewAction;
import cn.obbetor.android.client.config.AppConstants;
import cn.obbetor.android.client.d.events.ForegroundEvent;
import cn.obbetor.android.client.location.event.LocationLockEvent;
import cn.obbetor.android.client.location.event.LocationModeEvent;
import cn.obbetor.android.client.location.event.LocationSwitchEvent;
import cn.obbetor.android.client.location.event.LocationToggleEvent;
import cn.obbetor.android.client.module.order.data.SubmitOrderConfig;
import cn.obbetor.android.client.order.booking.OrderType;

/**
 * ViewMapUtil.map inflates this layout and fills the annotated fields below, which the constructor
 * uses right away.
 */
@ViewMapping(R.layout.view_submit_navi)
public class SubmitTopNaviView extends FrameLayout implements View.OnClickListener {

    @ViewMapping(R.id.title_layer)
    private RelativeLayout titleLayer;

    @ViewMapping(R.id.view_nav_container)
    private View navContainer;

    @ViewMapping(R.id.btn_back)
    private View backButton;

    @ViewMapping(R.id.tv_right)
    private TextView rightText;

    /**
     * Set through setOrderView; the back-button branch calls it without a null check, so it must
     * be set before the bar can be tapped.
     */
    private DaiJiaOrderView orderView;

    private Context context;

    /**
     * True while the title layer is meant to stand in for the navigation container; each incoming
     * toggle is compared against it to detect a real change.
     */
    private boolean showingTitle = false;

    public SubmitTopNaviView(@NonNull Context context) {
        this(context, null);
    }

    /**
     * Registers with the global bus while attached to a window and unregisters when detached,
     * so the bus does not keep this view alive.
     */
    public SubmitTopNaviView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Mapping must come before bindClickListeners, because the listeners are attached to the
        // fields that the mapping fills.
        addView(ViewMapUtil.map(this));
        this.bindClickListeners();
    }


    private void unregisterBus() {
        AppConstants.GLOBAL_EVENT_BUS.unregister(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        AppConstants.GLOBAL_EVENT_BUS.register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        unregisterBus();
        super.onDetachedFromWindow();
    }

    /**
     * Each call replaces the previous listener on the same views, so calling it again does no
     * harm.
     */
    public void bindClickListeners() {
        backButton.setOnClickListener(this);
        rightText.setOnClickListener(this);
        titleLayer.setOnClickListener(this);
    }

    public void setOrderView(DaiJiaOrderView orderPanel) {
        this.orderView = orderPanel;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                // The back tap only acts while the order panel is shown; otherwise it is ignored.
                if (orderView.isOrderPanelShown()) {
                    SubmitOrderConfig.SubmitOrderConfigItem item = orderView.getConfig();
                    if (item != null) {
                    // When an end address is present, the cancel event reports source "0" and the
                    // Multi booking type instead of the item's own values. With a null config the
                    // logging is skipped, but onBackPressed still runs.
                    EventUploader.logEvent(orderView.hasEndAddress() ?  "0" : item.source,
                            orderView.hasEndAddress() ? OrderType.Multi.getCode() :
                            item.bookingType,
                            AnalyticsEvent.OrderCancel.getCode(),
                            ViewAction.Click.getValue());
                    }
                    orderView.onBackPressed();
                }
                break;
            case R.id.tv_right:
                // The right text only posts a foreground event, and the title layer posts a mode
                // event with 0; neither changes this view directly.
                AppConstants.GLOBAL_EVENT_BUS.post(new ForegroundEvent(true));
                break;
            case R.id.title_layer:
                AppConstants.GLOBAL_EVENT_BUS.post(new LocationModeEvent(0));
                break;
        }
    }

    /**
     * The title layer becomes visible at once and the switch event with false is posted before the
     * animation. The container is set to INVISIBLE only when the slide-out ends, so it keeps its
     * layout space.
     */
    private void hideNavAnimated() {
        AppConstants.GLOBAL_EVENT_BUS.post(new LocationSwitchEvent(false));
        titleLayer.setVisibility(View.VISIBLE);
        Animation up = AnimationUtils.loadAnimation(context, R.anim.push_sure_dialog_bottom_out);
        up.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                navContainer.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        navContainer.startAnimation(up);
    }

    /**
     * This is the mirror order of the hide path. The title layer stays until the slide-in
     * finishes, and only then is it set to GONE and the switch event with true posted.
     */
    private void showNavAnimated() {
        Animation in = AnimationUtils.loadAnimation(context, R.anim.push_sure_dialog_bottom_in);
        in.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                navContainer.setVisibility(View.VISIBLE);
                titleLayer.setVisibility(View.GONE);
                AppConstants.GLOBAL_EVENT_BUS.post(new LocationSwitchEvent(true));
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        navContainer.startAnimation(in);
    }

    @Event(runOn = ThreadType.MAIN)
    public void onTitleVisibilityEvent(LocationToggleEvent event) {
        // While the static specialServiceOn flag is off, toggles are dropped without updating
        // showingTitle, so a toggle received then is lost.
        if (!SubmitNeedEndAddressView.specialServiceOn) {
            return;
        }
        boolean nextState = event.getData();
        // For example, with showingTitle false, an event carrying true hides the nav with
        // animation; a second true finds no change and does nothing.
        boolean changed = showingTitle != nextState;
        showingTitle = nextState;
        if (changed) {
            if (showingTitle) {
                hideNavAnimated();
            } else {
                showNavAnimated();
            }
        }
    }

    @Event(runOn = ThreadType.MAIN)
    public void onNavHideEvent(LocationLockEvent event) {
        boolean nextState = event.getData();

        // An event carrying true is ignored. False hides both views without animation and resets
        // showingTitle, so the next toggle with true animates again.
        if (!nextState) {
            navContainer.setVisibility(GONE);
            titleLayer.setVisibility(GONE);
            showingTitle = false;
        }
    }

    /**
     * Touches only the container; the title layer and showingTitle keep their state.
     */
    public void setNavVisible(boolean visible) {
        if (visible) {
            navContainer.setVisibility(View.VISIBLE);
        } else {
            navContainer.setVisibility(View.GONE);

        }
    }

    /**
     * Hidden text is also disabled so it cannot take clicks; its old text is left in place.
     */
    public void setRightText(String text, boolean visible) {
        if (visible) {
            rightText.setText(text);
            rightText.setVisibility(View.VISIBLE);
            rightText.setEnabled(true);
        } else {
            rightText.setVisibility(View.GONE);
            rightText.setEnabled(false);
        }
    }
}
