/*
 * Shows up to nine plain reason strings in the same cell layout as ReasonAdapter, with no
 * selection state: every cell gets dark text on the background ReasonAdapter uses for unticked
 * cells.
 */
package cn.obbetor.android.client.module.order.ui.comment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class StringReasonAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<String> reasons;
    private boolean compactLayout;

    public StringReasonAdapter(Context context, List<String> reasons) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.reasons = limitReasons(reasons);

        int screenWidth = ScreenUtil.getScreenWidth(context);
        compactLayout = (screenWidth < 900);
    }

    /**
     * Same cap as ReasonAdapter: null or empty gives a new empty list, more than nine a copy of
     * the first nine, otherwise the given list itself.
     */
    private List<String> limitReasons(List<String> reasons) {
        List<String> reasonList = new ArrayList<String>();
        if (reasons == null || reasons.size() == 0) {
            return reasonList;
        } else if (reasons.size() > 9) {
            reasonList.addAll(reasons.subList(0, 9));
            return reasonList;
        }
        return reasons;
    }

    public void setReasons(List<String> reasons) {
        this.reasons = limitReasons(reasons);
    }

    @Override
    public int getCount() {
        return reasons == null ? 0 : reasons.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position, not the string.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        if (view == null) {
            view = inflater.inflate(R.layout.activity_comment_order_item, null);
            holder = new ViewHolder();
            holder.label = (TextView) view.findViewById(R.id.tv_reason);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        holder.label.setText(reasons.get(i));
        // Colour and background are set on every bind, so recycled cells never keep another look.
        holder.label.setTextColor(context.getResources().getColor(R.color.color_19191A));
        view.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_round_comment_11111));

        // the compact text size is switched off for this adapter
        compactLayout = false;
        if (compactLayout) {
            holder.label.setTextSize(11);
        }

        return view;
    }

    public static class ViewHolder {
        TextView label;
    }
}
