/*
 * Banner about an unpaid or in-progress order that routes a tap to the matching screen.
 * onOrderStatusUpdate stores a status code, plus an order id from the message for an unpaid DAIJIA
 * code, and sets the title and button text. A LocationSceneEvent from the global bus turns a
 * DAIJIA unfinished state into the unpaid one. A debounced tap opens the order page when an id is
 * known; otherwise it fetches the in-progress list and opens the first order, or opens the order
 * list for an unfinished order.
 */
package cn.obbetor.android.client.module.order.ui.submit;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.obbetor.android.base.eventbus.Event;
import cn.obbetor.android.base.eventbus.ThreadType;
import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.api.OrderCostApi;
import cn.obbetor.android.client.config.AppConstants;
import cn.obbetor.android.client.config.UnpaidOrderState;
import cn.obbetor.android.client.location.event.LocationSceneEvent;
import cn.obbetor.android.client.logging.EdjLogger;
import cn.obbetor.android.client.map.StatusMessage;
import cn.obbetor.android.client.module.order.ui.current.OrdersActivity;
import cn.obbetor.android.client.util.ScreenUtil;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONArray;
import org.json.JSONObject;

@ViewMapping(R.layout.item_submit_banner)
public class UnFinishedOrderView extends FrameLayout implements View.OnClickListener {

    private Context context;

    @ViewMapping(R.id.root_layout)
    private RelativeLayout rootLayout;

    @ViewMapping(R.id.title)
    private TextView titleText;

    @ViewMapping(R.id.tvBtn)
    private TextView actionText;

    @ViewMapping(R.id.banner_img)
    private ImageView bannerImage;

    /**
     * Raw status code, mapped through UnpaidOrderState.fromCode at each use; it starts at 0 before
     * any status update.
     */
    private int orderType;

    /**
     * Empty means no id is known, which makes a tap in the unpaid state fetch the list from the
     * server.
     */
    private String orderId = "";

    public UnFinishedOrderView(@NonNull Context context) {
        this(context, null);
    }

    public UnFinishedOrderView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Registered here and removed only through unregisterBus, which the owner must call.
        AppConstants.GLOBAL_EVENT_BUS.register(this);
        addView(ViewMapUtil.map(this));

        // Hidden here, and nothing in this class shows it again.
        bannerImage.setVisibility(GONE);
        rootLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Taps that ScreenUtil judges too fast are dropped before any routing.
        if (ScreenUtil.isFastClick()) {
            return;
        }
        int vid = v.getId();
        if (vid == R.id.root_layout) {
            onBannerClicked();
        }
    }

    /**
     * 点击横幅
     */
    private void onBannerClicked() {
        // Only the two DAIJIA states react to a tap; the SQ and PARK states set banner text but a
        // tap does nothing.
        switch (UnpaidOrderState.fromCode(orderType)) {
            case DAIJIA_UNPAYED:
                if (!TextUtils.isEmpty(orderId)) {
                    Activity topActivity = EDJApp.getInstance().getTopActivity();
                    // The top activity is checked for liveness, but the launch itself uses this
                    // view's context.
                    if (topActivity != null && ScreenUtil.isActivityAlive(topActivity)) {
                        OrdersActivity.launch(context, "", "", orderId);
                    }
                } else {
                    fetchUnpaidOrders();
                }
                break;
            case DAIJIA_UNFINISHED:
                AppConstants.JUMPER.openOrders().startActivity(EDJApp.getInstance().getTopActivity());
                break;
            default:
                break;
        }
    }

    public void unregisterBus() {
        AppConstants.GLOBAL_EVENT_BUS.unregister(this);
    }

    @Event(runOn = ThreadType.MAIN)
    public void onOrderStateChanged(LocationSceneEvent event) {
        // The conversion keeps orderId as is, and it is empty for an unfinished code, so the next
        // tap fetches the list instead of opening a page directly.
        if (UnpaidOrderState.fromCode(orderType) == UnpaidOrderState.DAIJIA_UNFINISHED) {
            orderType = UnpaidOrderState.DAIJIA_UNPAYED.getCode();
            titleText.setText("您有待支付的订单");
            actionText.setText("去支付");
        }
    }

    public void onOrderStatusUpdate(StatusMessage statusMessage) {
        orderType = statusMessage.code;
        // An id is kept only for the DAIJIA unpaid code with a non-empty message; an update with
        // an unfinished code and message "123" clears it to "".
        if (orderType == UnpaidOrderState.DAIJIA_UNPAYED.code && !TextUtils.isEmpty(statusMessage.message)) {
            orderId = statusMessage.message;
        } else {
            orderId = "";
        }
        EdjLogger.debug("UnFinishedOrderModel__", "mOrderType:" + orderType);
        // Codes outside these cases leave the previous title and button text in place.
        switch (UnpaidOrderState.fromCode(orderType)) {
            case DAIJIA_UNPAYED:
            case SQ_UNPAYED:
                titleText.setText("您有待支付的订单");
                actionText.setText("去支付");
                break;
            case DAIJIA_UNFINISHED:
            case SQ_UNFINISHED:
            case PARK_UNFINISHED:
                titleText.setText("您有进行中的订单");
                actionText.setText("去查看");
                break;
            default:
                break;
        }
    }

    /**
     * Takes the order_id of the first entry in "data" and opens it; an empty array does nothing. A
     * missing array makes the length call throw, which is caught and logged, and the error
     * listener is empty, so a failed request leaves the banner unchanged.
     */
    private void fetchUnpaidOrders() {
        OrderCostApi.fetchProgressOrderList(new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    JSONArray data = jsonObject.optJSONArray("data");
                    if (data.length() > 0) {
                        JSONObject arrItem = data.optJSONObject(0);
                        // The fetched id is stored, so later taps open the page without fetching
                        // again.
                        orderId = arrItem.optString("order_id");
                        Activity topActivity = EDJApp.getInstance().getTopActivity();
                        if (topActivity != null && ScreenUtil.isActivityAlive(topActivity)) {
                            OrdersActivity.launch(UnFinishedOrderView.this.context, "", "", orderId);
                        }
                    }
                } catch (Exception e) {
                    ScreenUtil.logException(e);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });
    }
}
