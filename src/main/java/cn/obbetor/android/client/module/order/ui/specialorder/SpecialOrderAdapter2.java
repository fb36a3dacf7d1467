/*
 * Feeds a list view with EstimateCost entries, drawing each one as a price cell that reads either
 * as an approximate fare or as a fixed fare, depending on its channel. setCosts replaces the whole
 * list and redraws. refresh moves the highlighted index and redraws. getSelectedCost and
 * getSpecialPriceCost read back from that same list. setCosts does not reset the selected index,
 * so callers must keep it inside the new list's range before calling getSelectedCost. When there
 * is more than one cost, each cell gets an equal share of the screen width.
 */
package cn.obbetor.android.client.module.order.ui.specialorder;

import android.content.Context;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.art.android.eplus.ui.util.DensityUtils;
import app.art.android.eplus.ui.util.DisplayUtils;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.order.booking.OrderType;
import cn.obbetor.android.client.model.beans.EstimateCost;
import cn.obbetor.android.client.util.SpanBuilder;

import java.util.ArrayList;
import java.util.List;

public class SpecialOrderAdapter2 extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * The adapter owns this list. setCosts copies the caller's entries into it, so the caller's
     * list can change later without affecting what is drawn.
     */
    private List<EstimateCost>  costs = new ArrayList<>();
    /**
     * Starts at 0 and is moved by refresh, so the first cost is drawn as selected until then.
     */
    private int selectedPosition;
    
    SpecialOrderAdapter2(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Cached child views of one row, stored on the row with setTag, so a recycled row skips the
     * findViewById lookups.
     */
    static class ViewHolder {
        View rootView;
        TextView tagView;
        TextView priceView;
        ImageView triangleView;
        View layerView;
    }

    /**
     * Replaces the contents in place rather than swapping the list, then asks the view to redraw.
     * selectedPosition is left as it was.
     */
    void setCosts(List<EstimateCost> costs) {
        this.costs.clear();
        this.costs.addAll(costs);
        notifyDataSetChanged();
    }

    /**
     * Callers must first check that findSpecialPriceIndex is not -1, because costs.get(-1) throws
     * IndexOutOfBoundsException.
     */
    EstimateCost getSpecialPriceCost() {
        return costs.get(findSpecialPriceIndex());
    }

    /**
     * Returns the index of the first entry whose channel equals the SpecialPrice code. If the list
     * is empty or nothing matches, it returns -1.
     */
    int findSpecialPriceIndex() {
        if (!costs.isEmpty()) {
            for (int i = 0; i < costs.size(); i++) {
                EstimateCost cost = costs.get(i);
                if (OrderType.SpecialPrice.getCode().equals(cost.channel)) {
                    return i;
                }
            }
        }
        return -1;
    }

    @Override
    public int getCount() {
        return costs.size();
    }

    @Override
    public Object getItem(int i) {
        return costs.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row position doubles as the id, so ids are not stable when setCosts reorders
        // entries.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;
        // A new row is inflated and its holder is attached. A recycled row brings its holder back
        // through getTag.
        if (view == null) {
            view = inflater.inflate(R.layout.item_special_order_noresponse, viewGroup, false);
            viewHolder = new ViewHolder();
            viewHolder.rootView = view.findViewById(R.id.rlRoot);
            viewHolder.tagView = (TextView) view.findViewById(R.id.tv_tag);
            viewHolder.priceView = (TextView) view.findViewById(R.id.tv_price);
            viewHolder.triangleView = (ImageView) view.findViewById(R.id.iv_triangle);
            viewHolder.layerView = view.findViewById(R.id.rl_special_layer);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        //设置每个item的宽度
        if(costs.size()>1){
            int width = (DisplayUtils.getScreenWidth(context) - DensityUtils.dpToPx(context, 15.0F)) /costs.size();
            FrameLayout.LayoutParams mLayoutParams = (FrameLayout.LayoutParams) viewHolder.rootView.getLayoutParams();
            mLayoutParams.width = width;
            viewHolder.rootView.setLayoutParams(mLayoutParams);
        }

        EstimateCost cost = costs.get(i);

        String content = "";
        // Selected row: the triangle shows, the layer hides and the price turns to the darker
        // color. The tag is restyled only for the special-price channel.
        if (selectedPosition == i) {
            //选中
            if (isSpecialPrice(cost)) {
                //修改背景颜色
                viewHolder.layerView.setBackgroundResource(R.color.white_50);

                //修改切换背景
                viewHolder.tagView.setBackgroundResource(R.drawable.special_tip_black);
                //修改切换文字
                viewHolder.tagView.setTextColor(context.getResources().getColor(R.color.color_d9c68a));
               
            }

            //修改价格文字
            viewHolder.priceView.setTextColor(context.getResources().getColor(R.color.color_19191A));

            //显示选中的三角形
            viewHolder.triangleView.setVisibility(View.VISIBLE);
            //隐藏层
            viewHolder.layerView.setVisibility(View.GONE);
        } else {
            //没有选中
            
            //修改item背景
            if(i==0){
                viewHolder.rootView.setBackgroundResource(R.drawable.bg_r_estimate);
            }else {
                viewHolder.rootView.setBackgroundResource(R.drawable.bg_l_estimate);
            }
            // Special-price rows also get the unselected tag drawable, a lighter tag color and the
            // layer background. Rows on other channels keep whatever tag styling their view
            // already had.
            if (isSpecialPrice(cost)) {
                //修改切换背景
                viewHolder.tagView.setBackgroundResource(R.drawable.special_tip_black_noselect);
                //修改切换文字
                viewHolder.tagView.setTextColor(context.getResources().getColor(R.color.color_b3d9c68a));
                viewHolder.layerView.setBackgroundResource(R.color.white_50);
            }
            //修改价格文字
            viewHolder.priceView.setTextColor(context.getResources().getColor(R.color.color_b319191A));

            //隐藏选中的三角形
            viewHolder.triangleView.setVisibility(View.GONE);
            //显示层
            viewHolder.layerView.setVisibility(View.VISIBLE);
        }

        // The fee is turned into text by string concatenation, so its value appears exactly as
        // Java prints it.
        String price = cost.fee+"";
        // For OneKey, the text is a one-character prefix, the price, then R.string.yuan. The span
        // runs from index 1 to length − 1. For example, fee 35 with a one-character unit gives
        // four characters and the span [1,3), which covers exactly "35".
        if (OrderType.OneKey.getCode().equals(cost.channel)) {
            content = "约" + price + context.getString(R.string.yuan);

            SpannableString spannableString = new SpanBuilder(content)
                    .setTextSize(22, 1, content.length() - 1)
                    .setStyle(1, 1, content.length() - 1).build();
            viewHolder.priceView.setText(spannableString);
        } else {
            // Every channel other than OneKey takes this branch, including SpecialPrice and
            // unknown codes. The prefix is three characters, so the span starts at 3.
            content = "一口价" + price + context.getString(R.string.yuan);

            SpannableString spannableString = new SpanBuilder(content)
                    .setTextSize(22,3,content.length() - 1)
                    .setStyle(1, 3, content.length() - 1).build();
            viewHolder.priceView.setText(spannableString);
        }
        return view;
    }

    /**
     * Redraws only when isSelected is true, moving the selection to position first.
     */
    void refresh(int position,boolean isSelected){
        if(isSelected){
            // Position is not range-checked. A value outside the list leaves every row drawn
            // unselected and makes getSelectedCost throw.
            selectedPosition = position;
            notifyDataSetChanged();
        }
    }

    /**
     * Before any refresh, this returns the entry at index 0. On an empty list it throws
     * IndexOutOfBoundsException.
     */
    EstimateCost getSelectedCost(){
        return costs.get(selectedPosition);
    }
    
    //判断是否一口价
    private boolean isSpecialPrice(EstimateCost cost){
        // Uses the same comparison as findSpecialPriceIndex, so both agree on which entries count
        // as special price.
        return OrderType.SpecialPrice.getCode().equals(cost.channel);
    }
}
