/*
 * Shows a bottom-anchored picker of Parcelable values and reports the value that is selected when
 * the user confirms. Callers build it with newInstance, store the values with setValues, then call
 * createAdapter, which reads those values back from the fragment arguments. onCreateView later
 * binds the views and attaches that adapter in setupPicker. Selection events from the adapter
 * update selectedValue, and the confirm button passes it to the OnValueSelectedListener before
 * dismissing; cancel dismisses without calling the listener.
 */
package cn.obbetor.android.client.ui.widgets;

import androidx.annotation.Nullable;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.art.android.eplus.ui.util.DensityUtils;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.ui.widgets.picker.ItemSelectListener;
import cn.obbetor.android.client.ui.widgets.picker.adapter.PickerAdapter;
import cn.obbetor.android.client.ui.widgets.pickerscrolls.view.ScrollPickerView;

import java.util.ArrayList;

public class BirthdayPickerDialog<T extends Parcelable> extends DialogFragment {
    /**
     * Key under which setValues stores the list in the fragment arguments and createAdapter reads
     * it back.
     */
    public static final String VALUE_DATA_KEY = "value_data";

    private TextView cancelView;
    private TextView confirmView;
    private ScrollPickerView<T> pickerView;

    private PickerAdapter<T> adapter;
    /**
     * Last value reported by the adapter's select listener; it stays null until the first
     * selection event, and confirm passes it on as it is.
     */
    private T selectedValue;
    private OnValueSelectedListener<T> listener;

    public static BirthdayPickerDialog newInstance() {
        BirthdayPickerDialog dialog = new BirthdayPickerDialog<>();
        // Applies the full-screen theme and turns off cancel; the window itself is shaped later in
        // onCreateView.
        dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.FullSreenDialogTheme);
        dialog.setCancelable(false);
        return dialog;
    }

    public BirthdayPickerDialog<T> setListener(OnValueSelectedListener<T> listener) {
        this.listener = listener;
        return this;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        WindowManager.LayoutParams param = getDialog().getWindow().getAttributes();
        param.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        param.windowAnimations = R.style.bottomSheet_animation;
        getDialog().getWindow().setAttributes(param);
        // Window features must be requested before the window gets content, which DialogFragment
        // sets from the view returned here.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(true);
        // A fully transparent window background leaves the inflated layout to supply the dialog's
        // visible shape.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        View contentView = inflater.inflate(R.layout.dialog_birthday_picker, null);
        bindViews(contentView);
        setupPicker();
        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Converts 250 dp to pixels for this device, then fixes the window at full width and that
        // height.
        int height = DensityUtils.dpToPx(getActivity(), 250.0F);
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, height);
    }


    public BirthdayPickerDialog<T> setValues(ArrayList<T> values) {
        Bundle bundle = new Bundle();
        // Stored as fragment arguments, replacing any set earlier, so this must run before
        // createAdapter reads them.
        bundle.putParcelableArrayList(VALUE_DATA_KEY, values);
        this.setArguments(bundle);
        return this;
    }

    public void bindViews(View rootView) {
        cancelView = rootView.findViewById(R.id.id_tv_cancel);
        confirmView = rootView.findViewById(R.id.id_tv_ok);
        pickerView = rootView.findViewById(R.id.id_spv_birthday);
        pickerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        cancelView.setOnClickListener(v -> dismiss());
        confirmView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onSelected(selectedValue);
            }
            this.dismiss();
        });

    }

    /**
     * Attaches whatever adapter createAdapter built; until createAdapter runs, the field is still
     * null here.
     */
    public void setupPicker() {
        pickerView.setAdapter(adapter);
    }

    public interface OnValueSelectedListener<T> {
        void onSelected(T value);
    }

    public void createAdapter(ItemSelectListener<T> selectListener, PickerAdapter.ItemClickListener<T> itemClickListener) {
        // Needs the arguments stored by setValues, because getArguments returns null when none
        // were set.
        ArrayList<T> pickerValues = this.getArguments().getParcelableArrayList(VALUE_DATA_KEY);
        adapter = new PickerAdapter.Builder<T>(getContext())
                .setData(pickerValues)
                .setOffset(1)
                .setVisibleItemCount(3)
                .setDividerColor("#E5E5E5")
                .setItemSelectListener(item -> {
                    // The value at rest in the middle is what confirm hands on.
                    selectedValue = item;
                    if (selectListener != null) {
                        selectListener.onItemSelected(item);
                    }
                })
                .setItemClickListener(itemClickListener)
                .build();
    }


}
