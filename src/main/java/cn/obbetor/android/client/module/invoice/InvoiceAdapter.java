/*
 * Shows invoice history rows from a list it shares with its caller, so records the caller adds
 * appear after notifyDataSetChanged. When a row has a delivery number, that number's view is shown
 * and tagged with the row position. The adapter, acting as the view's copy listener, uses that
 * position to put the record's deliveryNumber on the clipboard. Binding runs inside a try/catch
 * that prints any exception and still returns the row view.
 */
package cn.obbetor.android.client.module.invoice;

import android.annotation.TargetApi;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.ui.widgets.CopyTextView;

import java.util.List;

public class InvoiceAdapter extends BaseAdapter implements CopyTextView.OnCopyListener {

    /**
     * This is the caller's own list object; InvoiceHistoryActivity passes its invoices list here.
     */
    private List<InvoiceRecord> records;
    private LayoutInflater inflater;

    public InvoiceAdapter(Context context, List<InvoiceRecord> records) {

        this.inflater = LayoutInflater.from(context);
        this.records = records;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onCopy(CopyTextView view) {
        // The tag is the row position set in getView when the delivery number is shown.
        int p = (Integer)view.getTag();
        // android.content.ClipboardManager exists from API 11, which the TargetApi annotation
        // marks.
        ClipboardManager cm = (ClipboardManager) view.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setText(records.get(p).deliveryNumber);
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        InvoiceHolder holder;
        try {
            InvoiceRecord record = records.get(position);
            // Reuse depends only on convertView being non-null, and every recycled view is assumed
            // to carry an InvoiceHolder.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_invoice_history, null);
                holder = new InvoiceHolder();
                holder.content = (TextView) convertView.findViewById(R.id.content);
                holder.statusContent = (TextView) convertView.findViewById(R.id.tv_status_content);
                holder.statusTime = (TextView) convertView.findViewById(R.id.tv_status_time);

                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.delivery = (TextView) convertView.findViewById(R.id.delivery);
                holder.address = (TextView) convertView.findViewById(R.id.address);
                holder.deliveryNumberView = (CopyTextView) convertView.findViewById(R.id.delivery_number);
                // One listener, this adapter, serves every row, and it tells rows apart by the
                // view's position tag.
                holder.deliveryNumberView.setOnCopyListener(this);
                convertView.setTag(holder);
            } else {
                holder = (InvoiceHolder) convertView.getTag();
            }

            if (record != null) {

                holder.content.setText(record.content);
                holder.statusContent.setText(record.status);
                holder.statusTime.setText(record.date);

                holder.title.setText("抬头:     " + record.title);
                holder.delivery.setText("收件人: " + record.delivery);
                holder.address.setText("地址:     " + record.address);
                // Visibility is set both ways, so a recycled row never shows another record's
                // number. The text joins deliveryer and deliveryNumber with a space.
                if(!TextUtils.isEmpty(record.deliveryNumber)) {
                    holder.deliveryNumberView.setVisibility(View.VISIBLE);
                    holder.deliveryNumberView.setText("快递单号: " + record.deliveryer + " " + record.deliveryNumber);
                    holder.deliveryNumberView.setTag(position);
                }else{
                    holder.deliveryNumberView.setVisibility(View.GONE);
                }

            }

        } catch (Exception e) {
            // The exception is printed and the row view is returned as far as it was bound.
            e.printStackTrace();
        }
        return convertView;
    }

    static class InvoiceHolder {
        TextView content;
        TextView statusContent;
        TextView statusTime;

        TextView title;
        TextView delivery;
        TextView address;
        CopyTextView deliveryNumberView;
    }
}
