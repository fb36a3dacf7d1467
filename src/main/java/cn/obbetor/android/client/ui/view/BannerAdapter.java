package cn.obbetor.android.client.ui.view;

import android.view.View;

import java.util.List;

/**
 * Items of a {@link VerticalBannerView}: makes the item view and fills it with an item.
 */
public abstract class BannerAdapter<T> {

    private final List<T> items;

    public BannerAdapter(List<T> items) {
        this.items = items;
    }

    public int getCount() {
        return items == null ? 0 : items.size();
    }

    public T getItem(int position) {
        return items.get(position);
    }

    public abstract View createView(VerticalBannerView parent);

    public abstract void bindView(View view, T item);
}
