/*
 * Feeds ApiError reason texts into the comment grid, capped at nine, and paints each cell as
 * ticked or not by testing whether its position, as a string, is in the selected key list. The
 * caller owns that list and must call setSelectedKeys or notifyDataSetChanged to redraw after
 * changing it.
 */
package cn.obbetor.android.client.module.order.ui.comment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.config.model.ApiError;
import cn.obbetor.android.client.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class ReasonAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<ApiError> reasons;
    private List<String> selectedKeys = new ArrayList<String>();
    /**
     * True when the screen is under 900 px wide; such screens get 11 sp reason text.
     */
    private boolean compactLayout;

    public ReasonAdapter(Context context, List<ApiError> reasons) {
        this.inflater = LayoutInflater.from(context);
        this.reasons = limitReasons(reasons);
        this.context = context;

        int screenWidth = ScreenUtil.getScreenWidth(context);
        compactLayout = (screenWidth < 900);
    }

    /**
     * Null or empty gives a new empty list and more than nine gives a copy of the first nine; a
     * list of one to nine is kept as the same object, not copied.
     */
    private List<ApiError> limitReasons(List<ApiError> reasons) {
        List<ApiError> reasonList = new ArrayList<ApiError>();
        if (reasons == null || reasons.size() == 0) {
            return reasonList;
        } else if (reasons.size() > 9) {
            reasonList.addAll(reasons.subList(0, 9));
            return reasonList;
        }
        return reasons;
    }

    public void setReasons(List<ApiError> reasons) {
        this.reasons = limitReasons(reasons);
    }

    public void setSelectedKeys(List<String> selectedKeys) {
        // Keeps the reference, so later edits by the caller show on the next redraw.
        this.selectedKeys = selectedKeys;
    }

    @Override
    public int getCount() {
        return reasons == null ? 0 : reasons.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself, not the ApiError.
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

        holder.label.setText(reasons.get(i).detail);

        // Matches on position text, e.g. cell 2 is highlighted when the list holds "2".
        if ((selectedKeys != null) && selectedKeys.contains(String.valueOf(i))) {
            view.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_round_comment_19191));
            holder.label.setTextColor(context.getResources().getColor(R.color.color_19191A));
        } else {
            view.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_round_comment_11111));
            holder.label.setTextColor(context.getResources().getColor(R.color.c999));
        }

        // Only compact screens set a size; others keep the layout's size.
        if (compactLayout) {
            holder.label.setTextSize(11);
        }
        return view;
    }

    public static class ViewHolder {
        TextView label;
    }
}
