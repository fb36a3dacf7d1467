/*
 * Builds a horizontal row of share and reward entries for an order from the order detail response.
 * bindOrderFlow clears earlier items and, when the response lists share entries, shows up to three
 * of them. Each entry gets an equal slice of the screen width minus the side margins, a
 * Glide-loaded icon and a title. Tapping an entry of type "0" or "1" opens a ShareManager dialog,
 * and entries of other types open their gotoUrl link. An entry that has clientJson first loads its
 * top image as a bitmap and opens the push share dialog only after that load succeeds. Each dialog
 * opening logs an event carrying the order id.
 */
package cn.obbetor.android.client.module.order.ui.current.view;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.api.model.OrderDetailResponse;
import cn.obbetor.android.client.config.AppConstants;
import cn.obbetor.android.client.route.home.homeview.RedPacketText;
import cn.obbetor.android.client.route.home.homeview.ShareActivityInfo;
import cn.obbetor.android.client.route.home.homeview.ShareContent;
import cn.obbetor.android.client.config2.ShareManager;
import cn.obbetor.android.client.util.ScreenUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OrderFlowShareView extends LinearLayout {

    /**
     * The full list from the server; only the first three entries are rendered.
     */
    public List<ShareActivityInfo> shareItems;

    private OrderDetailResponse orderFlow;

    /**
     * Filled from getOrderCityName() in bindOrderFlow and passed as the order value to every share
     * dialog and logged event.
     */
    public String orderId;

    /**
     * Pixel width given to each rendered item, recomputed on every bind.
     */
    public float itemWidth = 0;

    public List<View> itemViews;

    public OrderFlowShareView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews(context);
    }

    private void initViews(Context context) {

        itemViews = new ArrayList<View>();

    }

    public void bindOrderFlow(OrderDetailResponse orderFlowParam) {
        orderId = orderFlowParam.getOrderCityName();

        // Old views and references are cleared first, so binding again does not stack items.
        itemViews.clear();

        removeAllViews();

        // With no share entries the whole row is hidden and the earlier orderFlow and shareItems
        // are kept.
        if (orderFlowParam == null || orderFlowParam.getOrderShare() == null
                || orderFlowParam.getOrderShare().size() == 0) {
            setVisibility(View.GONE);
        } else {
            orderFlow = orderFlowParam;

            shareItems = orderFlowParam.getOrderShare();

            // 只要来自服务端的有数据，就可展示这部分
            setVisibility(View.VISIBLE);

            addShareItems(shareItems);
        }
    }

    private void addShareItems(List<ShareActivityInfo> items) {
        // Caps the row at three items; five entries render only the first three.
        int rewardItemCount = items.size() > 3 ? 3 : items.size();

        // Example: a 1080 px screen with a 30 px margin gives (1080 - 60) / 3 = 340 px per item;
        // the list is never empty here, so the divisor is at least 1.
        itemWidth = (ScreenUtil.getScreenWidth(EDJApp.getInstance().getTopActivity()) - getResources().getDimension(R.dimen.order_flow_horizon_margin) * 2) / rewardItemCount;

        for (int i = 0; i < rewardItemCount; i++) {
            ConstraintLayout itemView = (ConstraintLayout) View.inflate(getContext(), R.layout.order_flow_share_item, null);

            ImageView iconImageView = itemView.findViewById(R.id.id_iv_share_icon);

            // The cast drops the fraction, so a width of 340.67 becomes 340 px.
            LayoutParams layoutParams = new LayoutParams((int) itemWidth, LayoutParams.WRAP_CONTENT);

            itemView.setLayoutParams(layoutParams);

            // The placeholder drawable shows until the icon URL loads.
            Glide.with(EDJApp.getInstance()).load(items.get(i).imgUrl).placeholder(R.drawable.hongbao).into(iconImageView);

            TextView titleTextView = itemView.findViewById(R.id.id_tv_share_title);

            titleTextView.setText(items.get(i).title);

            // The loop index is copied into a final local so the click lambda can use it.
            final int position = i;

            itemView.setOnClickListener(v -> {
                // Only type "0" or "1" goes to the share handling; any other or empty type is
                // treated as a link.
                if (!TextUtils.isEmpty(items.get(position).type) && (items.get(position).type.equals("0") || items.get(position).type.equals("1"))) {
                    handleShareItem(items.get(position));
                } else {
                    AppConstants.DRIVER_SERVICE.handleLink(items.get(position).gotoUrl);
                }

            });

            addView(itemView);

            itemViews.add(itemView);
        }
    }

    /**
     * Chooses one of three paths: a share dialog from shareJson, a share dialog from the entry's
     * own fields, or a push dialog after loading clientJson's image.
     */
    private void handleShareItem(ShareActivityInfo info) {
        if (info == null)
            return;

        RedPacketText clientJson = info.clientJson;

        if (clientJson == null) {
            ShareContent shareJson = info.shareJson;

            if (shareJson != null) {
                // Default headline, replaced below by shareJson's title when that title is
                // non-empty.
                String shareContent = "推荐一位奖10元，上不封顶";

                if (!TextUtils.isEmpty(info.shareJson.shareTitle)) {
                    shareContent = info.shareJson.shareTitle;
                }

                ShareManager.getInstance().showShareDialog(shareContent, shareJson.shareTitle, shareJson.shareDesc,
                        shareJson.shareImg, shareJson.url, "1", "push", orderId, "", "", false);

                HashMap<String, Object> params = new HashMap<String, Object>();

                params.put("order", orderId);

                cn.obbetor.android.client.f.util.EdjLogger.logEventWithParams("invitebutton", params);
            } else {
                // Without clientJson or shareJson, the entry can be shared only when it has a
                // gotoUrl; otherwise the tap does nothing.
                if (!TextUtils.isEmpty(info.gotoUrl)) {

                    String content = "";

                    // info.type is non-empty here because the only caller passes entries of type
                    // "0" or "1".
                    if (info.type.equals("0")) {
                        content = "推荐一位奖10元，上不封顶";
                    } else if (info.type.equals("1")) {
                        content = "快给朋友们发券吧";
                    }

                    ShareManager.getInstance().showShareDialog(content, info.title, info.desc,
                            info.imgUrl, info.gotoUrl, "1", "push", orderId, "", "", false);

                    HashMap<String, Object> params = new HashMap<String, Object>();

                    params.put("order", orderId);

                    cn.obbetor.android.client.f.util.EdjLogger.logEventWithParams("invitebutton", params);
                }
            }
        } else {
            // With clientJson present but no top image URL, the tap does nothing.
            if ( !TextUtils.isEmpty(clientJson.imgTopRed) ) {
                Glide.with(getContext()).asBitmap().load(info.clientJson.imgTopRed).into(new RewardBitmapTarget(info,orderId));
            }
        }
    }

    public void release(){

    }

    /**
     * Carries the entry and order id into Glide's bitmap callback, so the push dialog can open
     * once the image arrives.
     */
    public class RewardBitmapTarget extends SimpleTarget<Bitmap> {

        private ShareActivityInfo shareInfo;

        private String orderId;

        public RewardBitmapTarget(ShareActivityInfo info, String curOderId) {
            super();
            shareInfo = info;
            orderId = curOderId;
        }

        @Override
        public void onLoadFailed(@Nullable Drawable drawable) {
            // A failed image load opens no dialog and logs nothing.
            super.onLoadFailed(drawable);
        }

        @Override
        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
            // Opens the push share dialog with the loaded bitmap and logs a reward event for the
            // order.
            ShareManager.getInstance().showPushShareDialog(shareInfo.clientJson, resource, shareInfo.shareJson, orderId, "", "", false);

            HashMap<String, Object> params = new HashMap<String, Object>();

            params.put("order", orderId);

            cn.obbetor.android.client.f.util.EdjLogger.logEventWithParams("rewardbutton", params);
        }
    }
}
