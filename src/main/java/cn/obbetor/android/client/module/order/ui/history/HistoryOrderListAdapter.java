/*
 * Backs a list of history orders by binding each HistoryOrderInfo to a recycled row view and
 * tracking which orders are marked for deletion. The deletion mark lives on each HistoryOrderInfo
 * as is_select_delete. The adapter keeps the list reference the caller passed in, so selectAll,
 * deselectAll, toggleSelect and isAllSelected all read or write the caller's items directly. Bulk
 * changes call notifyDataSetChanged so getView redraws the rows, while toggleSelect updates only
 * the tapped row's button.
 */
package cn.obbetor.android.client.module.order.ui.history;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.model.beans.HistoryOrderInfo;

import java.util.List;

public class HistoryOrderListAdapter extends BaseAdapter {
    private List<HistoryOrderInfo> data;
    private LayoutInflater inflater;
    /**
     * Kept as a boxed Boolean that toggleSelect unboxes, so setSelectMode must not be given null.
     */
    private Boolean selectMode;

    HistoryOrderListAdapter(Context context, List<HistoryOrderInfo> data) {
        inflater = LayoutInflater.from(context);
        this.data = data;
        this.selectMode = false;
    }

    Boolean isSelectMode() {
        return this.selectMode;
    }

    /**
     * Returns true for an empty list, since no item fails the check; otherwise it returns false at
     * the first order that is not marked.
     */
    boolean isAllSelected() {
        for (HistoryOrderInfo info : data) {
            if (!info.is_select_delete) {
                return false;
            }
        }

        return true;
    }

    void selectAll() {
        for (HistoryOrderInfo info : data) {
            info.is_select_delete = true;
        }

        // Refreshes the list so every visible row rebinds its checked state from the new flags.
        notifyDataSetChanged();
    }

    void deselectAll() {
        for (HistoryOrderInfo info : data) {
            info.is_select_delete = false;
        }

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are the positions themselves, so an id follows the row slot and not the order when
        // the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Any exception while binding is printed, and the row is returned filled only as far as
        // binding got.
        try {
            HistoryOrderInfo info = data.get(position);

            HistoryOrderViewHolder holder;
            // A new row is inflated and its child views are cached in a holder stored as the
            // view's tag; a recycled row reuses that holder, which skips repeated lookups.
            if (convertView == null) {
                convertView = this.inflater.inflate(R.layout.item_order_history, null);

                holder = new HistoryOrderViewHolder();

                holder.nameView = convertView.findViewById(R.id.tv_order_name);
                holder.startTimeView = convertView.findViewById(R.id.tv_start_time);
                holder.statusView = convertView.findViewById(R.id.tv_current_order_status);

                holder.startAddressView = convertView.findViewById(R.id.tv_start_address);
                holder.endAddressView = convertView.findViewById(R.id.tv_end_address);

                holder.blackGoldenView = convertView.findViewById(R.id.tv_black_golden);

                holder.detailLayout = convertView.findViewById(R.id.ll_detail);

                holder.checkBox = convertView.findViewById(R.id.radiobtn_listorder);

                convertView.setTag(holder);
            } else {
                holder = (HistoryOrderViewHolder) convertView.getTag();
            }

            // The selection button is hidden on every row here, whatever the select mode.
            holder.checkBox.setVisibility(View.GONE);

            // Each text field is set to an empty string when its value is empty or null, so a
            // recycled row never keeps text from an earlier order.
            if (!TextUtils.isEmpty(info.title)) {
                holder.nameView.setText(info.title);
            } else {
                holder.nameView.setText("");
            }

            if (!TextUtils.isEmpty(info.state + "")) {
                holder.statusView.setText(info.state);
            } else {
                holder.statusView.setText("");
            }

            if (!TextUtils.isEmpty(info.desc)) {
                holder.startTimeView.setText(info.desc);
            } else {
                holder.startTimeView.setText("");
            }

            if (!TextUtils.isEmpty(info.begin)) {
                holder.startAddressView.setText(info.begin);
            } else {
                holder.startAddressView.setText("");
            }

            if (!TextUtils.isEmpty(info.end)) {
                holder.endAddressView.setText(info.end);
            } else {
                holder.endAddressView.setText("");
            }

            // Rows whose type equals this fixed string skip the checked-state update. Every other
            // row copies is_select_delete onto the button.
            if ("0000001051582".equals(data.get(position).type)) {
            } else {
                if (info.is_select_delete) {
                    holder.checkBox.setChecked(true);

                } else {
                    holder.checkBox.setChecked(false);

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    void setSelectMode(Boolean selectMode) {
        this.selectMode = selectMode;
    }

    /**
     * position is one above the data index, so position 3 toggles data item 2, and position 0
     * gives index -1 and fails. Outside select mode nothing changes. The flag and the row's button
     * are flipped together, so no notifyDataSetChanged is needed.
     */
    void toggleSelect(int position, View view) {
        HistoryOrderInfo info = data.get(position - 1);

        if (selectMode) {
            try {
                RadioButton checkBox = view.findViewById(R.id.radiobtn_listorder);

                if (info.is_select_delete) {
                    checkBox.setChecked(false);
                    info.is_select_delete = false;
                } else {
                    checkBox.setChecked(true);
                    info.is_select_delete = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Caches a row's child views between getView calls, so findViewById runs only once for each
     * inflated row.
     */
    static class HistoryOrderViewHolder {
        TextView nameView;
        TextView blackGoldenView;
        TextView statusView;
        TextView startTimeView;

        TextView startAddressView;
        TextView endAddressView;
        RadioButton checkBox;

        LinearLayout detailLayout;
    }
}
