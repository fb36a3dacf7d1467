package cn.obbetor.android.client.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.config.model.PromoEntry;
import cn.obbetor.android.client.config2.AddressSelectionState;
import cn.obbetor.android.client.model.beans.homeViews.UiView;
import cn.obbetor.android.client.model.beans.homeViews.ViewItem;
import cn.obbetor.android.client.module.order.data.SubmitOrderConfig;
import cn.obbetor.android.client.module.order.ui.specialorder.SpecialEstimateView;
import cn.obbetor.android.client.module.order.ui.submit.BtnSubmitView;
import cn.obbetor.android.client.module.order.ui.submit.EndAddressView;
import cn.obbetor.android.client.module.order.ui.submit.PaymentView;
import cn.obbetor.android.client.module.order.ui.submit.SelectContactView;
import cn.obbetor.android.client.module.order.ui.submit.StartAddressView;
import cn.obbetor.android.client.module.order.ui.submit.SubmitOrderTopView;
import cn.obbetor.android.client.module.order.ui.submit.SubmitViewFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Builds the submit panel from the server's view lists (UiView.submit and UiView.sureSubmit).
 * Each item type has one shared widget, kept in AddressSelectionState.configViews under its view
 * id, and the widgets are moved between the submit and sure-submit layouts.
 */
public class SubmitOrderViews {

    /** The ui views last looked up; findSubmitItem searches them. */
    private static UiView currentUiView;

    /**
     * The ui views of the home tab whose event type is the item's action, or, for an action with
     * no such tab, the local views for that page (null for an unknown page).
     */
    public static UiView findUiViewByAction(SubmitOrderConfig.SubmitOrderConfigItem item) {
        PromoEntry entry = AddressSelectionState.findPromo(item.actionUrl);
        UiView view = entry != null && entry.uiViews != null ? entry.uiViews : SubmitViewFactory.createUiView(item.actionUrl);
        currentUiView = view;
        return view;
    }

    /**
     * The first item of the given type in the current submit list, or null.
     */
    public static ViewItem findSubmitItem(String type) {
        if (currentUiView == null || currentUiView.submit == null) {
            return null;
        }
        for (ViewItem item : currentUiView.submit) {
            if (type.equals(item.type)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Creates the widget of every item type the entries use and keeps it in
     * AddressSelectionState.configViews; widgets made before are kept on every update, since the
     * submit panel holds them and has bound its listeners to them.
     */
    public static void initViews(Context context, List<PromoEntry> entries, boolean isFirstUpdate) {
        // The views last looked up may be the local ones of a page no entry carries.
        if (currentUiView != null) {
            createViews(context, currentUiView.submit);
            createViews(context, currentUiView.sureSubmit);
        }
        for (PromoEntry entry : entries) {
            if (entry.uiViews == null) {
                continue;
            }
            createViews(context, entry.uiViews.submit);
            createViews(context, entry.uiViews.sureSubmit);
        }
    }

    /**
     * Addresses can be edited only while the layout holds the start or end address widget.
     */
    public static boolean isEditable(LinearLayout layout) {
        return layout.findViewById(R.id.start_place) != null || layout.findViewById(R.id.end_place) != null;
    }

    /**
     * Empties from, then lays the items' widgets out in to: one row per level, rows in rising
     * level, items in a row by sort, each taking widthScaling as its share of the row. When from
     * and to differ, from is hidden and to shown.
     */
    public static void refreshSubmitViews(Context context, LinearLayout from, LinearLayout to, List<ViewItem> items) {
        from.removeAllViews();
        to.removeAllViews();
        if (from != to) {
            from.setVisibility(View.GONE);
        }
        to.setVisibility(View.VISIBLE);
        if (items == null) {
            return;
        }
        createViews(context, items);
        List<ViewItem> sorted = new ArrayList<>(items);
        Collections.sort(sorted, new Comparator<ViewItem>() {
            @Override
            public int compare(ViewItem a, ViewItem b) {
                return a.level != b.level ? a.level - b.level : a.sort - b.sort;
            }
        });
        LinearLayout row = null;
        int rowLevel = 0;
        for (ViewItem item : sorted) {
            View view = AddressSelectionState.configViews.get(idOf(item.type));
            if (view == null) {
                continue;
            }
            if (row == null || item.level != rowLevel) {
                row = new LinearLayout(context);
                row.setOrientation(LinearLayout.HORIZONTAL);
                to.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                rowLevel = item.level;
            }
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            row.addView(view, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT,
                    item.widthScaling));
        }
    }

    private static void createViews(Context context, List<ViewItem> items) {
        if (items == null) {
            return;
        }
        for (ViewItem item : items) {
            int id = idOf(item.type);
            if (id == 0 || AddressSelectionState.configViews.containsKey(id)) {
                continue;
            }
            View view = newView(context, item.type);
            view.setId(id);
            AddressSelectionState.configViews.put(id, view);
        }
    }

    /**
     * The view id of an item type, 0 for a type this panel has no widget for.
     */
    private static int idOf(String type) {
        if (type == null) {
            return 0;
        }
        switch (type) {
            case "start_place":
                return R.id.start_place;
            case "end_place":
                return R.id.end_place;
            case "estimate_price":
                return R.id.estimate_price_view;
            case "select_contacts":
                return R.id.select_contacts;
            case "payment":
                return R.id.payment;
            case "btn_submit":
                return R.id.btn_submit;
            case "appointment_time":
                return R.id.submit_order_top_view;
            default:
                return 0;
        }
    }

    private static View newView(Context context, String type) {
        switch (type) {
            case "start_place":
                return new StartAddressView(context);
            case "end_place":
                return new EndAddressView(context);
            case "estimate_price":
                return new SpecialEstimateView(context);
            case "select_contacts":
                return new SelectContactView(context);
            case "payment":
                return new PaymentView(context);
            case "btn_submit":
                return new BtnSubmitView(context);
            default:
                return new SubmitOrderTopView(context, null);
        }
    }
}
