/*
 * Two equal-width ListViews side by side, each filled with an ArrayAdapter of item names. setData
 * stores the brands and a map of models keyed by brand name, lists the brands on the left and
 * calls showModels(0). A tap on the left calls showModels for that brand, which replaces
 * shownModels and the right adapter. A tap on the right looks up shownModels at the same position,
 * since the right list's names were built from that list in order.
 */
package cn.obbetor.android.client.ui.widgets.scrolllinkeds;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import cn.obbetor.android.client.module.account.data.CarBrand;

/**
 * Two linked lists: brands on the left, the models of the tapped brand on the right. A model names
 * its brand in parentId. Tapping a model reports it.
 */
public class ScrollLinkedView extends LinearLayout {

    public interface OnItemSelectedListener {
        void onItemSelected(CarBrand item);
    }

    private final ListView leftList;
    private final ListView rightList;
    /**
     * Kept by reference as passed to setData; left-side tap positions index into it.
     */
    private List<CarBrand> brands = new ArrayList<>();
    private Map<String, ? extends List<CarBrand>> modelsByBrand;
    /**
     * Replaced rather than cleared on each brand change, and always matches the right list's rows.
     */
    private List<CarBrand> shownModels = new ArrayList<>();
    private OnItemSelectedListener listener;

    public ScrollLinkedView(Context context) {
        this(context, null);
    }

    public ScrollLinkedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        leftList = new ListView(context);
        rightList = new ListView(context);
        addView(leftList, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        addView(rightList, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));

        leftList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showModels(position);
            }
        });
        rightList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    listener.onItemSelected(shownModels.get(position));
                }
            }
        });
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    /** Shows the brands, and the models of the first brand. */
    public void setData(List<CarBrand> brands, Map<String, ? extends List<CarBrand>> modelsByBrand) {
        // A null brand list becomes an empty one, which leaves both lists empty.
        this.brands = brands == null ? new ArrayList<CarBrand>() : brands;
        this.modelsByBrand = modelsByBrand;
        leftList.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, names(this.brands)));
        showModels(0);
    }

    private void showModels(int brandPosition) {
        shownModels = new ArrayList<>();
        // Position 0 with no brands, or no map yet, gives an empty right list.
        if (brandPosition < brands.size() && modelsByBrand != null) {
            // Models are looked up by the brand's name; a missing key leaves the right list empty.
            List<CarBrand> models = modelsByBrand.get(brands.get(brandPosition).name);
            if (models != null) {
                shownModels.addAll(models);
            }
        }
        rightList.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, names(shownModels)));
    }

    private static List<String> names(List<CarBrand> items) {
        List<String> names = new ArrayList<>();
        for (CarBrand item : items) {
            names.add(item.name);
        }
        return names;
    }
}
