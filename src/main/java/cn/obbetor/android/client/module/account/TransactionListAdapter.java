/*
 * Binds transaction records to list rows that show the type, the creation time and a colored,
 * signed amount, reusing rows through a ViewHolder in each row's tag. Binding errors are printed,
 * and the row is returned as far as it was bound; for example, an amount that does not parse as a
 * number leaves the amount view unchanged.
 */
package cn.obbetor.android.client.module.account;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.model.beans.TransactionInfo;

import java.util.List;

/**
 * 我的账户消费列表adapter
 */
public class TransactionListAdapter extends BaseAdapter {
    /**
     * getCount calls size on this list, so it must not be null.
     */
    private List<TransactionInfo> items;
    private LayoutInflater inflater;

    public TransactionListAdapter(Context context, List<TransactionInfo> items) {
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row without a tag is inflated again, so the cast in the else branch only sees
        // holders set here.
        if (convertView == null || convertView.getTag() == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_trans_list, null);
            holder.type = (TextView) convertView.findViewById(R.id.trans_type);
            holder.date = (TextView) convertView.findViewById(R.id.trans_date);
            holder.account = (TextView) convertView.findViewById(R.id.trans_account);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        try {
            bindView(holder, (TransactionInfo) getItem(position));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    private void bindView(ViewHolder holder, TransactionInfo item) {
        holder.type.setText(item.transType);
        holder.date.setText(item.createTime);
        setAmountText(holder.account, item);
    }

    private void setAmountText(TextView amountView, TransactionInfo tr) {

        if (tr == null) return;
        // NumberFormatException for text that is not a number, or NullPointerException for null,
        // is caught in getView. A recycled row then keeps its old amount text and color.
        float amount = Float.parseFloat(tr.amount);
        // The shown text is the original string, not the parsed float. A negative value already
        // has its minus sign and is shown in orange; zero and positive values get a "+" in black.
        // For example, "-12.5" shows as "-12.5元" and "30" as "+30元".
        if (amount < 0) {
            amountView.setTextColor(Color.rgb(0xff, 0x66, 0x00));
            amountView.setText(tr.amount + "元");
        } else {
            amountView.setTextColor(Color.BLACK);
            amountView.setText("+" + tr.amount + "元");
        }
    }

    class ViewHolder {
        TextView type;
        TextView date;
        TextView account;
    }

}
