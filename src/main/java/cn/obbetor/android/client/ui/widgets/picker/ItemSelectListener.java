package cn.obbetor.android.client.ui.widgets.picker;

/**
 * Told the item that has come to rest in the middle of a picker.
 */
public interface ItemSelectListener<T> {
    void onItemSelected(T item);
}
