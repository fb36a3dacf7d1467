/*
 * Shows a full-screen, bottom-anchored dialog with a linked two-list view: a left list of
 * top-level car brands and, for each one, a right list of its child entries. newInstance puts both
 * lists and the current selection into the arguments and keeps the listener in a static field.
 * onCreateView configures the window. bindViews wires the selection callback, and loadData groups
 * the right-hand entries by parentId before handing both lists to the linked view. Picking an item
 * passes it to the listener and closes the dialog.
 */
package cn.obbetor.android.client.module.account;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;

import app.art.android.eplus.callback.functional.Consumer1;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.module.account.data.CarBrand;
import cn.obbetor.android.client.ui.widgets.scrolllinkeds.ScrollLinkedView;

import java.util.ArrayList;
import java.util.HashMap;

public class CarSelectorDialog extends DialogFragment {

    /**
     * Static, so it is shared by every instance; a later newInstance call replaces it.
     */
    private static Consumer1<CarBrand> listener;
    public static final String LEFT_DATA = "left_data";
    public static final String RIGHT_DATA = "right_data";
    public static final String SELECTED_DATA = "selected_data";
    private ArrayList<CarBrand> leftData;
    private ArrayList<CarBrand> rightData;
    private CarBrand selectedBrand;
    private ScrollLinkedView linkedView;
    /**
     * Maps a parentId to the right-hand entries with that parent, kept in the order they appear in
     * rightData.
     */
    private HashMap<String, ArrayList<CarBrand>> brandIndex;

    public static CarSelectorDialog newInstance(CarBrand selectedBrand,
                                                ArrayList<CarBrand> leftData, ArrayList<CarBrand> rightData,
                                                Consumer1<CarBrand> listener) {
        CarSelectorDialog.listener = listener;
        CarSelectorDialog dialog = new CarSelectorDialog();
        dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.FullSreenDialogTheme);

        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(LEFT_DATA, leftData);
        bundle.putParcelableArrayList(RIGHT_DATA, rightData);
        bundle.putParcelable(SELECTED_DATA, selectedBrand);
        dialog.setArguments(bundle);

        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                                   @Nullable Bundle savedInstanceState) {
        // 设置Window属性
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        windowParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        windowParams.windowAnimations = R.style.bottomSheet_animation;
        getDialog().getWindow().setAttributes(windowParams);
        // requestFeature has to be called before the dialog's content view is set, which happens
        // after onCreateView returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(true);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        View rootView = inflater.inflate(R.layout.fragment_car_selector, null);
        bindViews(rootView);
        loadData();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set after the dialog is shown, so the window fills the screen in both directions.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The listener is kept across a configuration change so the recreated dialog can still
        // report a pick. It is cleared on any other destroy, including when no activity is
        // attached.
        if (getActivity() == null || !getActivity().isChangingConfigurations()) {
            listener = null;
        }
    }

    public void bindViews(View rootView) {
        linkedView = rootView.findViewById(R.id.id_slv_car_selector);
        linkedView.setOnItemSelectedListener(item -> {
            // With no listener, a pick is ignored and the dialog stays open.
            if (listener != null) {
                listener.accept(item);
                dismiss();
            }
        });
    }

    public void loadData() {
        // rightData is iterated below, so the argument must hold a non-null list.
        leftData = getArguments().getParcelableArrayList(LEFT_DATA);
        rightData = getArguments().getParcelableArrayList(RIGHT_DATA);
        selectedBrand = getArguments().getParcelable(SELECTED_DATA);


        brandIndex = new HashMap<>();
        for (CarBrand carBrand : rightData) {
            // Entries whose parentId is "0" are skipped and never reach the right list. For
            // example, parentIds "0", "12", "12" give one key "12" with two entries.
            if (!"0".equals(carBrand.parentId)) {
                // The first entry seen for a parentId creates that key's list; later entries for
                // the same key are appended to it.
                if (brandIndex.get(carBrand.parentId) == null) {
                    brandIndex.put(carBrand.parentId, new ArrayList<>());
                }
                brandIndex.get(carBrand.parentId).add(carBrand);
            }
        }

        // The left list is passed unchanged; the linked view looks up each left brand's children
        // in brandIndex.
        linkedView.setData(leftData, brandIndex);
    }


}
