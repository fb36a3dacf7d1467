/*
 * Modal coupon list for an ActivityInfo2 entry. The constructor maps the views, sizes the window
 * and connects an OrderSubmitAdapter to the items list. bind then refills that list from the
 * entry's coupons, colours the panel and sizes it to the coupon count. Tapping any coupon opens
 * CouponsListActivity for a logged-in user and shows a login prompt otherwise. The close button,
 * or a coupon tap by a logged-in user, posts ShowNextEvent(true) before dismissing, and bind sends
 * a read receipt tagged with the source when the entry needs one.
 */
package cn.obbetor.android.client.module.order.ui.driver;

import androidx.annotation.NonNull;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.art.android.eplus.ui.util.DensityUtils;

import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.config.AppConstants;
import cn.obbetor.android.client.config2.RedPacketManager;
import cn.obbetor.android.client.config2.AccountManager;
import cn.obbetor.android.client.route.home.homeview.ActivityInfo2;
import cn.obbetor.android.client.module.account.CouponsListActivity;
import cn.obbetor.android.client.module.order.ui.submit.OrderSubmitAdapter;
import cn.obbetor.android.client.ui.dialog.ShowNextEvent;
import cn.obbetor.android.client.util.LoginPrompt;
import cn.obbetor.android.client.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

@ViewMapping(R.layout.dialog_red_sky_packet)
public class RedSkyPacketDialog extends Dialog {

    @ViewMapping(R.id.ivClose)
    private View closeView;

    @ViewMapping(R.id.sVParent)
    private ScrollView scrollParent;

    @ViewMapping(R.id.lvRedPacket)
    private ListView redPacketList;

    @ViewMapping(R.id.iv_red_packet_top)
    private ImageView topImage;

    private OrderSubmitAdapter adapter;

    /**
     * The adapter holds this same list, so bind changes its contents in place and then calls
     * notifyDataSetChanged instead of making a new list.
     */
    private List<ActivityInfo2.CouponInfo> items = new ArrayList<>();

    private Context context;

    private String source;

    public RedSkyPacketDialog(@NonNull Context context,String source) {
        this(context, R.style.style_edj_dialog,source);
    }

    private RedSkyPacketDialog(@NonNull final Context context, int themeResId,String source) {
        super(context, themeResId);
        // The context is kept because bind and updateListHeight convert dp values with it.
        this.context = context;
        setContentView(ViewMapUtil.map(this));
        initWindow(context);
        this.source=source;
    }

    private void initWindow(final Context context) {
        Window window = getWindow();
        if (window != null) {
            final WindowManager.LayoutParams params = window.getAttributes();
            params.width = (int) (ScreenUtil.getScreenWidth(context) * 0.8);
            window.setAttributes(params);
        }

        setCanceledOnTouchOutside(false);
        setCancelable(false);

        // The adapter is made once, on the still empty items list.
        adapter = new OrderSubmitAdapter(context, items);
        redPacketList.setAdapter(adapter);

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyAndDismiss();
            }
        });

        redPacketList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // If the user is not logged in, the login prompt appears on the top activity and
                // the dialog stays open.
                if (!AccountManager.isLoggedIn()) {
                    LoginPrompt.show(EDJApp.getInstance().getTopActivity());
                    return;
                }
                // Every coupon row leads to the same coupon list screen; the tapped position is
                // not used.
                context.startActivity(new Intent(context, CouponsListActivity.class));
                notifyAndDismiss();
            }
        });
    }

    public void notifyAndDismiss() {
        AppConstants.GLOBAL_EVENT_BUS.post(new ShowNextEvent(true));
        dismiss();
    }

    public RedSkyPacketDialog bind(ActivityInfo2 info) {
        loadImage(topImage, info.getTriggerUrl());
        // Clearing first makes a second bind replace the coupons instead of adding to them.
        items.clear();
        items.addAll(info.getCoupons());
        final GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(DensityUtils.dpToPx(context, 6));
        // This replaces the 6 dp radius set above: the top corners stay square and the bottom two
        // are rounded by 12 px.
        drawable.setCornerRadii(new float[]{0, 0, 0, 0, 12, 12, 12, 12});
        // An empty or invalid colour text falls back to #f9013c; a valid one is a hex colour
        // without '#', e.g. "ffcc00".
        int color;
        try {
            color = info.getBlackGoldText().isEmpty() ? Color.parseColor("#f9013c") : Color.parseColor("#" + info.getBlackGoldText());
        } catch (IllegalArgumentException e) {
            color = Color.parseColor("#f9013c");
        }
        drawable.setColor(color);
        scrollParent.setBackground(drawable);
        // The list dividers use the panel's colour, so the 10 dp gaps between coupons blend into
        // the background.
        ColorDrawable colorDrawable = new ColorDrawable(color);
        redPacketList.setDivider(colorDrawable);
        redPacketList.setDividerHeight(DensityUtils.dpToPx(context, 10));
        // The height is set from the new coupon count before the adapter is told to redraw.
        updateListHeight(info.getCoupons());
        adapter.notifyDataSetChanged();
        if (info.hasReceipt()) {
            // 发送已读回执
            RedPacketManager.getInstance().sendRedPacketFeedback(info.activityId, info.getAwardId(), info.receiptType, source);
        }
        return this;
    }

    public void loadImage(ImageView view, String url) {
        com.bumptech.glide.Glide.with(EDJApp.getInstance())
                .asBitmap()
                .load(url)
                .into(view);
    }

    /**
     * Sizes the scroll area to the coupon count. Each of the first three coupons takes 66 dp plus
     * a 10 dp gap, plus 13 dp overall, so two coupons give 165 dp. Four or more are capped at 241
     * dp, the same as three, and the rest scroll. No coupons give a height of 0.
     */
    private void updateListHeight(List<ActivityInfo2.CouponInfo> list) {
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) scrollParent.getLayoutParams();
        if (list.size() >= 1 && list.size() <= 3) {
            params.height = DensityUtils.dpToPx(context, 66 * list.size() + 10 * list.size() + 13);
        } else if (list.size() > 3) {
            params.height = DensityUtils.dpToPx(context, 241);
        } else {
            params.height = 0;
        }
        scrollParent.setLayoutParams(params);
    }


}
