/*
 * Callbacks from OrderTabsView for tab selection and size changes.
 */
package cn.obbetor.android.client.module.order.ui.current.view;

public interface OrderTabsListener {
    void onTabSelected(OrderTabsView view, int index, boolean userAction);
    void onSizeChanged(int width, int height);
}
