/*
 * Shows the conversation for one feedback entry: an optional header row holding the order from
 * group.orderInfo, then one chat bubble per ComplainItem in group.items. setRecord replaces the
 * whole group, and addReply appends one item, creating the group and its list when they are
 * missing. getItem maps each row to an item by skipping the header when there is one, and getView
 * draws that item as a bubble. Level 1 items are drawn left-aligned with the app logo and a system
 * label, and every other level right-aligned without an avatar. Tapping the header opens the
 * order's history detail and finishes the hosting activity.
 */
package cn.obbetor.android.client.module.feedback.ui;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import app.art.android.eplus.ui.util.DensityUtils;
import app.art.android.eplus.date.TimeFormatter;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.model.complaint.ComplainItem;
import cn.obbetor.android.client.model.complaint.HistoryOrderGroup;
import cn.obbetor.android.client.module.order.ui.history.OrderHistoryDetailActivityNew;

public class FeedbackDetailAdapter extends BaseAdapter {

    /**
     * Pixel sizes are converted once in the constructor from 17, 10, 15 and 50 dp and used for
     * bubble padding and margins.
     */
    private int paddingLarge;
    private int paddingSmall;
    private int paddingMedium;
    private int wideMargin;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Null until setRecord or addReply is called; getCount treats null as no rows.
     */
    private HistoryOrderGroup group;

    public FeedbackDetailAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        paddingLarge = DensityUtils.dpToPx(context, 17);
        paddingSmall = DensityUtils.dpToPx(context, 10);
        paddingMedium = DensityUtils.dpToPx(context, 15);
        wideMargin = DensityUtils.dpToPx(context, 50);
    }

    @Override
    public int getCount() {
        if (group == null) {
            return 0;
        }

        // The header counts as one row only when orderInfo exists. Example: orderInfo with 4 items
        // gives 5 rows, and orderInfo null with items null gives 0.
        int count = group.orderInfo == null ? 0 : 1;
        return group.items != null ? group.items.size() + count : count;
    }

    @Override
    public Object getItem(int position) {

        // Without a header, positions map straight to items. With one, position 0 is the header
        // and returns null, and position 3 maps to items.get(2).
        if (group.orderInfo == null) {
            return group.items.get(position);
        } else if (position == 0) {
            return null;
        } else {
            return group.items.get(position - 1);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View retVal;

        // The header is inflated fresh each time. The start time has "000" appended as text before
        // formatting, which scales the number by 1000. Income gets the yuan string appended.
        if (position == 0 &&  group.orderInfo != null) {
            retVal = inflater.inflate(R.layout.view_feedback_detail_header, null);

            LinearLayout orderLayout = (LinearLayout) retVal.findViewById(R.id.ll_order_info);
            orderLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    openOrderDetail();
                }
            });

            ((TextView) retVal.findViewById(R.id.text_start)).setText(String.format(context.getString(R.string.start_address), group.orderInfo.location_start));
            ((TextView) retVal.findViewById(R.id.text_order_number)).setText(String.format(context.getString(R.string.order_id), group.orderInfo.order_id));
            ((TextView) retVal.findViewById(R.id.text_income)).setText(group.orderInfo.income + context.getString(R.string.yuan));
            ((TextView) retVal.findViewById(R.id.text_start_time)).setText(TimeFormatter.toMinuteFormat(group.orderInfo.start_time + "000"));
            return retVal;
        }

        DetailHolder holder;
        // The header view is never tagged, so a recycled header is inflated again as a bubble row
        // rather than cast to DetailHolder.
        if (convertView == null || (convertView != null && convertView.getTag() == null)) {
            convertView = inflater.inflate(R.layout.item_feedback_detail, null);
            holder = new DetailHolder();
            holder.avatarContainer = convertView.findViewById(R.id.view_avatar_container);
            holder.avatarImage = (ImageView) convertView.findViewById(R.id.iv_avatar);
            holder.avatarText = (TextView) convertView.findViewById(R.id.tv_avatar);
            holder.contentText = (TextView) convertView.findViewById(R.id.tv_content);
            holder.contentLayout = (LinearLayout) convertView.findViewById(R.id.ll_content);
            convertView.setTag(holder);
        } else {
            holder = (DetailHolder) convertView.getTag();
        }

        // Never null here, because the header case has already returned.
        ComplainItem item = (ComplainItem) getItem(position);
        // The existing layout params are changed in place and set back below, so a recycled row
        // switches sides correctly for each item.
        FrameLayout .LayoutParams
                avatarContainerLp = (FrameLayout.LayoutParams) holder.avatarContainer.getLayoutParams(),
                contentLp = (FrameLayout.LayoutParams) holder.contentLayout.getLayoutParams();
        // Padding is mirrored between the branches: the large value goes on the left for level 1
        // bubbles and on the right for the others. The right margin is 50 dp on the left side and
        // 15 dp on the right side.
        if (item.getLevel() == 1) {
            avatarContainerLp.gravity = Gravity.LEFT;
            contentLp.gravity = Gravity.LEFT;
            contentLp.rightMargin = wideMargin;

            holder.avatarImage.setVisibility(View.VISIBLE);
            holder.avatarText.setVisibility(View.VISIBLE);
            holder.avatarImage.setImageResource(R.mipmap.km_logo_app);
            holder.avatarText.setText(context.getString(R.string.feedback_from_system));

            holder.contentText.setBackgroundResource(R.drawable.talkyou);
            holder.contentText.setTextColor(context.getResources().getColor(R.color.white));
            holder.contentText.setPadding(paddingLarge, paddingSmall, paddingSmall, paddingSmall);
        } else {
            // Avatar views are hidden here but made visible again in the level 1 branch, because
            // the same row view can be reused for either kind.
            holder.avatarImage.setVisibility(View.GONE);
            holder.avatarText.setVisibility(View.GONE);
            contentLp.gravity = Gravity.RIGHT;
            contentLp.rightMargin = paddingMedium;

            holder.contentText.setBackgroundResource(R.drawable.talkme);
            holder.contentText.setTextColor(context.getResources().getColor(R.color.c333));
            holder.contentText.setPadding(paddingSmall, paddingSmall, paddingLarge, paddingSmall);
        }
        // Setting the params back applies the gravity and margin changes made above.
        holder.avatarContainer.setLayoutParams(avatarContainerLp);

        holder.contentText.setText(item.getLabel());
        holder.contentLayout.setLayoutParams(contentLp);

        retVal = convertView;

        return retVal;
    }

    /**
     * Before setRecord has been called, the reply starts a group of its own.
     */
    public void addReply(ComplainItem item) {
        // The new item always goes to the end of items, so it shows as the last row, after the
        // header if there is one.
        if (group == null) {
            group = new HistoryOrderGroup();
        }
        if (group.items == null) {
            group.items = new ArrayList<>();
        }
        group.items.add(item);
        notifyDataSetChanged();
    }

    /**
     * Replaces the group outright, so replies added earlier through addReply are dropped unless
     * the new table contains them.
     */
    public void setRecord(HistoryOrderGroup table) {
        group = table;
        notifyDataSetChanged();
    }

    private void openOrderDetail() {
        // Without order info there is no order id to open, so the tap does nothing.
        if (group == null || group.orderInfo == null) {
            return;
        }

        Intent intent = new Intent(context, OrderHistoryDetailActivityNew.class);
        // CLEAR_TOP brings an existing OrderHistoryDetailActivityNew forward by clearing the
        // activities above it. The adapter then finishes its host, which must be a
        // FeedbackDetailActivity or the cast throws.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("order_id", group.orderInfo.order_id);
        context.startActivity(intent);
        ((FeedbackDetailActivity) context).finish();
    }

    class DetailHolder {
        public View avatarContainer;
        public TextView contentText;
        public LinearLayout contentLayout;
        public ImageView avatarImage;
        public TextView avatarText;
    }
}
