/*
 * A RecyclerView adapter for a picker wheel, built only through its Builder, which sets the data,
 * padding, row count, divider colour and listeners on one instance. Adapter positions run over
 * offset padding rows, then the data, then offset more padding rows; binding maps each position
 * back to a data index and leaves padding rows blank and untappable. The wheel reads the row
 * height, visible row count, offset and divider colour from the adapter to size and draw itself,
 * and reports the settled row back through onSelected().
 */
package cn.obbetor.android.client.ui.widgets.picker.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import cn.obbetor.android.client.ui.widgets.picker.ItemSelectListener;

/**
 * Rows of a picker: the data, with offset empty rows before and after so the first and last items
 * can reach the middle. Each row's tag is its item.
 */
public class PickerAdapter<T> extends RecyclerView.Adapter<PickerAdapter.Holder> {

    /** Told the row view that was tapped; its tag is the item. */
    public interface ItemClickListener<T> {
        void onItemClick(View item);
    }

    /** Makes a row view instead of the default text row. */
    public interface ItemProvider<T> {
        View createItemView(Context context);
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Fixed row height in dp; getItemHeight() converts it to pixels for the current display.
     */
    private static final int ITEM_HEIGHT_DP = 40;

    private final Context context;
    /**
     * Holds the list passed to the builder, not a copy of it.
     */
    private List<T> data = new ArrayList<>();
    /**
     * With 3 visible rows, an offset of 1 lets the first and last items reach the middle row.
     */
    private int offset;
    private int visibleItemCount = 3;
    private int dividerColor = Color.LTGRAY;
    private ItemSelectListener<T> itemSelectListener;
    private ItemClickListener<T> itemClickListener;
    private ItemProvider<T> itemProvider;

    private PickerAdapter(Context context) {
        this.context = context;
    }

    public int getOffset() {
        return offset;
    }

    public int getVisibleItemCount() {
        return visibleItemCount;
    }

    public int getDividerColor() {
        return dividerColor;
    }

    /** Height of one row in pixels. */
    public int getItemHeight() {
        // Scales by display density, so at density 3 the 40 dp row is 120 pixels; the cast
        // truncates any fraction.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ITEM_HEIGHT_DP,
                context.getResources().getDisplayMetrics());
    }

    /** Called by the picker when the row at the data index has settled in the middle. */
    public void onSelected(int dataIndex) {
        // Indices outside the data, such as those of padding rows, are ignored.
        if (itemSelectListener != null && dataIndex >= 0 && dataIndex < data.size()) {
            itemSelectListener.onItemSelected(data.get(dataIndex));
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (itemProvider != null) {
            // A provided view gets no text during binding unless it is a TextView.
            view = itemProvider.createItemView(context);
        } else {
            TextView text = new TextView(context);
            text.setGravity(Gravity.CENTER);
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            view = text;
        }
        // Every row gets the same height, which the wheel uses to size itself and place its
        // dividers.
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getItemHeight()));
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // With offset 1 and 5 items, positions 1 to 5 map to indices 0 to 4, and positions 0 and 6
        // are padding with a null item.
        int index = position - offset;
        final T item = index >= 0 && index < data.size() ? data.get(index) : null;
        holder.itemView.setTag(item);
        if (holder.itemView instanceof TextView) {
            ((TextView) holder.itemView).setText(item == null ? "" : String.valueOf(item));
        }
        // Recycled views get a fresh tag, text and click listener on every bind, so a padding row
        // loses any listener it had earlier.
        holder.itemView.setOnClickListener(item == null ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Padding on both sides: 5 items with offset 1 give 7 rows.
        return data.size() + offset * 2;
    }

    public static class Builder<T> {

        private final PickerAdapter<T> adapter;

        public Builder(Context context) {
            adapter = new PickerAdapter<>(context);
        }

        public Builder<T> setData(List<T> data) {
            // A null list becomes an empty one, so the adapter never holds null data.
            adapter.data = data == null ? new ArrayList<T>() : data;
            return this;
        }

        /** Empty rows before the first and after the last item. */
        public Builder<T> setOffset(int offset) {
            adapter.offset = offset;
            return this;
        }

        public Builder<T> setVisibleItemCount(int count) {
            adapter.visibleItemCount = count;
            return this;
        }

        /** Colour of the lines around the middle row, as "#RRGGBB". */
        public Builder<T> setDividerColor(String color) {
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
            adapter.dividerColor = Color.parseColor(color);
            return this;
        }

        public Builder<T> setItemSelectListener(ItemSelectListener<T> listener) {
            adapter.itemSelectListener = listener;
            return this;
        }

        public Builder<T> setItemClickListener(ItemClickListener<T> listener) {
            adapter.itemClickListener = listener;
            return this;
        }

        public Builder<T> setItemProvider(ItemProvider<T> provider) {
            adapter.itemProvider = provider;
            return this;
        }

        public PickerAdapter<T> build() {
            return adapter;
        }
    }
}
