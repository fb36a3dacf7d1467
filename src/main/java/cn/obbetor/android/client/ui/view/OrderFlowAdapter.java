/*
 * Shows function entries in a RecyclerView, each with an icon and a title. setItems copies the
 * given entries into the adapter's own list, stores an optional task and refreshes everything.
 * Each bound row, when tapped, passes the full list and its own entry to
 * OrderFlowFuncView.onFuncClick and then runs the task.
 */
package cn.obbetor.android.client.ui.view;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import app.art.android.eplus.callback.functional.Task;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.map.ServiceExtraItem;
import cn.obbetor.android.client.module.order.ui.current.view.OrderFlowFuncView;

/**
 * The order flow's function entries in a grid: icon and title; a tap runs the entry like the
 * function bar does, then the dismiss task.
 */
public class OrderFlowAdapter extends RecyclerView.Adapter<OrderFlowAdapter.Holder> {

    /**
     * Looks up the icon and title views once per inflated row, so binding does not search for them
     * again.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView title;

        Holder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.id_iv_func_icon);
            title = itemView.findViewById(R.id.id_tv_func_title);
        }
    }

    /**
     * The adapter's own copy; later changes to the list the caller passed in do not show here.
     */
    private final List<ServiceExtraItem> items = new ArrayList<>();
    private Task onItemClicked;

    public void setItems(List<ServiceExtraItem> items, Task onItemClicked) {
        this.items.clear();
        // A null list counts as empty.
        if (items != null) {
            this.items.addAll(items);
        }
        this.onItemClicked = onItemClicked;
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with the parent so the row's layout parameters apply, but not attached; the
        // RecyclerView attaches it.
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.func_item, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final ServiceExtraItem item = items.get(position);
        holder.title.setText(item.getTitle());
        if (!TextUtils.isEmpty(item.getIcon())) {
            Glide.with(holder.itemView.getContext()).load(item.getIcon()).into(holder.icon);
        } else {
            // An entry without an icon cancels any pending Glide load on this holder and empties
            // the image, so a recycled row does not keep an earlier entry's picture.
            Glide.with(holder.itemView.getContext()).clear(holder.icon);
            holder.icon.setImageDrawable(null);
        }
        // A new listener on every bind captures this row's entry, so a recycled view acts for the
        // entry it shows now.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The entry's action runs first and the task runs after it.
                OrderFlowFuncView.onFuncClick(items, item);
                if (onItemClicked != null) {
                    onItemClicked.run();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
