/*
 * Shows one complaint form as list rows: an optional header built from form.item, then, when there
 * are nodes, a fixed description row followed by one row per ComplainNode. getCount, getItem and
 * getView all work out row positions from whether form.item is null and whether form.nodes is
 * non-empty, so the three must stay in step. setRecord swaps in a new form and redraws the list.
 * Node rows are recycled through a NodeHolder tag, while the header and description rows are
 * inflated fresh on each call. Tapping the header opens FeedbackDetailActivity with form.title
 * passed as "feedback_id".
 */
package cn.obbetor.android.client.module.feedback.ui;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.model.complaint.ComplainForm;
import cn.obbetor.android.client.model.beans.ComplainNode;

public class ComplainNodeAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Null until setRecord is called; while null, getCount returns 0, so getView is never asked
     * for a row.
     */
    private ComplainForm form;

    public ComplainNodeAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        if (form == null) {
            return 0;
        }

        // Header row counts 1 only when item exists; the description row is added only alongside
        // nodes. Example: item set and 3 nodes gives 1 + 1 + 3 = 5 rows, item set with no nodes
        // gives 1, and item null with no nodes gives 0.
        int count = form.item == null ? 0 : 1;
        return (form.nodes != null && form.nodes.size() > 0) ? (count + 1 + form.nodes.size()) : count;
    }

    @Override
    public Object getItem(int position) {
        // Positions 0 and 1 are the header and description rows when item is present, so they
        // carry no data object and node rows start at index 2.
        if (position == 0 || 1 == position) {
            return null;
        }
        return form.nodes.get(position - 2);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View retVal;
        // The header ignores convertView and is inflated anew, and both of its clickable parts
        // lead to the same detail screen.
        if (position == 0 && form.item != null) {
            retVal = inflater.inflate(R.layout.view_complain_header, null);
            LinearLayout contentLayout = (LinearLayout) retVal.findViewById(R.id.ll_feedback_info);
            contentLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    openFeedbackDetail();
                }
            });
            Button editButton = (Button) retVal.findViewById(R.id.tv_add_feedback);
            editButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    openFeedbackDetail();
                }
            });
            ((TextView) retVal.findViewById(R.id.tv_feedback_content)).setText(form.item.getLabel());
            ((TextView) retVal.findViewById(R.id.tv_feedback_time)).setText(form.item.getContent());
            return retVal;
        }

        // The description row sits at position 1 when a header exists and at 0 otherwise, and it
        // is only shown when there is at least one node.
        if ((form.item == null ? 0 : 1) == position && form.nodes != null && form.nodes.size() > 0) {
            retVal = inflater.inflate(R.layout.view_complain_head_description, null);
            return retVal;
        }

        NodeHolder holder;
        // Header and description views are never tagged, so a recycled view without a tag is
        // inflated again rather than cast to NodeHolder.
        if (convertView == null || (convertView != null && convertView.getTag() == null)) {
            convertView = inflater.inflate(R.layout.item_complain_node, null);
            holder = new NodeHolder();
            holder.progressIcon = (ImageView) convertView.findViewById(R.id.iv_progress);
            holder.contentText = (TextView) convertView.findViewById(R.id.tv_content);
            holder.timeText = (TextView) convertView.findViewById(R.id.tv_time);

            convertView.setTag(holder);
        } else {
            holder = (NodeHolder) convertView.getTag();
        }

        // header and description rows come before the nodes
        position = form.item == null ? position - 1 : position - 2;
        // When form.item is null, only the description row comes before the nodes.
        ComplainNode node = form.nodes.get(position);
        holder.contentText.setText(node.content);
        holder.timeText.setText(node.time);

        // After the shift, index 0 is the first node, which is drawn as the current step with the
        // cur_node icon in blue. Later nodes use last_node in grey. Both branches set the icon and
        // both colours so a recycled row never keeps the previous row's style.
        if (position == 0) {
            holder.progressIcon.setImageResource(R.drawable.cur_node);
            int color = context.getResources().getColor(R.color.color_btn_blue_normal);
            holder.contentText.setTextColor(color);
            holder.timeText.setTextColor(color);
        } else {
            holder.progressIcon.setImageResource(R.drawable.last_node);
            int color = context.getResources().getColor(R.color.c999);
            holder.contentText.setTextColor(color);
            holder.timeText.setTextColor(color);
        }
        retVal = convertView;

        return retVal;
    }

    public void setRecord(ComplainForm table) {
        form = table;
        // Makes the attached list query getCount and getView again against the new form.
        notifyDataSetChanged();
    }

    private void openFeedbackDetail() {
        // Without a form or with an empty title there is no id to pass, so a tap does nothing.
        if (form == null || TextUtils.isEmpty(form.title)) {
            return;
        }

        Intent intent = new Intent(context, FeedbackDetailActivity.class);
        intent.putExtra("feedback_id", form.title);
        context.startActivity(intent);
    }

    /**
     * Tagged onto recycled node rows so their three child views are looked up only once.
     */
    class NodeHolder {
        public ImageView progressIcon;
        public TextView contentText;
        public TextView timeText;
    }
}
