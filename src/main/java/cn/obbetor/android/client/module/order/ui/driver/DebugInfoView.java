/*
 * A debug overlay view, inflated from its mapped layout, that keeps its environment text view
 * hidden with its click handlers cleared, both when built and whenever a VoidEventOne arrives on
 * the global event bus. It also offers helpers that change its bottom margin in the host
 * RelativeLayout params: a click toggles between two heights, and setBottomOffset places it above
 * a given height. buildEnvInfo turns the current REST and order base URLs into a two-line
 * environment description. The view registers itself on the global bus when constructed, and that
 * registration stays until its owner calls unregisterEvents.
 */
package cn.obbetor.android.client.module.order.ui.driver;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.art.android.eplus.ui.util.DensityUtils;

import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.base.eventbus.Event;
import cn.obbetor.android.base.eventbus.ThreadType;
import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.location.model.LocationInfo;
import cn.obbetor.android.client.config.AppConstants;
import cn.obbetor.android.client.config.UrlConfig;
import cn.obbetor.android.client.d.events.VoidEventOne;

@ViewMapping(R.layout.view_debug_info)
public class DebugInfoView extends FrameLayout implements View.OnLongClickListener, View.OnClickListener {

    @ViewMapping(R.id.tv_debug_env)
    private TextView debugEnvView;
    /**
     * Starts true, so the first onClick applies the 600dp margin and each later click alternates
     * with 350dp.
     */
    boolean expanded = true;

    public DebugInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // ViewMapUtil.map inflates the layout named by the class annotation and fills the
        // annotated fields, so debugEnvView is set only after this call and hideDebugEnv must come
        // after it.
        addView(ViewMapUtil.map(this));
        hideDebugEnv();
        AppConstants.GLOBAL_EVENT_BUS.register(this);
    }

    private void hideDebugEnv() {
        debugEnvView.setVisibility(View.GONE);
        debugEnvView.setOnClickListener(null);
        debugEnvView.setOnLongClickListener(null);
    }


    @Event(runOn = ThreadType.MAIN)
    public void onDebugEvent(VoidEventOne module) {
        hideDebugEnv();
    }

    public void unregisterEvents() {
        AppConstants.GLOBAL_EVENT_BUS.unregister(this);
    }

    @Override
    public void onClick(View view) {
        // The cast requires this view to sit directly inside a RelativeLayout; params from any
        // other parent type would throw ClassCastException.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
        if (expanded) {
            params.bottomMargin = DensityUtils.dpToPx(EDJApp.getInstance(), 600f);
        } else {
            params.bottomMargin = DensityUtils.dpToPx(EDJApp.getInstance(), 350f);
        }
        expanded = !expanded;
        // Reassigning the params is what makes the new margin take effect.
        setLayoutParams(params);
    }


    @Override
    public boolean onLongClick(View view) {
        boolean consumed = true;
        // Only a long press on the environment text opens the developer screen; returning false
        // for any other view lets the press go to other handlers.
        if (view.getId() == debugEnvView.getId()) {
            AppConstants.JUMPER.openDeveloper().startActivity(EDJApp.getInstance().getTopActivity());
            ToastUtil.showMessage("打开设置页面");
        } else {
            consumed = false;
        }
        return consumed;
    }

    /**
     * Builds two lines: first the REST base URL matched against the QA, DEV, preview and
     * production addresses, then the order base URL matched the same way, with any unmatched URL
     * labelled custom. The REST line includes the URL for QA, DEV and custom but only the label
     * for preview and production, while the order line always includes the URL.
     */
    public String buildEnvInfo() {
        StringBuilder info = new StringBuilder();

        String rest = UrlConfig.getRestUrlAlt();
        String order = UrlConfig.getOrderUrl();

        if (rest.equals(UrlConfig.SAFE_BASE_URL)) {
            info.append("PHP_QA测试环境：");
            info.append(rest);
        } else if (rest.equals("https://203.0.113.10/rest/")) {
            info.append("PHP_DEV测试环境");
            info.append(rest);
        } else if (rest.equals("https://preview-api.example/customerapi/")) {
            info.append("PHP预发布环境");
        } else if (rest.equals(UrlConfig.DEFAULT_ALT_URL)) {
            info.append("PHP正式环境");
        } else {
            info.append("PHP自定义环境：");
            info.append(UrlConfig.getRestUrlAlt());
        }

        info.append("\n");

        if (order.equals("http://203.0.113.21/")) {
            info.append("JAVA_QA测试环境：");
            info.append(order);
        } else if (order.equals("http://203.0.113.22/")) {
            info.append("JAVA_DEV测试环境：");
            info.append(order);
        } else if (order.equals("http://order-stage.example/")) {
            info.append("JAVA_预发布环境：");
            info.append(order);
        } else if (order.equals("http://order.example/")) {
            info.append("JAVA_正式环境：");
            info.append(order);
        } else {
            info.append("自定义环境：");
            info.append(order);
        }

        boolean isFixLocation = AppConstants.DEBUG_PREFS.getBoolean("key_debug_location", false);
        if (isFixLocation) {
            LocationInfo addr = AppConstants.DEBUG_ADDRESS_STORAGE.get();
        }
        return info.toString();
    }

    public void setBottomOffset(int channelHeight) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
        // Example: channelHeight 200px at density 2 gives 200 + 100 = 300px of bottom margin; the
        // left, top and right margins are kept as they are.
        params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, channelHeight + DensityUtils.dpToPx(getContext(), 50f));
    }
}
